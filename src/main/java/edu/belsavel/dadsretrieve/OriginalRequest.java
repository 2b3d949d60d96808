package edu.belsavel.dadsretrieve;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarFile;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import starview.tools.filechooser.SVFileChooser;
import starview.tools.mail.Mail;
import starview.tools.svcrypt.SVCrypt;

/**
 * This class will read in a original request file and put it data structures
 * so information can be extracted from it. This is a utility class independent
 * of any other StarView classes with one exception it uses the PWDialog class
 * to get the password / host password. The file handed in will not be
 * altered.
 **/
public class OriginalRequest {

  /** originalFile is the original request file in question */
  private File originalFile;

  /** originalRequest is the original request file string */
  private String originalRequest = new String();

  /**
   * originalDataSetList is a string of the data sets from the original
   * request
   */
  private String originalDataSetList = new String();

  /** originalHeader is the header from the original request */
  private String originalHeader = new String();

  /** The password for the archive */
  private String password = null;

  /** The password for the host */
  private String hostPassword = null;


  /** beginHeader to test for beginning of the header */
  private final String beginHeader = new String("BEGIN HEADER");

  /** endHeader to test for ending of the header */
  private final String endHeader = new String("END HEADER");

  /** endDataSetList to test for ending dataset list */
  private final String endDataSetList = new String("END LIST");

  /** usernameKeyword archive user name keyword */
  private final String usernameKeyword = new String("archive_username");

  /** passwordKeyword archive password keyword */
  private final String passwordKeyword = new String("archive_password");

  /** hostPasswordKeyword host password keyword */
  private final String hostPasswordKeyword = new String("host_password");

  /** eol is the end of line string */
  private static String eol = new String("\n");

  /** User environment file name (in $HOME/SVDATA) */
  private static String userEnvFileName;

  /** Default properties loaded from the server */
  private static Properties defaultProps;

  /** Site installed properites */
  private static Properties siteEnvProps;

  /** Properties for all (User, site, default) */
  private static Properties userEnvProps;

  /**
   * This constructor requires a user to select a StarView request
   * for modifications.
   */
  public OriginalRequest() {
    // Choose the original request file
    String fileSep = System.getProperty("file.separator");
    // The chooser starts in $HOME/SVDATA.
    String saveFileDir = new StringBuffer().append(System.getProperty("user.home")).append(fileSep).append("SVDATA").toString();
    SVFileChooser.setDefaultDirectory(saveFileDir);
    SVFileChooser chooser = new SVFileChooser();
    chooser.setDialogType(JFileChooser.OPEN_DIALOG);
    chooser.setDialogTitle("Choose original request file");
    
    File file = null;
    int returnVal = chooser.showOpenDialog(null);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      file = chooser.getSelectedFile();
    } else {
      System.exit(0);
    }

