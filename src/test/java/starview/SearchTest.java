/*
 * Starts a FormManager in a fresh home with a copy of the served quick form saved as a local form,
 * then searches served and local forms as a user would. Each case compares the datasets a form
 * shows with catalog(...), the datasets the catalog holds for an SQL condition, so every
 * qualification syntax is checked against what it should select. All tests share the one
 * FormManager, and dialog answers put in answers stay for later tests.
 */
package starview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static starview.TestSupport.*;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import starview.form.CustomResultsView;
import starview.mvc.attribute.Attribute;
import starview.ui.FormManager;

/** Searching served and local forms, through the menus and tool bar as a user does. */
public class SearchTest {

    static FormManager fm;
    static File home;

    @BeforeClass
    public static void startStarView() throws Exception {
        home = newHome();
        // Copying the served quick form into SVDATA as local.crv is what makes the local form that
        // localFormsAreListedUnderSearches opens.
        try (InputStream in = new URL(archiveURL() + "/forms/quick.crv").openStream()) {
            Files.copy(in, new File(home, "SVDATA/local.crv").toPath());
        }
        // Set up before FormManager is made, so dialogs raised during startup get answers too.
        answerDialogs();
        fm = new FormManager();
    }

    @Test
    public void servedFormsOpenFromTheMenuTheQuickButtonAndTheWindowMenu() throws Exception {
        CustomResultsView list = openForm(fm, "Observation List");
        assertTrue(list.getTitle().contains("observations"));
        assertTrue(list.getQualifyForm().getTable().getRowCount() > 5);
        // A null name opens the form that the quick search button gives.
        CustomResultsView quick = openForm(fm, null);
        assertTrue(quick.getTitle().contains("quick"));
        // The Window menu lists each open form by its title.
        assertNotNull(menuItem(fm.getMainMenuBar(), "Window", list.getTitle()));
        clickMenu(fm, "Window", list.getTitle());
        waitFor("list active", () -> fm.getActiveCRV() == list);
    }

    @Test
    public void localFormsAreListedUnderSearches() throws Exception {
        assertTrue(openForm(fm, "local").getTitle().contains("local"));
    }

    @Test
    public void eachKindOfQualificationFindsWhatTheCatalogHolds() throws Exception {
        CustomResultsView crv = openForm(fm, "Quick Search");
        // Each case is a field, an entry and its SQL meaning: * is a wildcard for LIKE, a..b is
        // BETWEEN, a day covers everything from its midnight to the next, and commas give IN.
        String[][] cases = {
            { "target", "NGC*", "target LIKE 'NGC%'" },
            { "exptime", "1000..2000", "exptime BETWEEN 1000 AND 2000" },
            { "obs_date", "99-09-05", "obs_date >= '1999-09-05' AND obs_date < '1999-09-06'" },
            { "target", "M31,3C 273", "target IN ('M31', '3C 273')" },
        };
        for (String[] c : cases) {
            // Cleared between cases, so each entry is searched on its own.
            onEdt(() -> { crv.getQualifyForm().clearQualifications(); return null; });
            qualify(crv, c[0], c[1]);
            search(fm, crv);
            assertEquals(c[1], catalog(c[2]), datasets(crv));
        }
        // not equal to a day is any time outside it
        qualify(crv, "target", "NGC 1068");
        // != on a date means outside the whole day, before its start or from the next day on.
        qualify(crv, "obs_date", "!=99-09-05");
        search(fm, crv);
        assertEquals(catalog("target = 'NGC 1068' AND (obs_date < '1999-09-05' OR obs_date >= '1999-09-06')"),
                     datasets(crv));
        onEdt(() -> { crv.getQualifyForm().clearQualifications(); return null; });
        qualify(crv, "ra", "02:42:40.7");
        qualify(crv, "decl", "-00:00:47.7");
        // The box half-width is one arcminute, 0.0167 degrees: RA 02:42:40.7 is 40.6696 degrees,
        // giving 40.653 to 40.686, and decl -0.0132 gives -0.0299 to 0.0035, inside the bounds
        // below; near decl 0 the RA width is barely widened.
        qualify(crv, "(ra,decl)", "0:01");
        search(fm, crv);
        String box = "ra BETWEEN 40.652 AND 40.687 AND decl BETWEEN -0.030 AND 0.004";
        assertEquals(catalog(box), datasets(crv));
        // The status reports record 1 of exactly the number of matches.
        assertTrue(status(crv).contains("record 1 of " + catalog(box).size() + " "));
        // a box across 0h finds the records on both sides of it
        qualify(crv, "ra", "00:00:00");
        qualify(crv, "decl", "+10:00:00");
        qualify(crv, "(ra,decl)", "7");
        search(fm, crv);
        // Both records lie near the box centred at 0h, on either side of it.
        assertEquals(List.of("J8HW0601Q", "O5K109020"), datasets(crv));
        // a Dec range gives the box its centre, whose declination sets the RA width
        qualify(crv, "ra", "00:42:44.33");
        qualify(crv, "decl", "41:16..41:17");
        qualify(crv, "(ra,decl)", "0:00:30");
        search(fm, crv);
        // The Dec range 41:16..41:17 centres at 41.275; the 30 arcsecond box is 0.0083 degrees,
        // giving 41.267 to 41.283 in Dec, and divided by cos(41.275) gives 0.0111 in RA around
        // 10.6847, so 10.674 to 10.696.
        assertEquals(catalog("ra BETWEEN 10.673 AND 10.696 AND decl BETWEEN 41.266 AND 41.284"), datasets(crv));
        // a box that fails to converge leaves the position out, and each field keeps its column
        qualify(crv, "target", "NGC*");
        // 25 hours is out of range, so the search keeps only the target condition.
        qualify(crv, "ra", "25:00:00");
        qualify(crv, "decl", "+10:00:00");
        search(fm, crv);
        assertEquals(catalog("target LIKE 'NGC%'"), datasets(crv));
        // The instrument column must line up with the dataset order even though a position field
        // was left out.
        assertEquals(query("SELECT instrument FROM belsavel.observations WHERE target LIKE 'NGC%' ORDER BY dataset"),
                     onEdt(() -> new java.util.ArrayList<>(crv.getAllAttrData("instrument"))));
    }

