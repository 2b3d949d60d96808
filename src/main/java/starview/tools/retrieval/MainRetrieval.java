package starview.tools.retrieval;

import java.util.Vector;

import javax.swing.JInternalFrame;

import starview.StarViewComponent;
import starview.ui.FormManager;

/**
 * SKELETON until the retrieval and mail issue: the View > Retrieval window.
 */
public class MainRetrieval extends JInternalFrame implements StarViewComponent {

    public MainRetrieval(FormManager fm) {
	super("Retrieval", true, true, true, true);
    }

    public void checkArchiveList(String retClass) { }

    public void markData(String retClass, Vector datasets) { }

    public void unmarkDataset(String retClass, String name) { }

    public void unmarkAll(String retClass) { }

    public void svdisplay() { setVisible(true); }

    public void svhide() { setVisible(false); }

    public void svexit() { }
}
