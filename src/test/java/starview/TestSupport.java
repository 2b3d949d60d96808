package starview;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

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

    private static Thread answerer;

    /** A new home folder holding the stand-in's Default.url and the given user settings. */
    public static File newHome(String... userSettings) throws IOException {
        File home = Files.createTempDirectory(new File("target").toPath(), "home").toFile();
        File svdata = new File(home, "SVDATA");
        svdata.mkdirs();
        Files.copy(new File("target/test-home/SVDATA/Default.url").toPath(),
                   new File(svdata, "Default.url").toPath());
        try (FileWriter w = new FileWriter(new File(svdata, "user_env.dat"))) {
            for (String s : userSettings) w.write(s + "\n");
        }
        System.setProperty("user.home", home.getPath());
        return home;
    }

    /** The stand-in archive's base URL, as Default.url names it. */
    public static String archiveURL() throws IOException {
        String url = Files.readAllLines(new File("target/test-home/SVDATA/Default.url").toPath()).get(0);
        return url.substring(0, url.lastIndexOf('/'));
    }

    /** Starts StarView in a new home, as StarViewMain does, answering its dialogs. */
    public static FormManager start(String... userSettings) throws Exception {
        newHome(userSettings);
        answerDialogs();
        return new FormManager();
    }

    public static synchronized void answerDialogs() {
        if (answerer != null) return;
        answerer = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(150);
                    onEdt(() -> { answerShownDialogs(); return null; });
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, "dialog answerer");
        answerer.setDaemon(true);
        answerer.start();
    }

    private static void answerShownDialogs() {
        for (Window w : Window.getWindows()) {
            if (!(w instanceof JDialog) || !w.isShowing() || !((JDialog) w).isModal()) continue;
            String text = text(w);
            synchronized (dialogs) {
                dialogs.add(text);
            }
            String press = null;
            for (Map.Entry<String, String> a : answers.entrySet())
                if (text.contains(a.getKey())) press = a.getValue();
            AbstractButton b = press != null ? button(w, press)
                : button(w, "All Read/Dismiss") != null ? button(w, "All Read/Dismiss")
                : button(w, "OK") != null ? button(w, "OK") : firstButton(w);
            if (b != null) b.doClick();
            else w.setVisible(false);
        }
    }

    /** All label, text and option-pane message text in a window. */
    public static String text(Component c) {
        StringBuilder sb = new StringBuilder();
        if (c instanceof JOptionPane) {
            Object m = ((JOptionPane) c).getMessage();
            sb.append(m instanceof Object[] ? java.util.Arrays.toString((Object[]) m) : m).append('\n');
        }
        if (c instanceof javax.swing.JLabel) sb.append(((javax.swing.JLabel) c).getText()).append('\n');
        if (c instanceof JTextComponent) sb.append(((JTextComponent) c).getText()).append('\n');
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) sb.append(text(child));
        return sb.toString();
    }

    public static AbstractButton button(Container c, String label) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && !(child instanceof JMenuItem)
                && label.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton b = button((Container) child, label);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static AbstractButton firstButton(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof javax.swing.JButton) return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton b = firstButton((Container) child);
                if (b != null) return b;
            }
        }
        return null;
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
        SwingUtilities.invokeLater(it::doClick);
    }

    public static JMenuItem menuItem(JMenuBar bar, String menu, String item) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu m = bar.getMenu(i);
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
            if (w.isShowing() && t != null && t.startsWith(title)) return w;
        }
        return null;
    }

    /** Opens the Quick Search form with the tool bar's Quick button. */
    public static starview.form.CustomResultsView openQuickForm(FormManager fm) throws Exception {
        onEdt(() -> { button(fm, "Quick").doClick(); return null; });
        waitFor("quick form", () -> fm.getActiveCRV() != null && fm.getActiveCRV().getQualifyForm() != null
                && fm.getActiveCRV().getQualifyForm().isShowing());
        return fm.getActiveCRV();
    }

    /** Presses the tool bar's Search and waits for all records (more than one); returns their count. */
    public static int search(FormManager fm) throws Exception {
        starview.form.CustomResultsView crv = fm.getActiveCRV();
        onEdt(() -> { button(fm, "Search").doClick(); return null; });
        waitFor("search", () -> text(crv.getStatusBar()).contains("All records retrieved."));
        return crv.getMainModel().getDataSize();
    }
}
