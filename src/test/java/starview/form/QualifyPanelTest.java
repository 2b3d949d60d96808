/*
 * Drives the Qualify panel of one form that is opened once for the whole class: its buttons, its
 * file save and load, the environment's RA and Dec formats, the field viewer, the Edit menu's
 * clipboard items and the row popup menu. The three static fields are shared by every test, so the
 * qualifications are cleared before each test, and a test that changes formats or row order puts
 * them back before it ends. Swing work goes through onEdt on the event thread, while results that
 * appear later are polled with waitFor. The expected search counts come from the catalog the form
 * searches.
 */
package starview.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static starview.TestSupport.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import starview.TestSupport;
import starview.ui.FormManager;

/** The Qualify panel's buttons, check boxes, field details, clipboard and row moves. */
public class QualifyPanelTest {

    /**
     * Set once in openForm and shared by every test, so one test's leftovers (qualifiers, formats,
     * row order, status bar mode) are seen by the next unless that test undoes them.
     */
    static FormManager fm;
    static CustomResultsView crv;
    static Qualify q;

    @BeforeClass
    public static void openForm() throws Exception {
        fm = start();
        crv = TestSupport.openForm(fm, null);
        q = crv.getQualifyForm();
    }

    @Before
    public void clear() throws Exception {
        // Runs before each test because the form is shared, so every test starts from empty
        // qualifiers.
        onEdt(() -> { q.clearQualifications(); return null; });
    }

    @Test
    public void clearSaveLoadOrLogicAndScienceOnly() throws Exception {
        // Target alone matches 3 records and Science Only narrows that to 2. Each button is then
        // pressed a second time before the next step. Adding the instrument keeps 2, and OR Logic
        // widens the same two qualifiers to 16.
        qualify(crv, "target", "ETA CAR");
        assertEquals(3, search(fm, crv));
        press("Science Only");
        assertEquals(2, search(fm, crv));
        press("Science Only");
        qualify(crv, "instrument", "STIS");
        assertEquals(2, search(fm, crv));
        press("OR Logic");
        assertEquals(16, search(fm, crv));
        press("OR Logic");

        qualify(crv, "ra", "+10:45:03.54");
        List<String> before = qualifiers();
        // Written under user.home, so the file stays inside the test's home directory.
        File file = new File(System.getProperty("user.home"), "eta.qual");
        choose("Save Qual.", file);
        // Saving may finish after the click returns, so the test polls until the file exists.
        waitFor("saved", () -> file.exists());
        press("Clear Qual.");
        // Clear Qual. empties every row except Radius, which holds its default: "Target Name=ETA
        // CAR" must become "Target Name=", while the Radius row must read "Radius (degrees)=0:10".
        for (String s : qualifiers())
            assertEquals(s.startsWith("Radius") ? "Radius (degrees)=0:10" : s.replaceAll("=.*", "="), s);
        choose("Load Qual.", file);
        // Loading must restore every row, in table order, to exactly what it held before the save.
        waitFor("loaded", () -> qualifiers().equals(before));
    }

    @Test
    public void qualificationFileKeepsRaAndDecInTheEnvironmentFormats() throws Exception {
        // Switches both formats to decimal before qualifying. The finally block switches back to
        // hms and dms, so later tests on the shared form see the usual formats even if this one
        // fails.
        formats("decimal degrees of time", "decimal degrees");
        try {
            qualify(crv, "ra", "161.25");
            // Entered in sexagesimal while Dec is set to decimal degrees. The saved file must hold
            // -59.75, since 45 arcminutes is 45/60 = 0.75 degree.
            qualify(crv, "decl", "-59:45:00");
            File file = new File(System.getProperty("user.home"), "decimal.qual");
            choose("Save Qual.", file);
            waitFor("saved in degrees", () -> {
                try {
                    // A read that fails (file not there yet, or still being written) counts as not
                    // yet, so the poll retries.
                    return Files.readAllLines(file.toPath()).containsAll(List.of("ra=161.25", "decl=-59.75"));
                } catch (Exception e) {
                    return false;
                }
            });
            // Cleared directly rather than through the button, then loaded back: both values must
            // return in decimal form.
            onEdt(() -> { q.clearQualifications(); return null; });
            choose("Load Qual.", file);
            waitFor("loaded", () -> "161.25".equals(q.getQualifier(row("RA (J2000)"))));
            assertEquals("-59.75", q.getQualifier(row("Dec (J2000)")));
        } finally {
            formats("hms", "dms");
        }
    }

