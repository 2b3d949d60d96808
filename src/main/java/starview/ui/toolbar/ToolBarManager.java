/*
 * Builds a one-row strip of toolbars for a form browser and keeps references to them so callers
 * can reset them and attach action listeners. The constructor lays out the file toolbar,
 * navigation toolbar, help button and logo panel from left to right. setLogos fills the logo panel
 * with images chosen by the "button.Format" property and runs again when that property changes.
 * setBusy and setDone share busyHash, and while it holds any token one background thread blinks
 * the logo.
 */
package starview.ui.toolbar;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import starview.environment.SVEnvironment;
import starview.help.SVHelp;
import starview.ui.FormBrowser2;
import starview.ui.FormManager;

/**
 * ToolBarManager is the coordinating object for all toolbars so you can
 * place all or individual toolbars wherever you need around your form.
 * The <code>FormBrowser2</code> class uses this class.
 * @see FormBrowser2
 */
public class ToolBarManager extends JPanel implements PropertyChangeListener {

  private NavigationToolBar navigationToolBar; 
  private FunctionToolBar functionToolBar; 
  private FileToolBar fileToolBar;
  private EditToolBar editToolBar;
  private RetrievalToolBar retrievalToolBar;
  private FormBrowser2 formBrowser; 
  private FormManager formManager;
  private ImageIcon normalLogo, busyLogo;
  private JPanel logoPanel;
  private JLabel logo;
  private int workers = 0;
  /**
   * Holds a token for each caller currently reported busy, and the logo animates while the set is
   * non-empty.
   */
  private HashSet busyHash = new HashSet();

  public ToolBarManager (FormBrowser2 formBrowser, FormManager formManager) {
  
    setLayout(new GridBagLayout());		
    this.formBrowser = formBrowser;		
    this.formManager = formManager;
    
    Insets inset = new Insets(0, 0, 0, 0);
  /* place file, navigation and help toolbars  */
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = inset;
    // With RELATIVE columns on a fixed row, each component is placed right of the previous one, so
    // the order of the add calls sets the order on screen.
    gbc.gridx =  GridBagConstraints.RELATIVE;
    gbc.gridy =  0;
    gbc.anchor = GridBagConstraints.WEST;
    
    fileToolBar = new FileToolBar(formBrowser, formManager);
    add(fileToolBar, gbc);		
    
    retrievalToolBar = new RetrievalToolBar();
    navigationToolBar = new NavigationToolBar(retrievalToolBar);
    
    gbc.anchor = GridBagConstraints.CENTER;
    add(navigationToolBar, gbc);
    
    functionToolBar = new FunctionToolBar();
    // The function toolbar is not added to this panel and is only handed to the form manager for
    // its desktop buttons.
    FormManager.getFormManager().addDesktopButtons(functionToolBar);
    
    
  //Make and add help button to form
    add(SVHelp.getHelpButton(), gbc);
    
    logoPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    SVHelp.enableHelp(logoPanel, "CSH_svLogo");
    
  //Put SV logo on the form
    gbc.fill = GridBagConstraints.HORIZONTAL;
    // Weight 1.0 with horizontal fill gives the logo panel all spare width, and its right-aligned
    // FlowLayout keeps the logo at the far edge.
    gbc.weightx =  1.0;
    gbc.anchor = GridBagConstraints.EAST;
    add(logoPanel, gbc);		
    
    setDefaultState();
    SVEnvironment.getSVEnvironment().addPropChangeListener("button.Format", this);
    
    // Must run after logoPanel is created, since it fills that panel, and logo stays null until it
    // runs.
    setLogos();
    
  } private void setLogos() {
      String format = SVEnvironment.getUsedProps().getProperty("button.Format");

      if (format.equals("Icon and Text")){
	  normalLogo = new ImageIcon(getClass().getResource("/starview/images/icons/SV_logo.jpg"));
	  busyLogo = new ImageIcon(getClass().getResource("/starview/images/icons/SV_busy.jpg"));
      }
      else{
	  normalLogo = new ImageIcon(getClass().getResource("/starview/images/icons/SV_logo_small.jpg"));
	  busyLogo = new ImageIcon(getClass().getResource("/starview/images/icons/SV_busy_small.jpg"));
      }
      logo = new JLabel(normalLogo);
      // Clearing the panel first means a format change replaces the logo label instead of adding a
      // second one.
      logoPanel.removeAll();
      logoPanel.add(logo);
  }  
//get NavigationToolBar instance
  public NavigationToolBar getNavigationToolBar() {
    return navigationToolBar; 
  }

//get RetrievalToolBar instance
  public RetrievalToolBar getRetrievalToolBar() {
    return retrievalToolBar; 
  }

  public FunctionToolBar getFunctionToolBar() {
    return functionToolBar; 
  }

//get FileToolBar instance
  public FileToolBar getFileToolBar() {
    return fileToolBar; 
  }

//set this toolbar default state
  public void setDefaultState() {
    fileToolBar.setDefaultState();
    navigationToolBar.setDefaultState();
    retrievalToolBar.setDefaultState();
    functionToolBar.setDefaultState();
  }




//set actionlistener for all toolbar_buttons
  public void setActionListener(ActionListener al) {
    navigationToolBar.setActionListener(al);
    retrievalToolBar.setActionListener(al);
    functionToolBar.setActionListener(al);
  }

  public void removeActionListener(ActionListener al){
    retrievalToolBar.removeActionListener(al);
  }

  private static class AnimateLogo extends Thread {
      private final ToolBarManager owner;

      AnimateLogo(ToolBarManager owner, Object ob) {
	  this.owner = owner;
	  // The token is added before start(), so run() sees a non-empty set and enters its loop.
	  owner.busyHash.add(ob);
	  start();
      }

      public void run () {
	  // Each pass shows the busy icon for 500 ms and then the normal icon, so the loop stops on
	  // the normal icon up to about a second after the set empties.
	  while (!owner.busyHash.isEmpty()) {
	      try {
		  owner.logo.setIcon(owner.busyLogo);
		  Thread.sleep(500);
		  owner.logo.setIcon(owner.normalLogo);
		  Thread.sleep(500);
	      } catch (InterruptedException e) {
		  owner.logo.setIcon(owner.normalLogo);
	      }
	  }
      }
  }

  public void setBusy (Object ob) {
      if (busyHash.contains(ob))
	  return;
      // Only the first token starts a thread, and later tokens just join the set that thread is
      // already watching.
      if (busyHash.isEmpty())
	  new AnimateLogo(this, ob);
      else
	  busyHash.add(ob);
  }

  public void setDone (Object ob) {
      if (busyHash.contains(ob))
	  busyHash.remove(ob);
  }

  public void propertyChange(java.beans.PropertyChangeEvent propertyChangeEvent) {
      setLogos();
  }
}
