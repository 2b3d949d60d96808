/*
 * A fixed text label on a form. Its Properties sheet has one Label field; apply copies that field
 * to the label, resizes the view and marks the form modified. Its view info is just the text,
 * which initFromViewInfo sets again.
 */
package starview.mvc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

import starview.form.CustomResultsView;

/**
 * A free text label placed on a form.
 */
public class SVLabel extends SVView {

    private JLabel label;
    private String defaultText;
    private JTextField textProp;

    public SVLabel(CustomResultsView crv, String text) {
	super(crv);
	setLayout(new BorderLayout());
	defaultText = text;
	label = new JLabel(text);
	add(label, BorderLayout.CENTER);
	// Sizes the view to fit the label's text.
	setSize(getPreferredSize());
    }

    public void setText(String text) {
	label.setText(text);
	setSize(getPreferredSize());
	revalidate();
    }

    public String getType() {
	return "SVLabel";
    }

    public void editProperties() {
	SVCompPropertySheet sheet = new SVCompPropertySheet(this);
	// Kept in a field because apply and restoreDefaults read and write it, so both need
	// editProperties to have run first.
	textProp = sheet.addField("Label", label.getText());
	sheet.showDialog("Label Property Sheet", new Dimension(300, 150));
    }

    public void apply() {
	setText(textProp.getText());
	getCRV().getStatusBar().setModified(true);
    }

    public void restoreDefaults() {
	// Only the input field is reset; the label itself changes when Apply runs.
	textProp.setText(defaultText);
    }

    protected void addToPopup(JPopupMenu popup, java.awt.event.MouseEvent evt) {
    }

    public Vector getViewInfo() {
	Vector info = new Vector();
	info.add(label.getText());
	return info;
    }

    public void initFromViewInfo(Vector info) {
	// Expects element 0 to be the String that getViewInfo writes.
	setText((String) info.elementAt(0));
    }

    protected void help() {
	JTabbedPane pane = new JTabbedPane();
	pane.addTab("Label", new JTextArea("A label placed on the form.\nIn Edit mode, Properties... changes its text.", 4, 25));
	help(pane);
    }

    public void destroy() {
    }

    public void stateChanged(ChangeEvent e) {
    }
}
