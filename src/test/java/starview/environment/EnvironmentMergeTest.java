package starview.environment;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JTabbedPane;

import org.junit.Test;

import starview.TestSupport;

/**
 * Defaults, then site, then user settings; archive prefs get their prefix and lose to the user's;
 * an expert user gets each archive's own tab.
 */
public class EnvironmentMergeTest {

    @Test
    public void laterSourcesWinAndArchiveKeysArePrefixed() throws Exception {
        TestSupport.answerDialogs();
        // The home's user settings; its 40 must beat the site file's 30, and its
        // belsavel.quick.cmd must beat the archive's.
        File home = TestSupport.newHome("model.db_fetch_count=40", "belsavel.quick.cmd=/mine");
        File site = new File(home, "site");
        site.mkdirs();
        try (FileWriter w = new FileWriter(new File(site, "site_env.dat"))) {
            w.write("model.db_fetch_count=30\nfloat.precision=4\n");
            // an expert's archive tab: a field without a label, then a line of text without a field
            w.write("expertUser=true\nbelsavel.environment.fields=2\n"
                    + "belsavel.environment.field0.label=\nbelsavel.environment.field0.property=quick.cmd\n"
                    + "belsavel.environment.field1.label=Catalog\nbelsavel.environment.field1.property=\n");
        }
        // SVEnvironment is created after this, so it reads site_env.dat from the site folder.
        System.setProperty("user.dir", site.getPath());
        SVEnvironment env = new SVEnvironment();
        JTabbedPane tabs = TestSupport.find(env, JTabbedPane.class);
        // The unlabeled field shows its prefixed key and value, "belsavel.quick.cmd" and "/mine";
        // the label-only line shows just "Catalog".
        assertEquals("belsavel.quick.cmd\n/mine\nCatalog", TestSupport.text(tabs.getComponentAt(tabs.indexOfTab("BELSAVEL"))).trim());
        SVProperties used = SVEnvironment.getUsedProps();
        assertEquals("40", used.getProperty("model.db_fetch_count"));
        assertEquals("4", used.getProperty("float.precision"));
        // Neither file sets dec.format, so this is the default.
        assertEquals("dms", used.getProperty("dec.format"));
        assertEquals("/mine", used.getProperty("belsavel.quick.cmd"));
        // The archive's quick.host arrives only under the belsavel. prefix; the bare key stays
        // empty.
        assertEquals("localhost", used.getProperty("belsavel.quick.host"));
        assertEquals("", used.getProperty("quick.host"));
        assertEquals("yes", System.getProperty("siteInstall"));
    }
}
