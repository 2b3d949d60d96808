package starview.browser.database;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import starview.environment.SVEnvironment;
import starview.query.Database;
import starview.ui.toolbar.ComponentToolBar;

/**
 * The customizer panel of one archive: the component tool bar, the archive's data dictionary
 * trees and the DDL search. A field chosen in a tree or in the search table goes, as a DDLRecord
 * (with the record of its associated field for a coordinate), to every AttributeSelectionListener
 * with the tool bar's component type.
 */
public class ArchiveCustomizer extends JPanel implements TreeSelectionListener, ListSelectionListener {

    private String archiveID;
    private Database dbServer;
    private ComponentToolBar componentToolBar = new ComponentToolBar();
    private SearchPanel searchPanel;
    private Vector listeners = new Vector();

    public ArchiveCustomizer(String archiveID) {
	this.archiveID = archiveID;
	dbServer = new Database(archiveID);
	setLayout(new BorderLayout());
	add(componentToolBar, BorderLayout.NORTH);

	// The archive must define <archiveID>.numberOfTrees as an integer. A missing or non-numeric
	// value makes parseInt throw, and the customizer is not built.
	int count = Integer.parseInt(SVEnvironment.getUsedProps().getProperty(archiveID + ".numberOfTrees"));
	JPanel treePanel = new JPanel(new GridLayout(1, count));
	for (int i = 0; i < count; i++) {
	    treePanel.add(new CustomTree(i, this, archiveID, dbServer).getDbTreeSelect());
	}
	searchPanel = new SearchPanel(this, dbServer, archiveID);
	JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treePanel, searchPanel);
	// Extra height is shared equally between the trees and the search panel.
	split.setResizeWeight(0.5);
	add(split, BorderLayout.CENTER);
    }

    public Database getDbServer() { return dbServer; }

    public ComponentToolBar getComponentToolBar() { return componentToolBar; }

    public void addAttributeSelectionListener(AttributeSelectionListener l) {
	// A listener added twice is kept once, so it hears each field once.
	if (!listeners.contains(l)) listeners.addElement(l);
    }

    public void removeAttributeSelectionListener(AttributeSelectionListener l) {
	listeners.removeElement(l);
    }

    /** A leaf chosen in a tree. */
    public void valueChanged(TreeSelectionEvent e) {
	TreePath path = e.getNewLeadSelectionPath();
	if (path == null) return;
	// Every node is a DbHolder, as DbTableTreeModel supplies. Choosing a non-leaf node sends
	// nothing.
	DbHolder node = (DbHolder) path.getLastPathComponent();
	if (node.getIsLeaf()) attributeSelected(node.getResultRow());
    }

    /** A row chosen in the search table. */
    public void valueChanged(ListSelectionEvent e) {
	int row = searchPanel.getSearchTable().getSelectedRow();
	// Skips events while the selection is still changing, and when no row is selected (-1).
	if (e.getValueIsAdjusting() || row < 0) return;
	attributeSelected(searchPanel.getSearchPanelTableModel().getDDLDataForRow(row));
    }

    /** Sends the record of a data dictionary row and, for a coordinate, of its associated field. */
    private void attributeSelected(Vector ddlRow) {
	DDLRecord record = new DDLRecord(ddlRow);
	DDLRecord associated = null;
	String type = record.logicalType();
	// The associated record is built only for the six coordinate types, and only when an
	// associated field is named. Otherwise listeners get null.
	if (!record.associatedField().equals("") && (type.equals("ra") || type.equals("decl")
	    || type.equals("glatitude") || type.equals("glongitude")
	    || type.equals("elatitude") || type.equals("elongitude")))
	    associated = new DDLRecord(record.associatedField(), record.tableName(), record.dbName(),
				       dbServer, archiveID);
	// Iterates over a copy, so a listener may add or remove listeners while being told.
	Vector targets = (Vector) listeners.clone();
	for (int i = 0; i < targets.size(); i++)
	    ((AttributeSelectionListener) targets.elementAt(i)).addAttribute(record, associated,
		componentToolBar.getComponentType());
    }

    /**
     * Closes the Database made in the constructor.
     */
    public void svexit() {
	dbServer.close();
    }
}