    // Remember the request file value
    readFile(file);
  }

  /**
   * This constructor will require a string input of the original request
   * file. If the file is not found the system will exit.
   * @param reqFile is the StarView original request file
   */
  public OriginalRequest(String reqFile) {
    readFile(reqFile);
  }

  /**
   * This procedure will read in a original request file into the
   * class.
   *
   * @param rf is the original requets file name (String)
   */
  public void readFile(String rf) {
    File reqFile = new File(rf);
    readFile(reqFile);
  }

  /**
   * This procedure will read in a original request file into the
   * class.
   *
   * @param reqFile is the original requets file
   */
  public void readFile(File reqFile) {
    // A missing file ends the program with status 1, so a constructed object always has a parsed
    // file.
    if (!reqFile.exists()) { 
      System.err.println("File " +reqFile.getName()+ " does not exist.");
      System.exit(1);
    }

    // The file is only read, never written.
    originalFile = reqFile;
    parseFile();
  }

  /**
   * This procedure will return the original request header with
   * modified password, if any have been set. If no passwords were
   * set this routine will prompt for passwords in a secure window.
   *
   * @return modified original request header with any new password
   */
  public String getHeader() {
    // Check and place user password in the header request
    if ( password == null ) { getPassword(); }
    String req = new String();
    // Splitting on "\n" with StringTokenizer skips empty tokens, so blank header lines are not
    // kept. For example, "A\n\nB\n" comes back as "A\nB\n".
    StringTokenizer st = new StringTokenizer(originalHeader,eol);
    while ( st.hasMoreElements() ) {
      String element = (String)st.nextElement();
      // Any header line containing the keyword is replaced entirely by "keyword password".
      // "host_password" does not contain "archive_password", so the two branches never match the
      // same line. The host password is prompted for only when the header has a host_password
      // line.
      if (    element.indexOf(passwordKeyword) > -1 ) {
	req = req + passwordKeyword + " " + password + eol;
      } else if ( element.indexOf(hostPasswordKeyword) > -1) {
	if ( hostPassword == null) { getHostPassword(); }
	req = req + hostPasswordKeyword + " " + hostPassword + eol;
      } else {
	req = req + element + eol;
      }
    }
    return req;
  }

  /**
   * This procedure will return the original data set list from
   * the original request.
   *
   * @return original data set list from the original request
   */
  public String getDataSetList() {
    return originalDataSetList;
  }


  /**
   * This procedure will set the password for the archive.
   *
   * @param password is the password to use for the archive.
   */
  public void setPassword ( String password ) {
    this.password = password;
  }

  /**
   * This procedure will set the password for the host.
   *
   * @param password is the password to use for the host.
   */
  public void setHostPassword ( String password ) {
    this.hostPassword = password;
  }

  /**
   * This procedure will take a comma separated string and set it.
   * The original data set list will be replaced from what was in the
   * original request.
   *
   * @param dataSetList is a comma separated dataset list
   */
  public void setDataSetList( String dataSetList ) {
    // Clearing first makes appendDataSetList rebuild the list from only the given tokens.
    originalDataSetList = "";
    appendDataSetList(dataSetList);
  }


  /**
   * This procedure will take a comma separated string and append it to
   * the dataset list from the original request.
   *
   * @param dataSetList is a comma separated dataset list
   */
  public void appendDataSetList( String dataSetList ) {
    // Each comma-separated token becomes one line. Empty tokens are skipped, and surrounding
    // spaces are kept. For example, "a,,b" adds "a\nb\n".
    StringTokenizer st = new StringTokenizer(dataSetList,",");
    while ( st.hasMoreElements() ) {
      originalDataSetList = originalDataSetList + st.nextElement() + eol;
    }
  }
  

  /**
   * This procedure will parse a file into the data structures in this
   * class for further use.
   */
  private void parseFile() {
    
    //Open a stream to the file originalFile (a class variable)
    BufferedReader stream = null;
    try { 
      stream = new BufferedReader( new InputStreamReader(
	           new FileInputStream(originalFile)));
    } catch (Exception e) { 
      e.printStackTrace();
      System.exit(1);
    }
      
    //Read the file and put the components into the correct string
    boolean writeToHeader = true;
    try { 
      // Lines are sorted by marker. Lines before any marker go to the header, because
      // writeToHeader starts true. A line containing "BEGIN HEADER" or "END HEADER" is kept in the
      // header and switches where later lines go. Any line containing "END LIST" is dropped from
      // both parts. Matching uses indexOf, so a marker counts anywhere inside a line.
      while (stream.ready()) {
	String line = stream.readLine();
	// originalRequest keeps every line of the file with "\n" endings.
	originalRequest = originalRequest + line + eol;
	if ( line.indexOf(beginHeader) >= 0 ) { 
	  writeToHeader = true;
	  originalHeader = originalHeader + line + eol;
	} else if ( line.indexOf(endHeader) >= 0 ) {
	  writeToHeader = false;
	  originalHeader = originalHeader + line + eol;
	} else if ( line.indexOf(endDataSetList) >= 0) {
	  /* The end of list marker is skipped */
	} else {
	  if (writeToHeader) {
	    originalHeader = originalHeader + line + eol;
	  } else {
	    originalDataSetList = originalDataSetList + line + eol;
	  }
	}
      }
      stream.close();
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(1);
    }
  }


  /**
   * This procedure will first check if a password has been set
   * in the user's user_env.dat file. If one was not set
   * it will get a password from a secure dialog box.
   *
   */
  private void getPassword () {
    
    // This reads the static userEnvProps, which only main sets. main must have loaded it before
    // getHeader is called.
    String encpw = (String) userEnvProps.get("arch.pw");
    if ( encpw != null && !encpw.equals("") ) {
      String pw = SVCrypt.decrypt(encpw);
      setPassword (pw);
    } else {
      System.out.println("Prompting for Archive Password in secure window (use -h option to get options)");
      setPassword ( PWDialog.show("Archive Password: "));
    }
  }


  /**
   * This procedure will get a password from a PWDialog secure window.
   */
  private void getHostPassword () {
    System.out.println("Prompting for Host Password in secure window (use -h option to get options)");
    setHostPassword( PWDialog.show("Host Password: "));
  }


  /**
   * Inner class for getting passwords in a secure way.
   *
   */
  public static class PWDialog {
    /* This method will show the PWDialog window an allow a user
     * to put in a password. There is no way to test for
     * a null password.
     *
     * @return string that user entered
     */
    static String show (String label) {

      final JPasswordField pf = new JPasswordField();
      JLabel lf = new JLabel(label);
      final JDialog jd = new JDialog();

      pf.setColumns(20);
      pf.addActionListener( new ActionListener() {
	   public void actionPerformed(  ActionEvent e ) {
          jd.dispose(); }} );
	     
      jd.getContentPane().setLayout(new FlowLayout());
      jd.getContentPane().add( lf );
      jd.getContentPane().add( pf  );
      jd.pack();

      // Because the dialog is modal, show() blocks until the dialog is disposed. Pressing Enter in
      // the field disposes it. Closing the window returns whatever was typed, possibly an empty
      // string.
      jd.setModal(true);
      jd.setLocation(400,400);
      jd.show();

      char[] pwchar = pf.getPassword();
      String pw = new String(pwchar);
      return pw;
    }
  }

  /**
   * MAIN
   */
  public static void main(String[] args) {
    /* Find site installation properties hard coded Default.url */
    String starViewJarDir = new String(System.getProperty("user.dir"));
    String defaultURL;
    // The default URL is taken from the first line of the first source found. The order is
    // $HOME/SVDATA/Default.url, then Default.url inside StarView.jar on the class path, then
    // Default.url in the working directory, then a built-in value.
    try { // Check if SVDATA has a Default.url
      String fileSep = System.getProperty("file.separator");
      String userDefaultUrlFile=new StringBuffer().append(System.getProperty("user.home")).append(fileSep).append("SVDATA").append(fileSep).append("Default.url").toString();
      FileInputStream defaultURLFile = new FileInputStream(new File(userDefaultUrlFile));
      BufferedReader urlIn = new BufferedReader(new InputStreamReader(defaultURLFile));
      defaultURL = urlIn.readLine();
      urlIn.close();
    }catch (Exception e) {
      defaultURL = new String("http://archive.example/defaults/defaults.dat");
      try { //Class path can be unix, mac, win.
	    String classPath = System.getProperty("java.class.path");
	    StringTokenizer classPathTokens = new StringTokenizer(classPath, File.pathSeparator);
	    String t = new String("");
	    String jarFile = new String("");
	    while (classPathTokens.hasMoreTokens()) {
          t = classPathTokens.nextToken();
          // The last class path entry containing "StarView.jar" wins.
          if(t.indexOf("StarView.jar") != -1) { jarFile = t; }
        }

	if( !(jarFile.equals("")) ) {
	  // A bare "StarView.jar" entry leaves starViewJarDir as user.dir. Otherwise it becomes the
	  // jar's parent directory, and site_env.dat is looked for there.
	  if( !(jarFile.equals("StarView.jar")) ) {
	    starViewJarDir=new File(jarFile).getAbsoluteFile().getParent();
          }
	  JarFile svJarFile = new JarFile(jarFile);
	  InputStream defaultURLFile = svJarFile.getInputStream(svJarFile.getJarEntry("Default.url"));
	  BufferedReader urlIn = new BufferedReader(new InputStreamReader(defaultURLFile));
	  defaultURL = urlIn.readLine();
	    urlIn.close();
	    svJarFile.close();
	} else {
      FileInputStream defaultURLFile = new FileInputStream(new File("Default.url"));
	  BufferedReader urlIn = new BufferedReader(new InputStreamReader(defaultURLFile));
	  defaultURL = urlIn.readLine();
	    urlIn.close();
	}
      } catch (Exception e2) {
	System.out.println("Cannot find default URL file in jar file, using hard coded one");
	defaultURL = new String("http://archive.example/defaults/defaults.dat");
	defaultURL = new String("http://defaults.example:6699/stdatu/defaults/defaults_71.dat");      
	System.out.println(defaultURL);
      }
    }

    /* Look on the server for properites */
    try {
      // Every later lookup falls back to defaultProps, so failing to fetch them ends the program.
      URL defaultPropURL = new URL(defaultURL);
      InputStream in = defaultPropURL.openStream();
      defaultProps = new Properties();
      defaultProps.load(in);
      in.close();
    } catch (MalformedURLException MURLe) {
      System.err.println("Default properties URL formation failed.");
      System.err.println("Cannot connect to server, incorrect properties URL.");
      System.exit(-1);
    } catch (IOException IOe) {
      System.err.println("Default properties URL open stream failed.");
      System.err.println("Cannot open properties on server!\nServer may be down.");
      System.exit(-1);
    }

    /* Open up other information */

    String fileSep = System.getProperty("file.separator");
    String siteEnvFileName = new StringBuffer().append(starViewJarDir).append(fileSep).append("site_env.dat").toString();
    // These are chained Properties defaults. Lookups fall from userEnvProps to siteEnvProps to
    // defaultProps. Entries loaded from user_env.dat later sit on top of the site and server
    // values without replacing them.
    siteEnvProps = new Properties(defaultProps);

    try {
      FileInputStream input = new FileInputStream(siteEnvFileName);
      siteEnvProps.load(input);
      input.close();
      // The system property siteInstall records whether site_env.dat was loaded.
      System.setProperty("siteInstall","yes");
    } catch (FileNotFoundException e) {
      System.err.println("INFO: No site_env.dat file: "+siteEnvFileName);
      System.setProperty("siteInstall","no");
    } catch (IOException except) {
      System.err.println("Exception in Environment accessing site info");
      String message = new StringBuffer().append("Error accessing site envionment file: ").append(siteEnvFileName).append("\nNotify your System Administrator").toString();
      System.err.println(message);
      except.printStackTrace();
    }

    if ( siteEnvProps != null ) {
      userEnvProps = new Properties(siteEnvProps);
    }
    else {
      userEnvProps = new Properties(defaultProps);
    }

     /* Check to see if dadsRequest will work */
     if (userEnvProps.getProperty("belsavel.olddads", "false").equals("false")) {
       System.err.println(userEnvProps.getProperty("belsavel.newDadsMessage","This style of request is no longer supported.\nPlease visit http://archive.example for the latest request resubmission information"));
       System.exit(1);
     }

     /* We now have the site properties and default properties.  Time
     * to load the $HOME/SVDATA/user_env.dat file on top of them.
     */
    userEnvFileName =  new StringBuffer().append(System.getProperty("user.home")).append(fileSep).append("SVDATA").append(fileSep).append("user_env.dat").toString();
    try {
      FileInputStream input = new FileInputStream(userEnvFileName);
      userEnvProps.load(input);
      input.close();
    } catch (FileNotFoundException e) {
      System.err.println("INFO: No user_env.dat file:"+userEnvFileName);
    } catch (IOException except ) {
      System.err.println("Exception in Environment accessing user info");
      except.printStackTrace();
    }


    boolean debug = false;
    List argList = Arrays.asList(args);
    Vector argVector = new Vector(0);
    for (int i=0;i< argList.size(); i++) {argVector.add(argList.get(i));}
    Enumeration enumeration = argVector.elements();
    String appendLine = null;
    String passLine = null;
    String hostPassLine = null;
    String recipientLine = null;
    String datasetLine = null;

    Vector fileNames = new Vector(0);

    // An option that takes a value consumes the next argument. A value option given last with
    // nothing after it is ignored. Any other argument starting with "-" prints the usage and
    // exits. Non-option arguments are request file names.
    while (enumeration.hasMoreElements()) {
      String element = (String)enumeration.nextElement();
      if (element.equals("-d")) {
	if (enumeration.hasMoreElements())
	  datasetLine  = (String)enumeration.nextElement();
      } else if (element.equals("-p")) {
	if (enumeration.hasMoreElements())
	  passLine = (String)enumeration.nextElement();
      } else if (element.equals("-r")) {
	if (enumeration.hasMoreElements())
	  recipientLine = (String)enumeration.nextElement();
      } else if (element.equals("-a")) {
	if (enumeration.hasMoreElements())
	  appendLine = (String)enumeration.nextElement();
      } else if (element.equals("-b")) {
	debug = true;
      } else if (element.equals("-n")) {
	if (enumeration.hasMoreElements())
	  hostPassLine = (String)enumeration.nextElement();
      } else if (element.startsWith("-")) {
	usage();
	System.exit(1);
      } else {
	fileNames.add(element);
      }
    }

    final String SMTPHost = userEnvProps.getProperty("SMTPHost");
    final String userEmail = userEnvProps.getProperty("userEmailAddr");

    // A recipient given with -r takes precedence over arch.email.
    if (recipientLine == null) {
      recipientLine = userEnvProps.getProperty("arch.email");
    }

    // Mail cannot be sent without a host, a sender and a recipient, so any one of them missing
    // exits with status 1.
    if ((SMTPHost == null) || (userEmail == null) || (recipientLine==null)) {
      System.err.println("StarView setup error.  Please start starview and make sure");
      System.err.println("that the fields in the e-mail Environment panel are completed.");
      System.exit(1);
    }


    // With no file arguments, a single request is chosen through the file chooser. Cancelling it
    // exits with status 0.
    if (fileNames.size() == 0) {
      OriginalRequest req = new OriginalRequest();

      // The dataset list is replaced before it is appended to. With both -d and -a, the result is
      // the -d list followed by the -a list.
      if ( passLine != null) req.setPassword(passLine);
      if ( hostPassLine != null) req.setHostPassword(hostPassLine);
      if ( datasetLine != null) req.setDataSetList(datasetLine);
      if ( appendLine != null) req.appendDataSetList(appendLine);
      Vector dsl = new Vector(0);
      StringTokenizer st = new StringTokenizer(req.getDataSetList(),eol);
      while(st.hasMoreElements()) {
	dsl.add(st.nextElement());
      }
      // The header is built before sending and may open password prompts here.
      String header = req.getHeader();
      // parseFile drops the "END LIST" marker, so it is added back after the dataset lines.
      dsl.addElement("END LIST");
      Mail mail = new Mail(null);
      // With -b the header goes out as plain text with false. Otherwise it is passed through
      // SVCrypt.encrypt with true.
      if (debug) {
	mail.sendMessage(recipientLine, "dadsRetrieve request", 
			 header, false, dsl, SMTPHost, userEmail);
      } else {
	mail.sendMessage(recipientLine, "dadsRetrieve request", 
			 SVCrypt.encrypt(header), true, dsl, 
			 SMTPHost, userEmail);
      }
    } else {
      // Each file gets its own OriginalRequest. Without -p or -n, passwords are prompted for once
      // per file.
      enumeration = fileNames.elements();
      while (enumeration.hasMoreElements()) {
	String fileName = (String)enumeration.nextElement();

	OriginalRequest req = new OriginalRequest(fileName);
	if ( passLine != null) req.setPassword(passLine);
	if ( hostPassLine != null) req.setHostPassword(hostPassLine);
	if ( datasetLine != null) req.setDataSetList(datasetLine);
	if ( appendLine != null) req.appendDataSetList(appendLine);
	Vector dsl = new Vector(0);
	StringTokenizer st = new StringTokenizer(req.getDataSetList(),eol);
	while(st.hasMoreElements()) {
	  dsl.add(st.nextElement());
	}
	String header = req.getHeader();
	dsl.addElement("END LIST");
	Mail mail = new Mail(null);
	if (debug) {
	  mail.sendMessage(recipientLine, "dadsRetrieve request", 
			 header, false, dsl, SMTPHost, userEmail);
	} else {
	  mail.sendMessage(recipientLine, "dadsRetrieve request", 
			  SVCrypt.encrypt(header), true, dsl, 
			  SMTPHost, userEmail);
	}
      }
    }
    System.exit(0);
  }

  /**
   * Prints the options and always exits with status 1.
   */
  private static void usage() {
    System.err.println("usage dadsrequest (options) <filename> <filename2> ...");
    System.err.println("  Options:    -p <password>       | use password for the archive password");
    System.err.println("              -n <password>       | use password for the network/ftp password");
    System.err.println("              -d <dataset list>   | use this comma separated dataset list");
    System.err.println("              -a <dataset list>   | append this comma separated dataset list");
    System.err.println("              -r <address>        | send request to this email address");
    System.err.println("              -b                  | debug mode (doesn't encrpt message)");
    System.err.println("       Note the program will prompt for passwords as needed using java windows");

    System.exit(1);
  }
}
