/*
 * Lists one attribute of every fetched record through an SVListModel and keeps the list's
 * selection in step with the main model's selected records in both directions. A model change
 * reaches setText through SVSingleAttrView.stateChanged and moves the model's selection into the
 * list. A user selection reaches valueChanged and is written back with setCurrentRecords. The
 * updating flag stops the list's own selection events from echoing back to the model. The
 * Properties sheet edits the label and the number of visible rows.
 */
package starview.mvc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import starview.form.CustomResultsView;
import starview.help.SVHelp;
import starview.mvc.attribute.Attribute;

/**
 * One attribute of every fetched record, as a list; the records selected in the list are the
 * form's selected records.
 */
public class SVListView extends SVSingleAttrView implements SVMultiAttrView, ListSelectionListener {

    private SVListModel listModel;
    private JList list;
    private JLabel label;
    private boolean updating = false;
    private JTextField labelProp;
    private JTextField rowsProp;

    //defaults
    private String defaultLabel;
    private int defaultRows;

    public SVListView(SVListModel listModel, int rows, CustomResultsView crv, Attribute attr) {
	super(attr, crv);
	this.listModel = listModel;
	setLayout(new BorderLayout());
	defaultLabel = attr.getLabel();
	defaultRows = rows;
	label = new JLabel(defaultLabel);
	add(label, BorderLayout.NORTH);
	list = new JList(listModel);
	list.setVisibleRowCount(rows);
	// The prototype is "W" plus 8 to 30 more W's, taken from the display size. Size 5 gives 9 W's,
	// 12 gives 13, and 50 gives 31. The list sizes its cells from this string instead of measuring
	// every value.
	list.setPrototypeCellValue("W" + "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW".substring(0, Math.min(30, Math.max(attr.getDisplaySize(), 8))));
	list.addListSelectionListener(this);
	add(new JScrollPane(list), BorderLayout.CENTER);
	setSize(getPreferredSize());
	SVHelp.enableHelp(this, "CSH_form_list");
    }

    public String getType() {
	return "SVListView";
    }

    /** Shows the model's selected records as the list's selection. */
    protected void setText() {
	// While true, valueChanged ignores the events that setSelectedIndices fires; without it those
	// events would be written back to the model and start another change round.
	updating = true;
	Vector selected = getMainModel().getCurrentRecords();
	int[] indices = new int[selected.size()];
	for (int i = 0; i < indices.length; i++)
	    indices[i] = ((Integer) selected.elementAt(i)).intValue();
	list.setSelectedIndices(indices);
	// Scrolls to the first selected record.
	if (indices.length > 0) list.ensureIndexIsVisible(indices[0]);
	updating = false;
    }

    public void clearView() {
	list.clearSelection();
    }

    public void valueChanged(ListSelectionEvent e) {
	if (updating || e.getValueIsAdjusting()) return;
	int[] indices = list.getSelectedIndices();
	// An empty selection, as after clearView, leaves the model's selection as it was.
	if (indices.length == 0) return;
	Vector selected = new Vector();
	for (int i = 0; i < indices.length; i++)
	    selected.addElement(new Integer(indices[i]));
	getMainModel().setCurrentRecords(selected);
    }

    protected void editProperties() {
	SVCompPropertySheet listProperties = new SVCompPropertySheet(this);
	labelProp = listProperties.addField("Label", label.getText());
	rowsProp = listProperties.addField("Visible Rows", String.valueOf(list.getVisibleRowCount()));
	listProperties.showDialog("List View Property Sheet", new Dimension(300, 150));
    }

    /** A non-numeric row count throws NumberFormatException, and nothing is applied. */
    public void apply() {
	// The row count is parsed before anything changes, so a bad value leaves the label and rows
	// untouched.
	list.setVisibleRowCount(Integer.parseInt(rowsProp.getText()));
	label.setText(labelProp.getText());
	setSize(getPreferredSize());
    }

    public void restoreDefaults() {
	labelProp.setText(defaultLabel);
	rowsProp.setText(String.valueOf(defaultRows));
    }

    /** The attribute's index in the form, its label and the visible rows. */
    public Vector getViewInfo() {
	Vector info = new Vector();
	// The attribute's position in the form's list, -1 when it is not there.
	info.add(new Integer(getCRV().getAttrList().indexOf(getAttr())));
	info.add(label.getText());
	info.add(new Integer(list.getVisibleRowCount()));
	return info;
    }

    public void initFromViewInfo(Vector info) {
	// Element 0 (the attribute index) is not read here. The label and row count are set only when
	// present, so a shorter Vector is accepted.
	if (info.size() > 1) label.setText((String) info.elementAt(1));
	if (info.size() > 2) list.setVisibleRowCount(((Integer) info.elementAt(2)).intValue());
	setSize(getPreferredSize());
    }

    public void destroy() {
	// Detaches from the main model and the format properties first, then releases the list model.
	super.destroy();
	listModel.destroy();
    }
}
