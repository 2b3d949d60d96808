/*
 * Starts one StarView main window for the whole class through TestSupport.start, which makes a new
 * home folder and a background thread that presses a button on each modal dialog after logging its
 * text. The tests then drive that window through its menus, the Environment window and the tool
 * bar. All tests share the one FormManager and the dialog log, so a test looking for a new dialog
 * first takes dialogCount() as a mark. Swing state is read and changed through onEdt, and because
 * clickMenu returns at once, results are awaited with waitFor's polling.
 */
package starview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static starview.TestSupport.*;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenuBar;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import starview.environment.SVEnvironment;
import starview.form.CustomResultsView;
import starview.ui.FormManager;

/** The start-up jobs, through FormManager as StarViewMain starts it. */
public class StartTest {

    /**
     * Set once in startStarView, so forms and windows that one test opens stay open for the tests
     * after it.
     */
    static FormManager fm;
    /**
     * Path comes from the SV_BROWSER_LOG environment variable; new File throws
     * NullPointerException when the class loads if that variable is unset.
     */
    static File browserLog = new File(System.getenv("SV_BROWSER_LOG"));

    @BeforeClass
    public static void startStarView() throws Exception {
        // With no settings given, newHome writes an empty user_env.dat, so no user setting is set
        // at start.
        fm = start();
    }

    @Test
    public void startShowsMainWindowMenusAndStartupDialogs() throws Exception {
        assertEquals("StarView version 7.11", fm.getTitle());
        assertTrue(fm.isShowing());
        JMenuBar bar = fm.getMainMenuBar();
        List<String> menus = new ArrayList<>();
        // JMenuBar.getMenu gives null for a bar component that is not a JMenu, so those entries
        // are skipped.
        for (int i = 0; i < bar.getMenuCount(); i++)
            if (bar.getMenu(i) != null) menus.add(bar.getMenu(i).getText());
        assertEquals(List.of("File", "Edit", "View", "Searches", "Tools", "Window", "Help"), menus);
        assertNotNull(menuItem(bar, "Help", "StarView Home"));
        // The answerer logs each dialog before dismissing it, so start-up dialogs can still be
        // checked after they are gone.
        assertTrue(sawDialog("Please use the Searches menu"));
        assertTrue(sawDialog("Welcome to StarView"));
        assertTrue(sawDialog("Please enter your e-mail information"));
        assertFalse(sawDialog("more recent version"));
    }

    private static JTextField fetchCountField() {
        return (JTextField) envField("model.db_fetch_count");
    }

    private static JTextField emailField() {
        return (JTextField) envField("userEmailAddr");
    }

    /**
     * Waits on the event thread until the click's handlers finish, unlike clickMenu, which returns
     * at once.
     */
    private static void press(String button) throws Exception {
        onEdt(() -> { button(FormManager.getEnvironment(), button).doClick(); return null; });
    }

    /**
     * Reads the setting in use, not the field's text, so it shows whether Apply, OK or Cancel took
     * effect.
     */
    private static String fetchCount() {
        return SVEnvironment.getUsedProps().getProperty("model.db_fetch_count");
    }

    @Test
    public void environmentAppliesRestoresCancelsAndSavesChanges() throws Exception {
        clickMenu(fm, "Edit", "Environment");
        // clickMenu does not wait for the window to open, so the test polls for it.
        waitFor("environment", () -> FormManager.getEnvironment().isShowing());
        onEdt(() -> { fetchCountField().setText("35"); return null; });
        press("Apply");
        assertEquals("35", fetchCount());
        press("Restore Defaults");
        assertEquals("20", fetchCount());
        assertEquals("20", onEdt(() -> fetchCountField().getText()));
        // an empty default comes back on display, and a restored setting reaches its listeners
        javax.swing.AbstractButton quick = fm.getToolBarManager().getFileToolBar().getFormButton();
        onEdt(() -> { emailField().setText("me@example.org");
                      ((javax.swing.JComboBox) envField("button.Format")).setSelectedItem("Text Only"); return null; });
        press("Apply");
        assertNull(quick.getIcon());
        press("Restore Defaults");
        assertEquals("", onEdt(() -> emailField().getText()));
        press("Apply");
        assertNotNull(quick.getIcon());
        onEdt(() -> { emailField().setText("me@example.org"); fetchCountField().setText("50"); return null; });
        // Cancel drops the unapplied edits: the fetch count in use stays 20, and the reopened
        // window shows an empty email again.
        press("Cancel");
        assertEquals("20", fetchCount());
        clickMenu(fm, "Edit", "Environment");
        waitFor("environment", () -> FormManager.getEnvironment().isShowing());
        assertEquals("", onEdt(() -> emailField().getText()));
        onEdt(() -> { fetchCountField().setText("35"); return null; });
        // OK applies the edit and also closes the window.
        press("OK");
        assertFalse(onEdt(() -> FormManager.getEnvironment().isShowing()));
        assertEquals("35", fetchCount());

        // The saved file lies under the home that newHome set through user.home; it should hold
        // the changed fetch count and no ra.format entry.
        FormManager.getEnvironment().svexit();
        Properties saved = new Properties();
        saved.load(Files.newInputStream(new File(System.getProperty("user.home"), "SVDATA/user_env.dat").toPath()));
        assertEquals("35", saved.getProperty("model.db_fetch_count"));
        assertEquals(null, saved.getProperty("ra.format"));
    }

