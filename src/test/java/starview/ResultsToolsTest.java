/*
 * Drives one StarView, started once for the class, through Export, Cross Qualify, RA conversion,
 * reading columns from a file and a form's link button. Results are checked against catalog(...),
 * the datasets the catalog holds for a condition. Each test sets chooseFile before the action that
 * asks for a file. It takes dialogCount before an action and passes that mark to sawDialog with
 * the expected text.
 */
package starview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static starview.TestSupport.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import starview.environment.SVEnvironment;
import starview.form.CustomResultsView;
import starview.form.FileForm;
import starview.tools.crosscorrelation.CrossCorrelation2;
import starview.tools.crosscorrelation.FormFieldSelector;
import starview.ui.FormManager;

/** Export, Cross Qualify and the Link button, as a user reaches them. */
public class ResultsToolsTest {

    /**
     * Shared by all tests, which can leave forms open for each other.
     */
    static FormManager fm;
    static File home;

    @BeforeClass
    public static void startStarView() throws Exception {
        fm = start();
        // Read after start, so files go into the home the running StarView uses.
        home = new File(System.getProperty("user.home"));
    }

    @Test
    public void exportWritesTheRecordsShownOrSaysThereIsNothing() throws Exception {
        CustomResultsView crv = openForm(fm, "Quick Search");
        int mark = dialogCount();
        chooseFile = new File(home, "nothing.txt");
        // Export is sent straight to the form before any search, so the no-results dialog must
        // appear and no file may be written.
        onEdt(() -> { JButton b = new JButton(); b.setActionCommand("Export");
                      crv.actionPerformed(new java.awt.event.ActionEvent(b, 0, "Export")); return null; });
        waitFor("nothing to export", () -> sawDialog("no results to export", mark));
        assertFalse(chooseFile.exists());

        search(fm, crv);
        chooseFile = new File(home, "export.txt");
        clickMenu(fm, "Tools", "Export");
        waitFor("export", () -> text(crv.getStatusBar()).contains("exported"));
        List<String> lines = Files.readAllLines(chooseFile.toPath());
        List<String> shown = datasets(crv);
        // One header line, plus one line for each dataset shown.
        assertEquals(shown.size() + 1, lines.size());
        // Header columns are padded to 9, 20, 12 and 12 characters, each followed by a space.
        assertTrue(lines.get(0), lines.get(0).startsWith(String.format("%-9s %-20s %-12s %-12s ", "dataset", "target", "ra", "decl")));
        for (int i = 0; i < shown.size(); i++) {
            String target = onEdt(() -> crv.getAllAttrData("target")).get(i).toString();
            // Each record starts with dataset and target in the same widths, and the RA after them
            // begins with its sign.
            assertTrue(lines.get(i + 1), lines.get(i + 1).startsWith(String.format("%-9s %-20s +", shown.get(i), target)));
        }
        // a value longer than its column (a title over 60 characters) is written whole
        List titles = onEdt(() -> crv.getAllAttrData("title"));
        // J8HW0601Q is the record whose title is over 60 characters.
        int longTitle = shown.indexOf("J8HW0601Q");
        assertTrue(titles.get(longTitle).toString().length() > 60);
        assertTrue(lines.get(longTitle + 1).contains(" " + titles.get(longTitle)));
    }

