/*
 * Builds a toolbar-style button whose text, icon, layout and font follow the shared
 * "button.Format" setting from SVEnvironment, falling back to icon and text when the setting is
 * absent. makeButton applies the current format and registers the button with SVEnvironment for
 * later changes to that property. propertyChange stores a changed format and calls makeButton
 * again, and setIcon(String) swaps the normal icon path and rebuilds the same way. The shorter
 * constructors all delegate to the six-argument one with vertical set to true.
 */
package starview.ui;

import java.awt.Font;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

import starview.environment.SVEnvironment;

/**
 * A ui class, extends the java.swing.JButton class.
 * SVJButtonIcon listens for changes in the button format setting in
 * the pther property sheet. The java property value is changed, which
 * in turn fires a PropertyChangeEvent. SVJButtonIcon gets the event
 * and changes the appearance of its button accordingly.
 */
public class SVJButtonIcon extends JButton implements PropertyChangeListener {
	
	/**
	 * Vertical buttons use this 10-point font, and horizontal ones use the 12-point font below.
	 */
	private static Font buttonFont =  new Font("SansSerif", Font.PLAIN, 10);
	private static Font vbuttonFont =  new Font("SansSerif", Font.PLAIN, 12);

	public static final String iconOnly = "Icon Only";
	public static final String textOnly = "Text Only";
	public static final String bothIconAndText = "Icon and Text";
	/**
	 * Lists the three format values in the order they are offered; getButtonFormats returns this
	 * same array.
	 */
	public static final String [] formats =
	                new String [] {bothIconAndText, iconOnly, textOnly};
	
	private String iconUp;
	private String iconPressed;
	private String toolTip;
	private String actionCommand;
	private String buttonText;
	private boolean vertical;
	private String buttonFormat;
	
	/**
	 * the html path to the icon file.
     * @param vertical sets orientation of button -- default is true.
	 */
	public SVJButtonIcon(String iconUp,
						 String iconPressed,
						 String toolTip,
                         String actionCommand,
                         String buttonText,
                         boolean vertical) {

		this.iconUp = iconUp;
		this.iconPressed = iconPressed;
		this.toolTip = toolTip;
        this.actionCommand = actionCommand;
        this.buttonText = buttonText;
        this.vertical = vertical;
		// Read once at construction; later changes arrive through propertyChange.
		buttonFormat = SVEnvironment.getUsedProps().getProperty("button.Format", 
											 bothIconAndText);
											 
		makeButton();	
	}

	private void makeButton() {

        setMargin(new Insets(0,1,0,1));
        // Text is dropped only when an icon exists, so a button without an icon always keeps its
        // text. For example, "Icon Only" with an icon and the text "Open" gives an empty label and
        // the icon alone.
        if (iconUp != null && 
            (buttonFormat.equals(iconOnly) || buttonText == null)) {
            setText("");
        } else {
            // Vertical places the text under a centred icon, and horizontal places it to the right
            // of a left-aligned icon.
            if (vertical) {
                setHorizontalAlignment(SwingConstants.CENTER);
                setVerticalTextPosition(SwingConstants.BOTTOM);
                setHorizontalTextPosition(SwingConstants.CENTER);
                setFont(buttonFont);
            } else {
                setHorizontalAlignment(SwingConstants.LEFT);
                setVerticalTextPosition(SwingConstants.CENTER);
                setHorizontalTextPosition(SwingConstants.RIGHT);
                setFont(vbuttonFont);
            }
            setText(buttonText);
        }
        // "Icon Only" and "Icon and Text" both show the icon, and getResource resolves the path
        // relative to this class's package unless it starts with "/".
        if (iconUp != null && !buttonFormat.equals(textOnly)) {
            Icon icon = new ImageIcon(this.getClass().getResource(iconUp));
        	setIcon(icon);

        	if (iconPressed != null) {
        		icon = new ImageIcon(this.getClass().getResource(iconPressed));
        		setPressedIcon(icon);
        	}
        } else {
        	// Clears both icons so that switching to "Text Only" at runtime removes any icon set
        	// by an earlier build.
        	removeIcon();
        	setPressedIcon(null);
        }
        if (toolTip != null) {
            setToolTipText(toolTip);
        }
		if (actionCommand != null) {
			setActionCommand(actionCommand);
        }

		SVEnvironment.getSVEnvironment().
			 addPropChangeListener("button.Format", this);
	}

	/**
	 * the html path to the icon file.
	 */
	public SVJButtonIcon(String iconUp,
						 String iconPressed,
						 String toolTip,
						 String actionCommand,
						 String buttonText) {
		this(iconUp, iconPressed, toolTip, actionCommand, buttonText, true);
	}

	/**
	 * the html path to the icon file.
	 */
	public SVJButtonIcon(String iconUp,
						 String iconDown,
						 String toolTip) {
		this(iconUp, iconDown, toolTip, null, null, true);
    }

	/**
	 * The html path to the icon file.
	 */
	public SVJButtonIcon(String iconUp,
						 String iconPressed,
						 String toolTip,
                         String actionCommand) {
		this(iconUp, iconPressed, toolTip, actionCommand, null, true);
    }

	public static String [] getButtonFormats() {
		return formats;
	}

	public void propertyChange(PropertyChangeEvent pce) {
		// The button is rebuilt only when the value differs from the stored format, so repeated
		// events with the same value do nothing.
		String newProperty = (String)pce.getNewValue();
		if (!newProperty.equals(buttonFormat)) {
			buttonFormat = newProperty;
			makeButton();
		}
	}
	
	/**
	 * Overloads AbstractButton.setIcon with a resource path and keeps the pressed icon path and
	 * the other settings.
	 */
	public void setIcon(String iconUp) {
		this.iconUp = iconUp;
		makeButton();
	}

	/**
	 * Goes through super so that the null reaches setIcon(Icon) and not the String overload, which
	 * would store the path and rebuild the button.
	 */
	private void removeIcon() {
		super.setIcon(null);
	}
}
