package starview.session;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import starview.ui.FormManager;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/** This is the main class for StarView.
 *
 */
public class StarViewMain {

	private static FormManager fm;

	public static void main(String [] args) {

	  //Here I check the user's JAVA version - This SHOULD be 1.2 or later to
		//Run properly.
		String javaVMVersion = new String(System.getProperty("java.vm.version"));
	
	  // Reads the leading number with at most one digit after its dot, so "1.1.8" gives 1.1,
	  // "11.0.2" gives 11.0, and "21+35" or "17" give 21 and 17.
	  float ver = Double.valueOf(javaVMVersion.replaceFirst("^(\\d+(\\.\\d)?).*", "$1")).floatValue();
		if(ver < 1.2) {
			Frame f = new Frame("Java Version Error");
			TextArea errmsg = new TextArea("StarView requires JAVA version 1.2 or later.\nYour version is " + javaVMVersion + ".\nPlease install a more recent JAVA and \nreinstall StarView");
			errmsg.setEditable(false);
			f.setLayout(new BorderLayout());
			f.add(errmsg, BorderLayout.CENTER);
			Button OK = new Button("Dismiss and Exit");
			f.add(OK, BorderLayout.SOUTH);
			f.setSize(300,200);
			OK.addActionListener(new ActionListener () {
					public void actionPerformed(ActionEvent evt) {
						System.exit(1);
					}});
			f.pack();
			f.setVisible(true);
			
		} else {
			StarViewMain svm = new StarViewMain();
		
			System.out.println("StarViewMain:start() - starting StarView");
			svm.displayEnvironment();

			fm = new FormManager();
	
			//Define an interrupt handler
			SignalHandler theOldSignalHander = null;
			// The signal handler runs on its own thread. Interrupting the main thread is what
			// wakes the wait below.
			final Thread theMainThread = Thread.currentThread();
			try {
				theOldSignalHander = Signal.handle(new Signal("INT"), new SignalHandler() {
						public void handle(Signal sig) {
							theMainThread.interrupt();
						}
					});
			} catch (IllegalArgumentException exc) {
				//The INT signal is not available on this platform
			}
			
			Object sync = new Object();
			// The main thread parks here for good. It only moves on to shutdown when the INT
			// handler interrupts it.
			synchronized (sync) {
				try {
					// A spurious wakeup only waits again, so the block is left only through the
					// interrupt and exitStarView.
					while (true) sync.wait();
				}
	
				catch (InterruptedException exc) {
					System.out.println("Exiting StarView");
					fm.exitStarView();
				}
			}
		}
	}

	private void displayEnvironment() {
	  // Wrapping in new String throws NullPointerException if any of these properties is missing.
	  String javaVersion = new String(System.getProperty("java.version"));
	  System.out.println("Java Version: " + javaVersion);
	  String javaHome = new String(System.getProperty("java.home"));
	  System.out.println("Java Home: " + javaHome);
	  String javaVMVersion = new String(System.getProperty("java.vm.version"));
	  System.out.println("Java VM Version: " + javaVMVersion);
	  String osName = new String(System.getProperty("os.name"));
	  System.out.println("OS Name: " + osName);
	  String osVersion = new String(System.getProperty("os.version"));
	  System.out.println("OS Version: " + osVersion);
	  String JREVersion = new String(System.getProperty("java.specification.version"));
	  System.out.println("JRE Version: " + JREVersion);
	  String userName = new String(System.getProperty("user.name"));
	  System.out.println("User Name: " + userName);
	  String userHome = new String(System.getProperty("user.home"));
	  System.out.println("User Home Dir: " + userHome);
	  String userCurrDir = new String(System.getProperty("user.dir"));
	  System.out.println("User Current Dir: " + userCurrDir);
	}

}//end of main class
