package starview.mvc;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The status bar's "record n of m"; while more data waits on the server it reads "of m ...".
 */
public class RecordCounter extends JLabel implements ChangeListener {

    private SVModel model;
    private boolean moreData = false;

    public RecordCounter(SVModel model) {
	super(" ", SwingConstants.RIGHT);
	this.model = model;
	model.addChangeListener(this);
	update();
    }

    public void setMoreData(boolean moreData) {
	this.moreData = moreData;
	update();
    }

    public void stateChanged(ChangeEvent e) {
	update();
    }

    private void update() {
	int size = model.getDataSize();
	// "no records" shows only when nothing is held and nothing more waits.
	if (size == 0 && !moreData) {
	    setText("no records ");
	    return;
	}
	// The current record is zero-based. For example, record 0 of 25 with more data waiting reads
	// "record 1 of 25 ... ".
	setText("record " + (model.getCurrentRecord() + 1) + " of " + size + (moreData ? " ... " : " "));
    }
}
