/*
 * Each test starts StarView through ExitChild in a fresh JVM with a new home folder, waits for it
 * to print READY, and then checks how it ends. startChild collects the child's output lines into
 * output from a background thread, and printed reads that list under the same lock.
 * assertExitedAndSaved requires exit code 0 and a user_env.dat that holds the saved window
 * settings.
 */
package starview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Exit, the update that ends in one, and starts on other settings or VM versions, each run in its
 * own StarView process.
 */
public class ExitTest {

    /**
     * Set by each startChild and read by assertExitedAndSaved, so startChild must come first.
     */
    private File home;
    private List<String> output = new ArrayList<>();

    private Process startChild(String mode) throws Exception {
        return startChild(mode, "");
    }

    /**
     * query: settings the stand-in serves in place of its defaults' own, as ?key=value&...;
     * vmVersion: none, or the VM version StarView reads.
     */
    private Process startChild(String mode, String query, String... vmVersion) throws Exception {
        home = TestSupport.newHome();
        // Default.url points the child's StarView at the served defaults with query added, so
        // those settings apply from startup.
        if (!query.isEmpty())
            Files.write(new File(home, "SVDATA/Default.url").toPath(),
                        (TestSupport.archiveURL() + "/defaults.properties?" + query + "\n").getBytes());
        List<String> args = new ArrayList<>(List.of(mode));
        // A given vmVersion becomes ExitChild's second argument.
        args.addAll(List.of(vmVersion));
        Process p = TestSupport.childJvm(home, ExitChild.class.getName(), args.toArray(new String[0])).start();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        // Reading runs in its own thread, so the child is never blocked on a full pipe and the
        // loop below can poll output.
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = r.readLine()) != null; )
                    synchronized (output) { output.add(line); }
            } catch (Exception e) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        // Waits up to 60 seconds but stops early if the child dies, so a failed start ends in the
        // assertion, which shows the output so far.
        long end = System.currentTimeMillis() + 60000;
        while (!printed("READY") && System.currentTimeMillis() < end && p.isAlive()) Thread.sleep(100);
        assertTrue("child started: " + output, printed("READY"));
        return p;
    }

    private boolean printed(String line) {
        // Uses the same lock as the reader thread, which adds lines while this reads.
        synchronized (output) { return output.contains(line); }
    }

    private void assertExitedAndSaved(Process p) throws Exception {
        assertTrue("child ended", p.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        // formBrowser.width in the saved file shows that the environment was written on the way
        // out.
        String saved = new String(Files.readAllBytes(new File(home, "SVDATA/user_env.dat").toPath()));
        assertTrue(saved, saved.contains("formBrowser.width"));
    }

    @Test
    public void ctrlCEndsStarView() throws Exception {
        Process p = startChild("signal");
        // Sends the interrupt with the kill command, the same signal as Ctrl+C.
        new ProcessBuilder("kill", "-INT", String.valueOf(p.pid())).start().waitFor();
        assertExitedAndSaved(p);
        assertTrue(printed("Exiting StarView"));
    }

    @Test
    public void fileExitEndsStarView() throws Exception {
        assertExitedAndSaved(startChild("menu"));
    }

    @Test
    public void closingTheWindowEndsStarView() throws Exception {
        assertExitedAndSaved(startChild("close"));
    }

    @Test
    public void startsWithoutItsHelpSetOrStarViewMessagesOnAVersionWithoutDot() throws Exception {
        // 21+35 is a VM version with no dot; the help set points at a file the server does not
        // have, and the messages URL is empty.
        assertExitedAndSaved(startChild("messages", "program.helpset=" + TestSupport.archiveURL() + "/none.hs&sv.motd.url=", "21+35"));
    }

    @Test
    public void vttShutdownEndsStarView() throws Exception {
        assertExitedAndSaved(startChild("vtt"));
    }

    @Test
    public void newerServedVersionIsOfferedAndUpdateNowRunsTheUpdate() throws Exception {
        // versions compare by number (7.11 is past the minimum 7.9, 10.0 is newer), and the update
        // file's folder has a space in its name
        File dir = Files.createTempDirectory(new File("target").toPath(), "update ").toFile();
        Process p = startChild("update", "version.minimum=7.9&version.latest=10.0&update.filename="
                               + URLEncoder.encode(dir.getAbsolutePath() + "/starview-update.jar", StandardCharsets.UTF_8));
        assertTrue(printed("OFFERED"));
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        File installed = new File(dir, "update-installed.txt");
        // The marker file may appear after the child has ended, so this polls 100 times at 100 ms,
        // for up to ten seconds.
        for (int i = 0; i < 100 && !installed.exists(); i++) Thread.sleep(100);
        assertTrue(installed.exists());
    }
}
