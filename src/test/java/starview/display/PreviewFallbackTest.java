/*
 * Runs the viewer tests with VTT and SpecView switched off at start. It checks that a spectrum
 * preview then opens in the image viewer, and that DSS and overlay requests go to JIPA. It reuses
 * PreviewTest's helpers and its static base.
 */
package starview.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static starview.TestSupport.*;
import static starview.display.PreviewTest.*;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import starview.ui.FormManager;

/** The viewers' fallbacks: VTT and SpecView turned off. */
public class PreviewFallbackTest {

    static FormManager fm;

    @BeforeClass
    public static void startStarView() throws Exception {
        fm = start("toolinterface.vtt=off", "toolinterface.spv=off");
        // This assigns PreviewTest.base, which searchTarget and the expected texts read.
        base = archiveURL();
    }

    @Test
    public void withoutSpecViewASpectrumGoesToTheImageViewer() throws Exception {
        assertTrue(sawDialog("Cannot load SpecView.  Using GIF instead."));
        searchTarget(fm, "NGC 1068", "O5K101010");
        press(tools(fm).getPreviewButton());
        waitFor("image viewer", () -> window("Image Viewer: " + base + "/preview/O5K101010.fits") != null);
    }

    @Test
    public void withoutVttDssAndOverlayGoToJipa() throws Exception {
        assertEquals(List.of("JIPA"), List.of(Display.getDisplay().getDSSViewers()));
        searchTarget(fm, "NGC 1068", "O5K101010");
        press(tools(fm).getDssButton());
        // The DSS text carries the record's RA and Dec in sexagesimal form; the overlay text adds
        // decimal degrees, a rotation and a scale.
        waitForTool("JIPA", "DSS [" + base + "/dss?ra=+02:42:40.7&dec=-00:00:47.7]");
        press(tools(fm).getOverlayButton());
        waitForTool("JIPA", "OVERLAY [" + base + "/overlay/v3region.stis, ADD, RA, 40.67958, DEC, -0.00325,"
                    + " ROTATION, 248.0, SCALE, 1.7]");
    }
}
