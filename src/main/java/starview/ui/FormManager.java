/*
 * Builds and runs the application's main window: a menu bar, a toolbar, a status area and a
 * scrollable desktop of internal frames set inside nested split panes. One instance registers
 * itself in a static field, so other code reaches it through getFormManager() and uses it to add
 * components, open forms and mark datasets. The constructor's order matters: the menus are built
 * first, then the screen (which fills the Searches menu and creates the toolbar), and then the
 * form list. Open forms live in formList and each is mirrored as an entry in the Window menu.
 * Exactly one CustomResultsView is active at a time, and most View and Tools menu items forward
 * their events to it. exitStarView closes every form, saves the window size and divider position
 * to the same properties the constructor reads, and ends the JVM.
 */
package starview.ui;

import com.sun.net.ssl.internal.ssl.Provider;

import edu.stanford.ejalbert.BrowserLauncher;
import edu.belsavel.toolinterface.ToolInterfaceLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Security;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import starview.browser.database.ArchiveCustomizer;
import starview.browser.database.Customizer;
import starview.display.Display;
import starview.environment.ArchiveInfo;
import starview.environment.SVEnvironment;
import starview.environment.SVProperties;
import starview.environment.Updater;
import starview.form.CustomResultsView;
import starview.form.Form;
import starview.help.SVHelp;
import starview.help.StarviewHelp;
import starview.session.MessageHandler;
import starview.session.SplashScreen;
import starview.tools.clipboard.SVClipboard;
import starview.tools.errors.ErrorReporter;
import starview.tools.mail.Mail;
import starview.tools.crosscorrelation.CrossCorrelation2;
import starview.tools.retrieval.MainRetrieval;
import starview.ui.toolbar.NavigationToolBar;
import starview.ui.toolbar.ToolBarManager;

/**
 * Singleton-style main frame. Its constructor assigns the static parent, so only the most recently
 * built instance is returned by getFormManager().
 */
public class FormManager extends JFrame {


    /**
     * Set as the first step of the constructor, so code run later in the constructor can already
     * look the frame up through getFormManager().
     */
    private static FormManager parent;


    /* various private uses */
  private Customizer customizer;
  /**
   * Open forms in the order they were added. It is created near the end of the constructor, so
   * addForm, removeForm and getPreviousForm must not run before construction finishes.
   */
  private Vector formList;
  /**
   * Incremented once per addForm call and used by startCustomSession to number default view names:
   * the first custom view is named "Custom Results View 0", the next "Custom Results View 1", and
   * so on.
   */
  private int formId = 0;

  /* Main panel contents */
  private JPanel mainPanel;
  public MessageHandler message;
  /**
   * Static, so a single environment object is shared by every caller of getEnvironment() and added
   * to the desktop once, in createMainScreen.
   */
  public static SVEnvironment environment = new SVEnvironment();
  /**
   * Created at the very end of the constructor and shown by the Tools menu's messages item.
   */
  private MessageOfTheDay motd;

  /* Status message */
  private JTextArea  statusArea;
  private JScrollPane statusPane;

  /* Tool bars */
  private ToolBarManager toolBarManager;

  /* Display windows */
  private static MainRetrieval mainRetrieval;
  /**
   * Desktop holding the internal frames. It sits inside desktopScrollPane, whose scroll range
   * resizeDesktop keeps large enough to reach every frame.
   */
  private ExtendedDesktopPane desktopPane;
  /**
   * The view that receives the forwarded menu and toolbar actions. It is null until setActiveCRV
   * runs and is reset to null when that form is removed.
   */
  private CustomResultsView activeCRV;

  /* Split panes */
  private JSplitPane eastPane,westPane,southPane,mainPane;

  /* Scroll pane */
  private JScrollPane desktopScrollPane;

  /* Edit menu */

  private SVClipboard cb = new SVClipboard(this);

  /* Menu constants */
  public static final int FILE      = 0;
  /**
   * Menu indexes for menuBar.getMenu(). WINDOW has to match the position at which createMenu adds
   * the Window menu (sixth), because addToHistory and removeFromHistory look the menu up by this
   * index.
   */
  public static final int EDIT      = 1;
  public static final int VIEW      = 2;
  public static final int SEARCHES  = 3;
  public static final int COMMENT   = 4;
  public static final int WINDOW    = 5;
  public static final int HELP      = 6;

  /* Main Menu Bar */
  private JMenuBar menuBar = new JMenuBar();

  /* main view screen contents */
  private static SplashScreen screen;
  /**
   * Created by startFormBrowser during createMainScreen. The File menu actions call it at event
   * time, so it must exist before those items are used.
   */
  private FormBrowser2 formBrowser;
  /**
   * Set by exitStarView. While it is true, removeForm no longer edits formList, the history menu
   * or activeCRV.
   */
  private boolean exitingStarView = false;

  /* Location of next form */
  private Point newFormLocation = new Point(5, 5);

  /* Searches menu */
  private JMenu searches;

  /* Menu items */
  public JMenuItem startSearchMenuItem;
  /**
   * Enabled by setActiveCRV only when the active view's archive has a customizer, and disabled by
   * removeForm once no forms remain.
   */
  private JMenuItem customizerMenuItem;
  private JMenuItem retrievalMenuItem;
  private JMenuItem environmentMenuItem;
  private JMenuItem environmentStarViewItem;
  private JMenuItem formBrowserMenuItem;
  /**
   * These items are public and start disabled, so their enabled state can be toggled from outside
   * this class. Every one of them forwards its event to the active view.
   */
  public JMenuItem crossQualMenuItem;
  public JMenuItem exportMenuItem;
  public JMenuItem previewMenuItem;
  public JMenuItem refsMenuItem;
  public JMenuItem overlayMenuItem;
  public JMenuItem dssMenuItem;
  public JMenuItem scanBackMenuItem;
  public JMenuItem stepBackMenuItem;
  public JMenuItem stopMenuItem;
  public JMenuItem stepForwardMenuItem;
  public JMenuItem scanForwardMenuItem;

  /**
   * The mark and unmark items follow the same pattern: each sets an action command that the active
   * view receives through its actionPerformed.
   */
  public JMenuItem markMenuItem;
  public JMenuItem markAllMenuItem;
  public JMenuItem unmarkMenuItem;
  public JMenuItem unmarkAllMenuItem;


  /* Cursor support */
  private Cursor originalCursor;
  /**
   * Latch used by setBusy. While it holds true the cursor has already been saved and replaced, so
   * repeated busy requests do not overwrite originalCursor with the wait cursor.
   */
  private Boolean cursorLocked = new Boolean(false);

