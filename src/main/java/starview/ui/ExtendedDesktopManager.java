package starview.ui;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;

/**
 * Desktop manager of the main window: frames moved or resized keep their top left corner on the
 * desktop, so none can be lost above or left of it. FormManager's frame listeners resize the
 * desktop to the frames.
 */
public class ExtendedDesktopManager extends DefaultDesktopManager {

    /**
     * The desktop is not kept.
     */
    public ExtendedDesktopManager(ExtendedDesktopPane desktop) {
    }

    public void setBoundsForFrame(JComponent f, int x, int y, int w, int h) {
	// Only the corner is held on the desktop: x = -30 becomes 0. Width and height are kept, so a
	// frame may still reach past the right or bottom edge.
	super.setBoundsForFrame(f, Math.max(x, 0), Math.max(y, 0), w, h);
    }

    /** A live drag of an opaque frame moves it without setBoundsForFrame, so it is limited here too. */
    public void dragFrame(JComponent f, int x, int y) {
	super.dragFrame(f, Math.max(x, 0), Math.max(y, 0));
    }
}
