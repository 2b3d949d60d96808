package starview;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import starview.environment.EnvironmentComponent;
import starview.environment.SVEnvironment;
import starview.environment.SVProperties;
import starview.form.CustomResultsView;
import starview.form.QualifyTableModel;

import starview.ui.FormManager;

/**
 * Starts StarView against the stand-in archive the way StarViewMain does, in a fresh home folder,
 * and answers the dialogs it shows. stubs/test writes the stand-in's Default.url to
 * target/test-home/SVDATA.
 */
public class TestSupport {

    /** Texts of the dialogs seen so far, in order. */
    public static final List<String> dialogs = new ArrayList<>();
    /** Message part -> button to press; other dialogs get their first button. */
    public static final Map<String, String> answers = new LinkedHashMap<>();

    /** The file the next file chooser dialog picks; null cancels it. */
    public static File chooseFile;

    /** While set, dialogs are left to the test that opened them. */
    public static volatile boolean paused;

    /**
     * One answerer for the whole JVM.
     */
    private static Thread answerer;

    /** A new home folder holding the stand-in's Default.url and the given user settings. */
    public static File newHome(String... userSettings) throws IOException {
        // A new folder under target each call, so tests do not share saved settings.
        File home = Files.createTempDirectory(new File("target").toPath(), "home").toFile();
        File svdata = new File(home, "SVDATA");
        svdata.mkdirs();
        Files.copy(new File("target/test-home/SVDATA/Default.url").toPath(),
                   new File(svdata, "Default.url").toPath());
        // One setting per line; the file is created even when none are given.
        try (FileWriter w = new FileWriter(new File(svdata, "user_env.dat"))) {
            for (String s : userSettings) w.write(s + "\n");
        }
        // user.home changes for the whole JVM; every later newHome moves it again.
        System.setProperty("user.home", home.getPath());
        return home;
    }

    /** The stand-in archive's base URL, as Default.url names it. */
    public static String archiveURL() throws IOException {
        String url = Files.readAllLines(new File("target/test-home/SVDATA/Default.url").toPath()).get(0);
        // Everything before the last '/', so a/b/c gives a/b.
        return url.substring(0, url.lastIndexOf('/'));
    }

    /** Starts StarView in a new home, as StarViewMain does, answering its dialogs. */
    public static FormManager start(String... userSettings) throws Exception {
        newHome(userSettings);
        answerDialogs();
        return new FormManager();
    }

