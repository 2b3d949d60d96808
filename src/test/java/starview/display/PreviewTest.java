/*
 * Starts StarView with its defaults and checks what each tool bar viewer does for a selected
 * record. It covers which buttons are enabled and what text reaches SpecView, JIPA, VTT, the image
 * viewer and the browser log. Each test first runs searchTarget, which searches the active form,
 * or a newly opened Quick Search form, for a target and selects one dataset. Buttons are pressed
 * later on the event queue, and results are awaited by polling window text. The DSS viewer choice
 * and the environment window are restored in a finally block so later tests see VTT again.
 */
package starview.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static starview.TestSupport.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import starview.form.CustomResultsView;
import starview.mvc.attribute.Attribute;
import starview.ui.FormManager;
import starview.ui.toolbar.FunctionToolBar;

/** Preview, Overplot, DSS, Overlay and Refs. after a search, with VTT and SpecView on the tool bus. */
public class PreviewTest {

    static FormManager fm;
    /**
     * The archive base URL that every expected path starts with; PreviewFallbackTest assigns it
     * too.
     */
    static String base;

    @BeforeClass
    public static void startStarView() throws Exception {
        fm = start();
        base = archiveURL();
    }

    /** Searches the Quick Search form for the target and selects the record of the dataset. */
    static CustomResultsView searchTarget(FormManager fm, String target, String dataset) throws Exception {
        // Reuses whatever form is active, so repeated calls search the same form.
        CustomResultsView crv = fm.getActiveCRV() != null ? fm.getActiveCRV() : openForm(fm, "Quick Search");
        // Clearing first drops the previous test's target and any qualifications pushed into the
        // form.
        onEdt(() -> { crv.getQualifyForm().clearQualifications(); return null; });
        qualify(crv, "target", target);
        search(fm, crv);
        assertTrue(records(crv).contains(dataset));
        // Waits until PreviewInfo returns entries for the found records before one is selected;
        // the %DATASETNAME% pattern is passed in as it is.
        waitFor("preview info", () -> PreviewInfo.getPreviewInfo(base + "/previewcheck?name=%DATASETNAME%",
                                                                 new Vector(records(crv))).size() > 0);
        select(crv, dataset);
        return crv;
    }

