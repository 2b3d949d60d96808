package starview.tools.scaling;

import javax.swing.JLabel;

/**
 * Layouts are stored for a reference font; the scaling is this look and feel's label font size
 * against that reference of 12 points.
 */
public class testFontSize {

    private static final float REFERENCE_SIZE = 12f;

    private static float scaling = 0;

    public static float getFontScaling() {
	// 0 means not yet measured. The label font is measured once and reused.
	if (scaling == 0) {
	    float size = new JLabel().getFont().getSize2D();
	    // A 14-point label font gives 14 / 12 ≈ 1.17. A size of 0 or less gives 1.
	    scaling = size > 0 ? size / REFERENCE_SIZE : 1;
	}
	return scaling;
    }
}
