/*
 * A button on a form that runs a list of SVLinkEditors. The editors are held both in the editors
 * Vector and as tabs of editorPane; pressing the button calls doClick on each one in turn. The
 * Properties sheet shows the label field, Add and Remove Link buttons and the tabbed editors.
 * Apply sets the label and has every editor apply its own properties. The view info holds the
 * label, then each editor's own view info, and initFromViewInfo builds one editor from each.
 */
package starview.mvc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

import starview.form.CustomResultsView;

/**
 * A button on a form that links it to other forms: each of its link editors pushes the selected
 * records' values into its linked form and searches it.
 */
public class SVLink extends SVView implements ActionListener {

    private JButton button;
    private String defaultText;
    private Vector editors = new Vector();
    private JTabbedPane editorPane = new JTabbedPane();
    private JTextField textProp;

    public SVLink(CustomResultsView crv, String text) {
	super(crv);
	setLayout(new BorderLayout());
	defaultText = text;
	button = new JButton(text);
	button.addActionListener(this);
	add(button, BorderLayout.CENTER);
	setSize(getPreferredSize());
    }

    public String getType() {
	return "SVLink";
    }

    /** The link's button: each editor pushes its values and starts its form's search. */
    public void actionPerformed(ActionEvent e) {
	// Only this link's own button runs the editors; events from any other source go to SVView's
	// handler.
	if (e.getSource() != button) {
	    super.actionPerformed(e);
	    return;
	}
	// Editors are clicked in the order they were added.
	for (int i = 0; i < editors.size(); i++)
	    ((SVLinkEditor) editors.elementAt(i)).doClick();
    }

    public void addToEditorPane(SVLinkEditor editor) {
	if (!editors.contains(editor)) editors.addElement(editor);
	// The tab title uses the count after the add, so the first editor's tab reads "Link 1" and a
	// third reads "Link 3".
	editorPane.addTab("Link " + editors.size(), editor);
    }

    public void removeFromEditorPane(SVLinkEditor editor) {
	// Removes the editor from both the list and the tabbed pane, so neither runs nor shows it
	// again.
	editors.removeElement(editor);
	editorPane.remove(editor);
    }

    public void editProperties() {
	SVCompPropertySheet sheet = new SVCompPropertySheet(this);
	JPanel panel = sheet.getPropertiesPanel();
	panel.setLayout(new BorderLayout());
	JPanel top = new JPanel();
	top.add(new JLabel("Label"));
	textProp = new JTextField(button.getText(), 20);
	top.add(textProp);
	JButton add = new JButton("Add Link");
	add.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Opens a new editor window for this link.
		    new SVLinkEditor(SVLink.this).setVisible(true);
		}
	    });
	top.add(add);
	JButton remove = new JButton("Remove Link");
	remove.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Destroys the editor in the selected tab; when no tab is selected nothing happens.
		    SVLinkEditor editor = (SVLinkEditor) editorPane.getSelectedComponent();
		    if (editor != null) editor.destroy();
		}
	    });
	top.add(remove);
	panel.add(top, BorderLayout.NORTH);
	// With no editors yet, a first SVLinkEditor is made for this link before the pane is shown.
	if (editors.isEmpty()) new SVLinkEditor(this);
	panel.add(editorPane, BorderLayout.CENTER);
	// Makes each existing editor visible in its tab.
	for (int i = 0; i < editors.size(); i++)
	    ((SVLinkEditor) editors.elementAt(i)).setVisible(true);
	sheet.showDialog("Link Property Sheet", new Dimension(600, 400));
    }

    public void apply() {
	button.setText(textProp.getText());
	setSize(getPreferredSize());
	// Each editor applies its own pending edits after the label and size are updated.
	for (int i = 0; i < editors.size(); i++)
	    ((SVLinkEditor) editors.elementAt(i)).applyProperties();
	getCRV().getStatusBar().setModified(true);
    }

    public void restoreDefaults() {
	textProp.setText(defaultText);
    }

    protected void addToPopup(JPopupMenu popup, java.awt.event.MouseEvent evt) {
    }

    /** The label, then the view info of each link editor. */
    public Vector getViewInfo() {
	Vector info = new Vector();
	info.add(button.getText());
	// Each editor adds its own Vector, in editor order, after the label at element 0.
	for (int i = 0; i < editors.size(); i++)
	    info.add(((SVLinkEditor) editors.elementAt(i)).getViewInfo());
	return info;
    }

    public void initFromViewInfo(Vector info) {
	button.setText((String) info.elementAt(0));
	setSize(getPreferredSize());
	// Starts at 1 because element 0 is the label; each later element gives one new editor.
	for (int i = 1; i < info.size(); i++) {
	    SVLinkEditor editor = new SVLinkEditor(this);
	    editor.initFromViewInfo((Vector) info.elementAt(i));
	}
    }

    protected void help() {
	JTabbedPane pane = new JTabbedPane();
	pane.addTab("Link", new JTextArea("Pressing the link puts the selected records' values into\nthe linked form and searches it.", 4, 25));
	help(pane);
    }

    public void destroy() {
    }

    public void stateChanged(ChangeEvent e) {
    }
}
