/*
 * Drives the Custom Query Generator and the form editor of a running StarView through its menus,
 * trees, tool bars, pop-ups and synthetic mouse and key events. openBlankForm opens one blank
 * belsavel form before any test runs and stores the manager, that form and its customizer in
 * static fields. Every test therefore adds views to the same form, which is why the checks use
 * contains instead of exact lists. The helpers find widgets by type and text under the customizer
 * or the form, and they run their Swing work inside onEdt. The save-and-reopen test swaps crv for
 * the reopened form and puts the blank one back before it ends.
 */
package starview.browser.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static starview.TestSupport.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import starview.form.CustomResultsView;
import starview.mvc.SVLabel;
import starview.mvc.SVLink;
import starview.mvc.SVTextFieldView;
import starview.mvc.SVView;
import starview.ui.FormManager;
import starview.ui.ManagedPanel;

/** The Custom Query Generator, blank forms and form editing, through the menus and panels. */
public class CustomQueryGeneratorTest {

    /**
     * Shared by all tests and set once in openBlankForm.
     */
    static FormManager fm;
    /**
     * The form the tests edit; every helper reads this field, so a test that switches forms must
     * restore it.
     */
    static CustomResultsView crv;
    /**
     * The customizer for belsavel; the trees, the search panel and the type tool bar are all
     * looked up under it.
     */
    static ArchiveCustomizer ac;

    @BeforeClass
    public static void openBlankForm() throws Exception {
        fm = start();
        clickMenu(fm, "Searches", "Blank Form for belsavel");
        // The active form and the customizer appear some time after the menu click, so both fields
        // are read only after both are non-null.
        waitFor("the blank form", () -> fm.getActiveCRV() != null && fm.getCustomizer("belsavel") != null);
        crv = fm.getActiveCRV();
        ac = fm.getCustomizer("belsavel");
        assertTrue(crv.getTitle(), crv.getTitle().contains("Custom Results View"));
        // A fresh blank form holds no views, so anything found later was added by the tests.
        assertTrue(crv.getViewComponentList().isEmpty());
    }

