package starview.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import starview.TestSupport;
import starview.environment.SVEnvironment;
import starview.util.Tools;

/** Fetching from the catalog in batches, and the archive's database name aliases. */
public class DatabaseTest {

    @Test
    public void rowsComeInBatchesUntilNoMoreData() throws Exception {
        TestSupport.answerDialogs();
        TestSupport.newHome();
        new SVEnvironment();
        Database db = new Database("belsavel");
        assertTrue(db.executeQuery("SELECT dataset, exptime FROM belsavel.observations ORDER BY dataset"));
        Vector rows = new Vector();
        assertTrue(db.initalData(15, rows));
        assertEquals(15, rows.size());
        assertTrue(db.moreData(15, rows));
        assertFalse(db.moreData(15, rows));
        assertEquals(40, rows.size());
        assertEquals(2, ((Vector) rows.get(39)).size());
        assertFalse(db.isMoreData());
        assertFalse(db.executeQuery("SELECT no_such_column FROM belsavel.observations"));

        SVEnvironment.getUsedProps().setProperty("belsavel.alias.count", "2");
        SVEnvironment.getUsedProps().setProperty("belsavel.alias2.name", "old");
        SVEnvironment.getUsedProps().setProperty("belsavel.alias2.resolves.to", "oldold");
        assertEquals("SELECT oldold..t.a, belsavel..t.b FROM oldold..t, xold.t",
                     Tools.replaceDBName("SELECT old..t.a, belsavel..t.b FROM old..t, xold.t", "belsavel"));
    }
}
