package starview.environment;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import starview.session.MessageHandler;

/**    
*     The Updater manages the function of updating the StarView code.
*     There are two modes, one for sites and one for workstations.
*/
public class Updater {

    // Class variables
    private static Properties usedProps;
    
    // Class methods

    /**
     * Performs the version check and sets notification variables and takes action
     */
    public static void doVersionCheck(Component parent) {

	// new String(null) throws, so the version.current system property must be set before this
	// runs.
	String currentVersion = new String(System.getProperty("version.current"));

	usedProps = SVEnvironment.getUsedProps ();
	String latestVersion = new String(usedProps.getProperty("version.latest"));
	String minimumVersion = new String(usedProps.getProperty("version.minimum"));
	
	// Below the minimum, a site install shows the message and exits. Otherwise the user must
	// update or quit.
	if(compareVersions(currentVersion, minimumVersion) < 0) {
	    if(System.getProperty ("siteInstall").equalsIgnoreCase("yes")) {
		String message = new String(
					    "This version of StarView: "+
					    currentVersion+" will not run.\n"+
					    "Contact your System Administrator to upgrade StarView now!");
		MessageHandler.postInfoDialog(message);
		System.exit (0);
		return ;
	    }		
	 
	    String message = new String(
	      "This version of StarView: "+
    	      currentVersion+" will not run.\n"+
	      "You MUST upgrade now!");

	    Object[] minOptions = {"OK", "ABORT"};
	    int selection = MessageHandler.postOptionDialog(message, minOptions);
	    // Any choice other than the first, "OK", exits.
	    if(selection != 0) {
		System.exit (0);
		return;
	    } else {
		int rtn = runUpdate();
		// The program exits only when the update started. On failure (-1) the method goes on to
		// the latest-version check and the old version keeps running.
		if(rtn != -1) {
		    System.exit(0);
		    return ;
		}
	    }
	    
	} 
	if(compareVersions(currentVersion, latestVersion) < 0) {
	    // Checks to see if the user has told StarView not to ask
	    // them about updates of this version.
	    String notify = new String(usedProps.getProperty("version.notify",
							     "yes"));
	    String notifyVersion = new String(usedProps.getProperty("version.notify.version",
								    " "));
	    
	    // Stays quiet only when the user declined this exact latest version; any newer release
	    // asks again.
	    if(notify.equalsIgnoreCase("no") && notifyVersion.equals(latestVersion)) {
		return ;
	    }

	    // if there is a site install, then we want to notify only.
	    if(System.getProperty ("siteInstall").equalsIgnoreCase("yes")) {
		String message = new String(
              	  "StarView update version "+latestVersion+" is now available.\n"+
	   	  "Please ask your System Administrator to update StarView.");

		Object okayOption[] = { "OK" };
		MessageHandler.postOptionsDialogWithIgnore(message, okayOption, "siteUpdateMsg");
		return ;
	    }

	    if(askForUpdate (parent) ) {
		int rtn = runUpdate();
		if(rtn != -1)
		    System.exit(0);
	    }
	    return ;	
	}
    }


    /**
     * Compares two versions part by part between the dots, numbers as numbers, so 7.11 is later
     * than 7.9; a version with more parts is the later one when the others are equal.
     */
    private static int compareVersions(String a, String b) {
	// Parts are compared in order: "7.11" against "7.9" compares 11 with 9 and is positive. "7.1"
	// against "7.1.0" gives -1. Non-numeric parts compare as text. A null argument throws.
	String[] x = a.split("\\."), y = b.split("\\.");
	for (int i = 0; i < x.length && i < y.length; i++) {
	    int d = x[i].matches("\\d+") && y[i].matches("\\d+")
		? Integer.compare(Integer.parseInt(x[i]), Integer.parseInt(y[i])) : x[i].compareTo(y[i]);
	    if (d != 0) return d;
	}
	return x.length - y.length;
    }