    @Test
    public void blankFormOpensTheGeneratorAndCtrlGShowsIt() throws Exception {
        Window generator = window("StarView - Custom query generation tool");
        assertNotNull(generator);
        // The customizer must sit inside the generator window, which ties the trees and the search
        // panel to that window.
        assertTrue(onEdt(() -> SwingUtilities.isDescendingFrom(ac, generator)));
        // The window is hidden before each way of opening it, so each waitFor sees only the window
        // shown by that one path.
        onEdt(() -> { generator.setVisible(false); return null; });
        clickMenu(fm, "View", "Custom Query Generator");
        waitFor("the generator", generator::isShowing);
        onEdt(() -> { generator.setVisible(false); return null; });
        onEdt(() -> {
            // Ctrl-G is sent straight to the frame's root pane as a KEY_PRESSED with the control
            // mask and no character, without going through the menus.
            fm.getRootPane().dispatchEvent(new KeyEvent(fm.getRootPane(), KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_G, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
        waitFor("the generator by Ctrl-G", generator::isShowing);
    }

    @Test
    public void treesOpenLevelByLevelWithTheirLevelQueries() throws Exception {
        JTree tree = trees().get(0);
        DbHolder root = (DbHolder) tree.getModel().getRoot();
        assertEquals("Databases", root.toString());
        DbHolder db = (DbHolder) onEdt(() -> tree.getModel().getChild(root, 0));
        assertEquals("belsavel", db.toString());
        // The database node's query lists the distinct table names in the ddl for belsavel.
        assertEquals("SELECT DISTINCT tblname FROM belsavel.ddl WHERE dbname = 'belsavel' ORDER BY tblname", db.getQuery());
        DbHolder table = (DbHolder) onEdt(() -> tree.getModel().getChild(db, 0));
        assertEquals("observations", table.toString());
        // A table node's query filters the ddl rows by both the database name and the table name.
        assertTrue(table.getQuery().endsWith("WHERE dbname = 'belsavel' AND tblname = 'observations' ORDER BY name"));
        assertEquals(query("SELECT name FROM belsavel.ddl ORDER BY name"), children(tree, table));
        // the second tree shows its leaves by keyword
        JTree keywords = trees().get(1);
        DbHolder kTable = (DbHolder) onEdt(() -> keywords.getModel().getChild(keywords.getModel().getRoot(), 0));
        assertEquals(query("SELECT keyword FROM belsavel.ddl ORDER BY keyword"), children(keywords, kTable));
    }

    @Test
    public void aChosenLeafBecomesAFieldAndACoordinateBringsItsPartner() throws Exception {
        chooseType("Field");
        // Choosing only the ra leaf is expected to add both RA and Dec, together with a radius row
        // in the qualify table.
        selectLeaf("ra");
        selectLeaf("target");
        // the form got RA and Dec fields and the target, and the qualify table the pair and the radius
        assertTrue(views().containsAll(List.of("SVTextFieldView:RA (J2000)", "SVTextFieldView:Dec (J2000)",
                                               "SVTextFieldView:Target Name")));
        // Row labels are taken from column 0 of the qualify table and trimmed.
        List<String> labels = qualifyLabels();
        assertTrue(labels.toString(), labels.containsAll(List.of("Radius (degrees)", "RA (J2000)", "Dec (J2000)",
                                                                 "Target Name")));
    }

    @Test
    public void chosenFieldsBecomeTableListAndAreaViews() throws Exception {
        chooseType("Table");
        selectLeaf("dataset");
        // The chosen type stays until it is changed, so each chooseType applies to the leaf or row
        // chosen after it.
        chooseType("List");
        selectLeaf("instrument");
        chooseType("Area");
        search("Fieldname", "title");
        // Selecting a row in the search results adds a view just as a leaf does; row 0 is the
        // title field the search found.
        onEdt(() -> { searchTable().setRowSelectionInterval(0, 0); return null; });
        List<String> v = views();
        // Table views are described without a label, so only their type is checked.
        assertTrue(v.toString(), v.contains("SVTableView") && v.contains("SVListView:Instrument")
            && v.contains("SVTextAreaView:Program Title"));
    }

    @Test
    public void getEntryDetailsShowsTheField() throws Exception {
        JTree tree = trees().get(0);
        // leafPath expands the table node, so the leaf has bounds to click on.
        TreePath path = leafPath(tree, "exptime");
        onEdt(() -> {
            java.awt.Rectangle r = tree.getPathBounds(path);
            // A press carrying the pop-up flag, 5 pixels inside the leaf's bounds, opens the
            // tree's pop-up; the item is then clicked directly.
            tree.dispatchEvent(popupTrigger(tree, r.x + 5, r.y + 5));
            popupItem("Get Entry Details").doClick();
            return null;
        });
        // The title joins "Field Viewer :" to the field's label, which is Exposure Time for
        // exptime.
        waitFor("the field viewer", () -> window("Field Viewer :Exposure Time") != null);
        String text = text(window("Field Viewer :Exposure Time"));
        assertTrue(text, text.contains("EXPTIME") && text.contains("Exposure time in seconds."));
    }

    @Test
    public void searchByFieldnameKeywordAndDefinition() throws Exception {
        // Fieldname matching ignores case, so DATE finds obs_date.
        assertEquals(List.of("obs_date"), search("Fieldname", "DATE"));
        assertEquals(List.of("exptime"), search("Keyword", "exp"));
        // Results come back in listed order, exptime before obs_date; the same search in upper
        // case gives the same list, and no match gives an empty list.
        assertEquals(List.of("exptime", "obs_date"), search("Definition", "time"));
        assertEquals(List.of("exptime", "obs_date"), search("Definition", "TIME"));
        assertEquals(List.of(), search("Definition", "zzz"));
    }

    @Test
    public void rightClickOnEmptySpaceKeepsSelectionsAddingFields() throws Exception {
        chooseType("Field");
        search("Fieldname", "exp");
        JTree tree = trees().get(0);
        onEdt(() -> {
            // These pop-up presses land where no item is: the tree's bottom-right corner and 50
            // pixels below the search table. After them, both a leaf and a search row must still
            // add fields.
            tree.dispatchEvent(popupTrigger(tree, tree.getWidth() - 2, tree.getHeight() - 2));
            searchTable().dispatchEvent(popupTrigger(searchTable(), 5, searchTable().getHeight() + 50));
            return null;
        });
        selectLeaf("instrument");
        onEdt(() -> { searchTable().setRowSelectionInterval(0, 0); return null; });
        assertTrue(views().containsAll(List.of("SVTextFieldView:Instrument", "SVTextFieldView:Exposure Time")));
    }

    @Test
    public void editStaticAndDraggingWithSnapAndFree() throws Exception {
        chooseType("Field");
        selectLeaf("program_id");
        SVView view = view("SVTextFieldView:Program ID");
        // The button's text names the mode the form is in, so after this click it reads Static and
        // the form is not editable.
        AbstractButton edit = button(crv.getStatusBar(), "Edit");
        onEdt(() -> { edit.doClick(); return null; });
        assertEquals("Static", edit.getText());
        assertFalse(crv.isEditable());
        // a right-click on a view of a static form, then a drag on the form, leave the view shown
        onEdt(() -> { viewPopupItem(view, "Help..."); MenuSelectionManager.defaultManager().clearSelectedPath(); return null; });
        Point still = onEdt(view::getLocation);
        // On a static form the drag must leave the view exactly where it was.
        assertEquals(still, drag(view, 47, 33));
        assertTrue(view.isVisible());
        onEdt(() -> { edit.doClick(); return null; });
        assertTrue(crv.isEditable());
        // a drag ended by a release that is the pop-up trigger puts the view down
        onEdt(() -> {
            ManagedPanel panel = crv.getDataViewPanel();
            int x = view.getX() + 3, y = view.getY() + 3;
            // Both the press and the drag use the right button, and only the release carries the
            // pop-up flag.
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON3));
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON3_DOWN_MASK, x + 20, y + 20, 1, false, MouseEvent.BUTTON3));
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, x + 20, y + 20, 1, true, MouseEvent.BUTTON3));
            MenuSelectionManager.defaultManager().clearSelectedPath();
            return null;
        });
        assertTrue(view.isVisible());
        // Every child of the panel must still be a view, so the pop-up release left no other
        // component on the form.
        for (Component c : onEdt(() -> crv.getDataViewPanel().getComponents())) assertTrue(c instanceof SVView);
        // Snap works like Edit: after one click its text reads Free and drags are no longer
        // rounded.
        AbstractButton snap = button(crv.getStatusBar(), "Snap");
        onEdt(() -> { snap.doClick(); return null; });
        assertEquals("Free", snap.getText());
        // free, the view lands exactly where it was dragged
        Point from = onEdt(view::getLocation);
        assertEquals(new Point(from.x + 47, from.y + 33), drag(view, 47, 33));
        onEdt(() -> { snap.doClick(); return null; });
        int grid = crv.getDataViewPanel().getPropertySheet().getSnapPixelGrid();
        assertTrue(grid > 3);
        // snapped, it lands on the grid point at or before the place it was dragged to
        Point before = onEdt(view::getLocation);
        Point snapped = drag(view, 47, 33);
        // The expected place is the release point rounded down to the grid: the old corner, plus
        // the 3-pixel grab offset, plus the move. With a grid of 10 and an old x of 12, that is 12
        // + 3 + 47 = 62, and 62 - 62 % 10 = 60.
        int x = before.x + 3 + 47, y = before.y + 3 + 33;
        assertEquals(new Point(x - x % grid, y - y % grid), snapped);
    }

    @Test
    public void propertiesChangeAViewsLabelAndWidthAndDeleteRemovesIt() throws Exception {
        chooseType("Field");
        selectLeaf("pi_name");
        SVTextFieldView view = (SVTextFieldView) view("SVTextFieldView:PI Name");
        inDialog(() -> viewPopupItem(view, "Properties...").doClick(), d -> {
            // In this dialog the first text field holds the label and the third the width; Apply
            // changes the view while the dialog stays open.
            List<JTextField> f = fields(d);
            f.get(0).setText("Investigator");
            f.get(2).setText("30");
            button(d, "Apply").doClick();
            // In a text field view's info, index 1 is the label, index 4 the width and index 5 the
            // alignment, which is left here.
            assertEquals("Investigator", view.getViewInfo().get(1));
            assertEquals(30, view.getViewInfo().get(4));
            assertEquals(SwingConstants.LEFT, view.getViewInfo().get(5));
            // Defaults resets the dialog's fields and OK applies them, so the label ends as PI
            // Name again while the alignment stays left.
            button(d, "Defaults").doClick();
            assertEquals("PI Name", f.get(0).getText().trim());
            button(d, "OK").doClick();
        });
        assertEquals("PI Name", ((String) view.getViewInfo().get(1)).trim());
        assertEquals(SwingConstants.LEFT, view.getViewInfo().get(5));
        onEdt(() -> { viewPopupItem(view, "Delete Component").doClick(); return null; });
        assertFalse(views().contains("SVTextFieldView:PI Name"));
    }

    @Test
    public void listAndTablePropertiesStayAfterSaveAndReopen() throws Exception {
        chooseType("List");
        selectLeaf("obs_date");
        chooseType("Table");
        selectLeaf("exptime");
        chooseType("Field");
        selectLeaf("sci_cal");
        // One view of each kind is made; the field made from sci_cal is checked for left alignment
        // after reopening.
        SVView list = view("SVListView:Start Time"), table = view("SVTableView");
        inDialog(() -> viewPopupItem(list, "Properties...").doClick(), d -> {
            List<JTextField> f = fields(d);
            f.get(0).setText("Dates");
            f.get(1).setText("4");
            button(d, "Defaults").doClick();
            // For the list, Defaults puts back Start Time and 10; the values are then typed again
            // so that OK keeps Dates and 4.
            assertEquals(List.of("Start Time", "10"), List.of(f.get(0).getText(), f.get(1).getText()));
            f.get(0).setText("Dates");
            f.get(1).setText("4");
            button(d, "OK").doClick();
        });
        inDialog(() -> viewPopupItem(table, "Properties...").doClick(), d -> {
            List<JTextField> f = fields(d);
            f.get(0).setText("500");
            f.get(1).setText("200");
            button(d, "Apply").doClick();
            assertEquals(new java.awt.Dimension(500, 200), table.getSize());
            // Defaults only refills the fields with 400 by 150. Cancel closes without applying
            // them, so the 500 by 200 set by Apply stays, as the reopened form shows.
            button(d, "Defaults").doClick();
            assertEquals(List.of("400", "150"), List.of(f.get(0).getText(), f.get(1).getText()));
            button(d, "Cancel").doClick();
        });
        // Save Local Form is expected to write crv, so crv is made the active form first.
        onEdt(() -> { fm.setActiveCRV(crv); return null; });
        // chooseFile names the file used for both the save and the open; the test waits until the
        // file has content.
        chooseFile = new File(System.getProperty("user.home"), "SVDATA/sized.crv").getAbsoluteFile();
        clickMenu(fm, "File", "Save Local Form");
        waitFor("saved form", () -> chooseFile.length() > 0);
        clickMenu(fm, "File", "Open Local Form");
        // Reopening yields a new form object, so the wait is for an active form that is not the
        // blank one.
        waitFor("the reopened form", () -> fm.getActiveCRV() != crv && fm.getActiveCRV() != null);
        CustomResultsView blank = crv;
        crv = fm.getActiveCRV();
        try {
            // On the reopened form, list info holds the label and 4 at indices 1 and 2, and table
            // info holds the size at indices 0 and 1.
            assertEquals(List.of("Dates", 4), view("SVListView:Dates").getViewInfo().subList(1, 3));
            assertEquals(List.of(500, 200), view("SVTableView").getViewInfo().subList(0, 2));
            assertEquals(SwingConstants.LEFT, view("SVTextFieldView:Science/Cal").getViewInfo().get(5));
        } finally {
            // The finally block restores crv even when an assertion fails. It detaches the
            // reopened form from the customizer and makes the blank form active, so later tests
            // keep adding to the blank form.
            CustomResultsView reopened = crv;
            crv = blank;
            onEdt(() -> { ac.removeAttributeSelectionListener(reopened); fm.setActiveCRV(blank); return null; });
        }
    }

    @Test
    public void newLabelNewLinkAndFormProperties() throws Exception {
        ManagedPanel panel = crv.getDataViewPanel();
        // emptySpot is used so that the pop-up is the form's own and not a view's.
        inDialog(() -> panelPopupItem(emptySpot(), "New Label").doClick(), d -> {
            fields(d).get(0).setText("Observations by hand");
            button(d, "OK").doClick();
        });
        assertTrue(views().contains("SVLabel:Observations by hand"));
        inDialog(() -> panelPopupItem(emptySpot(), "New Link").doClick(), d -> {
            assertNotNull(button(d, "Add Link"));
            assertTrue(text(d).contains("Linked Form"));
            fields(d).get(0).setText("Go");
            button(d, "OK").doClick();
        });
        assertTrue(views().contains("SVLink:Go"));
        // The form's first property field is the snap grid; the value 8 is read back from the
        // panel's property sheet.
        inDialog(() -> panelPopupItem(emptySpot(), "Edit form properties...").doClick(), d -> {
            fields(d).get(0).setText("8");
            button(d, "OK").doClick();
        });
        assertEquals(8, panel.getPropertySheet().getSnapPixelGrid());
    }

    // --- helpers ---

    static List<JTree> trees() throws Exception {
        // Trees under the customizer, in the order all finds them: index 0 lists fields by name
        // and index 1 by keyword.
        return onEdt(() -> all(ac, JTree.class));
    }

    /**
     * Names of the node's children in model order; each child must be a leaf.
     */
    static List<String> children(JTree tree, DbHolder node) throws Exception {
        return onEdt(() -> {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < tree.getModel().getChildCount(node); i++) {
                DbHolder child = (DbHolder) tree.getModel().getChild(node, i);
                assertTrue(tree.getModel().isLeaf(child));
                names.add(child.toString());
            }
            return names;
        });
    }

    /**
     * Looks only under the first database and its first table, and fails when no leaf there has
     * that name.
     */
    static TreePath leafPath(JTree tree, String field) throws Exception {
        return onEdt(() -> {
            Object root = tree.getModel().getRoot(), db = tree.getModel().getChild(root, 0),
                table = tree.getModel().getChild(db, 0);
            for (int i = 0; i < tree.getModel().getChildCount(table); i++) {
                Object leaf = tree.getModel().getChild(table, i);
                if (leaf.toString().equals(field)) {
                    TreePath p = new TreePath(new Object[] { root, db, table, leaf });
                    // Expanding the table makes the leaf visible, so getPathBounds gives its
                    // rectangle instead of null.
                    tree.expandPath(p.getParentPath());
                    return p;
                }
            }
            throw new AssertionError("no field " + field);
        });
    }

    static void selectLeaf(String field) throws Exception {
        JTree tree = trees().get(0);
        TreePath p = leafPath(tree, field);
        // Clearing first makes the selection change even when the same leaf was already selected,
        // so choosing it again still counts as a new choice.
        onEdt(() -> { tree.clearSelection(); tree.setSelectionPath(p); return null; });
    }

    static void chooseType(String type) throws Exception {
        onEdt(() -> {
            // Clicks the first tool bar button whose trimmed text equals the type; if none is
            // found, the test fails.
            for (AbstractButton b : all(ac.getComponentToolBar(), AbstractButton.class))
                if (b.getText().trim().equals(type)) { b.doClick(); return null; }
            throw new AssertionError("no button " + type);
        });
    }

    static JTable searchTable() {
        // Not wrapped in onEdt; callers use it from inside their own onEdt blocks.
        return all(ac, JTable.class).get(0);
    }

    /** SEARCH in the search panel; the field names it lists. */
    static List<String> search(String kind, String text) throws Exception {
        return onEdt(() -> {
            // Every radio button with that text is selected, and the search text goes into the
            // first text field under the customizer.
            for (JRadioButton r : all(ac, JRadioButton.class)) if (r.getText().equals(kind)) r.setSelected(true);
            all(ac, JTextField.class).get(0).setText(text);
            // The button text must match exactly, spaces included.
            button(ac, "    SEARCH    ").doClick();
            List<String> names = new ArrayList<>();
            // Results are read from column 0 of the search table once the click has run.
            for (int i = 0; i < searchTable().getRowCount(); i++) names.add((String) searchTable().getValueAt(i, 0));
            return names;
        });
    }

    /** Type and label of each view on the form, in the form's order. */
    static List<String> views() throws Exception {
        return onEdt(() -> {
            List<String> v = new ArrayList<>();
            for (Object o : crv.getViewComponentList()) v.add(describe((SVView) o));
            return v;
        });
    }

    static String describe(SVView v) {
        // Labels and links give their text from info index 0, and table views get no label. Every
        // other view gives its type, a colon and its trimmed label from index 1, as in
        // "SVTextFieldView:RA (J2000)".
        if (v instanceof SVLabel) return "SVLabel:" + v.getViewInfo().get(0);
        if (v instanceof SVLink) return "SVLink:" + v.getViewInfo().get(0);
        if (v.getType().equals("SVTableView")) return "SVTableView";
        return v.getType() + ":" + ((String) v.getViewInfo().get(1)).trim();
    }

    static SVView view(String description) throws Exception {
        return onEdt(() -> {
            // Returns the first view whose description matches, and fails if none does.
            for (Object o : crv.getViewComponentList()) if (describe((SVView) o).equals(description)) return (SVView) o;
            throw new AssertionError("no view " + description);
        });
    }

    static List<String> qualifyLabels() throws Exception {
        return onEdt(() -> {
            JTable t = crv.getQualifyForm().getTable();
            List<String> l = new ArrayList<>();
            for (int i = 0; i < t.getRowCount(); i++) l.add(String.valueOf(t.getValueAt(i, 0)).trim());
            return l;
        });
    }

    static MouseEvent popupTrigger(Component c, int x, int y) {
        // Clearing the menu path before the press closes any pop-up still open, so popupItem finds
        // only the new menu's items.
        MenuSelectionManager.defaultManager().clearSelectedPath();
        return new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                              x, y, 1, true, MouseEvent.BUTTON3);
    }

    /** A showing pop-up menu item (other pop-ups were closed before this one opened). */
    static JMenuItem popupItem(String text) {
        // Scans every window for a showing item with exactly that text; the first one found wins.
        for (Window w : Window.getWindows())
            for (JMenuItem m : all(w, JMenuItem.class))
                if (m.isShowing() && m.getText().equals(text)) return m;
        throw new AssertionError("no pop-up item " + text);
    }

    static Point emptySpot() {
        ManagedPanel panel = crv.getDataViewPanel();
        // Scans from the bottom-right corner leftwards and upwards in steps of 10 pixels,
        // returning the first point where the panel reports no component.
        for (int x = panel.getWidth() - 1; x > 0; x -= 10)
            for (int y = panel.getHeight() - 1; y > 0; y -= 10)
                if (panel.getComponentAt(x, y) == null) return new Point(x, y);
        throw new AssertionError("no empty spot on the form");
    }

    /** Right-click (press, then release) on the form at p; the pop-up item. */
    static JMenuItem panelPopupItem(Point p, String text) {
        ManagedPanel panel = crv.getDataViewPanel();
        // The item is looked up while the menu opened by the press is showing; the release comes
        // afterwards with the pop-up flag off.
        panel.dispatchEvent(popupTrigger(panel, p.x, p.y));
        JMenuItem item = popupItem(text);
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON3));
        return item;
    }

    static JMenuItem viewPopupItem(SVView v, String text) {
        // Presses 3 pixels inside the view's top-left corner, the same grab point drag uses.
        return panelPopupItem(new Point(v.getX() + 3, v.getY() + 3), text);
    }

    /** Drags a view (from 3,3 inside it) by dx, dy on its form; its new place. */
    static Point drag(SVView v, int dx, int dy) throws Exception {
        return onEdt(() -> {
            ManagedPanel panel = crv.getDataViewPanel();
            int x = v.getX() + 3, y = v.getY() + 3;
            // A left-button press, drag and release are each dispatched straight to the panel, and
            // the location is read after all three.
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, 1));
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x + dx, y + dy, 1, false, 1));
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, x + dx, y + dy, 1, false, 1));
            return v.getLocation();
        });
    }

    static List<JTextField> fields(Container c) {
        // Every text field in the container, in the order all finds them; the tests pick fields by
        // their position in this list.
        return all(c, JTextField.class);
    }
}
