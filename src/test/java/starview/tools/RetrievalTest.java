/*
 * Checks dataset marking, the retrieval request mail, Send Comments and the stand-alone re-send
 * tool, by counting and reading the mail files the sink writes as mail-N.txt. One Quick Search
 * form is opened once and shared, so every marking test starts by searching and unmarking. Helpers
 * select the form first, because the retrieval window takes the selection and with it the enabled
 * Mark items. Each mail test notes the mail count before acting and then reads mail before+1. The
 * re-send tool runs in a child JVM, in its own temporary home.
 */
package starview.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static starview.TestSupport.*;

import java.awt.Container;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import edu.belsavel.dadsretrieve.OriginalRequest;
import starview.environment.SVEnvironment;
import starview.form.CustomResultsView;
import starview.tools.retrieval.MainRetrieval;
import starview.tools.svcrypt.SVCrypt;
import starview.ui.FormManager;

/** Mark / Unmark and View > Retrieval's request, Send Comments and the re-send tool, over the mail sink. */
public class RetrievalTest {

    static FormManager fm;
    static CustomResultsView crv;
    /**
     * Uses the SV_MAIL environment variable when set, otherwise the default folder under
     * target/home.
     */
    static File sink = new File(System.getenv().getOrDefault("SV_MAIL", "target/home/mail"));

    @BeforeClass
    public static void openQuickSearch() throws Exception {
        // Starts with startup messages suppressed and a user mail address set. That address
        // appears later as the From line of the comment mail.
        fm = start("ignore.startupTip=ignored", "all.motd.ignore=true", "userEmailAddr=jdoe@example.org");
        clickMenu(fm, "Searches", "Quick Search");
        // The form opens after the menu click returns, so the test polls until it is the active
        // one.
        waitFor("form", () -> fm.getActiveCRV() != null);
        crv = fm.getActiveCRV();
    }

    /** Searches the form again (for all), as its tool bar's Search button does. */
    static void searchAll() throws Exception {
        onEdt(() -> { crv.setSelected(true); return null; });
        // The first fetch returns 20 records, and marking must be enabled before the search counts
        // as done.
        assertEquals(20, search(fm, crv));
        waitFor("mark", RetrievalTest::markEnabled);
    }

    static boolean markEnabled() {
        // Marking counts as available only when both the retrieval tool bar's state and the Mark
        // menu item say so.
        return fm.getToolBarManager().getRetrievalToolBar().getState() && fm.markMenuItem.isEnabled();
    }

    /** Selects the form, as a click on it does (the retrieval window takes the selection). */
    static void selectForm() throws Exception {
        onEdt(() -> { crv.setSelected(true); return null; });
        waitFor("form selected", RetrievalTest::markEnabled);
    }

    /** The datasets in View > Retrieval's shown list, which must be the archive's (on the event thread). */
    static List<String> marked() {
        List<String> names = new ArrayList<>();
        MainRetrieval r = find(fm.getContentPane(), MainRetrieval.class);
        // Before View > Retrieval has been opened there is no list, and that reads as nothing
        // marked.
        if (r == null) return names;
        JTabbedPane tabs = find(r, JTabbedPane.class);
        // Fails unless the archive's tab is the selected one, so a list from another tab is never
        // counted.
        assertEquals("Belsavel", tabs.getTitleAt(tabs.getSelectedIndex()));
        JList list = find((Container) tabs.getSelectedComponent(), JList.class);
        for (int i = 0; i < list.getModel().getSize(); i++) names.add((String) list.getModel().getElementAt(i));
        return names;
    }

    static void unmarkAll() throws Exception {
        selectForm();
        clickMenu(fm, "View", "Unmark All");
        waitFor("list emptied", () -> marked().isEmpty());
    }

    static void markAllAndWait(int count) throws Exception {
        selectForm();
        clickMenu(fm, "View", "Mark All");
        waitFor(count + " marked", () -> marked().size() == count);
    }

    static int mails() {
        String[] names = sink.list((d, n) -> n.endsWith(".txt"));
        // File.list gives null when the sink folder does not exist yet, which counts as no mail.
        return names == null ? 0 : names.length;
    }