    public static synchronized void answerDialogs() {
        // Repeat calls from several test classes reuse the one thread.
        if (answerer != null) return;
        answerer = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(150);
                    // Runs on the event thread; a modal dialog's own event loop keeps serving
                    // these calls.
                    onEdt(() -> { if (!paused) answerShownDialogs(); return null; });
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, "dialog answerer");
        // Daemon, so the JVM can exit with it running.
        answerer.setDaemon(true);
        answerer.start();
    }

    private static void answerShownDialogs() {
        for (Window w : Window.getWindows()) {
            // Only modal dialogs; non-modal windows such as the console and help browser are left
            // alone.
            if (!(w instanceof JDialog) || !w.isShowing() || !((JDialog) w).isModal()) continue;
            String text = text(w);
            // Synchronized because tests read the list from their own thread.
            synchronized (dialogs) {
                // A dialog that a click does not close is recorded again on every poll.
                dialogs.add(text);
            }
            JFileChooser chooser = find(w, JFileChooser.class);
            if (chooser != null) {
                if (chooseFile == null) chooser.cancelSelection();
                else {
                    chooser.setSelectedFile(chooseFile);
                    chooser.approveSelection();
                }
                continue;
            }
            String press = null;
            // Every entry is checked and the last match wins, in insertion order.
            for (Map.Entry<String, String> a : answers.entrySet())
                if (text.contains(a.getKey())) press = a.getValue();
            // A named button that is absent leaves b null and the dialog is hidden; otherwise All
            // Read/Dismiss, then OK, then the first button.
            AbstractButton b = press != null ? button(w, press)
                : button(w, "All Read/Dismiss") != null ? button(w, "All Read/Dismiss")
                : button(w, "OK") != null ? button(w, "OK") : find(w, JButton.class);
            if (b != null) b.doClick();
            else w.setVisible(false);
        }
    }

    /** All label, text and option-pane message text in a window. */
    public static String text(Component c) {
        StringBuilder sb = new StringBuilder();
        if (c instanceof JOptionPane) {
            Object m = ((JOptionPane) c).getMessage();
            // An array message is joined with Arrays.toString.
            sb.append(m instanceof Object[] ? java.util.Arrays.toString((Object[]) m) : m).append('\n');
        }
        if (c instanceof javax.swing.JLabel) sb.append(((javax.swing.JLabel) c).getText()).append('\n');
        if (c instanceof JTextComponent) sb.append(((JTextComponent) c).getText()).append('\n');
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) sb.append(text(child));
        return sb.toString();
    }

    /** The button (not a menu item) inside c with the label. */
    public static AbstractButton button(Container c, String label) {
        for (AbstractButton b : all(c, AbstractButton.class))
            if (!(b instanceof JMenuItem) && label.equals(b.getText())) return b;
        return null;
    }

    /** The input the Environment window shows for a setting. */
    public static Component envField(String setting) {
        for (EnvironmentComponent e : all(FormManager.getEnvironment(), EnvironmentComponent.class))
            if (e.getProperty().equals("_DiSpLaY_." + setting)) return e.getComponent(1);
        throw new AssertionError("no Environment field " + setting);
    }

    public static boolean sawDialog(String part) {
        return sawDialog(part, 0);
    }

    /** Whether a dialog containing part was seen, from the from-th dialog on. */
    public static boolean sawDialog(String part, int from) {
        synchronized (dialogs) {
            for (int i = from; i < dialogs.size(); i++) if (dialogs.get(i).contains(part)) return true;
        }
        return false;
    }

    public static int dialogCount() {
        synchronized (dialogs) { return dialogs.size(); }
    }

    /** Runs on the event thread and waits for the result. */
    public static <T> T onEdt(Callable<T> c) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        // invokeAndWait throws when called on the event thread, so onEdt must only be called from
        // other threads.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(c.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) throw error.get();
        return result.get();
    }

    /** Clicks a menu item of the main window's menu bar, without waiting for what it starts. */
    public static void clickMenu(FormManager fm, String menu, String item) throws Exception {
        JMenuItem it = onEdt(() -> menuItem(fm.getMainMenuBar(), menu, item));
        if (it == null) throw new AssertionError("no menu item " + menu + " > " + item);
        // invokeLater so a modal dialog the item opens does not hold the caller; callers wait with
        // waitFor.
        SwingUtilities.invokeLater(it::doClick);
    }

    public static JMenuItem menuItem(JMenuBar bar, String menu, String item) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu m = bar.getMenu(i);
            // Only the first menu with that text is searched; submenus are searched recursively.
            if (m != null && m.getText().equals(menu)) return find(m, item);
        }
        return null;
    }

    private static JMenuItem find(JMenu m, String item) {
        for (Component c : m.getMenuComponents()) {
            if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(item)) return (JMenuItem) c;
            if (c instanceof JMenu) {
                JMenuItem found = find((JMenu) c, item);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Gives up after 20 seconds, checking on the event thread every 100 ms.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (onEdt(condition::getAsBoolean)) return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** A showing top-level window (frame or dialog) whose title starts with the given text. */
    public static Window window(String title) {
        for (Window w : Window.getWindows()) {
            String t = w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle()
                : w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : null;
            // startsWith, so titles with a suffix still match.
            if (w.isShowing() && t != null && t.startsWith(title)) return w;
        }
        return null;
    }

    /** Opens a form from the Searches menu (or, for null, the Quick button) and waits for it. */
    public static CustomResultsView openForm(FormManager fm, String menuItem) throws Exception {
        int forms = fm.getFormList().size();
        if (menuItem == null) onEdt(() -> { fm.getToolBarManager().getFileToolBar().getFormButton().doClick(); return null; });
        else clickMenu(fm, "Searches", menuItem);
        // Also waits for the qualify form, because the active form can be set before it is built.
        waitFor("form", () -> fm.getFormList().size() > forms && fm.getActiveCRV() != null
                && fm.getActiveCRV().getQualifyForm() != null);
        return fm.getActiveCRV();
    }

    /** Types a qualification into the Qualify table row of the field. */
    public static void qualify(CustomResultsView crv, String field, String value) throws Exception {
        onEdt(() -> {
            QualifyTableModel m = (QualifyTableModel) crv.getQualifyForm().getTable().getModel();
            // Every row of the field gets the value; an unknown field changes nothing.
            for (int r = 0; r < m.getRowCount(); r++)
                if (m.getRowAttr(r).getFieldName().equals(field)) m.setValueAt(value, r, 1);
            return null;
        });
    }

    public static String status(CustomResultsView crv) throws Exception {
        return onEdt(() -> text(crv.getStatusBar()));
    }

    /** Presses the tool bar's Search and waits until the search is over; gives the records held. */
    public static int search(FormManager fm, CustomResultsView crv) throws Exception {
        // The status is cleared first so the last search's words do not end the wait at once.
        onEdt(() -> { crv.getStatusBar().displayMessage(""); fm.getNavigationToolBar().getBeginSearch().doClick(); return null; });
        waitFor("search", () -> {
            String s = text(crv.getStatusBar());
            return s.contains("retrieved") || s.contains("matched") || s.contains("Scan to view");
        });
        return crv.getMainModel().getDataSize();
    }

    public static List<String> datasets(CustomResultsView crv) throws Exception {
        return onEdt(() -> new ArrayList<String>(crv.getAllAttrData("dataset")));
    }

    /** The dataset names of the catalog's observations that meet the SQL condition. */
    public static List<String> catalog(String where) throws Exception {
        // The condition is pasted in as given; ordering by dataset matches the order in which
        // forms list results.
        return query("SELECT dataset FROM belsavel.observations WHERE " + where + " ORDER BY dataset");
    }

    /** The values of a query on the catalog, row by row, read with JDBC as psql would. */
    public static List<String> query(String sql) throws Exception {
        SVProperties p = SVEnvironment.getUsedProps();
        List<String> values = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:postgresql:" + p.getProperty("belsavel.catalog.server")
                 + ":" + p.getProperty("belsavel.catalog.port"), p.getProperty("belsavel.catalog.user"),
                 p.getProperty("belsavel.catalog.password"));
             ResultSet r = c.createStatement().executeQuery(sql)) {
            // All columns, row by row, in one flat list.
            int n = r.getMetaData().getColumnCount();
            while (r.next()) for (int i = 1; i <= n; i++) values.add(r.getString(i));
        }
        return values;
    }

    /** The components of the type inside c (c too), in the order they were added. */
    public static <T> List<T> all(Component c, Class<T> type) {
        List<T> found = new ArrayList<>();
        // c itself comes first, then its children depth-first.
        if (type.isInstance(c)) found.add(type.cast(c));
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) found.addAll(all(child, type));
        return found;
    }

    /** The first component of the type inside c, or null. */
    public static <T> T find(Component c, Class<T> type) {
        List<T> found = all(c, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A java command for a class's main on the test class path, in the home, output merged. */
    public static ProcessBuilder childJvm(File home, String mainClass, String... args) {
        // Same java and class path; user.home points the child at the given home.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), "-Duser.home=" + home, mainClass));
        cmd.addAll(List.of(args));
        return new ProcessBuilder(cmd).redirectErrorStream(true);
    }

    /**
     * Runs open on the event thread; the modal dialog it shows is handed to inDialog on the event
     * thread; the dialog answerer is paused meanwhile.
     */
    public static void inDialog(Runnable open, Consumer<Container> inDialog) throws Exception {
        AtomicReference<Throwable> error = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // Paused before anything is queued, so the answerer cannot close the dialog first.
        paused = true;
        SwingUtilities.invokeLater(() -> {
            // Queued before open runs: when open shows a modal dialog, that dialog's event loop
            // runs this task while it is up; if open does not block, no dialog is found.
            SwingUtilities.invokeLater(() -> {
                // Skipped when open has already failed.
                if (error.get() == null) try {
                    JDialog shown = null;
                    for (Window w : Window.getWindows())
                        if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) shown = (JDialog) w;
                    if (shown == null) throw new AssertionError("no dialog");
                    inDialog.accept(shown);
                } catch (Throwable t) {
                    error.set(t);
                }
                // Counted down on every path, so the wait below ends.
                done.countDown();
            });
            try {
                open.run();
            } catch (Throwable t) {
                error.set(t);
            }
        });
        try {
            if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("dialog not handled");
        } finally {
            // The answerer resumes even after a timeout.
            paused = false;
        }
        if (error.get() != null) throw new AssertionError(error.get());
        // Drains the queue so that whatever inDialog started has finished.
        onEdt(() -> null);
    }
}
