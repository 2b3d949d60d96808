package starview.environment;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import starview.StarViewComponent;
import starview.display.Display;
import starview.help.SVHelp;
import starview.session.MessageHandler;
import starview.ui.SVJButtonIcon;

/**
 * Manages environment setup including the loading, setting and storage of
 * environment properties.
 */

public class SVEnvironment extends JInternalFrame 
implements StarViewComponent, ActionListener, PropertyChangeListener {
    
    /** tabbed pane for categories of savable preferences	*/
    private JTabbedPane tabbedPane;
    /** pointer to email formatting panel */
    private JPanel emailPanel;
    /** pointer to static instance of this class, for access from static methods */
    private static SVEnvironment env;
    /** apply changes to properties button	*/
    private JButton apply;
    /** apply changes and dismiss environment button	*/
    private JButton ok;
    /** restore original properties button	*/
    private JButton restore;
    /** cancel changes button	*/
    private JButton cancel;
    /** check box for menu	*/
    private JCheckBoxMenuItem checkBox;
    
    /** file contains local user environment specifications */
    private String userEnvFileName;
    
    /** Properties to be used. */
    private static final SVProperties usedProps = new SVProperties();
    
    /** Props from ~/SVDATA/user_env.dat */
    private static final SVProperties userProps = new SVProperties();
    
    /** Props, without user overrides, to restore */
    private static final SVProperties coreProps = new SVProperties();
    
    /** the props that will actually be set. */
    private static final SVProperties setProps = new SVProperties();
    
    /**	props to be applied come in with this prefix.	*/
    private static final String setPropsPrefix = "_DiSpLaY_.";
    
    /**	current program version	*/
    private static final String CURRENT_VERSION = "7.11";
    
    /**	form defaults version	*/
    private static final String FORM_VERSION = "7";
    
    /**	URL for default property file	*/
    private String defaultURL;
    
    /**	answer to System.getProperty( "file.separator" )	*/
    private String fileSep;
    
    /**	full path to StarView installation directory 	*/
    private String starViewJarDir;
    
    /**	number of archives used to build the environment	*/
    private int archiveNum;
    
    /** boolean flag that disables quick button if the "belsavel" archive is missing */
    private boolean disableQuick = false;
    
    /** if any archive is missing we may disable its functionality */
    private Vector unavailableArchives = new Vector();
    
    /** listeners registered per property name */
    private static Hashtable propertyListeners = new Hashtable();
    
    /**
     * Constructs the basic Envirnonment interface
     */
    public SVEnvironment() {
	//Fix Title.
	super( "Environment", true, true, true, true );
	//Set Version of StarView.
	System.setProperty( "version.current", CURRENT_VERSION );
	//Set Version of Form Defaults.
	System.setProperty( "version.forms", FORM_VERSION );
	//find the default URL
	findDefaultURL();
	//load program defaults from defaultURL
	loadDefaultProperties();
	//add site install overrides from site_env.dat
	loadSiteInstallProperties();
	//load user specific environment
	loadUserProperties();
	//merge the user props
	mergeUserProps();
	//Go through each archive page and load these prop files.
	String archiveNumber = usedProps.getProperty( "archive.count" );
	// The count must be a decimal, hex ("0x") or octal (leading zero) integer; a missing or
	// malformed "archive.count" throws here and aborts construction.
	Integer in = Integer.decode( archiveNumber );
	archiveNum = in.intValue();
	// Archive lookups read usedProps, so each archive's "archiveN.prefsurl" and "<id>.load" keys
	// must already be present from the defaults, site or user files loaded above.
	for( int i = 0; i < archiveNum; i++ )
	    loadArchiveProperties( i );
	//Remerge user props with archive props.
	mergeUserProps();
	//Check archive versions to be sure they's compatible with installed forms.
	Updater.doVersionCheck( this );
	//Graphically make panel.
	makeEnvPane();
	//Initialize display with used properties.
	copyUsedToDisplay();
	
	// The static reference is set only after construction finishes, so getSVEnvironment returns
	// null until then, and a later construction replaces it.
	env = this;
    }
    
    /**
     * Static access to this class
     * @return access to the environment
     */
    public static SVEnvironment getSVEnvironment( ) {
	// May be null if no environment has been constructed yet.
	return env;
    }
    
    //------------------------------------------------------------------------------
    // BEGIN Property Loading.
    //------------------------------------------------------------------------------
    
    /**
     * Figure out where properties default URL is: its in file Default.url
     * in jar file, as well as ~/SVDATA/Default.url
     */
    private void findDefaultURL( ) {
	//remember the installation directory
	starViewJarDir = new String( System.getProperty("user.dir") );
	
	// Lookup order is the user's ~/SVDATA/Default.url, then the Default.url resource on the
	// classpath, then a built-in URL; only the first line of each file is used.
	try {
	    // look for user default url file
	    String fileSep = System.getProperty( "file.separator" );
	    String userDefaultUrlFile = new StringBuffer().
		append( System.getProperty( "user.home" ) ).
		append( fileSep ).
		append( "SVDATA" ).
		append( fileSep ).
		append( "Default.url" ).toString();
	    
	    FileInputStream defaultURLFile = new FileInputStream( new File(userDefaultUrlFile) );
	    BufferedReader urlIn = new BufferedReader( new InputStreamReader( defaultURLFile ) );
	    defaultURL = urlIn.readLine( );
	    urlIn.close( );
	    System.out.println( "Loaded Default URL from users prefs file" );
	} catch ( Exception e ) {
	    // Any failure of the user file, including a missing file, falls through to the classpath
	    // resource.
	    try {
		// find default url file in jar
		URL inurl = this.getClass().getResource("/Default.url");
		// A missing resource makes inurl null, so this line throws and the built-in URL is used
		// instead.
		System.out.println("OK " + inurl.toString());
		InputStream in =  getClass( ).getResourceAsStream( "/Default.url" );
		System.out.println("OK " + in );
		BufferedReader  read = new BufferedReader(new InputStreamReader(in));
		System.out.println("OK " + read );
		defaultURL = read.readLine( );
		System.out.println("OK " + defaultURL );
	    } catch ( Exception e2 ) {
		// hard coded default in.
		e2.printStackTrace();
		System.out.println( "Cannot find default URL file in jar file, using hard coded one" );
		// Last resort, used only when neither the user file nor the classpath resource can be
		// read.
		defaultURL = new String( "http://prefs-server.example/defaults/defaults.dat" );
	    }
	}
	System.out.println( " Using program defaults from " + defaultURL );
    }
    
    /**
     * make the graphical version
     */
    public void makeEnvPane( ) {
	//Lay it out
	getContentPane( ).setLayout( new BorderLayout( ) );
	// add tabs
	getContentPane( ).add( createTabbedPane( ), BorderLayout.NORTH);
	// add buttons
	getContentPane( ).add( createButtonPanel( ), BorderLayout.SOUTH );
	//Set up the frame.
	pack( );
	setBackground( Color.lightGray );
	setDefaultCloseOperation( HIDE_ON_CLOSE );
	setVisible( false );
	// enable help
	SVHelp.enableHelp( this, "CSH_environment", "history_environment_tool" );
    }
    
    /**
     * get the set properities used by the program
     * @return the used properties
     */
    public static SVProperties getUsedProps( ) { return usedProps; }
    
    /**
     * set whether the environment window is currently open
     * @param b whether ENV is open
     */
    public void setClosed( boolean b ) {
	// b is the requested closed state, so nothing is done when visibility already equals "not b";
	// for example a visible window asked to close (b true) is hidden.
	if( isVisible( ) != b ) return;
	boolean newValue = !b;
	this.setVisible( newValue );
    }
    
    /**
     * Load the default properties
     */
    private void loadDefaultProperties( ) {
	// Both network failures end the program, because no other property source can stand in for the
	// program defaults.
	try {
	    URL defaultPropURL = new URL( defaultURL );
	    InputStream in = defaultPropURL.openStream( );
	    SVProperties defaultProps = new SVProperties( );
	    // The built-in viewer choices are set first so that the same keys in the downloaded file
	    // replace them.
	    loadProgramDefaultProperties( defaultProps );
	    defaultProps.load( in );
	    in.close( );
	    Enumeration defEnum = defaultProps.keys( );
	    while( defEnum.hasMoreElements( ) ) {
		Object next = defEnum.nextElement( );
		Object value = defaultProps.get( next );
		// Every default is written to both maps: usedProps is what the program runs with, and
		// coreProps is the baseline that Restore Defaults returns to and that
		// storeUserEnvProperties compares against.
		usedProps.put( next, value );
		coreProps.put( next, value );
	    }
	} catch ( MalformedURLException MURLe ) {
	    System.out.println( "Default properties URL formation failed." );
	    MessageHandler.postErrorDialog
		( "Cannot connect to server, incorrect properties URL." );
	    System.exit( -1 );
	} catch ( IOException IOe ) {
	    System.out.println( "Default properties URL open stream failed." );
	    MessageHandler.postErrorDialog
		( "Cannot open properties on server!\nProgram properties server may be down." +
		  "\n\nNote StarView does not currently support proxies." );
	    System.exit( -1 );
	}
    }
    
    /**
     * load the archive properties
     * @param arch the index number of the archive being loaded
     */
    private void loadArchiveProperties( int arch ) {
	// Archive indexes run from 0 to archive.count - 1; each index maps to an id through
	// "archiveN.id", and the id is the prefix for that archive's own keys.
	String archiveURL = usedProps.getProperty( "archive" + arch + ".prefsurl" );
	String archive = usedProps.getProperty( "archive" + arch + ".id" );
	String load = usedProps.getProperty( archive + ".load");
	System.out.println( "Archive " + archive + " is " + load );
	// An archive explicitly marked not to load is skipped without fetching its URL; a missing
	// "<id>.load" key makes this line throw.
	if (load.equals( "false" ) ) {
	    return;
	}
	System.out.println( " Using archive defaults from " + archiveURL );
	try {
	    URL archivePropURL = new URL( archiveURL );
	    InputStream in = archivePropURL.openStream( );
	    SVProperties archiveProps = new SVProperties( );
	    archiveProps.load( in );
	    in.close( );
	    // Keys must be prefixed before merging so one archive's keys cannot overwrite another's or
	    // the program defaults.
	    checkArchivePrefix( archiveProps, archive );
	    Enumeration archEnum = archiveProps.keys( );
	    while( archEnum.hasMoreElements( ) ) {
		Object next = archEnum.nextElement( );
		Object value = archiveProps.get( next );
		usedProps.put( next, value );
		coreProps.put( next, value );
	    }
	} catch ( MalformedURLException MURLe ) {
	    System.out.println( "Archive properties URL formation failed." );
	    MessageHandler.postErrorDialog
		( "Cannot connect to server for " + archive + ", incorrect properties URL." );
	    // Losing the "belsavel" archive also disables the quick button; any lost archive is recorded
	    // so its functions can be turned off.
	    if( archive.equals( "belsavel" ) ) disableQuick = true;
	    unavailableArchives.addElement( archive );
	} catch ( IOException IOe ) {
	    System.out.println( "Archive properties URL open stream failed." );
	    MessageHandler.postErrorDialog
		( "Cannot open properties on archive server for " + archive +
		  ".\nServer may be down.\nAll services for " + archive +
		  " will not be available in this session." );
	    if( archive.equals( "belsavel" ) ) disableQuick = true;
	    unavailableArchives.addElement( archive );
	}
    }
    
    /**
     * check for quick button disabling
     * @return whether the quick button should be disabled	
     */
    public boolean disableQuickButton( ) {return disableQuick;}
    
    /**
     * return a vector of all archives whose properties could not be loaded
     * @return the archive names whose properties could not be loaded
     */
    public Vector getUnavailableArchives( ) {return unavailableArchives;}
    
    /**
     * check to see if the prefixes are correct
     * @param props the properties containing the prefixes to be checked
     * @param archiveId the prefix that should be used
     */
    private void checkArchivePrefix( SVProperties props, String archiveId ) {
	// Keys not beginning with the archive id get "<id>." prepended, e.g. "foo.bar" in archive
	// "xyz" becomes "xyz.foo.bar"; keys already starting with the id are left as they are.
	Enumeration pEnum = props.propertyNames( );
	while( pEnum.hasMoreElements( ) ) {
	    Object next = pEnum.nextElement( );
	    String nextString = next.toString( );
	    if( ! nextString.startsWith( archiveId ) ) {
		String newKey = archiveId + "." + nextString;
		Object value = props.get( next );
		props.remove( next );
		props.put( newKey, value );
	    }
	}
    }
    
    /**
     * load properties from site install: overrides defaults
     */
    private void loadSiteInstallProperties( ) {
	//check site wide specification.
	fileSep = System.getProperty( "file.separator" );
	// The site file sits in the working directory captured in findDefaultURL, not in the user's
	// home.
	String siteEnvFileName = starViewJarDir + fileSep + "site_env.dat";
	SVProperties siteEnvProps = new SVProperties( );
	
	try {
	    FileInputStream input = new FileInputStream( siteEnvFileName );
	    siteEnvProps.load( input );
	    input.close( );
	    Enumeration siteEnum = siteEnvProps.keys();
	    while( siteEnum.hasMoreElements( ) ) {
		Object next = siteEnum.nextElement();
		Object value = siteEnvProps.get( next );
		// Site values go into coreProps as well, so Restore Defaults keeps site overrides and only
		// drops the user's.
		usedProps.put( next, value );
		coreProps.put( next, value );
	    }
	    // The "siteInstall" system property records whether a site file was found, "yes" or "no".
	    System.setProperty( "siteInstall", "yes" );
	} catch (FileNotFoundException e) {
	    System.out.println( "INFO: No site_env.dat file: " + siteEnvFileName );
	    System.setProperty( "siteInstall", "no" );
	    System.out.println( "********************************************************" );
	} catch( IOException except ) {
	    System.out.println( "Exception in Environment accessing site info" );
	    String message =
		"Error accessing site envionment file: " + siteEnvFileName +
		"\nNotify your System Administrator";
	    MessageHandler.postErrorDialog( message );
	    except.printStackTrace();
	}
    }
    
    /**
     * Load user properties -- these override all others
     */
    
    private void loadUserProperties( ) {
	// fileSep is set by loadSiteInstallProperties, which must run before this method.
	SVProperties userEnvProps = new SVProperties( );
	userEnvFileName = new StringBuffer( ).
	    append( System.getProperty( "user.home" ) ).
	    append( fileSep ).
	    append( "SVDATA" ).
	    append( fileSep ).
	    append( "user_env.dat" ).toString( );
	try {
	    FileInputStream input = new FileInputStream( userEnvFileName );
	    userEnvProps.load( input );
	    input.close( );
	    Enumeration userEnum = userEnvProps.keys( );
	    while( userEnum.hasMoreElements( ) ) {
		Object next = userEnum.nextElement( );
		Object value = userEnvProps.get( next );
		// User values are held apart in userProps rather than written straight into usedProps, so
		// they can be reapplied after archive properties load.
		userProps.put( next, value );
	    }
	} catch ( FileNotFoundException e ) {
	    System.out.println( "INFO: No user_env.dat file:" + userEnvFileName );
	} catch ( IOException except ) {
	    System.out.println( "Exception in Environment accessing user info" );
	    String [ ] options = { "IGNORE", "ABORT" };
	    String message = "Error accessing user envionment file: " +
		userEnvFileName;
	    int selected = MessageHandler.postOptionDialog( message, options );
	    // Option index 1 is "ABORT", which ends the program; any other answer continues without
	    // user properties.
	    if( selected == 1 ) System.exit( -1 );
	    except.printStackTrace( );
	}
    }
    
    /**
     * Merge all level user properties with archive properties
     */
    
    private void mergeUserProps( ) {
	Enumeration userEnum = userProps.keys( );
	while( userEnum.hasMoreElements( ) ) {
	    Object key = userEnum.nextElement( );
	    Object value = userProps.get( key );
	    // Only usedProps is changed; coreProps stays free of user overrides.
	    usedProps.put( key, value );
	}
    }
    
    /**
     * copy the properties being used to the properties being displayed
     */
    private void copyUsedToDisplay( ) {
	Enumeration enumeration = usedProps.propertyNames();
	while ( enumeration.hasMoreElements() ) {	    
	    String name = (String) enumeration.nextElement();
	    String value = usedProps.getProperty( name );
	    // Displayed copies live in setProps under the "_DiSpLaY_." prefix, which
	    // copyDisplayedToUsed strips again when applying.
	    name = setPropsPrefix + name;
	    String oldProp = setProps.getProperty( name );
	    setProps.setProperty( name, value );
	    if ( !oldProp.equals(value) ) {
		firePropertyChange( new PropertyChangeEvent(this, name, null, value) );
	    }
	}
    }
    
    //------------------------------------------------------------------------------
    // BEGIN GUI Panel creation.
    //------------------------------------------------------------------------------
    
    /**
     * create the tabbed pane
     * @return the tabbed pane
     */
    private JTabbedPane createTabbedPane( ) {
	tabbedPane = new JTabbedPane( );
	// these are the standard tabs
	tabbedPane.addTab( "Preferences", null, createDataPanel( ), "Data Format Options" );
	tabbedPane.addTab( "Archives", null, createArchiveSelectionPanel(),
			   "Archive Loaded into StarView");
	// find other supplied tabs
	
	String expert = usedProps.getProperty( "expertUser", "false" );
	System.out.println( "expert: " + expert );
	if( expert.equalsIgnoreCase( "true" ) ) {
	    for( int i = 0; i < archiveNum; i++ ) {
		String arch = usedProps.getProperty( "archive" + i + ".id" );
		// Archives with no environment fields yield null and get no tab.
		JPanel p = createArchivePanel( i );
		if( p != null ) {
		    System.out.println( "ARCHIVE PANEL = " + arch );
		    tabbedPane.addTab( arch.toUpperCase( ), null, p, 
				       arch.toUpperCase( ) + "Archive Properties" );
		}
	    }
	}
	return tabbedPane;
    }
    
    /**
     * Create the data panel, containing the data related properties
     * @return the data panel
     */
    public JPanel createDataPanel() {
	JPanel panel = new JPanel();
	// The Preferences panel holds the e-mail fields, so showEmailPane selects this panel.
	emailPanel = panel;
	panel.setLayout( new GridBagLayout() );
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.weightx = 1;
	// Format choices fill column 1 from the top; the e-mail and other fields fill column 0
	// starting again at row 0 below.
	gbc.gridx = 1;
	gbc.gridy = 0;
	{
	    String [] radata = { "hms","decimal degrees of time", "decimal hours of time" };
	    panel.add( new EnvironmentComponent( "Ra Format: ",
						 "_DiSpLaY_.ra.format", setProps,
						 new JComboBox( radata ) ), gbc );
	    gbc.gridy++;
	    String [] decdata = { "dms","decimal degrees" };
	    panel.add( new EnvironmentComponent( "Dec Format: ",
						 "_DiSpLaY_.dec.format", setProps,
						 new JComboBox( decdata ) ), gbc );
	    gbc.gridy++;
	    String [] angledata = { "dms","decimal degrees" };
	    panel.add( new EnvironmentComponent( "Angle Format: ",
						 "_DiSpLaY_.angle.format", setProps,
						 new JComboBox( angledata ) ), gbc );
	    gbc.gridy++;
	    
	    String [] floatdata = { "2", "3", "4", "5"};
	    panel.add( new EnvironmentComponent 
		       ( "Float Precision: ","_DiSpLaY_.float.precision",setProps,
			 new JComboBox( floatdata    ) ), gbc );
	    gbc.gridy++;
	    
	    String [] hmsdata = { "12 34 56.789","12:34:56.789","12h 34m 56.789s" };
	    panel.add( new EnvironmentComponent( "HMS Format: ",
						 "_DiSpLaY_.hours.format", setProps,
						 new JComboBox( hmsdata      ) ), gbc );
	    gbc.gridy++;
	    String [] dmsdata = { "+12 34 56.789","+12:34:56.789","+12d 34m 56.789s" };
	    panel.add( new EnvironmentComponent( "DMS Format: ",
						 "_DiSpLaY_.degrees.format", setProps,
						 new JComboBox( dmsdata      ) ), gbc );
	    gbc.gridy++;
	    
	    String [] dataFilters = new String[]{"All Data","Science Data Only"};
	    panel.add( new EnvironmentComponent( "Default Results Filter: ",
						 "_DiSpLaY_.science_data_only",
						 setProps, new JComboBox(dataFilters) ), gbc );
	    gbc.gridy++;
	    
	    panel.add( new EnvironmentComponent( "Record Prefetch Count: ",
						 "_DiSpLaY_.model.db_fetch_count",
						 setProps, new JTextField() ) , gbc );
	}
	gbc.gridx = 0;
	gbc.gridy = 0;
	{
	    panel.add( new EnvironmentComponent( "E-mail address: "    ,
						 "_DiSpLaY_.userEmailAddr",setProps, new JTextField() ) , gbc );
	    gbc.gridy++;
	    panel.add( new EnvironmentComponent ("Mail Server (SMTP): "   ,
						 "_DiSpLaY_.SMTPHost", setProps, new JTextField() ) , gbc );
	    gbc.gridy++;
	}
	// Two rows are skipped to leave a gap below the e-mail fields in column 0.
	gbc.gridy+=2;
	{
	    Object [] o = Display.getDisplay( ).getDSSViewers( );
	    String [] dssViewersOptions = new String [o.length];
	    for (int i=0; i<o.length; i++) dssViewersOptions[i] = (String)o[i];
	    panel.add( new EnvironmentComponent( "DSS Viewers: "       ,
						 "_DiSpLaY_.dss.viewer",
						 setProps, new JComboBox( dssViewersOptions ) ), gbc );
	    panel.add( new EnvironmentComponent( "DSS Viewers: "       ,
						 "_DiSpLaY_.dss.viewer",
						 setProps, new JComboBox( dssViewersOptions ) ), gbc );
	    gbc.gridy++;
	    
	    String[] resultsOpts = { "Form Only" , "Table and Form" };
	    panel.add( new EnvironmentComponent( "Display Results As: "   ,
						 "_DiSpLaY_.table.view",
						 setProps, new JComboBox( resultsOpts )    ), gbc );
	    gbc.gridy++;
	    panel.add( new EnvironmentComponent( "Button Format: "        ,
						 "_DiSpLaY_.button.Format", setProps,
						 new JComboBox( SVJButtonIcon.getButtonFormats() ) ), gbc );
	    gbc.gridy++;
	    panel.add( new EnvironmentComponent( "Errors To SVConsole: "   ,
						 "_DiSpLaY_.use.Console",
						 setProps, new JCheckBox( "Yes" ) ), gbc );
	    gbc.gridy++;
	    
	}
	return panel;
    }
    
    /**
     * Create the look and feel panel containing options such as button format, etc
     * @return the Look and feel panel
     */
    public JPanel createLookAndFeelPanel() {
	JPanel panel = new JPanel();
	panel.setLayout( new GridBagLayout() );
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.weightx = 1;
	gbc.gridx = 0;
	gbc.gridy = 0;
	{
	    String[] resultsOpts = { "Form" , "Table" };
	    panel.add( new EnvironmentComponent( "Display Results As: "   ,
						 "_DiSpLaY_.table.view",
						 setProps, new JComboBox( resultsOpts )    ), gbc );
	    gbc.gridy++;
	    panel.add( new EnvironmentComponent( "Button Format: "        ,
						 "_DiSpLaY_.button.Format", setProps,
						 new JComboBox( SVJButtonIcon.getButtonFormats() ) ), gbc );
	    gbc.gridy++;
	    panel.add( new EnvironmentComponent( "Errors To SVConsole: "   ,
						 "_DiSpLaY_.use.Console",
						 setProps, new JCheckBox( "Yes" ) ), gbc );
	    gbc.gridy++;
	    Object [] o = Display.getDisplay( ).getDSSViewers( );
	    String [] dssViewersOptions = new String [o.length];
	    for (int i=0; i<o.length; i++) dssViewersOptions[i] = (String)o[i];
	    panel.add( new EnvironmentComponent( "DSS Viewers: "       ,
						 "_DiSpLaY_.dss.viewer",
						 setProps, new JComboBox( dssViewersOptions ) ), gbc );
	}
	return panel;
    }
    
    /**
     * Create the email panel for specifying email and SMTP host	
     * @return the email panel
     */
    public JPanel  createEmailPanel( ) {
	// The panel is padded to eight rows in total; each real field consumes one row and blank
	// labels fill the rest.
	int fields = 8;
	JPanel panel = new JPanel( );
	emailPanel = panel;
	panel.setLayout( new GridLayout( 0, 1 ) );
	panel.add
	    ( new EnvironmentComponent
	      ( "E-mail address: ", "_DiSpLaY_.userEmailAddr",setProps, new JTextField() ) );
	fields--;
	panel.add
	    ( new EnvironmentComponent
	      ( "Mail Server (SMTP): "   , "_DiSpLaY_.SMTPHost", setProps, new JTextField() ) );
	fields--;
	for( int i = 0; i < fields; i++ )
	    panel.add( new JLabel( "   " ) );
	return panel;
    }
    
    /**
     * Create the panel for specifying the viewer to be used for launching all program components
     * @return the panel for the Viewers
     */
    public JPanel createViewersPanel() {
	JPanel panel = new JPanel( );
	panel.setLayout( new GridLayout( 0, 1 ) );
	Object [] o = Display.getDisplay( ).getPreviewViewers( );
	String [] previewViewersOptions = new String [o.length];
	for (int i = 0; i < o.length; i++) previewViewersOptions[i] = (String) o[i];
	panel.add(new EnvironmentComponent
		  ("Preview Viewers: ", "_DiSpLaY_.preview.viewer", setProps,
		   new JComboBox( previewViewersOptions)));
	o = Display.getDisplay( ).getSpectralViewers( );
	String [] spectralViewersOptions = new String [o.length];
	for (int i=0; i<o.length; i++) spectralViewersOptions[i] = (String)o[i];
	panel.add(new EnvironmentComponent
		  ("Spectral Viewers: ", "_DiSpLaY_.spectral.viewer",setProps,
		   new JComboBox( spectralViewersOptions )));
	o = Display.getDisplay( ).getDSSViewers( );
	String [] dssViewersOptions = new String [o.length];
	for (int i=0; i<o.length; i++) dssViewersOptions[i] = (String)o[i];
	panel.add(new EnvironmentComponent
		  ("DSS Viewers: ", "_DiSpLaY_.dss.viewer", setProps,
		   new JComboBox( dssViewersOptions)));
	
	JLabel emptyLabel;
	for( int i = 0; i < 5; i++ ) {
	    emptyLabel = new JLabel( "   " );
	    panel.add( emptyLabel );
	}
	return panel;
    }
    
    /**
     * Create the panel for selecting which archives to be loaded at startup.
     * @return Pane with a field for specifying archives to be loaded at startup
     */
    private JPanel createArchiveSelectionPanel( ) {
	JLabel emptyLabel;
	
	JPanel panel = new JPanel( );
	int archiveCount = Integer.parseInt( usedProps.getProperty( "archive.count" ) );
	// The grid has 8 rows by 2 columns, 16 cells: two heading labels, one cell per archive, then
	// blank labels up to index 12 fill the rest when there are fewer than 12 archives.
	panel.setLayout( new GridLayout( 8, 2 ) );
	panel.add( new JLabel ("Select Archives to be loaded at Startup" ) );
	panel.add( new JLabel ("(Must restart StarView after changes)" ) );
	
	int i=0;
	for( ; i < archiveCount; i++ ) {
	    String id = usedProps.getProperty( "archive" + i + ".id" );
	    String label = usedProps.getProperty( "archive" + i + ".env.tab" );
	    // An empty tab label falls back to the archive id.
	    if ( label.equals( "" ) ) label = id;
	    String state = usedProps.getProperty( id + ".load" );
	    // An empty load state is treated as "true" and written back so later reads agree.
	    if ( state.equals( "" ) ) {
		usedProps.setProperty( id + ".load", "true" );
		state = "true";
	    }
	    boolean buttonInitialState = true;
	    if ( state.equals( "false" ) ) {
		buttonInitialState = false;
	    }
	    JCheckBox box = new JCheckBox( "" );
	    panel.add( new EnvironmentComponent
		       ( label,
			 "_DiSpLaY_." + id + ".load",
			 setProps, box ) );
	}
	for( ; i < 12; i++ ) {
	    emptyLabel = new JLabel( "" );
	    panel.add( emptyLabel );
	}
	
	return panel;
    }
    
    /**
     * Creates the generic archive panel based on properties <label> & <property>
     * @param archNum The archive panel number (based on index in archive.count)
     * @return the archive panel based on passed spec, or null if the archive has no environment fields
     */
    
    private JPanel createArchivePanel( int archNum ) {
	JPanel panel = new JPanel();
	String archive = usedProps.getProperty( "archive" + archNum + ".id" );
	try {
	    
	    // The field count comes from usedProps, but the field definitions below are read from
	    // coreProps, so users cannot redefine them.
	    String envFields = usedProps.getProperty(archive + ".environment.fields");
	    if (envFields == null || envFields.equals("")) return null;
	    
	    // one column per eight fields
	    int elements = Integer.parseInt(envFields);
	    // One column per eight fields, rounded up: 9 fields give (9 + 7) / 8 = 2 columns.
	    int columns = (elements + 7) / 8;
	    
	    panel.setLayout( new GridLayout( 0, columns ) );
	    for ( int i = 0; i < elements; i++) {
		String label = coreProps.getProperty(archive + ".environment.field" + i + ".label");
		String property = coreProps.getProperty(archive + ".environment.field" + i + ".property");
		String type = coreProps.getProperty(archive + ".environment.field" + i + ".type");
		String options = coreProps.getProperty(archive + ".environment.field" + i + ".options");
		if (!"".equals(property)) {
		    // Properties not already under the archive id are prefixed, matching the keys renamed
		    // by checkArchivePrefix.
		    if (! property.startsWith( archive ))
			property = archive + "." + property;
		    // Without a label, the property name itself is shown as the label.
		    if (!"".equals(label) ) {
			if (type.equals("password")) {
			    panel.add
				(new EnvironmentComponent
				 (label,"_DiSpLaY_." + property, setProps, new JPasswordField()));
			} else if (type.equals("checkbox")) {
			    panel.add
				(new EnvironmentComponent
				 (label,"_DiSpLaY_." + property, setProps, new JCheckBox()));
			} else if (type.equals("combo")) {
			    // Combo options are separated by commas or semicolons, e.g. "a,b;c" gives three
			    // choices.
			    StringTokenizer st = new StringTokenizer(options, ",;");
			    int count = st.countTokens();
			    String [] opts = new String[count];
			    int j = 0;
			    while (st.hasMoreTokens()) {
				opts[j] = st.nextToken();
				j++;
			    }
			    panel.add
				(new EnvironmentComponent(label,"_DiSpLaY_." + property,
							  setProps, new JComboBox( opts ) ) );
			} else {
			    panel.add
				(new EnvironmentComponent
				 (label,"_DiSpLaY_." + property, setProps, new JTextField( )));
			}
		    } else {
			if (type.equals("password")) {
			    panel.add
				(new EnvironmentComponent
				 (property,"_DiSpLaY_." + property, setProps,
				  new JPasswordField( )));
			} else if (type.equals("checkbox")) {
			    panel.add
				(new EnvironmentComponent
				 (property,"_DiSpLaY_." + property, setProps,
				  new JCheckBox( )));
			} else if (type.equals("combo")) {
			    StringTokenizer st = new StringTokenizer(options, ",;");
			    int count = st.countTokens();
			    String [] opts = new String[count];
			    int j = 0;
			    while (st.hasMoreTokens()) {
				opts[j] = st.nextToken();
				j++;
			    }
			    panel.add
				(new EnvironmentComponent( property,"_DiSpLaY_." + property, 
							   setProps, new JComboBox(opts)  ));
			} else {
			    panel.add
				(new EnvironmentComponent( property,"_DiSpLaY_." + property, 
							   setProps, new JTextField()  ) );
			}
		    }
		} else {
		    panel.add( new JLabel (label) );
		}
	    }
	    // The grid is padded with blanks to a full 8 rows per column, e.g. 9 fields in 2 columns
	    // need 7 blanks.
	    int more = (8 * columns) - elements;
	    for (int i = 0; i < more; i++) panel.add( new JLabel("") );
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return panel;
    }
    
    
    //------------------------------------------------------------------------------
    // END GUI creation.
    // 
    // BEGIN GUI Event handling.
    //------------------------------------------------------------------------------
    
    /**
     * preform an action
     * @param evt the event representing the action to be preformed
     */
    public void actionPerformed( ActionEvent evt ) {
	if ( evt.getSource( ) == apply ) {
	    copyDisplayedToUsed( );
	} else if ( evt.getSource( ) == ok ) {
	    copyDisplayedToUsed( );
	    svhide( );
	} else if ( evt.getSource( ) == restore ) {
	    // Restore resets usedProps to the core values and then refreshes the display; keys present
	    // only in usedProps are left as they are.
	    copyCoreToUsed( );
	    copyUsedToDisplay( );
	} else if ( evt.getSource( ) == cancel ) {
	    // Cancel redisplays the in-use values, discarding unapplied edits before hiding.
	    copyUsedToDisplay( );
	    svhide( );
	} 
    }
    
    /**
     * set the dss viewer
     * @param viewer the name of the viewer to be used
     */
    public void setDSSViewer( String viewer ) {
	setProps.setProperty( "_DiSpLaY_.dss.viewer", viewer );
	firePropertyChange( new PropertyChangeEvent(this, "_DiSpLaY_.dss.viewer", null, viewer) );
	copyDisplayedToUsed();
    }
    
    /**
     * Reports property change events.
     * @param pce this is the property change event
     */
    public void propertyChange( PropertyChangeEvent pce ) {
	System.out.println( "PCE in SVE " + pce );
    }
    
    //------------------------------------------------------------------------------
    // END GUI Event handling.
    // 
    // BEGIN utilities.
    //------------------------------------------------------------------------------
    
    /**
     * create panel with buttons
     * @return the button panel
     */
    public JPanel createButtonPanel( ) {
	JPanel panel = new JPanel( );
	panel.setLayout( new GridBagLayout( ) );
	GridBagConstraints gbc = new GridBagConstraints( );
	JLabel blank1 = new JLabel( "" );
	JLabel blank2 = new JLabel( "" );
	JLabel blank3 = new JLabel( "" );
	apply = new JButton( "Apply" );
	apply.addActionListener( this );
	apply.setToolTipText( "Apply changes" );
	ok = new JButton( "OK" );
	ok.addActionListener( this );
	ok.setToolTipText( "Apply changes and dismiss window" );
	restore = new JButton( "Restore Defaults" );
	restore.addActionListener( this );
	restore.setToolTipText( "Restore all variables to system defaults" );
	cancel = new JButton( "Cancel" );
	cancel.addActionListener( this );	
	cancel.setToolTipText( "Dismiss window without any further changes" );
	gbc.weightx = 1;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	panel.add( blank1, gbc );
	panel.add( blank2, gbc );
	gbc.weightx = 0;
	panel.add( ok, gbc );
	panel.add( apply, gbc );
	panel.add( restore, gbc );
	panel.add( cancel, gbc );
	gbc.weightx = 1;
	panel.add( blank3, gbc );
	gbc.weightx = 0;
	panel.add( SVHelp.getSmallHelpButton( ) );
	return panel;
    }
    
    /** query user */
    public String queryForPrefs( Component parent, String preference,
				 String description ) {
	String thisPref = MessageHandler.postInputDialog( parent, description );
	// if not empty or null, store preference
	if ( (thisPref != null) && (!thisPref.equals(""))) {
	    usedProps.setProperty( preference, thisPref );
	    System.setProperty( preference, thisPref );
	    return thisPref;
	}
	return null;
    }
    
    /**
     * Listeners are kept per exact property name; the same listener added twice is stored twice
     * and notified twice.
     */
    public static void addPropChangeListener( String propertyName, PropertyChangeListener pcl ) {
	Vector listeners;
	if ( propertyListeners.containsKey(propertyName) ) {
	    listeners = (Vector) propertyListeners.get(propertyName);
	} else {
	    listeners = new Vector( );
	}
	listeners.add( pcl );
	propertyListeners.put( propertyName, listeners );
    }
    
    public static void removePropChangeListener( String propertyName, PropertyChangeListener pcl ) {
	Vector listeners;
	if ( propertyListeners.containsKey(propertyName) ) {
	    listeners = (Vector) propertyListeners.get(propertyName);
	} else {
	    listeners = new Vector( );
	}
	// When the last listener for a name is removed, the name's entry is dropped entirely.
	listeners.remove( pcl );
	if ( listeners.size() > 0 ) {
	    propertyListeners.put( propertyName, listeners );
	} else {
	    propertyListeners.remove( propertyName );
	}
    }
    
    /**
     * Only listeners registered for the event's exact property name are called, synchronously and
     * in the order they were added.
     */
    public static void firePropertyChange( PropertyChangeEvent e ) {
	String propertyName = e.getPropertyName();
	
	if ( propertyListeners.containsKey(propertyName) ) {
	    Vector listeners = (Vector) propertyListeners.get( propertyName );
	    Enumeration enumeration = listeners.elements();
	    while( enumeration.hasMoreElements() ) {
		PropertyChangeListener pcl = (PropertyChangeListener) enumeration.nextElement();
		pcl.propertyChange( e );
	    }
	}
    }
    
    /**
     * copy the properties being displayed to the properties being used
     */
    private void copyDisplayedToUsed( ) {
	Enumeration enumeration = setProps.propertyNames( );
	while( enumeration.hasMoreElements( ) ) {
	    String next = (String) enumeration.nextElement( );
	    String value = setProps.getProperty( next );
	    // Only keys carrying the display prefix are applied; the prefix is stripped to get the
	    // real property name.
	    int loc = next.indexOf( setPropsPrefix );
	    if ( loc >= 0 ) {
		next = next.substring( loc + setPropsPrefix.length( ) );
		String oldProp = usedProps.getProperty( next );
		usedProps.setProperty( next, value );
		// Listeners are told only when a value is new or actually differs from the old one.
		if ( (oldProp == null) || (!oldProp.equals(value)) ) {
		    firePropertyChange( new PropertyChangeEvent(this, next, oldProp, value) );
		}
	    }
	}
    }
    
    /**
     * copy the core properties to the properties being used
     */
    private void copyCoreToUsed( ) {
	Enumeration coreEnvKeys = coreProps.propertyNames( );
	while( coreEnvKeys.hasMoreElements( ) ) {
	    String next = (String) coreEnvKeys.nextElement( );
	    String value = coreProps.getProperty( next );
	    String oldProp = usedProps.getProperty( next );
	    usedProps.setProperty( next, value );
	    if ( !oldProp.equals(value) ) {
		firePropertyChange( new PropertyChangeEvent(this, next, oldProp, value) );
	    }
	}
    }
    
    /**
     * show the Environment window
     */
    public void svdisplay( ) {
        try {
            setIcon(false);
        } catch (Exception except) {
            MessageHandler.postErrorDialog("Could not display component.");
            System.out.println("Exception FormBrowser de-iconizing search tree");
            except.printStackTrace();
        }
	pack( );
	SVHelp.fireHelpHistoryEvent( this );
	setVisible( true );
    }
    
    /**
     * hide the Environment window
     */
    public void svhide( ) {
	setVisible( false );
    }
    
    /**
     * do necessary things to exit from the Environment subsystem
     */
    public void svexit( ) {
	storeUserEnvProperties( );
    }
    
    /**
     * store the user environment properties
     */
    private void storeUserEnvProperties( ) {
	SVProperties changedProps = new SVProperties( );
	Enumeration usedKeys = usedProps.propertyNames( );
	while( usedKeys.hasMoreElements( ) ) {
	    String next = (String) usedKeys.nextElement( );
	    String usedValue = usedProps.getProperty( next );
	    String coreValue = coreProps.getProperty( next );
	    // Only values differing from the defaults plus site settings are saved, so later changes
	    // to the defaults still reach users who never overrode them.
	    if ( ! usedValue.equals( coreValue ) ) changedProps.put( next, usedValue );
	}
	try {
	    // The whole file is rewritten, so overrides that now match core values disappear from it.
	    FileOutputStream output = new FileOutputStream( userEnvFileName );
	    changedProps.store( output, "" );
	    output.close( );
	} catch( FileNotFoundException e ) {
	    System.out.println( "Exception storing user environment info file:" + userEnvFileName );
	} catch ( IOException except ) {
	    String message =
		"Unable to update user environment file:" + userEnvFileName;
	    MessageHandler.postErrorDialog( message );
	    System.out.println( "Exception in Retrieve accessing user info" );
	    except.printStackTrace( );
	}
    }
    
    
    /** 
     * test to see if mail setup has been done 
     * @param optional if true, the setup is optional
     */
    
    public void checkMailSetup( boolean optional ) {
	// Both an e-mail address and an SMTP host are needed; a missing or empty value counts as not
	// set.
	if( usedProps.getProperty( "userEmailAddr" ) == null ||
	    usedProps.getProperty( "userEmailAddr" ).equals( "" ) ||
	    usedProps.getProperty( "SMTPHost" ) == null ||
	    usedProps.getProperty( "SMTPHost" ).equals( "" ) ) {
	    //	check if ignoring this message is OK
	    if ( optional ) {
		String [] options = { "Cancel", "OK" };
		String message =
		    new String
		    ( "Please enter your e-mail information in the Environment window.\n" +
		      "StarView will use this information to send mail to the archive\n" +
		      "when you retrieve data and send comments and suggestions.\n" );
		int value = MessageHandler.postOptionsDialogWithIgnore( message, options, "email" );
		// Any answer other than the first option, "Cancel", opens the e-mail fields.
		if ( value != 0 ) showEmailPane( );
	    } else {
		MessageHandler.postErrorDialog( "You MUST enter e-mail information." );
		showEmailPane( );
	    }
	}
    }
    
    /** show email pane in environment window */
    public void showEmailPane ( ) {
	svdisplay( );
	tabbedPane.setSelectedComponent( emailPanel );
    }
    
    /**
     * loads the program default properties
     * @param dp the properties to be loaded
     */
    private void loadProgramDefaultProperties( Properties dp ) {
	// These viewer defaults come first and are replaced by any value in the downloaded defaults
	// file.
	dp.setProperty( "preview.viewer", "JIPA" );
	dp.setProperty( "dss.viewer", "VTT" );
	dp.setProperty( "spectral.viewer", "GIF" );
    }
    
    /**
     * test and run 
     */
    public static void main ( String[] args ) {
	SVEnvironment it = new SVEnvironment( );
	JFrame x = new JFrame( );
	JDesktopPane y = new JDesktopPane( );
	x.getContentPane( ).add( y );
	y.add( it );
	x.setSize( 550, 500 );
	x.setVisible( true );
	y.setVisible( true );
	it.setVisible( true );
    }
    
}