    /** The n-th mail the sink received, once it is there. */
    static String mail(int n) throws Exception {
        File f = new File(sink, "mail-" + n + ".txt");
        // Polls for up to 200 × 100 ms = 20 s. If the file is still missing, readAllBytes throws
        // and the test fails there.
        for (int i = 0; i < 200 && !f.exists(); i++) Thread.sleep(100);
        return new String(Files.readAllBytes(f.toPath()));
    }

    /** The body's lines, after the mail headers. */
    static String[] body(String mail) {
        // The body starts after the first blank line that follows the From header, and 2 skips
        // that "\n\n". For "From: a\nSubject: s\n\nL1\nL2" the result is {"L1", "L2"}.
        return mail.substring(mail.indexOf("\n\n", mail.indexOf("From: ")) + 2).split("\n");
    }

    @Test
    public void markUnmarkAndMarkAllFillTheArchivesList() throws Exception {
        searchAll();   // 20 of the catalog's 40 observations, more on the server
        unmarkAll();
        selectForm();
        // The dataset of the form's current record, which Mark must add.
        String first = onEdt(() -> crv.getDatasetName());
        // The tool bar's first button is Mark.
        onEdt(() -> { find(fm.getToolBarManager().getRetrievalToolBar(), javax.swing.AbstractButton.class).doClick(); return null; });
        waitFor("marked", () -> marked().equals(List.of(first)));
        selectForm();
        clickMenu(fm, "View", "Mark Dataset");
        // Marking an already marked dataset must change nothing. No change cannot be polled for,
        // so the test waits a fixed time and then checks that the list still holds one name.
        Thread.sleep(500);
        assertEquals(List.of(first), onEdt(RetrievalTest::marked));
        selectForm();
        clickMenu(fm, "View", "Unmark Dataset");
        waitFor("unmarked", () -> marked().isEmpty());

        selectForm();
        clickMenu(fm, "View", "Mark Dataset");
        // Mark All marks all 40 of the catalog's records, even the 20 not yet fetched, and each of
        // them once.
        markAllAndWait(40);
        assertEquals(40, new HashSet<>(onEdt(RetrievalTest::marked)).size());
        unmarkAll();
    }

    @Test
    public void markAllOverSeveralBatchesMarksEachNamedRecordOnceAndANamelessRecordCannotBeMarked() throws Exception {
        searchAll();   // 20 of the catalog's 40 observations, more on the server
        markAllAndWait(40);
        unmarkAll();
        // 210 more records after the 40 fetched, every tenth without a dataset name: 3 batches of 100.
        onEdt(() -> {
            Vector rows = new Vector();
            for (int i = 0; i < 210; i++) {
                // Each new row copies record i % 40 and replaces its dataset name. indexOf finds
                // the column holding that name by its value. Rows where i % 10 == 0 (i = 0, 10,
                // ..., 200, which is 21 rows) get an empty name, and the other 189 get "SYN" + i.
                Vector r = new Vector(crv.getMainModel().getRecord(i % 40));
                r.set(r.indexOf(crv.getDatasetName(i % 40)), i % 10 == 0 ? "" : "SYN" + i);
                rows.add(r);
            }
            crv.getMainModel().addRecord(rows);
            // Record 40 is the copy made for i = 0, which has no name, so marking must be disabled
            // there. Record 41 (SYN1) enables it again.
            crv.getMainModel().setCurrentRecord(40);
            crv.setNavigationState();
            return null;
        });
        assertFalse(onEdt(RetrievalTest::markEnabled));
        onEdt(() -> { crv.getMainModel().setCurrentRecord(41); crv.setNavigationState(); return null; });
        // Expects 40 real names plus 189 synthetic ones, with no duplicates. SYN209 is marked,
        // while SYN200 and the empty name are not.
        markAllAndWait(40 + 189);
        List<String> names = onEdt(RetrievalTest::marked);
        assertEquals(names.size(), new HashSet<>(names).size());
        assertTrue(names.contains("SYN209") && !names.contains("SYN200") && !names.contains(""));
        unmarkAll();
    }

