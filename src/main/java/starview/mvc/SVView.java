/*
 * Abstract Swing panel that is the base for views placed in a results form. The CustomResultsView
 * it holds is how a view reaches the main model, status bar, form manager and qualify form.
 * createPopup builds a context menu whose items all report back to actionPerformed. That method
 * picks an action from the item's command and then refreshes the qualify form table and repaints.
 * Subclasses supply the type name, property editing, extra menu items, saved view info and help.
 */
package starview.mvc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import starview.form.CustomResultsView;
import starview.mvc.attribute.Attribute;

public abstract class SVView extends javax.swing.JPanel implements
		java.awt.event.ActionListener, javax.swing.event.ChangeListener {

	private boolean debug = false;

	private boolean selected;

	private javax.swing.JPopupMenu popup;

	/**
	 * Every delegating method dereferences this, so it must be set by the constructor or setCRV
	 * before those methods run.
	 */
	private CustomResultsView CRV;

	public SVView(CustomResultsView CRV) {
		super();
		this.CRV = CRV;
		selected = false;
	}

	public void setCRV(CustomResultsView crv) {
		this.CRV = crv;
	}

	public CustomResultsView getCRV() {
		return CRV;
	}

	public SVModel getMainModel() {
		return CRV.getMainModel();
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void toggleSelected() {
		selected = !selected;
	}

	public abstract String getType();

	/**
	 * The menu is rebuilt on each call and replaces the previous popup, so its items always
	 * reflect the current editable state.
	 */
	public void createPopup(MouseEvent evt) {

		JMenuItem menuItem;
		// Place a popup menu to add or edit elements to layout

		popup = new JPopupMenu();

		// if the view is editable
		if (CRV.getStatusBar().isEditable()) {
			// Properties and Delete only appear while the status bar reports the form as editable.
			menuItem = popup.add(new JMenuItem("Properties..."));
			menuItem.addActionListener(this);
			menuItem = popup.add(new JMenuItem("Delete Component"));
			menuItem.addActionListener(this);
		}

		// Subclass items go between the edit items and the separator that precedes Help.
		addToPopup(popup, evt);

		popup.addSeparator();

		menuItem = popup.add(new JMenuItem("Help..."));
		menuItem.addActionListener(this);

		// events from the JTableHeader of an SVTableView are positioned
		// relative to the enclosing SVTableView
		if (evt.getSource().getClass().getName().equals(
				"javax.swing.table.JTableHeader")) {
			double othery;
			Component c = (Component) evt.getSource();
			// The walk matches the exact class name, so it stops only at an SVTableView itself and
			// not at a subclass of it.
			while ((c != null)
					&& !c.getClass().getName().equals(
							"starview.mvc.SVTableView"))
				c = c.getParent();
			othery = c.getY();
			int newy = new Double(othery).intValue();

			// The popup is placed on the parent component, using the event's x and the table
			// view's y in place of the header-relative y.
			popup.show(this.getParent(), evt.getX(), newy);
		} else {
			popup.show(this.getParent(), evt.getX(), evt.getY());
		}
	} // end createPopup()

	protected void help(JTabbedPane helpPane) {

		// showing a dialog box
		JDialog dialog = new JDialog(CRV.getFormManager(), "Field Help", false);
		dialog.getContentPane().add(helpPane);

		dialog.pack();
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	/**
	 * Lays out the field name on top, the help text wrapped by word in a 10 by 25 area, and a
	 * 4-row area below that starts with "Constraints:".
	 */
	protected JPanel createHelpPanel(Attribute attr) {
		JPanel helpPanel = new JPanel();
		helpPanel.setLayout(new BorderLayout());
		JLabel title = new JLabel(attr.getFieldName(), JLabel.CENTER);
		helpPanel.add(title, BorderLayout.NORTH);
		JTextArea helpText = new JTextArea(attr.getHelpText(), 10, 25);
		helpText.setLineWrap(true);
		helpText.setWrapStyleWord(true);
		JScrollPane messagePane = new JScrollPane(helpText);
		helpPanel.add(messagePane, BorderLayout.CENTER);
		JTextArea constraints = new JTextArea(4, 25);
		constraints.append("Constraints:\n");
		constraints.append(attr.getConstraints());
		JScrollPane messagePane2 = new JScrollPane(constraints);
		helpPanel.add(messagePane2, BorderLayout.SOUTH);
		return helpPanel;
	}

	public void actionPerformed(java.awt.event.ActionEvent event) {
		// The items get no explicit action command, so the command is the item's text, and the
		// comparisons below must match the labels used in createPopup.
		String actionCommand = ((JMenuItem) event.getSource())
				.getActionCommand();
		if (actionCommand.equals("Delete Component"))
			CRV.removeViewComponent(this);
		else if (actionCommand.equals("Properties..."))
			editProperties();
		else if (actionCommand.equals("Help..."))
			help();
		// failures while refreshing are ignored
		try {
			// The refresh runs after every item, Help included.
			CRV.getQualifyForm().updateTable();
			CRV.repaint();
		} catch (Exception e) {
		}
	}

	public abstract void apply();

	protected abstract void editProperties();

	protected abstract void addToPopup(javax.swing.JPopupMenu popup,
			java.awt.event.MouseEvent evt);

	public abstract java.util.Vector getViewInfo();

	public abstract void initFromViewInfo(java.util.Vector info);

	public abstract void restoreDefaults();

	protected abstract void help();

	public abstract void destroy();

	public abstract void stateChanged(javax.swing.event.ChangeEvent e);
}