    @Test
    public void infoClipboardAndRowMoves() throws Exception {
        // One left click, with a click count of 1, in column 2 of the RA row opens that field's
        // viewer. The wait also checks that the viewer shows the field's description.
        click(row("RA (J2000)"), 2, MouseEvent.MOUSE_CLICKED, false);
        waitFor("field viewer", () -> window("Field Viewer :RA (J2000)") != null
                && text(window("Field Viewer :RA (J2000)")).contains("Right ascension of the target"));
        // Disposed so that later window lookups don't find this viewer.
        onEdt(() -> { window("Field Viewer").dispose(); return null; });

        qualify(crv, "target", "ETA CAR");
        qualify(crv, "instrument", "STIS");
        // Cut empties Target Name and puts its text on the system clipboard. The next steps paste
        // it into Program Title, copy Instrument (which keeps its value), and append that copy,
        // joined with a comma: "ETA CAR" then "ETA CAR,STIS".
        edit("Target Name", "Cut Qualifier", "Target Name", "");
        assertEquals("ETA CAR", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        edit("Program Title", "Paste Qualifier", "Program Title", "ETA CAR");
        edit("Instrument", "Copy Qualifier", "Instrument", "STIS");
        edit("Program Title", "Append to Qualifier", "Program Title", "ETA CAR,STIS");
        List<String> before = qualifiers();
        for (String item : new String[] { "Cut Qualifier", "Copy Qualifier", "Paste Qualifier", "Append to Qualifier" }) {
            // dialogCount marks where to start looking, so only a message shown after this point
            // counts. Both spellings of the message are accepted.
            int mark = dialogCount();
            // With no row selected, each of the four items must only show the message.
            onEdt(() -> { q.getTable().clearSelection(); return null; });
            clickMenu(fm, "Edit", item);
            waitFor("no selection message", () -> sawDialog("No Qualifier Selected", mark) || sawDialog("No qualifier selected", mark));
        }
        // None of the four menu items may have changed any qualifier.
        assertEquals(before, qualifiers());

        // The row moves are done after pressing the status bar's Static button, and its Edit
        // button is pressed at the end.
        onEdt(() -> { button(crv.getStatusBar(), "Static").doClick(); return null; });
        // Trace of the Instrument row: Move To Top puts it at 0, Move Down at 1, Move Up back at
        // 0, and Move To End at the last index, rowCount - 1.
        move("Instrument", "Move To Top", 0);
        move("Instrument", "Move Down", 1);
        move("Instrument", "Move Up", 0);
        int last = q.getTable().getRowCount() - 1;
        move("Instrument", "Move To End", last);
        assertEquals("Instrument=STIS", qualifiers().get(last));
        onEdt(() -> { button(crv.getStatusBar(), "Edit").doClick(); return null; });
    }

    @Test
    public void pushQualificationAfterRowsWereReordered() throws Exception {
        QualifyTableModel model = (QualifyTableModel) q.getTable().getModel();
        // Reorders the rows first. Instrument goes to row 0, so the pushed values must land in row
        // 0 and not in Instrument's usual place.
        onEdt(() -> { model.moveToRow(row("Instrument"), 0); model.moveToRow(row("Dataset"), 5); return null; });
        List<String> labels = labels();
        // Cloned so that the mapping after the push can be compared with the one before it.
        Object mapping = model.getRowMapping().clone();
        Vector<String> values = new Vector<>(List.of("STIS", "FOS"));
        // pushQualification must return true, keep the labels and mapping unchanged, and join the
        // two values with a comma. A second push of one value replaces the first push and does not
        // add to it.
        assertTrue(onEdt(() -> q.pushQualification("instrument", values)));
        assertEquals(labels, labels());
        assertEquals(mapping, model.getRowMapping());
        assertEquals("STIS,FOS", q.getQualifier(0));
        assertTrue(onEdt(() -> q.pushQualification("instrument", new Vector<>(List.of("STIS")))));
        assertEquals("STIS", q.getQualifier(0));
        // An empty mapping plus updateTable puts the default row order back for later tests on the
        // shared form.
        onEdt(() -> { model.setRowMapping(new Hashtable()); q.updateTable(); return null; });
    }

    /** Sets the RA and Dec formats in the Environment window, as a user does, then goes back to the form. */
    private static void formats(String ra, String dec) throws Exception {
        // Opens the Environment window from the Edit menu and waits for it to show before its
        // combo boxes are set.
        clickMenu(fm, "Edit", "Environment");
        waitFor("environment", () -> FormManager.getEnvironment().isShowing());
        onEdt(() -> {
            ((JComboBox) envField("ra.format")).setSelectedItem(ra);
            ((JComboBox) envField("dec.format")).setSelectedItem(dec);
            button(FormManager.getEnvironment(), "OK").doClick();
            // Selecting the form again after OK makes it active. The wait that follows lasts until
            // the Qualify panel shows.
            crv.setSelected(true);
            return null;
        });
        waitFor("form active again", () -> q.isShowing());
    }

    private static void press(String label) throws Exception {
        onEdt(() -> { button(q, label).doClick(); return null; });
    }

    /** Presses a Qualify button that opens a file chooser, and chooses the file. */
    private static void choose(String label, File file) throws Exception {
        // Set before the press, since the press opens the file chooser that takes this file.
        chooseFile = file;
        onEdt(() -> { button(q, label).doClick(); return null; });
    }

    /** Selects a row, clicks an Edit menu item, and waits for the row to hold the expected text. */
    private static void edit(String select, String item, String check, String expected) throws Exception {
        onEdt(() -> { q.getTable().setRowSelectionInterval(row(select), row(select)); return null; });
        clickMenu(fm, "Edit", item);
        // Polls, because the menu item's effect on the row may come after clickMenu returns.
        waitFor(item, () -> expected.equals(q.getQualifier(row(check))));
    }

    /** Right-clicks a row and picks a row move from its popup menu. */
    private static void move(String label, String item, int expectedRow) throws Exception {
        // A right-button press marked as a popup trigger, on column 0 of the row, opens the row's
        // popup menu.
        click(row(label), 0, MouseEvent.MOUSE_PRESSED, true);
        onEdt(() -> {
            // The popup just opened is the first element of the selected menu path. Its item is
            // found by its text, and clearing the path afterwards closes the menu.
            JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            for (Component c : popup.getComponents())
                if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(item)) ((JMenuItem) c).doClick();
            MenuSelectionManager.defaultManager().clearSelectedPath();
            return null;
        });
        // The row's label is looked up again after the move, so this checks where the row went.
        assertEquals(expectedRow, row(label));
    }

