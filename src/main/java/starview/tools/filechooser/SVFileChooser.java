package starview.tools.filechooser;

import javax.swing.JFileChooser;

/**
 * File chooser that opens in StarView's default directory unless it is given one.
 */
public class SVFileChooser extends JFileChooser {

    /**
     * Until setDefaultDirectory is called, choosers open in the user's home directory.
     */
    private static String defaultDirectory = System.getProperty("user.home");

    public SVFileChooser() {
	this(defaultDirectory);
    }

    public SVFileChooser(String dir) {
	super(dir);
    }

    public static void setDefaultDirectory(String dir) {
	// Applies to choosers made after this call. An open chooser keeps its directory.
	defaultDirectory = dir;
    }
}
