package starview.mvc;

import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * The records a form has fetched, its current record and the records selected with it. Listeners
 * hear of each change; getEventType tells them whether the data (DATA_CHANGED) or only the current
 * record (RECORD_CHANGED) changed. With refresh off (No Update) the news is held back until
 * refresh is turned on again.
 */
public class SVModel implements SVViewModel {

    public static final int DATA_CHANGED = 0;
    public static final int RECORD_CHANGED = 1;

    private Vector data = new Vector();
    private Vector currentRecords = new Vector();
    /**
     * -1 means no current record, and getRecord() then gives null.
     */
    private int currentRecord = -1;
    private int eventType = DATA_CHANGED;
    private boolean refresh = true;
    private boolean pendingData = false;
    private boolean pendingRecord = false;
    private EventListenerList listeners = new EventListenerList();

    public synchronized Vector getRecord() {
	return getRecord(currentRecord);
    }

    public synchronized Vector getRecord(int n) {
	// An out-of-range index gives null rather than throwing.
	if (n < 0 || n >= data.size()) return null;
	return (Vector) data.elementAt(n);
    }

    /**
     * Gives the live Vector. clearData replaces it, so a reference held from before keeps the old
     * rows.
     */
    public Vector getData() {
	return data;
    }

    public int getDataSize() {
	return data.size();
    }

    /** The index of the last record held, -1 when there is none. */
    public int getLastRecord() {
	return data.size() - 1;
    }

    public int getCurrentRecord() {
	return currentRecord;
    }

    /** Makes record n current and the only one selected; false when n is out of range. */
    public boolean setCurrentRecord(int n) {
	synchronized (this) {
	    if (n < 0 || n >= data.size()) return false;
	    currentRecord = n;
	    currentRecords = new Vector();
	    currentRecords.addElement(new Integer(n));
	}
	notifyListeners(RECORD_CHANGED);
	return true;
    }

    /** The selected record numbers, as Integers. */
    public Vector getCurrentRecords() {
	// Gives the live Vector, which is replaced, not changed, on each new selection.
	return currentRecords;
    }

    /** Selects the given record numbers; the first becomes the current record. */
    public void setCurrentRecords(Vector records) {
	synchronized (this) {
	    // Copied, so later changes to the caller's Vector do not alter the selection. An empty
	    // Vector keeps the old current record.
	    currentRecords = new Vector(records);
	    if (!records.isEmpty())
		currentRecord = ((Integer) records.elementAt(0)).intValue();
	}
	notifyListeners(RECORD_CHANGED);
    }

    /** Adds a copy of each row in rows; the caller may reuse its Vector. */
    public void addRecord(Vector rows) {
	synchronized (this) {
	    for (int i = 0; i < rows.size(); i++)
		data.addElement(new Vector((Vector) rows.elementAt(i)));
	}
	notifyListeners(DATA_CHANGED);
    }

    public void clearData() {
	synchronized (this) {
	    // New Vectors replace the old ones, so Vectors handed out earlier keep their contents.
	    data = new Vector();
	    currentRecords = new Vector();
	    currentRecord = -1;
	}
	notifyListeners(DATA_CHANGED);
    }

    public int getEventType() {
	return eventType;
    }

    /** Off holds notifications back; on sends what was held back. */
    public void setRefresh(boolean refresh) {
	this.refresh = refresh;
	if (refresh) {
	    // Data news goes before record news. Each held kind is sent once, however many changes
	    // were held.
	    if (pendingData) notifyListeners(DATA_CHANGED);
	    if (pendingRecord) notifyListeners(RECORD_CHANGED);
	}
    }

    public void addChangeListener(ChangeListener l) {
	listeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
	listeners.remove(ChangeListener.class, l);
    }

    private void notifyListeners(final int type) {
	if (!refresh) {
	    if (type == DATA_CHANGED) pendingData = true;
	    else pendingRecord = true;
	    return;
	}
	if (type == DATA_CHANGED) pendingData = false;
	else pendingRecord = false;
	// Listeners always run on the event thread. invokeAndWait blocks a caller on another thread
	// until they finish, and a failure there is only printed.
	if (!SwingUtilities.isEventDispatchThread()) {
	    try {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			    fire(type);
			}
		    });
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	} else {
	    fire(type);
	}
    }

    private void fire(int type) {
	// Set before firing, so getEventType inside stateChanged tells the kind of change.
	eventType = type;
	ChangeEvent e = new ChangeEvent(this);
	Object[] l = listeners.getListenerList();
	// The list holds class and listener pairs. Walking from the end tells the last added listener
	// first.
	for (int i = l.length - 2; i >= 0; i -= 2)
	    if (l[i] == ChangeListener.class)
		((ChangeListener) l[i + 1]).stateChanged(e);
    }
}