    private static void click(int row, int col, int id, boolean popup) throws Exception {
        onEdt(() -> {
            // The event lands 5 pixels inside the cell's top-left corner. A popup click uses
            // button 3 and its mask, and any other click uses button 1 with no modifiers.
            Rectangle r = q.getTable().getCellRect(row, col, true);
            q.getTable().dispatchEvent(new MouseEvent(q.getTable(), id, System.currentTimeMillis(),
                popup ? InputEvent.BUTTON3_DOWN_MASK : 0, r.x + 5, r.y + 5, 1, popup,
                popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
            return null;
        });
    }

    private static int row(String label) {
        for (int i = 0; i < q.getTable().getRowCount(); i++)
            if (label.equals(q.getTable().getValueAt(i, 0))) return i;
        throw new AssertionError("no row " + label);
    }

    private static List<String> labels() throws Exception {
        // Read on the event thread. qualifiers, in contrast, reads the table from the caller's
        // thread, including inside waitFor lambdas.
        return onEdt(() -> {
            List<String> l = new ArrayList<>();
            for (int i = 0; i < q.getTable().getRowCount(); i++) l.add((String) q.getTable().getValueAt(i, 0));
            return l;
        });
    }

    /** label=qualifier for each row, in the table's order. */
    private static List<String> qualifiers() {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < q.getTable().getRowCount(); i++)
            l.add(q.getTable().getValueAt(i, 0) + "=" + q.getQualifier(i));
        return l;
    }
}