    @Test
    public void mistakesAreRefusedAndEmptyResultsSaidEveryTime() throws Exception {
        CustomResultsView crv = openForm(fm, "Quick Search");
        int mark = dialogCount();
        qualify(crv, "exptime", "lots");
        // A non-numeric exptime is refused when it is entered, before any search.
        assertTrue(sawDialog("The value lots is not numeric", mark));
        qualify(crv, "target", "NO SUCH TARGET");
        // Searching twice checks that the no-match message comes the second time as well as the
        // first.
        for (int i = 0; i < 2; i++) {
            search(fm, crv);
            assertTrue(status(crv).contains("No records matched"));
            assertEquals(List.of(), datasets(crv));
        }
        // a refused date range leaves the date before it, which still searches as before
        onEdt(() -> { crv.getQualifyForm().clearQualifications(); return null; });
        qualify(crv, "obs_date", "99-09-05");
        // The range is refused, so the single date entered just before stays the qualification.
        qualify(crv, "obs_date", "99-09-05..someday");
        assertTrue(sawDialog("The value SOMEDAY is not a valid date", mark));
        search(fm, crv);
        assertEquals(catalog("obs_date >= '1999-09-05' AND obs_date < '1999-09-06'"), datasets(crv));
        // a query the catalog refuses is said to have failed, not to leave more data on the server
        onEdt(() -> { crv.getQualifyForm().clearQualifications(); return null; });
        qualify(crv, "exptime", ">1e999");
        mark = dialogCount();
        search(fm, crv);
        assertTrue(sawDialog("SQL Exception in query execution", mark));
        assertFalse(sawDialog("More data resides on server", mark));
        // A trailing ... in the status means more data is on the server, as in
        // resultsShowInEveryViewAndCanBeStepped.
        assertFalse(status(crv), status(crv).contains("..."));
    }