    /** 
     * Asks the user if they wish to update their version of StarView.
     * <p>
     * @ return boolean value set to true if the user clicks yes and confirms
     *
     */
    public static boolean askForUpdate(Component parent) {
	
	usedProps = SVEnvironment.getUsedProps ();
	String currentVersion = new String(System.getProperty("version.current"));
	String latestVersion = new String(usedProps.getProperty("version.latest"));

	if(compareVersions(currentVersion, latestVersion) >= 0) {
	    JOptionPane.showMessageDialog(null, 
					  "StarView is already up to date.", 
					  "Update", 
					  JOptionPane.INFORMATION_MESSAGE);
	    return (false);
	}

	JPanel panel = new JPanel();
	final JCheckBox checkBox = new JCheckBox("Don't ask me again.");
	panel.add(checkBox);
	Object[] message = {
	                    "A more recent version of Starview is available.", 
			    "Would you like to upgrade now?"};
	// The checkbox panel is passed as a third option, so "Yes" returns 0 (YES_OPTION) and "No"
	// returns 1 (NO_OPTION). Closing the dialog falls to default.
	Object[] options = {"Yes","No",panel};
        String title = new String(
				  "StarView Upgrade to version "+
				  usedProps.getProperty("version.latest"));
	int selectedValue = JOptionPane.showOptionDialog(parent,
						      message,
						      title,
						      JOptionPane.DEFAULT_OPTION,
						      JOptionPane.QUESTION_MESSAGE,
						      null,
						      options,
						      options[JOptionPane.YES_OPTION]);
	boolean rtn;
	
	switch (selectedValue) {

	case JOptionPane.YES_OPTION:
	    
	    Object yesOptions[] = { "OK", "CANCEL" };
	    int value = JOptionPane.showOptionDialog(parent,
						     "This will cause StarView to exit.\n"+
						     "Click OK to continue.",
						     "Exit StarView",
						     JOptionPane.DEFAULT_OPTION,
						     JOptionPane.WARNING_MESSAGE,
						     null,
						     yesOptions,
						     yesOptions[0]);
	    // OK_OPTION is 0, the index of "OK".
	    if(value == JOptionPane.OK_OPTION) 
		rtn = true;
	    else 
		rtn = false;
	
	    break;

	case JOptionPane.NO_OPTION:
	    // The checkbox is honored only with "No". Recording the latest version means the next
	    // release asks again.
	    if(checkBox.isSelected()) {
		usedProps.setProperty("version.notify", "no");
		usedProps.setProperty("version.notify.version", 
				      usedProps.getProperty("version.latest"));
	    }
	    rtn = false;
	    break;
	default:
	    rtn = false;
	}

   	return (rtn);
    }

    /**
     *
     *  starts the process for acquiring the remote update jar and storing it
     *  in a local file, then launches it.  Returns 0 if successful, -1 on failure.
     */
    public static int runUpdate() {

      int counter = 0;
      
      usedProps = SVEnvironment.getUsedProps ();
      URL myURL;
      int totalBytes = 0;
      byte dataBuff[] = new byte[2048];

      try {
	// A malformed update.url is an IOException too, so it also returns -1.
	myURL = new URL(usedProps.getProperty("update.url"));
	BufferedInputStream in = new BufferedInputStream(myURL.openStream());
	String updateFileName = usedProps.getProperty("update.filename");
	BufferedOutputStream out = 
	  new BufferedOutputStream(new FileOutputStream(updateFileName));
	
	while ((counter=in.read(dataBuff, 0, dataBuff.length)) != -1) {
	  out.write(dataBuff, 0, counter);
	  out.flush();
	  totalBytes += counter;
	}
	
	in.close();
	out.close();
	
	// Runs the update jar with the JVM that is running now, <java.home>/bin/java.
	String updateCmd = new String(System.getProperty("java.home") + 
				      System.getProperty("file.separator") + 
				      "bin" + 
				      System.getProperty("file.separator") + "java");

        System.out.println(updateCmd + " -jar " + updateFileName);
	// exec does not wait for the updater; 0 is returned as soon as the process starts, and callers
	// then exit.
	Runtime.getRuntime().exec(new String[] {updateCmd, "-jar", updateFileName});
	
      } catch (IOException e) {
	MessageHandler.postErrorDialog("Update failed to initiate.");
	e.printStackTrace ();
	return (-1);
      }
      
      return (0);
    }	  
}
