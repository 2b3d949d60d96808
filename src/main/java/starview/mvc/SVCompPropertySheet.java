package starview.mvc;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import starview.ui.FormManager;
import starview.ui.SVPropertySheet;

/**
 * The property sheet of one view: the view fills the properties panel; Apply hands the edits to
 * the view's apply, Defaults to its restoreDefaults.
 */
public class SVCompPropertySheet extends SVPropertySheet {

    private SVView view;
    /**
     * Zero rows means any number of rows, each a label and its input.
     */
    private JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));

    public SVCompPropertySheet(SVView view) {
	super(FormManager.getFormManager());
	this.view = view;
    }

    /** Adds a labelled input, one per row, to the properties panel. */
    public JTextField addField(String label, String value) {
	// The same panel is added on every call. A component has only one parent, so it appears once.
	getPropertiesPanel().add(fields);
	fields.add(new JLabel(label));
	JTextField field = new JTextField(value, 20);
	fields.add(field);
	return field;
    }

    public void showDialog(String title, Dimension size) {
	showDialog(title, size, view);
    }

    protected void apply() {
	view.apply();
    }

    protected void restoreDefaults() {
	view.restoreDefaults();
    }
}