    @Test
    public void submittedRequestArrivesEncryptedAndIsKeptForTheResendTool() throws Exception {
        searchAll();   // 20 of the catalog's 40 observations, more on the server
        unmarkAll();
        markAllAndWait(40);
        List<String> datasets = onEdt(RetrievalTest::marked);
        int before = mails();
        clickMenu(fm, "View", "Retrieval");
        // invokeLater returns at once, so the test thread goes on to poll for the login frame that
        // the click opens.
        SwingUtilities.invokeLater(() -> button(find(fm.getContentPane(), MainRetrieval.class), "Submit Request").doClick());
        waitFor("login", () -> login() != null);
        onEdt(() -> {
            find(login(), JTextField.class).setText("jdoe");
            find(login(), JPasswordField.class).setText("s3cret");
            button(login(), "OK").doClick();
            return null;
        });
        // The first body line is the encrypted header with the entered user and password. The
        // other lines are the marked datasets in list order, ending with END LIST.
        String[] body = body(mail(before + 1));
        assertTrue(mail(before + 1).contains("RCPT TO:<requests@belsavel.example>"));
        String header = "BEGIN HEADER\narchive_username jdoe\narchive_password s3cret\nEND HEADER\n";
        assertEquals(header, SVCrypt.decrypt(body[0]));
        List<String> lines = new ArrayList<>(datasets);
        lines.add("END LIST");
        assertEquals(lines, List.of(body).subList(1, body.length));
        waitFor("info", () -> sawDialog("was sent to requests@belsavel.example"));

        // The kept request, as the re-send tool reads it: the password is asked again.
        File[] kept = new File(System.getProperty("user.home"), "SVDATA").listFiles((d, n) -> n.endsWith(".req"));
        assertEquals(1, kept.length);
        OriginalRequest req = new OriginalRequest(kept[0].getPath());
        req.setPassword("again");
        assertEquals(header.replace("s3cret", "again"), req.getHeader());
        assertEquals(String.join("\n", datasets) + "\n", req.getDataSetList());
    }

    private static JInternalFrame login() {
        for (JInternalFrame f : find(fm.getContentPane(), javax.swing.JDesktopPane.class).getAllFrames())
            if ("Archive Login".equals(f.getTitle()) && f.isShowing()) return f;
        return null;
    }

    @Test
    public void sendCommentsMailsTheCommentOrSaysWhatIsWrong() throws Exception {
        int before = mails();
        clickMenu(fm, "Tools", "Send Comments");
        waitFor("comment window", () -> window("Send Comments") != null);
        onEdt(() -> {
            // The second line starts with a dot. The mail must end with it unchanged, because in
            // SMTP a line holding only a dot ends the message data, so leading dots must survive
            // the transfer.
            find(window("Send Comments"), JTextArea.class).setText("Please add a\n.dotted line form.");
            button(window("Send Comments"), "Send").doClick();
            return null;
        });
        String mail = mail(before + 1);
        assertTrue(mail, mail.contains("RCPT TO:<comments@belsavel.example>\n\nFrom: jdoe@example.org\n"));
        assertTrue(mail, mail.contains("Subject: StarView Comments version 7.11\n"));
        assertTrue(mail, mail.endsWith("\n\nPlease add a\n.dotted line form.\n"));
        // A sent comment closes its window.
        waitFor("comment window closed", () -> window("Send Comments") == null);

        // A mail server that refuses the connection is reported, and the comment stays to be sent.
        int port;
        // Binds a free port and closes it at once, so nothing listens there and the connection to
        // it is refused.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        // The real SMTPHost is saved here and put back in finally, so later tests still reach the
        // sink.
        String smtpHost = SVEnvironment.getUsedProps().getProperty("SMTPHost");
        SVEnvironment.getUsedProps().setProperty("SMTPHost", "localhost:" + port);
        try {
            int mark = dialogCount();
            clickMenu(fm, "Tools", "Send Comments");
            waitFor("comment window", () -> window("Send Comments") != null);
            onEdt(() -> { button(window("Send Comments"), "Send").doClick(); return null; });
            waitFor("error", () -> sawDialog("Could not send mail to comments@belsavel.example", mark));
            // After the refused connection the comment window stays open.
            assertTrue(window("Send Comments") != null);
            onEdt(() -> { button(window("Send Comments"), "Cancel").doClick(); return null; });
            // With an empty SMTPHost, Send Comments gives the setup message and opens the
            // Environment window. The mail count shows that neither failed attempt sent mail.
            SVEnvironment.getUsedProps().setProperty("SMTPHost", "");
            clickMenu(fm, "Tools", "Send Comments");
            waitFor("setup error", () -> sawDialog("You MUST enter e-mail information.", mark));
            waitFor("e-mail fields", () -> FormManager.getEnvironment().isShowing());
            assertEquals(before + 1, mails());
        } finally {
            SVEnvironment.getUsedProps().setProperty("SMTPHost", smtpHost);
        }
    }