    @Test
    public void valuesShowWholeInTheChosenFormats() throws Exception {
        CustomResultsView crv = openForm(fm, "Quick Search");
        // float.precision is 3
        Attribute exptime = attr(crv, "exptime");
        // 1.23456789E7 shows whole as 12345678.9, 0.000123 shows with three decimals as 0.000, and
        // Infinity is unchanged.
        assertEquals(List.of("12345678.9", "0.000", "Infinity"), List.of(exptime.getFormattedValue("1.23456789E7"),
            exptime.getFormattedValue("0.000123"), exptime.getFormattedValue("Infinity")));
        assertEquals("1999-09-05 21:17:43", attr(crv, "obs_date").getFormattedValue("1999-09-05 21:17:43"));
        setting("ra.format", "decimal hours of time");
        try {
            // 100 degrees is 6.666… hours, shown as 6.666.
            assertEquals("6.666", attr(crv, "ra").getFormattedValue("100"));
        } finally {
            // Put back so later tests see RA in hms.
            setting("ra.format", "hms");
        }
    }

    static Attribute attr(CustomResultsView crv, String field) {
        // Returns the first attribute matching field, and fails the test when there is none.
        for (Object a : crv.getAttrList()) if (((Attribute) a).isEqualTo(field)) return (Attribute) a;
        throw new AssertionError("no field " + field);
    }

    /** Chooses a setting's value in the Environment window and presses OK, as a user does. */
    static void setting(String name, String value) throws Exception {
        clickMenu(fm, "Edit", "Environment");
        waitFor("environment", () -> FormManager.getEnvironment().isShowing());
        onEdt(() -> {
            ((javax.swing.JComboBox) envField(name)).setSelectedItem(value);
            button(FormManager.getEnvironment(), "OK").doClick();
            return null;
        });
    }

    @Test
    public void resultsShowInEveryViewAndCanBeStepped() throws Exception {
        CustomResultsView crv = openForm(fm, "Observation List");
        int mark = dialogCount();
        search(fm, crv);
        // This form gives its first 20 records and says more are on the server.
        assertTrue(sawDialog("More data resides on server", mark));
        assertTrue(status(crv).contains("record 1 of 20 ..."));
        List<String> all = catalog("true");
        assertEquals(all.subList(0, 20), datasets(crv));
        // The table and list views both hold the same 20 records.
        assertEquals(20, (int) onEdt(() -> tableRows(crv)));
        assertEquals(20, (int) onEdt(() -> ((javax.swing.JList) find(crv.getDataViewPanel(), javax.swing.JList.class)).getModel().getSize()));

        step(crv, "Step Forward");
        // Each step moves the current record index by one.
        assertEquals(1, crv.getMainModel().getCurrentRecord());
        step(crv, "Step Back");
        assertEquals(0, crv.getMainModel().getCurrentRecord());
        step(crv, "Scan Forward");
        // Scanning to the last record fetches the rest, so all 40 datasets are then shown.
        waitFor("scan to the end", () -> crv.getMainModel().getCurrentRecord() == all.size() - 1);
        assertEquals(all, datasets(crv));
        waitFor("all retrieved", () -> text(crv.getStatusBar()).contains("record 40 of 40 "));
        step(crv, "Scan Back");
        waitFor("scan to the start", () -> crv.getMainModel().getCurrentRecord() == 0);

        onEdt(() -> { button(crv.getStatusBar(), "No Update").doClick(); return null; });
        onEdt(() -> { button(crv.getStatusBar(), "Update").doClick(); return null; });
        // After the two clicks above, moving to index 5 leaves the status at record 1 until No
        // Update is clicked again, when it shows record 6.
        crv.getMainModel().setCurrentRecord(5);
        assertTrue(status(crv).contains("record 1 of 40"));
        onEdt(() -> { button(crv.getStatusBar(), "No Update").doClick(); return null; });
        waitFor("update", () -> text(crv.getStatusBar()).contains("record 6 of 40"));

        step(crv, "Scan Forward");
        step(crv, "Stop");
        // Stop ends the scan, which enables Begin Search again.
        waitFor("stopped", () -> fm.getNavigationToolBar().getBeginSearch().isEnabled());

        onEdt(() -> { button(crv.getStatusBar(), "Table").doClick(); return null; });
        // The attribute table must show all 40 records and more than six columns.
        waitFor("attribute table", () -> crv.getAttrTableView().isShowing()
                && ((javax.swing.JTable) find(crv.getAttrTableView(), javax.swing.JTable.class)).getRowCount() == 40
                && ((javax.swing.JTable) find(crv.getAttrTableView(), javax.swing.JTable.class)).getColumnCount() > 6);
    }

