/*
 * Shows a form's attributes as columns of an SVTableView whose rows come from an SVTableModel
 * built on the form's main model. The frame adds itself to the form manager at the default layer
 * and only hides when closed. Columns are matched by field name, so a field that already has a
 * column is not added again. initFromFormInfo first places the saved columns in their saved order
 * and width, then appends the remaining attributes at default width. getAttrTableSettings writes
 * [field name, width] pairs, the shape initFromFormInfo reads back.
 */
package starview.mvc;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumn;

import starview.form.CustomResultsView;
import starview.mvc.attribute.Attribute;

/**
 * The window the status bar's Table button shows: every database attribute of the form as a
 * column, every fetched record as a row.
 */
public class AttrTableView extends JInternalFrame {

    private CustomResultsView crv;
    private SVTableView tableView;

    public AttrTableView(CustomResultsView crv) {
	super("Table for: " + crv.getTitle(), true, true, true, true);
	this.crv = crv;
	tableView = new SVTableView(new SVTableModel(crv.getMainModel()), crv);
	getContentPane().add(tableView);
	setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
	crv.getFormManager().addComponent(this, JLayeredPane.DEFAULT_LAYER);
    }

    public void addAttr(Attribute attr) {
	// Attributes whose database is "local" never get a column, and a field name that already has
	// one is skipped.
	if (!attr.getDbName().equals("local") && findColumn(attr.getFieldName()) == null)
	    tableView.addAttr(attr);
    }

    public void removeAttr(Attribute attr) {
	tableView.removeAttr(attr);
    }

    /**
     * Scans the columns in display order and compares the field name of each column's Attribute
     * identifier; returns null when none matches.
     */
    private TableColumn findColumn(String fieldName) {
	for (Enumeration e = tableView.getColumnModel().getColumns(); e.hasMoreElements(); ) {
	    TableColumn column = (TableColumn) e.nextElement();
	    if (((Attribute) column.getIdentifier()).getFieldName().equals(fieldName)) return column;
	}
	return null;
    }

    /** For each column, the field name and width, in the order shown. */
    public Vector getAttrTableSettings() {
	Vector settings = new Vector();
	for (Enumeration e = tableView.getColumnModel().getColumns(); e.hasMoreElements(); ) {
	    TableColumn column = (TableColumn) e.nextElement();
	    Vector setting = new Vector();
	    setting.add(((Attribute) column.getIdentifier()).getFieldName());
	    // The column's current pixel width, so widths the user dragged are kept.
	    setting.add(new Integer(column.getWidth()));
	    settings.add(setting);
	}
	return settings;
    }

    /** Builds the columns from the form's attributes, in the saved order and widths if any. */
    public void initFromFormInfo() {
	Vector attrs = crv.getAttrList();
	Vector settings = crv.getTableViewsAttrs();
	// Null settings skip this saved-order pass. Because of the findColumn check, a field name
	// repeated in the settings or in the form's list is added only once, with the first match's
	// width.
	for (int i = 0; settings != null && i < settings.size(); i++) {
	    Vector setting = (Vector) settings.elementAt(i);
	    for (int j = 0; j < attrs.size(); j++) {
		Attribute attr = (Attribute) attrs.elementAt(j);
		if (attr.getFieldName().equals(setting.elementAt(0)) && !attr.getDbName().equals("local")
		    && findColumn(attr.getFieldName()) == null)
		    tableView.addAttr(attr, (Integer) setting.elementAt(1));
	    }
	}
	// Adds every attribute the saved pass did not place, at default width. Example: attributes A,
	// B, C with settings [C,120], [A,80] give columns C (120), A (80), then B.
	for (int j = 0; j < attrs.size(); j++)
	    addAttr((Attribute) attrs.elementAt(j));
    }

    /**
     * The table view drops its model listener first; the frame is then hidden, removed from any
     * parent and disposed.
     */
    public void destroy() {
	tableView.destroy();
	setVisible(false);
	if (getParent() != null) getParent().remove(this);
	dispose();
    }
}