    @Test
    public void viewMessagesShowsTheServedMessages() throws Exception {
        // Only dialogs logged after this mark count, since an earlier dialog could hold the same
        // text.
        int mark = dialogCount();
        clickMenu(fm, "Tools", "View Messages from the Archives");
        waitFor("messages", () -> sawDialog("Belsavel archive: the catalog holds", mark));
    }

    @Test
    public void helpBrowserShowsTheIndexPage() throws Exception {
        clickMenu(fm, "Help", "Start Help Browser");
        waitFor("help browser", () -> window("StarView Help") != null
                && text(window("StarView Help")).contains("enter qualifications"));
        onEdt(() -> { window("StarView Help").setVisible(false); return null; });
        // Passing null opens the Quick form from the tool bar, so Help with Next Step has a form
        // to work on.
        openForm(fm, null);
        clickMenu(fm, "Help", "Help with Next Step");
        waitFor("help browser", () -> window("StarView Help") != null);
        onEdt(() -> { window("StarView Help").setVisible(false); return null; });

        // the tool bar's help button, then a click on the item to explain
        java.awt.Point fileMenu = onEdt(() -> fm.getMainMenuBar().getMenu(0).getLocationOnScreen());
        // button() compares labels with equals, so the two spaces on each side must match exactly.
        javax.swing.AbstractButton help = onEdt(() -> button(fm.getToolBarManager(), "  Help  "));
        // Clicked without waiting, because the click shows a modal dialog that the answerer thread
        // has to close.
        javax.swing.SwingUtilities.invokeLater(help::doClick);
        waitFor("the help button's explanation", () -> sawDialog("context sensitive help"));
        Thread.sleep(500);
        java.awt.Robot robot = new java.awt.Robot();
        robot.mouseMove(fileMenu.x + 5, fileMenu.y + 5);
        robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        waitFor("help browser", () -> window("StarView Help") != null);
    }

    @Test
    public void webPagesGoToTheBrowserOrSayItCannotRun() throws Exception {
        browserLog.delete();
        clickMenu(fm, "Help", "About...");
        waitFor("browser", () -> browserLog.exists());
        // The log must hold exactly one line: the archive's base URL plus /about.html.
        assertEquals(List.of(archiveURL() + "/about.html"), Files.readAllLines(browserLog.toPath()));

        File fail = new File(browserLog.getPath() + ".fail");
        // While this marker file exists, opening a page is expected to show an error dialog; the
        // finally block removes it so later pages open normally.
        fail.createNewFile();
        try {
            int mark = dialogCount();
            clickMenu(fm, "Help", "StarView Home");
            waitFor("error dialog", () -> sawDialog("Cannot open web page", mark));
        } finally {
            fail.delete();
        }
    }

    @Test
    public void consoleShowsWhatTheProgramPrinted() throws Exception {
        // Printed before the console is opened, so the console has to show output from before it
        // existed.
        System.out.println("console marker 4711");
        clickMenu(fm, "View", "StarView Console");
        waitFor("console", () -> window("StarView Console") != null
                && text(window("StarView Console")).contains("console marker 4711"));
    }

    @Test
    public void tileCascadeAndMovesKeepTheFormsOnTheDesktop() throws Exception {
        CustomResultsView quick = openForm(fm, null), list = openForm(fm, "Observation List");
        clickMenu(fm, "Window", "Tile");
        waitFor("tiled", () -> !quick.getBounds().intersects(list.getBounds()));
        clickMenu(fm, "Window", "Cascade");
        waitFor("cascaded", () -> {
            Rectangle a = quick.getBounds(), b = list.getBounds();
            // Cascade offsets the forms by the same non-zero multiple of 25 in x and y; for
            // example, a at (50,50) and b at (25,25) gives 25 and 25.
            return a.intersects(b) && a.x != b.x && (a.x - b.x) % 25 == 0 && a.x - b.x == a.y - b.y;
        });
        // dragged by its title bar past the desktop's top left corner, the form stops there
        onEdt(() -> {
            // Drives the desktop manager the way a title-bar drag would, to x -40 and y -5.
            javax.swing.DesktopManager dm = list.getDesktopPane().getDesktopManager();
            dm.beginDraggingFrame(list);
            dm.dragFrame(list, -40, -5);
            dm.endDraggingFrame(list);
            return null;
        });
        // The drag must stop at the desktop's corner, (0,0).
        assertEquals(new java.awt.Point(0, 0), list.getLocation());
    }
}