    @Test
    public void crossQualifyFromAFormAFileAndClosingAForm() throws Exception {
        CustomResultsView list = openForm(fm, "Observation List");
        // The source form finds only STIS datasets.
        qualify(list, "instrument", "STIS");
        search(fm, list);
        CustomResultsView quick = openForm(fm, "Quick Search");
        // Making list the active form before opening Cross Qualify makes it the source, which the
        // first combo's selection confirms below.
        onEdt(() -> { fm.setActiveCRV(list); return null; });
        clickMenu(fm, "Tools", "Cross Qualify");
        waitFor("cross qualify window", () -> window("Cross Qualify") != null);
        Window xq = window("Cross Qualify");
        List<JComboBox> menus = onEdt(() -> all(xq, JComboBox.class));
        List<FormFieldSelector> pickers = onEdt(() -> all(xq, FormFieldSelector.class));
        JComboBox source = menus.get(0), target = menus.get(1);
        FormFieldSelector from = pickers.get(0), to = pickers.get(1);
        int none = dialogCount();
        // The click runs later on the event thread, leaving this thread free to wait for the
        // dialog it raises.
        SwingUtilities.invokeLater(() -> button(xq, "Cross Qualify").doClick());
        waitFor("no fields chosen", () -> sawDialog("at least one field of each", none));
        onEdt(() -> { assertEquals(list, source.getSelectedItem()); target.setSelectedItem(quick);
                      // Pairing dataset with dataset makes quick qualify on exactly the datasets
                      // list found.
                      from.add("dataset"); to.add("dataset"); button(xq, "Cross Qualify").doClick(); return null; });
        search(fm, quick);
        assertEquals(catalog("instrument = 'STIS'"), datasets(quick));

        File bad = new File(home, "bad.txt");
        // The second line has one field where the first has two, so the file must be refused and
        // no source added.
        Files.writeString(bad.toPath(), "M31\tJ8HW0101Q\nNGC 7793\n");
        int mark = dialogCount(), sources = source.getItemCount();
        chooseFile = bad;
        SwingUtilities.invokeLater(() -> button(xq, "Open File...").doClick());
        waitFor("refused", () -> sawDialog("Inconsistant number of fields per line", mark));
        assertEquals(sources, (int) onEdt(() -> source.getItemCount()));

        File good = new File(home, "targets.txt");
        // Two tab-separated fields on every line, so this file is accepted.
        Files.writeString(good.toPath(), "M31\tJ8HW0101Q\nNGC 7793\tJ8HW0201Q\n");
        chooseFile = good;
        SwingUtilities.invokeLater(() -> button(xq, "Open File...").doClick());
        // A loaded file becomes the selected source.
        waitFor("file source", () -> source.getSelectedItem() instanceof FileForm);
        // The file's first column is named by its values in brackets; pairing it with target gives
        // quick an IN condition on those two targets.
        onEdt(() -> { quick.getQualifyForm().clearQualifications(); from.add("[M31, NGC 7793]");
                      to.setForm(quick); to.add("target"); button(xq, "Cross Qualify").doClick(); return null; });
        search(fm, quick);
        assertEquals(catalog("target IN ('M31', 'NGC 7793')"), datasets(quick));

        // Answering Close Search lets the close go ahead.
        answers.put("This will end this search", " Close  Search ");
        onEdt(() -> { quick.setClosed(true); return null; });
        // Closing quick must remove it from both combo boxes while list stays in them.
        waitFor("lists updated", () -> !contains(target, quick) && !contains(source, quick) && contains(target, list));
    }

    @Test
    public void raValuesTurnToDegreesInEachFormat() throws Exception {
        // Kept so the finally block can restore the setting for the other tests.
        String format = SVEnvironment.getUsedProps().getProperty("ra.format");
        try {
            // Each case is an ra.format, an entry, and the start of the expected degrees:
            // +10:00:00 hms is 10 × 15 = 150, 10.5 hours is 157.5, and none passes through
            // unchanged.
            String[][] cases = { { "hms", "+10:00:00", "150.0" }, { "hms", "02:42:40.8", "40.67" },
                { "decimal hours of time", "10.5", "157.5" }, { "decimal degrees of time", "157.5", "157.5" },
                { "hms", "none", "none" } };
            for (String[] c : cases) {
                SVEnvironment.getUsedProps().setProperty("ra.format", c[0]);
                String degrees = (String) CrossCorrelation2.fixRAVector(new Vector(List.of(c[1]))).get(0);
                assertTrue(c[1] + " -> " + degrees, degrees.startsWith(c[2]));
            }
        } finally {
            SVEnvironment.getUsedProps().setProperty("ra.format", format);
        }
    }

    @Test
    public void fileFormReadsTabSeparatedColumnsSkippingEmptyCellsAndLines() throws Exception {
        File f = new File(home, "columns.txt");
        // Row two has empty first and third cells, row three is empty, and row four's first cell
        // has a trailing space.
        Files.writeString(f.toPath(), "a\tb\tc\n\tB2\t\n\nA3 \tB3\tC3\n");
        chooseFile = f;
        FileForm form = new FileForm(null);
        // Each column is named by its values in brackets with the empty cells left out, and the
        // trailing space is gone from A3.
        assertEquals(List.of("[a, A3]", "[b, B2, B3]", "[c, C3]"), form.getAllAttributes());
        assertEquals(List.of("b", "B2", "B3"), form.getAllAttrData("[b, B2, B3]"));
    }

    @Test
    public void theLinkSearchesTheLinkedFormForTheSelectedRecord() throws Exception {
        CustomResultsView programs = openForm(fm, "Programs and Investigators");
        search(fm, programs);
        // Selects record index 3, so the link searches for that record's program.
        onEdt(() -> { programs.getMainModel().setCurrentRecords(new Vector(List.of(3))); return null; });
        String program = (String) onEdt(() -> programs.getSelectedAttrData("program_id")).get(0);
        int forms = fm.getFormList().size();
        onEdt(() -> { button(programs, "Datasets of this Program").doClick(); return null; });
        // The link opens one new form, titled quick, and its status shows the retrieval finished.
        waitFor("linked form searched", () -> fm.getFormList().size() == forms + 1
                && fm.getActiveCRV().getTitle().contains("quick") && text(fm.getActiveCRV().getStatusBar()).contains("retrieved"));
        assertEquals(catalog("program_id = " + program), datasets(fm.getActiveCRV()));
    }

    /**
     * Compares by identity, because the menus hold the form objects themselves.
     */
    static boolean contains(JComboBox menu, Object item) {
        for (int i = 0; i < menu.getItemCount(); i++) if (menu.getItemAt(i) == item) return true;
        return false;
    }
}
