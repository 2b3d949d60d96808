package starview.tools.resolver;

import javax.swing.JFrame;

import starview.ui.FormManager;

/**
 * SKELETON until the Qualify panel tools issue: the target resolver window.
 */
public class TargetResolution extends JFrame {

    public TargetResolution(FormManager fm) {
	super("Get Object Position/Precess Coordinates");
    }
}
