package starview.browser.database;

import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import starview.query.Database;
import starview.ui.toolbar.ComponentToolBar;

/**
 * SKELETON until the Custom Query Generator issue: the customizer panel of one archive.
 */
public class ArchiveCustomizer extends JPanel implements TreeSelectionListener, ListSelectionListener {

    private String archiveID;
    private Database dbServer;
    private ComponentToolBar componentToolBar = new ComponentToolBar();

    public ArchiveCustomizer(String archiveID) {
	this.archiveID = archiveID;
    }

    public Database getDbServer() { return dbServer; }

    public ComponentToolBar getComponentToolBar() { return componentToolBar; }

    public void addAttributeSelectionListener(AttributeSelectionListener l) { }

    public void removeAttributeSelectionListener(AttributeSelectionListener l) { }

    public void valueChanged(TreeSelectionEvent e) { }

    public void valueChanged(ListSelectionEvent e) { }

    public void svexit() { }
}
