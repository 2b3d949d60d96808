package starview.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class SVModelTest {

    private static Vector rows(String... names) {
        Vector rows = new Vector();
        for (String n : names) {
            Vector row = new Vector();
            row.add(n);
            rows.add(row);
        }
        return rows;
    }

    @Test
    public void recordsAreCopiedAndOutOfRangeGivesNull() {
        SVModel m = new SVModel();
        assertEquals(-1, m.getLastRecord());
        Vector batch = rows("a", "b");
        m.addRecord(batch);
        batch.clear();
        m.addRecord(rows("c"));
        assertEquals(2, m.getLastRecord());
        assertEquals("c", ((Vector) m.getRecord(2)).get(0));
        assertNull(m.getRecord(3));
        assertNull(m.getRecord(-1));
        assertNull(m.getRecord());
        m.clearData();
        assertEquals(0, m.getDataSize());
        assertEquals(-1, m.getCurrentRecord());
    }

    @Test
    public void currentRecordIsTheFirstSelectedAndSettingItSelectsIt() {
        SVModel m = new SVModel();
        m.addRecord(rows("a", "b", "c"));
        assertFalse(m.setCurrentRecord(3));
        m.setCurrentRecord(1);
        assertEquals(List.of(1), new ArrayList<>(m.getCurrentRecords()));
        assertEquals("b", m.getRecord().get(0));
        Vector selected = new Vector();
        selected.add(2);
        selected.add(0);
        m.setCurrentRecords(selected);
        assertEquals(2, m.getCurrentRecord());
        assertEquals(List.of(2, 0), new ArrayList<>(m.getCurrentRecords()));
    }

    @Test
    public void noUpdateHoldsNotificationsBackUntilRefreshIsOn() {
        SVModel m = new SVModel();
        List<Integer> events = new ArrayList<>();
        m.addChangeListener(e -> events.add(m.getEventType()));
        m.setRefresh(false);
        m.addRecord(rows("a", "b"));
        m.setCurrentRecord(1);
        assertEquals(List.of(), events);
        m.setRefresh(true);
        assertEquals(List.of(SVModel.DATA_CHANGED, SVModel.RECORD_CHANGED), events);
        m.setCurrentRecord(0);
        assertEquals(3, events.size());
    }
}