  /**
   * Property set supplying the window size, split position, bookmarks and URLs. exitStarView
   * writes the size and split keys back into it.
   */
  public SVProperties usedProps;

  /**
   * This constructor builds the main StarView item
   */
  public FormManager() {
    // Set manager so that everyone in the JVM can find it.
    parent = this;

    /*
     * Start a splash screen
     */
    screen = new SplashScreen(new ImageIcon(this.getClass().getResource("/starview/images/SV_startup.jpg")));
    
    // The splash screen is created before anything else, so later setLoadStatus calls have
    // somewhere to report. It is closed only after the main window is visible.
    screen.showStatus("Starting StarView");

    /**
     * Turn on the Error reporting console.
     */
    ErrorReporter.startErrorReporter();


    /**
     * Set the icon used by the help browser.
     */
    StarviewHelp.setImageIcon(new ImageIcon(this.getClass().getResource("/starview/help/Help.gif")));


  /* Exit StarView when the main window is closed. */

    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        exitStarView();
      }
    });
    // With the default close operation disabled, the window listener above is the only thing that
    // reacts to the close button, so closing always goes through exitStarView.
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    /* turn on HTTPS/SSL Protocol handler */

    try{
      // If the runtime already provides HttpsURLConnection, nothing is registered. Only when that
      // class is missing is the provider added and the protocol handler package configured.
      Class.forName("javax.net.ssl.HttpsURLConnection");
      System.out.println("HttpsURLConnection found in default VM");
    }  catch (ClassNotFoundException e1) {
      Security.addProvider(new Provider());
      // java.protocol.handler.pkgs is a '|'-separated list of packages. The handler package is
      // appended to an existing value, or becomes the whole value when the property is unset or
      // empty.
      String handlerPkgs=System.getProperty("java.protocol.handler.pkgs");
      if(handlerPkgs!=null && !handlerPkgs.equals("")) {
        // The lastIndexOf check keeps the package from being appended twice when the property
        // already names it.
        if(handlerPkgs.lastIndexOf("com.sun.net.ssl.internal.www.protocol")<0) {
          System.setProperty("java.protocol.handler.pkgs",
                             handlerPkgs +
                             "|com.sun.net.ssl.internal.www.protocol");
          System.out.println("Appending JSSE 1.04 HTTPS classes to java.protocol.hanlder.pkgs: "+handlerPkgs);
          screen.showStatus("Appending JSSE 1.04 HTTPS classes to java.protocol.hanlder.pkgs: "+handlerPkgs);
        } else {
          System.out.println("JSSE already loaded");
          screen.showStatus("JSSE alreadh loaded");
        }
      } else {
        System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
        System.out.println("Using JSSE 1.04 HTTPS classes");
        screen.showStatus("Using JSSE 1.04 HTTPS classes");
      }
    }

    /**
     * Create a MessageHandler object.
     */
    message = new MessageHandler(this);

    // usedProps is needed before createMenu, because the bookmark and about items read it.
    usedProps = SVEnvironment.getUsedProps();
    // The version.current system property must be set; the String copy constructor fails on a null
    // value.
    String currentVersion=new String(System.getProperty("version.current"));

    setLoadStatus("Loading Starview "+currentVersion);

    activeCRV = null;

    setLoadStatus("Creating Menus");

    // createMenu must run before createMainScreen, because createMainScreen fills the Searches
    // menu that createMenu creates.
    createMenu();

    createMainScreen();
    
    /* set size of main panel */

      String w=usedProps.getProperty("formBrowser.width");
      // A missing or empty property falls back to a 900 by 700 window. A non-numeric value makes
      // the Integer constructor below throw, which aborts construction.
      String h=usedProps.getProperty("formBrowser.height");

      if(w == null || w.equals(""))
          w="900";
      if(h == null || h.equals(""))
          h="700";

      final int width=new Integer(w).intValue();
      final int height=new Integer(h).intValue();
      
      this.setSize(width,height);
      this.setLocation(50,50);
      
      // The wait cursor stays on until Display.getDisplay below returns.
      this.setBusy(true);

    /* set position of top panel */
      String dpos=SVEnvironment.getUsedProps().getProperty("formBrowser.splitHeight");

      // Defaults to 193. exitStarView stores southPane's height under this key, and that height
      // becomes mainPane's divider location on the next start.
      if(dpos == null || dpos.equals(""))
          dpos = "193";
      mainPane.setDividerLocation(new Integer(dpos).intValue());

      // Created only after createMainScreen, so nothing in screen construction may add a form.
      formList = new Vector();


    // Passed this frame after the layout is complete.
    Display.getDisplay(this);

    this.setBusy(false);
    this.setVisible(true);


    Object[] options = new Object[1];
    options[0] = new String("OK");

   //  Close the splash screen and show the startup tip.

      screen.close();
      String tipText=new String("Please use the Searches menu to load served and user-created\n"+
				"forms.  Once a form is loaded, please enter qualifications in\n"+
				"the qualifications column (third) in the table found below the\n"+
				"button tool bar.  To use SIMBAD or NED to resolve a target's\n"+
				"coordinates, you may click on the Target Resolver button found\n"+
				"just above the qualfications table.  Once you have qualified your\n"+
				"query, click the search button to execute the search.  When the search\n"+
				"is finished, use the > and < buttons to move forward and backward by\n"+
				"a single record, or the >> and << to scan forward and backward through\n"+
				"the results.  Scanning will not update the results form unless you\n"+
				"toggle the button that reads \"No Update\" to \"Update\".\n");
	// The dialog offers a single OK option. The "startupTip" key is passed along for the handler's
	// ignore option.
	MessageHandler.postOptionsDialogWithIgnore(this, tipText, options, "startupTip");
	
    /* Start the message of the day function */
    motd = new MessageOfTheDay(this);

    /* Check to see if mail setup */

    environment.checkMailSetup(true);

  } // FormManager constructor

  /* get a reference to the main StarviewMain window */
    public static FormManager getFormManager()
    {
	// Returns the instance whose constructor ran last, or null if no instance has been built.
	return parent;
    }

    /* get the environment object because CRVs should not have to
       create a new one each time they need it */
    public static SVEnvironment getEnvironment()
    {
	// Returns the static shared environment created at class load.
	return environment;
    }

  // Return the correct customizer or null if none is available
  public ArchiveCustomizer getCustomizer(String archive)
  {
      // Stays null until startCustomizer first runs, so this method returns null for every archive
      // until the Custom Query Generator has been opened.
      if(customizer == null)
          return null;

      return customizer.getCustomizer(archive);
  }

  public CustomResultsView getActiveCRV() { return activeCRV; }

  public FormBrowser2 getFormBrowser() { return formBrowser; }

  /* return the Vector containing the open forms */
    public java.util.Vector getFormList()
    {
	return formList;
    }

  /* return the main menu bar */

  public JMenuBar getMainMenuBar() { return menuBar; }

  /**
   * Throws if called before createMainScreen has created toolBarManager.
   */
  public NavigationToolBar getNavigationToolBar() { return toolBarManager.getNavigationToolBar(); }

  public ToolBarManager getToolBarManager() { return toolBarManager; }

  /**
   * Valid only while the splash screen exists. It is created at the start of the constructor and
   * closed before the startup tip appears.
   */
  public void setLoadStatus(String status) {
    screen.showStatus(status);
  }

  /**
   * Nested busy calls do not stack. The first setBusy(true) saves the current cursor and shows the
   * wait cursor, later true calls change nothing, and the first setBusy(false) restores the saved
   * cursor.
   */
  public void setBusy(boolean busy) {
      if (busy) {
        synchronized (cursorLocked) {
	  if (cursorLocked.booleanValue() == false) {
	    originalCursor = this.getCursor();
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            cursorLocked = new Boolean(true);
          }
        }
      } else {
        synchronized (cursorLocked) {
	  if (cursorLocked.booleanValue()) {
	    cursorLocked = new Boolean(false);
	    this.setCursor(originalCursor);
	  }
	}
      }
  }


  /**
   * Builds the menus in this order: File, Edit, View, Searches, Tools, Window, a glue spacer and
   * then Help. The order fixes the indexes used by the menu constants and pushes Help to the
   * right-hand end of the bar.
   */
  private void createMenu()
{

    // File menu

    JMenu file = new JMenu("File");
    SVHelp.enableHelp(file,"CSH_file_menu");
    menuBar.add(file);

    JMenuItem open = new JMenuItem("Open Local Form");
    open.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_O, InputEvent.CTRL_MASK));
    open.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent evt) {
	 // formBrowser is looked up when the item is clicked, not when the menu is built, so it can be
	 // created later in createMainScreen.
	 formBrowser.openForm();
       }
    });
    file.add(open);

    JMenuItem save = new JMenuItem("Save Local Form");
    save.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_S, InputEvent.CTRL_MASK));
    save.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        formBrowser.saveForm();
      }
    });
    file.add(save);

    JMenuItem saveSql = new JMenuItem("Save SQL");
    saveSql.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        formBrowser.saveSQL();
      }
    });
    file.add(saveSql);


    file.addSeparator();

    JMenuItem exit = new JMenuItem("Exit StarView");
    exit.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_Q, InputEvent.CTRL_MASK));
    exit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        exitStarView();
      }
    });
    file.add(exit);


    // Edit menu
    JMenu edit = new JMenu("Edit");
    SVHelp.enableHelp(edit,"CSH_edit_menu");
    menuBar.add(edit);
    Vector editMenu;
    // The clipboard supplies its own items, and they are added to Edit in the order its vector
    // returns them.
    editMenu = cb.getMenuItems();

    Enumeration enumeration = editMenu.elements();
    while (enumeration.hasMoreElements()) {
      edit.add((JMenuItem)enumeration.nextElement());
    }

    edit.addSeparator();

    environmentMenuItem = new JMenuItem("Environment");
    environmentMenuItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_E, InputEvent.CTRL_MASK));
    environmentMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        showEnvironment();
      }
    });
    edit.add(environmentMenuItem);

    // View menu
    JMenu view = new JMenu("View");
    SVHelp.enableHelp(view,"CSH_view_menu");
    menuBar.add(view);

    customizerMenuItem = new JMenuItem("Custom Query Generator");
    // Disabled until setActiveCRV finds that the active view's archive has a customizer.
    customizerMenuItem.setEnabled(false);
    customizerMenuItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_G, InputEvent.CTRL_MASK));
    customizerMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	startCustomizer();
      }
    });
    view.add(customizerMenuItem);

    retrievalMenuItem = new JMenuItem("Retrieval");
    retrievalMenuItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_R, InputEvent.CTRL_MASK));
    retrievalMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	startMainRetrieval();
      }
    });
    view.add(retrievalMenuItem);

    environmentStarViewItem = new JMenuItem("StarView Console");
    environmentStarViewItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_L, InputEvent.CTRL_MASK));
    environmentStarViewItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        ErrorReporter.showConsole();
      }
    });
    view.add(environmentStarViewItem);

    view.addSeparator();

    scanBackMenuItem = new JMenuItem("Scan Back");
    // The action command, not the item's label, tells the active view which action to run.
    // "Previous Record", for example, sends "Step Back".
    scanBackMenuItem.setActionCommand("Scan Back");
    scanBackMenuItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_B, InputEvent.ALT_MASK));
    scanBackMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	// getActiveCRV() is assumed non-null here. These items start disabled and must be enabled only
	// while a view is active.
	getActiveCRV().actionPerformed(evt);
      }
    });
    scanBackMenuItem.setEnabled(false);
    view.add(scanBackMenuItem);

    stepBackMenuItem = new JMenuItem("Previous Record");
    stepBackMenuItem.setActionCommand("Step Back");
    stepBackMenuItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_P, InputEvent.ALT_MASK));
    stepBackMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	getActiveCRV().actionPerformed(evt);
      }
    });
    stepBackMenuItem.setEnabled(false);
    view.add(stepBackMenuItem);

    stopMenuItem = new JMenuItem("Stop");
    stopMenuItem.setActionCommand("Stop");
    stopMenuItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_S, InputEvent.ALT_MASK));
    stopMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	getActiveCRV().actionPerformed(evt);
      }
    });
    stopMenuItem.setEnabled(false);
    view.add(stopMenuItem);

    stepForwardMenuItem = new JMenuItem("Next Record");
    stepForwardMenuItem.setActionCommand("Step Forward");
    stepForwardMenuItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_N, InputEvent.ALT_MASK));
    stepForwardMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	getActiveCRV().actionPerformed(evt);
      }
    });
    stepForwardMenuItem.setEnabled(false);
    view.add(stepForwardMenuItem);

    scanForwardMenuItem = new JMenuItem("Scan Forward");
    scanForwardMenuItem.setActionCommand("Scan Forward");
    scanForwardMenuItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_F, InputEvent.ALT_MASK));
    scanForwardMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	getActiveCRV().actionPerformed(evt);
      }
    });
    scanForwardMenuItem.setEnabled(false);
    view.add(scanForwardMenuItem);

    view.addSeparator();

      /* mark stuff off */
      markMenuItem = new JMenuItem("Mark Dataset");
      markMenuItem.setActionCommand("Mark");
      markMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK));
      markMenuItem.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent evt) {

	      getActiveCRV().actionPerformed(evt);
	  }
      });
      markMenuItem.setEnabled(false);
      view.add(markMenuItem);

      markAllMenuItem = new JMenuItem("Mark All");
      markAllMenuItem.setActionCommand("Mark All");
      markAllMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.ALT_MASK));
      markAllMenuItem.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent evt) {
	      getActiveCRV().actionPerformed(evt);
	  }
      });
      markAllMenuItem.setEnabled(false);
      view.add(markAllMenuItem);

      unmarkMenuItem = new JMenuItem("Unmark Dataset");
      unmarkMenuItem.setActionCommand("Unmark");
      unmarkMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));
      unmarkMenuItem.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent evt) {
	      getActiveCRV().actionPerformed(evt);
	  }
      });
      unmarkMenuItem.setEnabled(false);
      view.add(unmarkMenuItem);

      unmarkAllMenuItem = new JMenuItem("Unmark All");
      unmarkAllMenuItem.setActionCommand("Unmark All");
      unmarkAllMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.ALT_MASK));
      unmarkAllMenuItem.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent evt) {
	      getActiveCRV().actionPerformed(evt);
	  }
      });
      unmarkAllMenuItem.setEnabled(false);
      view.add(unmarkAllMenuItem);

    // Left empty here. createMainScreen fills it through formBrowser.addMenuItems.
    searches = new JMenu("Searches");
    SVHelp.enableHelp(searches,"CSH_searches_menu");
    menuBar.add(searches);

    // Tools menu
    JMenu tools = new JMenu("Tools");
    SVHelp.enableHelp(tools,"CSH_tools_menu");
    menuBar.add(tools);

    crossQualMenuItem = new JMenuItem("Cross Qualify");
    crossQualMenuItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_Q, InputEvent.ALT_MASK));
    crossQualMenuItem.setActionCommand("Cross Qualify");
    crossQualMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	getActiveCRV().actionPerformed(evt);
      }
    });
    crossQualMenuItem.setEnabled(false);
    tools.add(crossQualMenuItem);

    exportMenuItem = new JMenuItem("Export");
    exportMenuItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_X, InputEvent.ALT_MASK));
    exportMenuItem.setActionCommand("Export");
    exportMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	getActiveCRV().actionPerformed(evt);
      }
    });
    exportMenuItem.setEnabled(false);
    tools.add(exportMenuItem);

    previewMenuItem = new JMenuItem("Preview");
    previewMenuItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_V, InputEvent.ALT_MASK));
    previewMenuItem.setActionCommand("Preview");
    previewMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	getActiveCRV().actionPerformed(evt);
      }
    });
    previewMenuItem.setEnabled(false);
    tools.add(previewMenuItem);

    refsMenuItem = new JMenuItem("References");
    refsMenuItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_R, InputEvent.ALT_MASK));
    refsMenuItem.setActionCommand("Refs.");
    refsMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	getActiveCRV().actionPerformed(evt);
      }
    });
    refsMenuItem.setEnabled(false);
    tools.add(refsMenuItem);

    overlayMenuItem = new JMenuItem("Overlay");
    overlayMenuItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_O, InputEvent.ALT_MASK));
    overlayMenuItem.setActionCommand("Overlay");
    overlayMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	getActiveCRV().actionPerformed(evt);
      }
    });
    overlayMenuItem.setEnabled(false);
    tools.add(overlayMenuItem);

    dssMenuItem = new JMenuItem("DSS");
    dssMenuItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_D, InputEvent.ALT_MASK));
    dssMenuItem.setActionCommand("DSS");
    dssMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	getActiveCRV().actionPerformed(evt);
      }
    });
    dssMenuItem.setEnabled(false);
    tools.add(dssMenuItem);

    JMenuItem commentsMenuItem = new JMenuItem("Send Comments");
    commentsMenuItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_K, InputEvent.ALT_MASK));
    commentsMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	// Each click builds a new Mail. The subject line carries the version.current property.
	Mail mail = new Mail(parent);
        mail.sendComment("StarView Comments version "+System.getProperty("version.current"),"Enter your comments below:\n\n");
      }
    });
    commentsMenuItem.setEnabled(true);
    tools.add(commentsMenuItem);
    
	JMenuItem messagesMenuItem = new JMenuItem("View Messages from the Archives");
	messagesMenuItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_I, InputEvent.ALT_MASK));
    messagesMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	   // motd is assigned at the end of the constructor, so the item works once construction has
	   // finished.
	   motd.setVisible(true);
      }
    });
    messagesMenuItem.setEnabled(true);
    tools.add(messagesMenuItem);

    // Window menu
    JMenu window = new JMenu("Window");
    SVHelp.enableHelp(window,"CSH_window_menu");
    menuBar.add(window);

    // Entries added to the Window menu after the separator below are the open-form history
    // maintained by addToHistory and removeFromHistory.
    JMenuItem tile = new JMenuItem("Tile");
    tile.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_T, InputEvent.ALT_MASK));
    tile.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	tileDesktop();
      }
    });
    window.add(tile);

    JMenuItem cascade = new JMenuItem("Cascade");
    cascade.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_C, InputEvent.ALT_MASK));
    cascade.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	cascadeDesktop();
      }
    });
    window.add(cascade);

    window.addSeparator();

    // The glue is a component in the bar, so it takes an index. Help therefore sits one position
    // after Window.
    menuBar.add(Box.createGlue());

    // Help menu
    JMenu help = new JMenu("Help");
    SVHelp.enableHelp(help,"CSH_help_menu");
    menuBar.add(help);

    // Help topics item

    JMenuItem menuItem;

    menuItem = new JMenuItem("Start Help Browser");
    menuItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_H, InputEvent.CTRL_MASK));
    menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
	    SVHelp.showHelp();
        }
    });
    help.add(menuItem);

    menuItem = new JMenuItem("Help with Next Step");
    menuItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_Z, InputEvent.CTRL_MASK));
    menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
	    SVHelp.getHistoricHelp();
        }
    });
    help.add(menuItem);

    // The siteInstall system property must be set. The update item is offered only when it equals
    // "no", ignoring case.
    if(System.getProperty("siteInstall").equalsIgnoreCase("no")) {
        menuItem = new JMenuItem("Update Now!");
        menuItem.setAccelerator(KeyStroke.getKeyStroke(
    					       KeyEvent.VK_U, InputEvent.CTRL_MASK));

        menuItem.setToolTipText("Check for update");
        menuItem.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		// ask if we want to update
		if(Updater.askForUpdate(getFormManager())) {
                    // get new update
		    int doInstall=Updater.runUpdate();
		    // if retval != -1 , then new version, so exit and have user restart
		    if(doInstall!=-1) {
			// Updater.runUpdate() returning anything other than -1 means a new version was
			// installed, so the application exits for the user to restart.
			exitStarView();
		    }

		}
		}
	});
	help.add(menuItem);
    }
    menuItem = new JMenuItem("About...");
    menuItem.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_A, InputEvent.CTRL_MASK));
    menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
	    // Opens the about.url property in the external browser through startHTMLViewer.
	    startHTMLViewer(SVEnvironment.getUsedProps().getProperty("about.url"));
        }
    });
    help.add(menuItem);

    //   Help menu:  Add bookmarks as webLinks menus

    setJMenuBar(menuBar);

    help.addSeparator();
    help.add(new JLabel("     WebLinks"));

        // The StarView submenu is always added, even when it receives no bookmarks.
        JMenu newMenu = new JMenu("StarView");
        help.add(newMenu);

