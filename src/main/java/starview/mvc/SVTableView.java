/*
 * Shows fetched records as a table over an SVTableModel. Columns are never created from the model;
 * only addAttr adds them, each with the next model index and its Attribute as identifier. The view
 * listens to the table model. On a change it copies the main model's selected records into the
 * table's row selection. A user selection is written back through setCurrentRecords, and the
 * updating flag keeps the two from echoing. The Properties sheet edits the view's pixel width and
 * height, and the view info also records each column's attribute index and width.
 */
package starview.mvc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import starview.form.CustomResultsView;
import starview.help.SVHelp;
import starview.mvc.attribute.Attribute;
import starview.ui.SVTable;

/**
 * Fetched records as a table; each column's identifier is the Attribute it shows. The rows
 * selected in the table are the form's selected records.
 */
public class SVTableView extends SVView implements SVMultiAttrView, ChangeListener, ListSelectionListener {

    private SVTableModel tableModel;
    private SVTable table;
    private int nextModelIndex = 0;
    private boolean updating = false;
    private JTextField widthProp;
    private JTextField heightProp;

    /** The size a table view starts with. */
    private static final Dimension DEFAULT_SIZE = new Dimension(400, 150);

    SVTableView(SVTableModel tableModel, CustomResultsView crv) {
	super(crv);
	this.tableModel = tableModel;
	table = new SVTable();
	// Off, so the columns stay exactly those that addAttr created.
	table.setAutoCreateColumnsFromModel(false);
	// Columns keep the widths they were given, and the scroll pane scrolls sideways instead of
	// squeezing them.
	table.setAutoResizeMode(SVTable.AUTO_RESIZE_OFF);
	tableModel.setTable(table);
	table.setModel(tableModel);
	tableModel.addChangeListener(this);
	table.getSelectionModel().addListSelectionListener(this);
	// Both press and release are checked because platforms differ on which one is the popup
	// trigger.
	table.getTableHeader().addMouseListener(new MouseAdapter() {
		public void mousePressed(MouseEvent e) { popup(e); }
		public void mouseReleased(MouseEvent e) { popup(e); }
	    });
	setLayout(new BorderLayout());
	add(new JScrollPane(table), BorderLayout.CENTER);
	setSize(DEFAULT_SIZE);
	SVHelp.enableHelp(this, "CSH_form_table");
    }

    public SVTableView(SVTableModel tableModel, CustomResultsView crv, Attribute attr) {
	this(tableModel, crv);
	addAttr(attr);
    }

    public SVTableView(SVTableModel tableModel, CustomResultsView crv, Attribute attr, Integer columnWidth) {
	this(tableModel, crv);
	addAttr(attr, columnWidth);
    }

    private void popup(MouseEvent e) {
	if (e.isPopupTrigger()) createPopup(e);
    }

    public TableColumnModel getColumnModel() {
	return table.getColumnModel();
    }

    public void addAttr(Attribute attr) {
	// Default width is max(display size, label length) × 8 + 10 pixels. Example: display size 12
	// with the 9-letter label "Magnitude" gives 12 × 8 + 10 = 106.
	addAttr(attr, new Integer(Math.max(attr.getDisplaySize(), attr.getLabel().length()) * 8 + 10));
    }

    public void addAttr(Attribute attr, Integer columnWidth) {
	// The model index comes from a counter that only goes up: the first column gets 0, the next 1,
	// and so on.
	TableColumn column = new TableColumn(nextModelIndex++, columnWidth.intValue());
	column.setIdentifier(attr);
	column.setHeaderValue(attr.getLabel());
	table.addColumn(column);
    }

    public void removeAttr(Attribute attr) {
	tableModel.removeColumn(attr);
    }

    public String getType() {
	return "SVTableView";
    }

    /** The model's current record changed: show its selection. */
    public void stateChanged(ChangeEvent e) {
	// While true, valueChanged ignores the events from clearSelection and addRowSelectionInterval.
	updating = true;
	table.clearSelection();
	Vector selected = getMainModel().getCurrentRecords();
	for (int i = 0; i < selected.size(); i++) {
	    int row = ((Integer) selected.elementAt(i)).intValue();
	    // Selected records beyond the table's current row count are skipped.
	    if (row < table.getRowCount()) table.addRowSelectionInterval(row, row);
	}
	if (!selected.isEmpty()) {
	    int row = ((Integer) selected.elementAt(0)).intValue();
	    // Scrolls the first selected record's row into view.
	    if (row < table.getRowCount()) table.scrollRectToVisible(table.getCellRect(row, 0, true));
	}
	updating = false;
    }

    public void valueChanged(ListSelectionEvent e) {
	if (updating || e.getValueIsAdjusting()) return;
	int[] rows = table.getSelectedRows();
	// An empty selection leaves the model's selection unchanged.
	if (rows.length == 0) return;
	Vector selected = new Vector();
	for (int i = 0; i < rows.length; i++)
	    selected.addElement(new Integer(rows[i]));
	getMainModel().setCurrentRecords(selected);
    }

    protected void editProperties() {
	SVCompPropertySheet tableProperties = new SVCompPropertySheet(this);
	widthProp = tableProperties.addField("Width (pixels)", String.valueOf(getWidth()));
	heightProp = tableProperties.addField("Height (pixels)", String.valueOf(getHeight()));
	tableProperties.showDialog("Table View Property Sheet", new Dimension(300, 150));
    }

    /** A non-numeric size throws NumberFormatException, and nothing is applied. */
    public void apply() {
	// Both numbers are parsed before setSize, so one bad value changes neither.
	setSize(Integer.parseInt(widthProp.getText()), Integer.parseInt(heightProp.getText()));
	revalidate();
    }

    public void restoreDefaults() {
	widthProp.setText(String.valueOf(DEFAULT_SIZE.width));
	heightProp.setText(String.valueOf(DEFAULT_SIZE.height));
    }

    protected void addToPopup(JPopupMenu popup, MouseEvent evt) {
    }

    /** Width, height, then for each column its attribute's index in the form and its width. */
    public Vector getViewInfo() {
	Vector info = new Vector();
	info.add(new Integer(getWidth()));
	info.add(new Integer(getHeight()));
	Vector columns = new Vector();
	for (Enumeration e = getColumnModel().getColumns(); e.hasMoreElements(); ) {
	    TableColumn column = (TableColumn) e.nextElement();
	    Vector col = new Vector();
	    // Position of the column's Attribute in the form's list, -1 when it is not there.
	    col.add(new Integer(getCRV().getAttrList().indexOf(column.getIdentifier())));
	    col.add(new Integer(column.getWidth()));
	    columns.add(col);
	}
	info.add(columns);
	return info;
    }

    public void initFromViewInfo(Vector info) {
	// Only the stored width and height are used here; the column entries at element 2 are not
	// read.
	setSize(((Integer) info.elementAt(0)).intValue(), ((Integer) info.elementAt(1)).intValue());
	revalidate();
    }

    protected void help() {
	JTabbedPane pane = new JTabbedPane();
	// One help tab per column, in display order.
	for (Enumeration e = getColumnModel().getColumns(); e.hasMoreElements(); ) {
	    Attribute attr = (Attribute) ((TableColumn) e.nextElement()).getIdentifier();
	    pane.addTab(attr.getFieldName(), createHelpPanel(attr));
	}
	help(pane);
    }

    public void destroy() {
	// Stops listening before the table model is destroyed.
	tableModel.removeChangeListener(this);
	tableModel.destroy();
    }
}