    static List<String> records(CustomResultsView crv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < crv.getMainModel().getDataSize(); i++) names.add(crv.getDatasetName(i));
        return names;
    }

    static void select(CustomResultsView crv, String dataset) throws Exception {
        onEdt(() -> { crv.viewDatasetName(dataset); return null; });
        // The record counts as selected only once the form reports that name.
        waitFor(dataset, () -> dataset.equals(crv.getDatasetName()));
    }

    static FunctionToolBar tools(FormManager fm) {
        return fm.getToolBarManager().getFunctionToolBar();
    }

    static void press(javax.swing.AbstractButton b) {
        // The click is queued and not waited for; the test then waits for the tool's window
        // instead.
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Waits until the window of an outside tool (or the image viewer) lists the text. */
    static void waitForTool(String title, String text) throws Exception {
        waitFor(title + " showing " + text, () -> window(title) != null && text(window(title)).contains(text));
    }

    static String qualification(CustomResultsView crv, String logicalType) {
        // Qualification of the first attribute with that logical type, looked up with an empty
        // first argument.
        return ((Attribute) crv.getAttributes("", logicalType).get(0)).getQualification();
    }

    private static String enabled() throws Exception {
        FunctionToolBar t = tools(fm);
        // Names are added in a fixed order, each except the last with a trailing space. For
        // example, "Preview DSS Refs." means Overplot and Overlay are off, and no enabled button
        // gives "".
        return onEdt(() -> (t.getPreviewButton().isEnabled() ? "Preview " : "")
                     + (t.getOverplotButton().isEnabled() ? "Overplot " : "")
                     + (t.getDssButton().isEnabled() ? "DSS " : "")
                     + (t.getOverlayButton().isEnabled() ? "Overlay " : "")
                     + (t.getReferencesButton().isEnabled() ? "Refs." : ""));
    }

    @Test
    public void previewButtonsAreEnabledOnlyForTheRecordsThatHaveThatInformation() throws Exception {
        CustomResultsView crv = searchTarget(fm, "NGC 1068", "O5K101010");
        // O5K101010 has every kind of information, so all five buttons and the References menu
        // item are on.
        assertEquals("Preview Overplot DSS Overlay Refs.", enabled());
        assertTrue(onEdt(() -> menuItem(fm.getMainMenuBar(), "Tools", "References").isEnabled()));
        select(crv, "Y2KW0101T");
        assertEquals("Preview DSS Refs.", enabled());
        select(crv, "X2KW0201T");
        assertEquals("Preview DSS Overlay Refs.", enabled());
        // A record with none of this information turns every button off, and the Preview menu item
        // follows.
        select(crv, "O5K101020");
        assertEquals("", enabled());
        assertFalse(onEdt(() -> menuItem(fm.getMainMenuBar(), "Tools", "Preview").isEnabled()));
    }

    @Test
    public void spectrumPreviewAndOverplotGoToSpecView() throws Exception {
        searchTarget(fm, "NGC 1068", "O5K101010");
        press(tools(fm).getPreviewButton());
        waitForTool("SpecView", "load " + base + "/preview/O5K101010.fits");
        press(tools(fm).getOverplotButton());
        waitForTool("SpecView", "overplot " + base + "/preview/O5K101010.fits");
    }

    @Test
    public void gifPreviewShowsThePictureInTheImageViewer() throws Exception {
        searchTarget(fm, "NGC 1068", "X2KW0201T");
        press(tools(fm).getPreviewButton());
        String title = "Image Viewer: " + base + "/preview/X2KW0201T.gif";
        waitFor("image viewer", () -> window(title) != null);
        // The picture is the icon of the first label in the viewer window; 240 is its width.
        assertEquals(240, (int) onEdt(() -> find(window(title), JLabel.class).getIcon().getIconWidth()));
    }

    @Test
    public void imagePreviewGoesToJipaWhichPushesQualificationsBack() throws Exception {
        CustomResultsView crv = searchTarget(fm, "M31", "J8HW0101Q");
        press(tools(fm).getPreviewButton());
        waitForTool("JIPA", "DSS [" + base + "/preview/J8HW0101Q.fits]");
        onEdt(() -> {
            // The text typed in JIPA's field is pushed back and becomes the form's instrument
            // qualification.
            find(window("JIPA"), JTextField.class).setText("instrument=ACS");
            button(window("JIPA"), "Push Qualification").doClick();
            return null;
        });
        assertEquals("ACS", qualification(crv, "instrument"));
    }

    @Test
    public void dssAndOverlayGoToVttOrToJipaWhenChosen() throws Exception {
        searchTarget(fm, "NGC 1068", "O5K101010");
        press(tools(fm).getDssButton());
        waitForTool("VTT", "VTTLoadImage " + base + "/dss?ra=+02:42:40.7&dec=-00:00:47.7");
        press(tools(fm).getOverlayButton());
        waitForTool("VTT", "VTTLoadAperture " + base + "/overlay/v3region.stis");
        // After the aperture file, VTT must receive the add command with the record's name and its
        // RA.
        waitForTool("VTT", "VTTAddAperture O5K101010 RA 40.6695");

        clickMenu(fm, "Edit", "Environment");
        waitFor("environment", () -> FormManager.getEnvironment().isShowing());
        try {
            // The viewer is chosen through the environment's dss.viewer combo box and applied with
            // Apply.
            chooseDssViewer("JIPA");
            press(tools(fm).getDssButton());
            waitForTool("JIPA", "DSS [" + base + "/dss?ra=+02:42:40.7&dec=-00:00:47.7]");
        } finally {
            chooseDssViewer("VTT");
            onEdt(() -> { FormManager.getEnvironment().svhide(); return null; });
        }
    }

    private static void chooseDssViewer(String viewer) throws Exception {
        onEdt(() -> {
            ((JComboBox) envField("dss.viewer")).setSelectedItem(viewer);
            button(FormManager.getEnvironment(), "Apply").doClick();
            return null;
        });
    }

    @Test
    public void vttEventsSelectSearchAndRetrieve() throws Exception {
        CustomResultsView crv = searchTarget(fm, "NGC 1068", "X2KW0201T");
        press(tools(fm).getOverlayButton());
        waitForTool("VTT", "VTTAddAperture X2KW0201T");
        select(crv, "O5K101010");
        press(tools(fm).getOverlayButton());
        waitForTool("VTT", "VTTAddAperture O5K101010");

        // Clicking an aperture selects its record. Add Search puts the record's position into ra
        // and decl with an empty target name. Add Constraint then adds the instrument from VTT's
        // text field.
        vtt("X2KW0201T", "Aperture Clicked");
        waitFor("aperture's record", () -> "X2KW0201T".equals(crv.getDatasetName()));
        vtt(null, "Clear Search");
        vtt("X2KW0201T", "Add Search");
        assertEquals("", qualification(crv, "targetname"));
        assertEquals("+02:42:40.73", qualification(crv, "ra"));
        assertEquals("-00:00:48.06", qualification(crv, "decl"));
        vtt(null, "Add Constraint");
        assertEquals("STIS", qualification(crv, "instrument"));
        vtt(null, "Start Search");
        // Start Search runs with those qualifications, and the wait compares the records in order.
        waitFor("the search's records", () -> records(crv).equals(List.of("O5K101010", "O5K101020", "O5K108010")));

        vtt("O5K101010", "Retrieve");
        // The retrieval panel must be present and visible, and the selected record must not have
        // changed.
        waitFor("retrieval window", () -> find(fm.getContentPane(), starview.tools.retrieval.MainRetrieval.class) != null
                && find(fm.getContentPane(), starview.tools.retrieval.MainRetrieval.class).isVisible());
        assertEquals("O5K101010", crv.getDatasetName());
    }

    /** Chooses the aperture in VTT's list (none: the text field keeps "instrument=STIS") and presses the button. */
    private static void vtt(String aperture, String button) throws Exception {
        onEdt(() -> {
            JList list = find(window("VTT"), JList.class);
            if (aperture != null) list.setSelectedValue(aperture, false);
            else list.clearSelection();
            button(window("VTT"), button).doClick();
            return null;
        });
    }

    @Test
    public void refsHandTheReferenceToTheBrowser() throws Exception {
        // The log file named by SV_BROWSER_LOG is deleted first, so its appearance marks this
        // press; it must then hold only the reference URL.
        File log = new File(System.getenv("SV_BROWSER_LOG"));
        log.delete();
        searchTarget(fm, "NGC 1068", "O5K101010");
        press(tools(fm).getReferencesButton());
        waitFor("browser", () -> log.exists());
        assertEquals(List.of(base + "/refs.html#p5140"), Files.readAllLines(log.toPath()));
    }
}