/**
 * Load StarView bookmarks in
 */
        Enumeration en=buildBookmarkMenuItems().elements();
        // Adds the application's own bookmarks, the ones keyed without an archive prefix.
        while (en.hasMoreElements()) {
          JMenuItem jMenuItem = (JMenuItem)en.nextElement();
	  newMenu.add(jMenuItem);
	}

/**
 * Other archives' bookmarks
 */
      Enumeration archives= ArchiveInfo.getLoadedArchiveIDs().elements();
      // Each loaded archive gets a submenu named with its upper-cased ID, but only when it has at
      // least one usable bookmark. An archive whose list is empty adds nothing.
      while (archives.hasMoreElements())
      {
        String archiveID = (String)archives.nextElement();
        en=buildBookmarkMenuItems(archiveID).elements();
        if(en.hasMoreElements()) {
            newMenu = new JMenu(archiveID.toUpperCase());
            help.add(newMenu);
        }
	while (en.hasMoreElements()) {
	  JMenuItem jMenuItem = (JMenuItem)en.nextElement();
	  newMenu.add(jMenuItem);
    	}
      }
  }


  /**
   * Create Vector of bookmark menu items for StarView
   */
  private Vector buildBookmarkMenuItems()
  {
      // A null key selects the unprefixed bookmark properties.
      return buildBookmarkMenuItems(null);
  }


  /**
   * Create Vector of bookmark menu items for key or
   * null key for StarView
   */
      private Vector buildBookmarkMenuItems(String key)
      {
	  // The key becomes a property prefix. For an archive "abc" the lookups are
	  // "abc.bookmark.count", then "abc.bookmark0.name" and "abc.bookmark0.url", and so on. For
	  // null they are "bookmark.count", "bookmark0.name" and so on.
	  if(key != null) {
	      key=key+".";
	  } else {
	      key="";
	  }
	  Vector bookmarkItems=new Vector();
	  int numberBookmarks;

	  String count=SVEnvironment.getUsedProps().getProperty(key+"bookmark.count");
	  System.out.println(key +" count is "+ count);
	  // A missing or empty count yields an empty vector. A count that is not a number makes
	  // Integer.parseInt throw.
	  if((count == null) || count.equals("")) {
	      return bookmarkItems;
	  } else {
	      numberBookmarks=Integer.parseInt(count);
	  }

	  // Indexes run from 0 to count-1. With a count of 3, entries 0, 1 and 2 are read, and any
	  // entry with a blank name, a blank URL or a malformed URL is skipped, so fewer than 3 items
	  // may result.
	  for(int i=0;i<numberBookmarks;i++) {
	      String name=SVEnvironment.getUsedProps().getProperty(key+"bookmark"+i+".name");
	      String url=SVEnvironment.getUsedProps().getProperty(key+"bookmark"+i+".url");
	      if(name == null || name.equals("") || url == null || url.equals("")) {
		  continue;
	      } else {
		  // skip bookmarks whose URL is malformed
		  try {
		      // The URL object is built only to test the string. The menu stores and later opens
		      // the original string.
		      new URL(url);
		      
		  } catch (MalformedURLException mue) {
		      continue;
		      }
	      }
	      JMenuItem menuItem = new JMenuItem(name);
	      // Storing the URL as the action command lets one listener class serve every bookmark:
	      // the handler reads the URL back from the event.
	      menuItem.setActionCommand(url);
	      menuItem.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent evt) {
		      String label = new String(((JMenuItem)evt.getSource()).getLabel());
		      String url = evt.getActionCommand();
		      System.out.println(label);
		      startHTMLViewer(url);
		  }
	      });
	      bookmarkItems.add(menuItem);
	      
	  }
	  
	  return bookmarkItems;

      }


  // Add a component to the start of the desktop
  public void addComponent(JComponent component) {

	  // The listener makes moves and resizes of the component refresh the desktop's scroll area.
	  component.addComponentListener(new desktopListner());
	  addComponent(component, JLayeredPane.DEFAULT_LAYER);
	  
  }

  // Add a component to a given layer within the desktop
  public void addComponent(JComponent component, Integer layer) {
      
      // Only internal frames go onto the desktop. Any other component is handed to the
      // three-argument overload as ("South", "Right"), which makes it southPane's right-hand
      // component in place of the placeholder panel.
      if (component instanceof JInternalFrame) {
	  component.addComponentListener(new desktopListner());

	  desktopPane.add(component, layer);
	  
	  
      } else
	  addComponent(component,"South", "Right");
  }

  // Add component to a window at location given by "pane" and "location"

  public void addComponent(JComponent component, String pane, String location) {
      // Pane and location are matched without regard to case.
      JSplitPane addToPane=westPane;
      String bigLocation = location.toUpperCase();
      // A "CENTER" component is added to the desktop and nowhere else. Any pane name that is not
      // recognised defaults to westPane.
      if(pane.toUpperCase().equals("CENTER")) {
	  // This path still goes through the two-argument overload, so a "CENTER" component reaches
	  // the desktop only if it is a JInternalFrame. Otherwise it ends up on southPane's right
	  // side.
	  component.addComponentListener(new desktopListner());
	  addComponent(component, JLayeredPane.DEFAULT_LAYER);	  
	  return;
      }else if (pane.toUpperCase().equals("WEST")) {
          addToPane=westPane;
      } else if (pane.toUpperCase().equals("SOUTH")) {
	  addToPane=southPane;
      }
      
      // For a horizontal split, top and left are the same slot, and so are bottom and right. Any
      // location other than TOP or LEFT therefore fills the bottom/right slot and triggers a
      // desktop resize.
      if(bigLocation.equals("TOP") || bigLocation.equals("LEFT")) {
          addToPane.setTopComponent(component);
      } else {
          addToPane.setBottomComponent(component);
	  resizeDesktop();
      }
  }
  /**
   * Keeps the desktop's scroll range current. Moving or resizing a watched component recomputes
   * the desktop's preferred size, while show and hide events are ignored.
   */
  class desktopListner implements ComponentListener {
      public void componentShown (ComponentEvent e) {

      }
      public void componentResized (ComponentEvent e) {
	  resizeDesktop();
      }
      public void componentHidden (ComponentEvent e) {

      }
      public void componentMoved (ComponentEvent e) {
	  resizeDesktop();
      }
  }

  /**
   * Lays out the screen. mainPane splits vertically into southPane (top) and eastPane (bottom).
   * eastPane holds the desktop buttons on the left and the scrollable desktop on the right.
   * southPane's right side starts as a placeholder panel.
   */
  private void createMainScreen() {
    setLoadStatus("Creating main screen");

    String version=System.getProperty("version.current");

    this.setTitle("StarView version "+version);
    Container contentPane = getContentPane();
    contentPane.setLayout( new BorderLayout() );

    mainPanel = new JPanel();
    mainPanel.setDoubleBuffered(true);
    mainPanel.setLayout( new BorderLayout() );
    contentPane.add(mainPanel, BorderLayout.CENTER );

    // Create desktop panel
    desktopPane = new ExtendedDesktopPane();
    desktopPane.setDesktopManager(new ExtendedDesktopManager(desktopPane));

    // scroll pane contents
    
    eastPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    // Both horizontal panes later get their divider size set to 0, so the user cannot drag their
    // dividers. Only mainPane's divider is adjustable and one-touch expandable.
    southPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    // Placeholder for southPane's right side, which addComponent with ("South", "Right") replaces.
    JPanel dummy = new JPanel();
    southPane.setRightComponent(dummy);

    SVHelp.enableHelp(dummy,"CSH_locator");

    // westPane receives components through addComponent but is not placed into mainPane here.
    westPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    mainPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

    mainPane.setTopComponent(southPane);
    mainPane.setBottomComponent(eastPane);
    mainPane.setOneTouchExpandable(true);
    southPane.setDividerSize(0);
    // The desktop itself has no layout-driven size. Scroll bars appear only because resizeDesktop
    // raises its preferred size.
    desktopScrollPane = new JScrollPane(desktopPane,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    eastPane.setRightComponent(desktopScrollPane);
    eastPane.setDividerSize(0);

    SVHelp.enableHelp(desktopScrollPane,"CSH_desktop");

    westPane.setBottomComponent(new JPanel());

    // Form browser contents
    setLoadStatus("Loading Form Browser");
    // The form browser must exist before it fills the Searches menu and before ToolBarManager is
    // built around it.
    startFormBrowser();
    formBrowser.addMenuItems(searches);

    // Form Manager toolBarManager
    toolBarManager = new ToolBarManager(formBrowser, this);
    mainPanel.add(toolBarManager, BorderLayout.NORTH);

    // Status area
    setLoadStatus("Creating Status Area");
    // Must run after the MessageHandler is created in the constructor, because it hands the text
    // area to that handler.
    createStatusArea();

    mainPanel.add(mainPane, BorderLayout.CENTER );

     setLoadStatus("Creating Environment Component");
     // Requires desktopPane, which is created above. The environment is added to the default
     // layer.
     addComponent(environment, JLayeredPane.DEFAULT_LAYER);


  } // createMainScreen


  public void addDesktopButtons(JPanel panel) {
      // Fills eastPane's left side, next to the desktop.
      eastPane.setLeftComponent(panel);
  }
    
  /**
   * Sets the desktop's preferred size to the larger of its current size and the farthest frame
   * edge. A desktop of 800 by 600 with a frame at x=700 that is 300 wide becomes 1000 by 600, so a
   * horizontal scroll bar can reach the frame.
   */
  private void resizeDesktop ( ) {

      Dimension d = desktopPane.getSize();
      JInternalFrame[] frames = desktopPane.getAllFrames();
      for (int i = 0; i < frames.length; i++) {
	  Dimension f = new Dimension(frames[i].getX() + frames[i].getWidth(),
				      frames[i].getY() + frames[i].getHeight());
	  if (d.width < f.width) d.width = f.width;
	  if (d.height < f.height) d.height = f.height;
      }
      desktopPane.setPreferredSize(d);
      // Revalidating the scroll pane makes it re-read the new preferred size and update its scroll
      // bars.
      desktopScrollPane.revalidate();
      
	    
  }

  private void startMainRetrieval() {
      // mainRetrieval is static, so it is created and added to the desktop once per JVM. Later
      // calls de-iconify the existing frame instead.
      if (mainRetrieval == null) {
	  mainRetrieval = new MainRetrieval(this);
	  addComponent(mainRetrieval, JLayeredPane.DEFAULT_LAYER);
      }
      else
	  desktopPane.getDesktopManager().deiconifyFrame(mainRetrieval);
      mainRetrieval.svdisplay();
      retrievalMenuItem.setSelected(true);
  }

  public void showEnvironment()
  {
    if (environment != null)
      environment.svdisplay();
  }

  private void startFormBrowser() {
    if (formBrowser == null) {
      formBrowser = new FormBrowser2(this);
    }
  }
  
  /**
   * Opens the homepage.url property.
   */
  private void startHTMLViewer() {
    startHTMLViewer(SVEnvironment.getUsedProps().getProperty("homepage.url"));
  }
  
  /**
   * The URL is passed to BrowserLauncher unchanged. An IOException is reported in an error dialog
   * that includes the URL.
   */
  private void startHTMLViewer(String url) {
    try {
      BrowserLauncher.openURL(url);      
    } catch (IOException ioe) {
        MessageHandler.postErrorDialog("Cannot open web page "+url+"\n"+ioe.getMessage());
    }
  }

  /**
   * Creates the customizer on first use. If a view is active, that view is registered as an
   * attribute-selection listener on its archive's customizer.
   */
  private void startCustomizer() {
    if (customizer == null) customizer = new Customizer();
    if (activeCRV != null)
      customizer.getCustomizer(activeCRV.getArchiveID()).addAttributeSelectionListener(activeCRV);
    customizer.svdisplay();
  }


  /**
   * Create a custom web form session.
   */
  public void startCustomSession(String archiveID) {
    // Order matters here: the view is listed and positioned by addForm before it is put on the
    // desktop, and its archive ID is set before setActiveCRV, which reads that ID.
    this.setBusy(true);
    startCustomizer();
    // formId is the count of forms added so far, so the default name does not repeat within a
    // session.
    CustomResultsView crv = new CustomResultsView( this, new String("Custom Results View " + formId));
    crv.setFilename("Custom Results View " + formId);
    addForm(crv);

    addComponent(crv);
    crv.setArchiveID(archiveID);
    setActiveCRV(crv);
    this.setBusy(false);
  }


    /**
     * Registers a form. If the form is a CustomResultsView whose title is already in use, the
     * title is suffixed before the history entry is made, so the Window menu label and the title
     * lookup in setActiveCRV both use the suffixed name.
     */
    public void addForm(Form f)
  {
      /* check to see if the form already exists, keep track of how many
	 so we can append [n] to the name */
      int formNumber=0;
      if(f.getClass().getName().equals("starview.form.CustomResultsView")) {
	  Enumeration formListEnum=formList.elements();
	  while (formListEnum.hasMoreElements()) {
	      Form nextForm=(Form)formListEnum.nextElement();
	      if(nextForm.getClass().getName().equals("starview.form.CustomResultsView")) {
		  String next=((CustomResultsView)nextForm).getTitle();
		  // A "[" marks an earlier suffix. The substring also drops the space before it, so "Foo
		  // [2]" compares as "Foo".
		  int x=next.indexOf("[");
		  if(x!=-1) {
		      next=next.substring(0,x-1);
		      }
		  if(next.equals(((CustomResultsView)f).getTitle())) {
		      System.out.println("Got same form name");
		      formNumber++;
		  }
	      }
	  }
      }
      // With "Foo" and "Foo [2]" open, adding "Foo" counts 2 matches, increments to 3 and titles
      // the new form "Foo [3]". With one earlier "Foo", the new one becomes "Foo [2]".
      if (formNumber != 0) {
	  formNumber++;
	  String title=f.getTitle();
	  title=title+" ["+formNumber+"]";
	  ((CustomResultsView)f).resetTitle(title);
      }

    formList.addElement(f);
    addToHistory(f);
    formId++;
    // Successive forms are staggered 20 pixels down and right, starting from (5,5). Once x passes
    // 200 (after 205), the next position wraps back to (5,5), so placement cycles through 11
    // positions.
    f.setLocation(newFormLocation);
    if (newFormLocation.x <= 200)
      newFormLocation = new Point(newFormLocation.x + 20, newFormLocation.y + 20);
    else
      newFormLocation = new Point(5,5);
    // Keeps CrossCorrelation2's form lists current when that tool exists.
    if (CrossCorrelation2.exists()) CrossCorrelation2.refreshLists();
  }

  /**
   * Reverses addForm. During shutdown the list, history menu and active view are left untouched,
   * because exitStarView removes entries through its own iterator.
   */
  public void removeForm(Form f) {
    if (!exitingStarView) {
      removeFromHistory(f);
      formList.removeElement(f);
      if (getActiveCRV() == f) activeCRV = null;
    }
    if (formList.isEmpty())
      customizerMenuItem.setEnabled(false);
    // Steps the placement point back by one stagger, but never to an x below 5.
    if (newFormLocation.x > 20)
      newFormLocation.setLocation(newFormLocation.x - 20, newFormLocation.y - 20);
  }

    /* returns the form opened before the form passed as a parm */
    public CustomResultsView getPreviousForm(CustomResultsView form)
    {
	// Find this entry
	int thisEntryNumber = formList.indexOf(form);
	// For a list [A, B, C]: A returns B, B returns A and C returns B. A form that is not in the
	// list, or is the only entry, returns null.
	if (thisEntryNumber == -1) return null;

	// If this is the only entry, return null
	if (formList.size() == 1) return null;

	// If this is first entry, return second
	if (thisEntryNumber == 0) return (CustomResultsView)formList.elementAt(1);

	// Otherwise return the previous entry
	return (CustomResultsView)formList.elementAt(thisEntryNumber - 1);

    }

  public void unSetActiveCRV() {
      System.out.println("WE'RE HERE!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    activeCRV = null;
  }


    /**
     * Makes crv the active view. The argument must not be null. Switching to a different view
     * deselects the old one and wires the navigation toolbar and toolbar listener to the new one.
     * Re-activating the same view only rewires the retrieval toolbar and, if the view is editable,
     * the customizer listener.
     */
    public void
    setActiveCRV(CustomResultsView crv)
    {
	// When a customizer exists, its panel for the view's archive is shown and the view listens for
	// attribute selections from it.
	if (customizer != null) {
	    String archive = crv.getArchiveID();
	    customizer.displayArchiveCustomizer(archive);
	    customizer.getCustomizer(archive).addAttributeSelectionListener(crv);
	}
	if (activeCRV != crv) {
	    try {
		// Deselecting the old view first means only one frame holds the selected state. A veto is
		// logged and otherwise ignored.
		if(activeCRV != null)
		    activeCRV.setSelected(false);
	    } catch (PropertyVetoException pve) {
		System.out.println("FormManager Caught exception on setSelected");
	    }
	    activeCRV = crv;
	    activeCRV.setNav(getNavigationToolBar());
	    toolBarManager.setActionListener(activeCRV);
	    try {
		activeCRV.setSelected(true);
	    } catch (PropertyVetoException pve) {
		System.out.println("FormManager Caught exception on setSelected");
	    }
	} else {
	    toolBarManager.getRetrievalToolBar().setActionListener(activeCRV);
	    if (customizer != null && activeCRV.isEditable()) {
		customizer.getCustomizer(activeCRV.getArchiveID()).addAttributeSelectionListener(activeCRV);
	    }
	}
	// A minimized view is restored before being shown. A failure here is reported in an error
	// dialog but does not stop activation.
	try {
	    activeCRV.setIcon(false);
	} catch (Exception exce)	{
	    System.out.println(
		"Exception FormManager de-iconizing CRVBrowser de-iconizing search tree");
	    MessageHandler.postErrorDialog("Unable to de-iconize form!");
	    exce.printStackTrace();
	}

	activeCRV.setVisible(true);
	// The Custom Query Generator item is enabled only when the new view's archive has a
	// customizer.
	customizerMenuItem.setEnabled(
	    ArchiveInfo.hasCustomizer(getActiveCRV().getArchiveID()));
  }

  private void createStatusArea() {
    statusArea = new JTextArea();
    statusArea.setMargin(new Insets(5,5,5,5));
    statusPane = new JScrollPane(statusArea);
    statusPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    statusPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    // Sets an initial 300 by 100 viewport.
    statusPane.getViewport().reshape(0,0,300,100);
    // Hands the text area to the message handler for status output.
    message.setStatusArea(statusArea);
    message.postStatus("StarView - Messages\n");
  }
  /**
   * Shuts the application down. Each step's failure is swallowed so that exit still happens. Forms
   * are closed and removed one at a time, then the customizer and environment are closed, after
   * the window size and divider height have been saved to the properties the constructor reads.
   */
  public void exitStarView() {
    // Set first, so removeForm leaves formList alone while the iterator below is removing its
    // entries.
    exitingStarView = true;
    System.out.println("StarViewMain:stop() - shutting down StarView");

    try
    {
        // go thru the forms and exit them one by one
        // well, as long as there are forms to exit...
        if(formList != null)
        {
            // Entries are removed through the iterator, which is the only safe way to remove from
            // the Vector while iterating over it.
            Iterator formListIter = formList.iterator();
            while(formListIter.hasNext())
            {
                Form f = (Form)formListIter.next();
                f.svexit();
                formListIter.remove();
            }
        }
        // exit the customizer
        if(customizer != null)
        {
            customizer.svexit();
        }

	// set the size properties for the form browser
	Dimension d = this.getSize();
	SVEnvironment.getUsedProps().setProperty("formBrowser.width",new Integer(d.width).toString());
	SVEnvironment.getUsedProps().setProperty("formBrowser.height",new Integer(d.height).toString());

	// set position of divider
	int height=southPane.getHeight();
	// southPane's height is saved as the split position because the constructor uses this value as
	// mainPane's divider location.
	SVEnvironment.getUsedProps().setProperty("formBrowser.splitHeight",new Integer(height).toString());

        // exit the environment
        environment.svexit();
    } // try
    catch (Exception e)
    {
    }
    // shut me down
    try
    {
        // If the tool-interface class cannot be loaded, or its shutdown throws, the catch falls
        // back to System.exit(0).
        Class.forName("edu.belsavel.toolinterface.ToolInterfaceLoader");
        ToolInterfaceLoader.shutdown(0);
    }
    catch (Exception e)
    {
        System.exit(0);
    }
  }

  public void tileDesktop() {
    desktopPane.tileAll();
  }

  public void cascadeDesktop() {
    desktopPane.cascadeAll();
  }

  /**
   * Starts or restores the main retrieval window first, so marking always has a target. It then
   * selects the archive list for retClass and marks the single dataset.
   */
  public void markDataset(String retClass, String dsname) {
      // start up the main retrieval
      this.startMainRetrieval();

      this.mainRetrieval.checkArchiveList(retClass);
      Vector v=new Vector();
      v.addElement(dsname);
      // add this dataset to Main Retrieveal marked list
      mainRetrieval.markData(retClass, v);

  }

  /**
   * Unlike marking, unmarking never opens the retrieval window. With no retrieval window the call
   * does nothing.
   */
  public void unmarkDataset(String retClass, String dsname) {
      /**
       * only make changes if main retrieval is up
       */
      if (this.mainRetrieval != null) {
	  // make sure the specified list is selected in main retrieval
	  mainRetrieval.checkArchiveList(retClass);

	  // unmark the specified dataset from the Main Retrieval ArchiveDisplay.
	  mainRetrieval.unmarkDataset(retClass, dsname);
      }
  }

  /**
   * Does nothing when the retrieval window has never been opened.
   */
  public void unmarkAll(String retClass) {
      if (this.mainRetrieval != null) {
	  // make sure the specified list is selected in main retrieval
	  mainRetrieval.checkArchiveList(retClass);

	  // unmark all from the Main Retrieval ArchiveDisplay of class retClass.
	  mainRetrieval.unmarkAll(retClass);
      }
  }

  /**
   * Like markDataset, but the caller's vector is passed through whole.
   */
  public void markAll(String retClass, Vector datasets) {

      // start up the main retrieval
      this.startMainRetrieval();

      this.mainRetrieval.checkArchiveList(retClass);
      mainRetrieval.markData(retClass, datasets);
  }

  /**
   * Activates the first CustomResultsView whose title equals the argument exactly, including any "
   * [n]" suffix. Returns false when none matches.
   */
  public boolean setActiveCRV(String title) {
      Enumeration formListEnum    = formList.elements();
      while (formListEnum.hasMoreElements()) {
	  Object nextForm = formListEnum.nextElement();
	  // The exact class-name check skips other Form types and would also skip subclasses of
	  // CustomResultsView.
	  if(nextForm.getClass().getName().equals("starview.form.CustomResultsView")) {
	      if (((CustomResultsView)nextForm).getTitle().equals(title)) {

		  this.setActiveCRV((CustomResultsView)nextForm);
		  return true;
	      }
	  }
      }
      return false;
  }


  /**
   * Removes the Window menu entries whose text equals the form's title. Only components whose
   * class is exactly JMenuItem are checked, so separators and the fixed Tile and Cascade items are
   * skipped only if their titles do not match.
   */
  private void removeFromHistory(Form form) {
    JMenu menu = menuBar.getMenu(WINDOW);
    Component[] items;
    if (form != null) {
      items = menu.getMenuComponents();
      for (int i = 0; i < menu.getItemCount(); i++)
	if(items[i].getClass().getName().equals("javax.swing.JMenuItem")) {
	  if (((JMenuItem)items[i]).getText().equals(form.getTitle())) menu.remove(items[i]);
	}
    } else {
      System.out.println("removeFromHistory: form is null!");
    }
  }

  /**
   * Adds a Window menu entry labelled with the form's current title.
   */
  private void addToHistory(Form form) {
    if (form != null) {
	JMenuItem newItem=new JMenuItem(form.getTitle());
	if(form.getClass().getName().equals("starview.form.CustomResultsView")) {
	    // The title is captured here, so the entry finds its view by the title it had at
	    // registration. A later title change breaks the match.
	    final String crvName=((CustomResultsView)form).getTitle();
	    newItem.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
		    setActiveCRV(crvName);
		}
	    });
	} else {
	    // must be a normal form
	    final Form finalForm=form;
	    // Non-view forms are held by reference and redisplayed directly.
	    newItem.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
		    finalForm.svdisplay();
		}
	    });
	}
	menuBar.getMenu(WINDOW).add(newItem);
    }
    else {
      System.out.println("addToHistory: form is null!");
    }
  }

} // lastbracket
