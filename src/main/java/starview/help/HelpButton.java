/*
 * Borderless button with a "Help/Tips" tooltip that carries a help package key; the click listener
 * in StarviewHelp reads the key back through getPackage to choose which URL to open.
 */
package starview.help;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;

public class HelpButton extends JButton {

    /**
     * Set once by the constructor and not changed afterwards.
     */
    private String pkg;

    /**
     * Constructors are package-private, so only starview.help code can create these buttons.
     */
    HelpButton(String pkg) {
	super();
	this.pkg = pkg;
	this.setBorder(BorderFactory.createEmptyBorder());
	this.setToolTipText("Help/Tips");
    }


    HelpButton(String pkg, String text) {
	super(text);
	this.pkg = pkg;
	this.setBorder(BorderFactory.createEmptyBorder());
	this.setToolTipText("Help/Tips");
    }

    HelpButton(String pkg, Icon icon) {
	super(icon);
	this.pkg = pkg;
	this.setBorder(BorderFactory.createEmptyBorder());
	this.setToolTipText("Help/Tips");
    }

    HelpButton(String pkg, String text, Icon icon) {
	super(text, icon);
	this.pkg = pkg;
	this.setBorder(BorderFactory.createEmptyBorder());
	this.setToolTipText("Help/Tips");
    }

    public String getPackage() {
	return pkg;
    }
}
