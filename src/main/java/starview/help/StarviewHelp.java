/*
 * Keeps a static map from help package keys to URLs and hands out HelpButtons that open the
 * registered URL in the system browser through BrowserLauncher. addHelp must register a key before
 * a button can be built for it; otherwise getHelp throws NoHelpPackageException. Buttons get the
 * icon set by setImageIcon if one was set when they are built, and a "Help" text label otherwise.
 */
package starview.help;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;

public class StarviewHelp {
    
    /**
     * Maps package key to URL string; the first registration for a key wins, and later addHelp
     * calls with the same key keep the old URL.
     */
    private static Hashtable helpTable = new Hashtable();
    
    private static JFrame helpFrame = null;
    
    private static String defaultUrl = new String("http://help.example");

    private static ImageIcon icon;
    // static class -- no instances
    private StarviewHelp() {}
    
    public static void show() {
    }
    
    public static void setImageIcon(ImageIcon useIcon) {
	icon = useIcon;
    }
    
    public static void setDefaultURL(String url) {
	defaultUrl = url;
    }
    
    public static JButton addHelp(String pkg, String url) 
	throws NoHelpPackageException, MalformedURLException {

	// throw MalformedURLException as side-effect test
	new URL(url);
	if (!helpTable.containsKey(pkg)) {
	    helpTable.put(pkg, url);
	    repaintHelp();
	}
	return getHelp(pkg);
    }
    
    private static JButton getHelp(String pkg) 
	throws NoHelpPackageException {
	HelpButton button ;

	if (!helpTable.containsKey(pkg)) {
	    throw new NoHelpPackageException();
	}
	if (icon != null) {
	    button = new HelpButton(pkg, icon);
	} else {
	    button = new HelpButton(pkg, "Help");
	}
	// The listener reads the package from the event source instead of capturing pkg.
	button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    String pkgs = ((HelpButton)e.getSource()).getPackage();
		    System.out.println("click " + pkgs);
		    showHelp(pkgs);
		}
	    });
	return button;
    }
    
    private static void repaintHelp() {
	if (helpFrame == null) {
	    return;
	}
    }
    
    private static void showHelp(String pkg) {
	String url ;
	if (!helpTable.containsKey(pkg)) {
	    url = defaultUrl;
	}
	url = (String) helpTable.get(pkg);
	
	System.out.println("Help \"" + url + "\"");
	
	try {
	
	    // An IOException from launching the browser is printed, not rethrown.
	    BrowserLauncher.openURL(url);
	}
	
	catch (IOException e){ 
	    System.out.println(e.getMessage());
	}
    }
}
