/*
 * Provides an abstract panel that sits inside its own modal JDialog owned by the given frame. The
 * properties panel goes in the centre and a row of OK, Cancel, Defaults and Apply buttons goes
 * below it. Subclasses supply apply and restoreDefaults. OK calls apply and then hides the dialog,
 * Apply only calls apply, Cancel only hides, and Defaults calls restoreDefaults.
 */
package starview.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public abstract class SVPropertySheet extends JPanel {

	private JDialog dialog;

	private JPanel buttons = new JPanel();
	private JButton apply = new JButton("Apply");	
	private JButton cancel = new JButton("Cancel");	
	private JButton defaults = new JButton("Defaults");	
	private JButton ok = new JButton("OK");	

	private JPanel propertiesPanel = new JPanel();

	protected static final int APPLY = 0;
	protected static final int CANCEL = 1;
	protected static final int RESTORE_DEFAULTS = 2;

	public SVPropertySheet(JFrame parent) {
		super();
		setLayout(new BorderLayout());
		// Because the dialog is modal, showDialog's setVisible call blocks until hideDialog runs.
		dialog = new JDialog(parent, true);

		propertiesPanel.setBorder(new EtchedBorder());
		add(propertiesPanel, BorderLayout.CENTER);

		ok.addActionListener(new AbstractAction("OK") {
				public void actionPerformed(ActionEvent evt) {
					apply();
					hideDialog();
				}
			});
		apply.addActionListener(new AbstractAction("Apply") {
				public void actionPerformed(ActionEvent evt) {
					apply();
				}
			});
		cancel.addActionListener(new AbstractAction("Cancel") {
				public void actionPerformed(ActionEvent evt) {
					hideDialog();
				}
			});
		defaults.addActionListener(new AbstractAction("defaults") {
				public void actionPerformed(ActionEvent evt) {
					restoreDefaults();
				}
			});

		buttons.add(ok);
		buttons.add(cancel);
		buttons.add(defaults);
		buttons.add(apply);

		add(buttons, BorderLayout.SOUTH);
		dialog.setTitle("StarView Property Sheet");
		// The panel adds itself to its dialog, so each sheet has exactly one dialog.
		dialog.getContentPane().add(this);
	}

	public JPanel getPropertiesPanel() {
		return propertiesPanel;
	}

	public void setPropertiesPanel(JPanel sheet) {
		propertiesPanel = sheet;
	}

	public void showDialog(String title, Dimension size, Component parent) {

		dialog.setTitle(title);
		// The size argument is replaced by the dialog's preferred size plus 100 pixels in each
		// direction, so a preferred size of 300x200 gives 400x300.
		size = dialog.getPreferredSize();
		size.width += 100;
		size.height += 100;
		dialog.setSize(size);
		dialog.setLocationRelativeTo(parent);
		// Blocks here until OK or Cancel hides the modal dialog.
		dialog.setVisible(true);
	}

	protected abstract void apply();
	protected abstract void restoreDefaults();

	public void hideDialog() {
		dialog.setVisible(false);
	}
}