    @Test
    public void svcryptKeepsHeadersShorterAndLongerThanABlock() {
        // One header shorter than a block and one over 5000 characters must both round-trip
        // through encrypt and decrypt unchanged.
        for (String h : new String[] { "BEGIN\n", "BEGIN HEADER\narchive_username " + "x".repeat(5000) + "\nEND HEADER\n" })
            assertEquals(h, SVCrypt.decrypt(SVCrypt.encrypt(h)));
    }

    /** Runs the re-send tool in a home with site_env.dat; returns its exit code. */
    private int resend(File home, String olddads, String... args) throws Exception {
        // The re-send tool reads belsavel.olddads from site_env.dat in its working directory. It
        // runs with the home as that directory and its output going to out.txt, and its exit code
        // is returned.
        Files.write(new File(home, "site_env.dat").toPath(), ("belsavel.olddads=" + olddads + "\n").getBytes());
        return childJvm(home, OriginalRequest.class.getName(), args).directory(home)
            .redirectOutput(new File(home, "out.txt")).start().waitFor();
    }

    @Test
    public void resendToolMailsTheRequestWithItsOptions() throws Exception {
        File home = Files.createTempDirectory(new File("target").toPath(), "resend").toFile().getAbsoluteFile();
        new File(home, "SVDATA").mkdirs();
        // Copied from the test home, so the tool in its own temporary home has that file too.
        Files.copy(new File("target/test-home/SVDATA/Default.url").toPath(), new File(home, "SVDATA/Default.url").toPath());
        Files.write(new File(home, "SVDATA/user_env.dat").toPath(), "userEmailAddr=cli@example.org\n".getBytes());
        File req = new File(home, "SVDATA/old.req");
        Files.write(req.toPath(), "BEGIN HEADER\narchive_username jdoe\narchive_password \nEND HEADER\nU3BA0101R\nEND LIST\n".getBytes());

        int before = mails();
        // With -p the header gets the given password. With -a, A1 and A2 follow the request's own
        // dataset. "true" is accepted as the olddads setting.
        assertEquals(0, resend(home, "true", "-p", "pw2", "-a", "A1,A2", req.getPath()));
        String[] body = body(mail(before + 1));
        assertTrue(mail(before + 1).contains("MAIL FROM:<cli@example.org>\nRCPT TO:<requests@belsavel.example>"));
        assertEquals("BEGIN HEADER\narchive_username jdoe\narchive_password pw2\nEND HEADER\n", SVCrypt.decrypt(body[0]));
        assertEquals(List.of("U3BA0101R", "A1", "A2", "END LIST"), List.of(body).subList(1, body.length));

        // "yes" is accepted too. With -b and -d D1 the list holds only D1, and -r changes the
        // recipient.
        assertEquals(0, resend(home, "yes", "-p", "pw3", "-b", "-d", "D1", "-r", "other@belsavel.example", req.getPath()));
        assertTrue(mail(before + 2).contains("RCPT TO:<other@belsavel.example>"));
        assertTrue(mail(before + 2), mail(before + 2).endsWith("\narchive_password pw3\nEND HEADER\nD1\nEND LIST\n"));

        // With olddads false the tool exits with 1, prints that it is no longer supported, and
        // mails nothing.
        assertEquals(1, resend(home, "false", req.getPath()));
        assertTrue(new String(Files.readAllBytes(new File(home, "out.txt").toPath())).contains("no longer supported"));
        assertEquals(before + 2, mails());
    }
}
