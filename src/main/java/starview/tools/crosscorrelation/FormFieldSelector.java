package starview.tools.crosscorrelation;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import starview.form.FormInterface;

/**
 * The field picker of one form or file: a column of chosen fields, one menu of the form's fields
 * per row. Two pickers side by side pair their fields by position. With qualifiable false the
 * menus offer the fields that hold values; with true, every field that takes a qualification
 * (the search radius too).
 */
public class FormFieldSelector extends JPanel {

    /**
     * Null until a form is set. While it is null, no rows can be added.
     */
    private FormInterface form;
    private boolean qualifiable;
    /**
     * The row menus, in the order shown. The row order gives the pairing with the other picker.
     */
    private Vector rows = new Vector();
    private JPanel rowPanel = new JPanel(new GridLayout(0, 1));

    public FormFieldSelector(FormInterface form, boolean qualifiable) {
	super(new BorderLayout());
	this.qualifiable = qualifiable;
	JPanel top = new JPanel(new BorderLayout());
	top.add(rowPanel, BorderLayout.NORTH);
	add(new JScrollPane(top), BorderLayout.CENTER);
	JPanel buttons = new JPanel();
	JButton addButton = new JButton("Add Field");
	addButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // The cast picks add(String) over the add(Component) this class gets from Container.
		    add((String) null);
		}
	    });
	buttons.add(addButton);
	JButton removeButton = new JButton("Remove Field");
	removeButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    if (rows.isEmpty()) return;
		    // Removes the last row only. The rows above keep their positions and so their pairing.
		    rowPanel.remove((JComboBox) rows.lastElement());
		    rows.removeElement(rows.lastElement());
		    revalidate();
		    repaint();
		}
	    });
	buttons.add(removeButton);
	add(buttons, BorderLayout.SOUTH);
	// Each new form starts with no rows.
	setForm(form);
    }

    /** Adds a row choosing the field (null: the form's first field). */
    public void add(String field) {
	if (form == null) return;
	// Each row gets its own menu over a list read from the form when the row is added.
	JComboBox row = new JComboBox(fields());
	// For a name that is not listed, the menu keeps its first field.
	if (field != null) row.setSelectedItem(field);
	rows.addElement(row);
	rowPanel.add(row);
	revalidate();
	repaint();
    }

    /** Offers the form's fields, with no rows chosen yet; null clears the picker. */
    public void setForm(FormInterface form) {
	// The old rows hold fields of the old form, so they all go.
	this.form = form;
	rows.removeAllElements();
	rowPanel.removeAll();
	revalidate();
	repaint();
    }

    public FormInterface getForm() {
	return form;
    }

    /** The chosen fields, in row order. */
    public Vector getSelectedAttrs() {
	Vector selected = new Vector();
	for (int i = 0; i < rows.size(); i++) {
	    Object field = ((JComboBox) rows.elementAt(i)).getSelectedItem();
	    // A row with nothing selected is left out, and the rows after it move up one position in
	    // the pairing.
	    if (field != null) selected.addElement(field.toString());
	}
	return selected;
    }

    private Vector fields() {
	// qualifiable true offers every field. False offers only the non-local fields, the ones that
	// hold values.
	return qualifiable ? form.getAllAttributes() : form.getAllNonLocalAttributes();
    }
}