    static int tableRows(CustomResultsView crv) {
        return ((javax.swing.JTable) find(crv.getDataViewPanel(), javax.swing.JTable.class)).getRowCount();
    }

    static void step(CustomResultsView crv, String command) throws Exception {
        onEdt(() -> {
            javax.swing.JButton b = new javax.swing.JButton();
            b.setActionCommand(command);
            crv.actionPerformed(new java.awt.event.ActionEvent(b, 0, command));
            return null;
        });
        // Scans run on by themselves, so they return at once; other commands get 300 ms to take
        // effect.
        if (!command.startsWith("Scan")) Thread.sleep(300);
    }

    @Test
    public void saveSqlWritesTheQueryOrSaysThereIsNoForm() throws Exception {
        // Closing goes ahead, and a modified form is closed without saving.
        answers.put("This will end this search", " Close  Search ");
        answers.put("Results Form has been modified", "No");
        // toArray gives a copy, because closing a form changes the form list being walked.
        for (Object f : fm.getFormList().toArray())
            onEdt(() -> { ((javax.swing.JInternalFrame) f).setClosed(true); return null; });
        int mark = dialogCount();
        clickMenu(fm, "File", "Save SQL");
        // With no form open, Save SQL must say there is none.
        waitFor("no form", () -> sawDialog("No CRV", mark));

        CustomResultsView crv = openForm(fm, "Quick Search");
        qualify(crv, "target", "M31");
        chooseFile = new File(home, "query.sql");
        clickMenu(fm, "File", "Save SQL");
        // Waits until the SQL file has been written.
        waitFor("sql file", () -> chooseFile.length() > 0);
        String sql = new String(Files.readAllBytes(chooseFile.toPath()));
        assertTrue(sql, sql.startsWith("SELECT") && sql.contains("'M31'"));
    }

    @Test
    public void localFormsSaveOpenAndCloseWithTheirQuestions() throws Exception {
        CustomResultsView crv = openForm(fm, "Quick Search");
        // Given without an extension, the form is saved as mine.crv.
        chooseFile = new File(home, "SVDATA/mine");
        clickMenu(fm, "File", "Save Local Form");
        File saved = new File(home, "SVDATA/mine.crv");
        waitFor("saved form", () -> saved.length() > 0);
        assertEquals(crv, fm.getActiveCRV());
        // After saving, the saved form stays active and Search stays enabled.
        assertTrue(onEdt(() -> menuItem(fm.getMainMenuBar(), "Searches", "Search").isEnabled()));
        // the overwrite question closed without an answer (no button of that name) keeps the file
        byte[] kept = Files.readAllBytes(saved.toPath());
        Files.write(saved.toPath(), "kept".getBytes());
        int mark = dialogCount();
        // (closed) matches no button, so the question is closed unanswered, which must leave the
        // file untouched.
        answers.put("Overwrite existing file?", "(closed)");
        chooseFile = saved;
        clickMenu(fm, "File", "Save Local Form");
        waitFor("overwrite question", () -> sawDialog("Overwrite existing file?", mark));
        answers.remove("Overwrite existing file?");
        // An empty call on the event thread, made to let what was queued before it run before the
        // file is checked.
        onEdt(() -> null);
        assertEquals("kept", new String(Files.readAllBytes(saved.toPath())));
        // The real form goes back, so it can be opened next.
        Files.write(saved.toPath(), kept);
        int forms = fm.getFormList().size();
        chooseFile = saved;
        clickMenu(fm, "File", "Open Local Form");
        waitFor("opened form", () -> fm.getFormList().size() == forms + 1);
        CustomResultsView mine = fm.getActiveCRV();
        assertTrue(mine.getTitle().contains("mine"));

        // Continue Search keeps the form open.
        answers.put("This will end this search", "Continue Search");
        onEdt(() -> { try { mine.setClosed(true); } catch (Exception e) { } return null; });
        assertFalse(mine.isClosed());
        answers.put("This will end this search", " Close  Search ");
        answers.put("Results Form has been modified", "No");
        // Marking the form modified brings the save question, and No lets the close finish.
        onEdt(() -> { mine.getStatusBar().setModified(true); mine.setClosed(true); return null; });
        waitFor("closed", () -> !fm.getFormList().contains(mine));
        assertTrue(sawDialog("Results Form has been modified"));
    }
}
