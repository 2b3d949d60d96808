package starview.environment;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import starview.TestSupport;

/** Defaults, then site, then user settings; archive prefs get their prefix and lose to the user's. */
public class EnvironmentMergeTest {

    @Test
    public void laterSourcesWinAndArchiveKeysArePrefixed() throws Exception {
        TestSupport.answerDialogs();
        File home = TestSupport.newHome("model.db_fetch_count=40", "belsavel.quick.cmd=/mine");
        File site = new File(home, "site");
        site.mkdirs();
        try (FileWriter w = new FileWriter(new File(site, "site_env.dat"))) {
            w.write("model.db_fetch_count=30\nfloat.precision=4\n");
        }
        System.setProperty("user.dir", site.getPath());
        new SVEnvironment();
        SVProperties used = SVEnvironment.getUsedProps();
        assertEquals("40", used.getProperty("model.db_fetch_count"));
        assertEquals("4", used.getProperty("float.precision"));
        assertEquals("dms", used.getProperty("dec.format"));
        assertEquals("/mine", used.getProperty("belsavel.quick.cmd"));
        assertEquals("localhost", used.getProperty("belsavel.quick.host"));
        assertEquals("", used.getProperty("quick.host"));
        assertEquals("yes", System.getProperty("siteInstall"));
    }
}
