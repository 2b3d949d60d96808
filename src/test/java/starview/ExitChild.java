package starview;

import static starview.TestSupport.*;

import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

import starview.session.StarViewMain;
import starview.ui.FormManager;

/**
 * Runs StarViewMain in a child JVM for ExitTest, answering its dialogs; once started it prints
 * READY and, by the mode given, leaves by File > Exit (in mode "messages" after showing the
 * messages' first tab), by closing the window, by VTT's Shutdown or by Help > Update Now!; in mode
 * "signal" the parent sends the interrupt. A second argument is the VM version StarView reads.
 */
public class ExitChild {

    public static void main(String[] args) throws Exception {
        String mode = args[0];
        // Set before StarView starts, so it reads this version.
        if (args.length > 1) System.setProperty("java.vm.version", args[1]);
        // Refused at start so startup carries on. The update is taken later from the menu.
        if (mode.equals("update")) answers.put("more recent version", "No");
        answerDialogs();
        Thread driver = new Thread(() -> {
            try {
                // A new home always asks for the e-mail setup, so startup counts as done once that
                // dialog was seen and no modal dialog is left.
                waitFor("start", () -> sawDialog("e-mail information") && !modalShowing());
                Thread.sleep(500);
                // Printed before READY, so the parent has it when it sees READY.
                System.out.println(sawDialog("more recent version") ? "OFFERED" : "NOT OFFERED");
                System.out.println("READY");
                FormManager fm = FormManager.getFormManager();
                if (mode.equals("menu")) {
                    clickMenu(fm, "File", "Exit StarView");
                } else if (mode.equals("close")) {
                    onEdt(() -> { fm.dispatchEvent(new WindowEvent(fm, WindowEvent.WINDOW_CLOSING)); return null; });
                } else if (mode.equals("vtt")) {
                    onEdt(() -> { starview.display.Display.displayDSS(new java.net.URL(archiveURL() + "/dss")); return null; });
                    waitFor("VTT", () -> window("VTT") != null);
                    onEdt(() -> { button(window("VTT"), "Shutdown").doClick(); return null; });
                } else if (mode.equals("messages")) {
                    try {
                        inDialog(() -> menuItem(fm.getMainMenuBar(), "Tools", "View Messages from the Archives").doClick(), d -> {
                            find(d, javax.swing.JTabbedPane.class).setSelectedIndex(0);
                            button(d, "All Read/Dismiss").doClick();
                        });
                    } catch (AssertionError e) {
                        throw new Exception(e);
                    }
                    clickMenu(fm, "File", "Exit StarView");
                } else if (mode.equals("update")) {
                    answers.put("more recent version", "Yes");
                    clickMenu(fm, "Help", "Update Now!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A non-zero exit makes the parent's exit value check fail.
                System.exit(3);
            }
        });
        // A daemon thread does not keep the JVM alive once StarView ends.
        driver.setDaemon(true);
        driver.start();
        StarViewMain.main(new String[0]);
    }

    static boolean modalShowing() {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) return true;
        return false;
    }
}
