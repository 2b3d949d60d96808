package starview.ui;

import java.awt.Dimension;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * The desktop of the main window, able to tile and cascade its frames inside the visible area.
 */
public class ExtendedDesktopPane extends JDesktopPane {

    /** Offset between two cascaded frames. */
    public static final int CASCADE_STEP = 25;

    private JInternalFrame[] visibleFrames() {
	JInternalFrame[] all = getAllFrames();
	int n = 0;
	// Visible, non-iconified frames are moved to the front of the array, keeping their order.
	for (int i = 0; i < all.length; i++)
	    if (all[i].isVisible() && !all[i].isIcon()) all[n++] = all[i];
	JInternalFrame[] frames = new JInternalFrame[n];
	System.arraycopy(all, 0, frames, 0, n);
	return frames;
    }

    private Dimension area() {
	Dimension d = getVisibleRect().getSize();
	// Before the desktop is shown its visible rectangle can be empty, so the full size is used.
	if (d.width <= 0 || d.height <= 0) d = getSize();
	return d;
    }

    /** Lays the frames side by side in a grid of about equal rows and columns. */
    public void tileAll() {
	JInternalFrame[] frames = visibleFrames();
	if (frames.length == 0) return;
	Dimension d = area();
	// Five frames give 3 columns and 2 rows, the last row holding 2.
	int cols = (int) Math.ceil(Math.sqrt(frames.length));
	int rows = (frames.length + cols - 1) / cols;
	// Integer division can leave up to cols - 1 pixels unused at the right, and the same at the
	// bottom.
	int w = d.width / cols;
	int h = d.height / rows;
	for (int i = 0; i < frames.length; i++) {
	    // Restored first, because un-maximizing resets the frame's bounds and would undo the new
	    // ones.
	    restore(frames[i]);
	    getDesktopManager().setBoundsForFrame(frames[i], (i % cols) * w, (i / cols) * h, w, h);
	}
    }

    /** Stacks the frames from the top left corner, each one step further down and right. */
    public void cascadeAll() {
	JInternalFrame[] frames = visibleFrames();
	if (frames.length == 0) return;
	Dimension d = area();
	// An 800 pixel width and 5 frames give 800 - 4 * 25 = 700, never less than half the width.
	int w = Math.max(d.width - CASCADE_STEP * (frames.length - 1), d.width / 2);
	int h = Math.max(d.height - CASCADE_STEP * (frames.length - 1), d.height / 2);
	// Placed from last to first, so frames[0] takes the deepest step and, brought to front last,
	// ends on top.
	for (int i = frames.length - 1, step = 0; i >= 0; i--, step++) {
	    restore(frames[i]);
	    getDesktopManager().setBoundsForFrame(frames[i], step * CASCADE_STEP, step * CASCADE_STEP, w, h);
	    frames[i].toFront();
	}
    }

    private void restore(JInternalFrame f) {
	// A vetoed restore is ignored, and the bounds are set anyway.
	try {
	    f.setMaximum(false);
	} catch (PropertyVetoException e) {
	}
    }
}
