/*
 * Dialog with a form for entering one database field's attribute description: the database, table,
 * field and display label, followed by extended settings in text fields and combo boxes with fixed
 * choices. getAttribute packs the current entries into a DDLRecord. getComponentType returns the
 * chosen view name separately because the record has no place for it. OK, Dismiss and closing the
 * window all hide the dialog, and Apply has no effect of its own, so callers attach their own
 * listeners to the three buttons to act on the entries. showDialog packs the dialog and shows it
 * modally.
 */
package starview.browser.database;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class DDLDialog extends JDialog {
    // Buttons you get at the bottom of the dialog
    private JButton ok;
    private JButton apply;
    private JButton dismiss;

    // dbName from db  -- which db is this in
    private JTextField dbName;
    // tableName from db  -- which table is this in
    private JTextField tableName;
    // Field name from db -- the field name in the database
    private JTextField fieldName;
    // label is what is displayed to the user in the results set
    private JTextField label;
    // Data type, combo box with choices
    private JComboBox dataType;
    // RA, Dec, etc.
    private JComboBox logicalType;
    // Display Size
    private JTextField displaySize;
    // constraints
    private JTextField constraints;
    // Brief help description
    private JTextArea helpText;
    // Case used when searching
    private JComboBox searchCase;
    // units -- volts?
    private JComboBox units;
    // field associated with this one
    private JTextField associatedField;
    // is this field searchable
    private JComboBox qualifiable;
    // prefix length
    private JTextField prefixLength;
    // keyword
    private JTextField keyword;
    // What gui view can manage this field
    private JComboBox componentType;

    /**
     * Each choice array gives a combo its options in this order, and its first entry is selected
     * at start, so here "varchar" is the default data type.
     */
    private static String[] dataTypeData = {
        "varchar", "text", "binary", "char", "tinyint", "int",
        "smallint", "float", "money", "datetime"
    };

    private static String[] unitsData = {
        "unknown", "volts", "tbd..."
    };

    private static String[] logicalTypeData = {
        "unknown", "ra", "decl"
    };
    
    private static String[] searchCaseData = {
        "UPPER", "LOWER", "MIXED"
    };
    
    /**
     * DDLRecord reads any value starting with "T", in either case, as true, so these two map to
     * true and false.
     */
    private static String[] qualifiableData = {
        "TRUE", "FALSE"
    };
    
    /**
     * Declared as Object[], but getComponentType casts the selected item to String, so every entry
     * must stay a String.
     */
    private static Object[] componentTypeData = {
        "SVTextFieldView",
        "SVTableView",
        "SVListView",
        "SVTextAreaView"
    };

    /**
     * Every other constructor ends up here. Both panels are built before the window listener is
     * added, and closing the window goes through dismissAction, so it behaves like the Dismiss
     * button.
     */
    public DDLDialog(Frame parent) {
        super(parent);
	setTitle("Enter Attribute Data");
        getContentPane().add(createInputPanel(), BorderLayout.CENTER);
        getContentPane().add(createControlPanel(), BorderLayout.SOUTH);
	
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    dismissAction();
		}
	    });
    }

    /**
     * Chains to the no-parent constructor and then replaces the default title.
     */
    public DDLDialog(String title) {
        this();
        setTitle(title);
    }

    /**
     * The cast picks the Frame constructor; a bare null would be ambiguous between the String,
     * Frame and Component overloads.
     */
    public DDLDialog() {
        this((Frame)null);
    }
    
    public DDLDialog(Component comp) {
        this();
        setLocationRelativeTo(comp);
    }
    
    /**
     * Modality is set before showing, so setVisible blocks the caller until OK, Dismiss or a
     * window close hides the dialog.
     */
    public void showDialog() {
        pack();
        setModal(true);
        setVisible(true);
    }

    /**
     * Listeners added here run in addition to the dialog's own handlers, which are registered when
     * the buttons are created.
     */
    public void addApplyActionListener(ActionListener listener) {
        apply.addActionListener(listener);
    }
    
    public void addDismissActionListener(ActionListener listener) {
        dismiss.addActionListener(listener);
    }
    
    public void addOKActionListener(ActionListener listener) {
        ok.addActionListener(listener);
    }
    
    /**
     * Lets a caller that used one listener on several buttons remove it in one call; a button that
     * never had the listener is left unchanged.
     */
    public void removeListenerFromAllButtons(ActionListener listener) {
        apply.removeActionListener(listener);
        ok.removeActionListener(listener);
        dismiss.removeActionListener(listener);
    }
    
    /**
     * DDLRecord parses the display size and prefix length with Integer.parseInt, so non-numeric
     * text in either field throws NumberFormatException here. A display size of "0" or "-1"
     * becomes 10 and a prefix length of "-1" becomes 0. The component type is not included.
     */
    public DDLRecord getAttribute() {
	DDLRecord attr = new DDLRecord(dbName.getText(),
		    tableName.getText(),
		    fieldName.getText(),
		    label.getText(),
		    (String)dataType.getSelectedItem(),
		    (String)logicalType.getSelectedItem(),
		    displaySize.getText(),
		    constraints.getText(),
		    helpText.getText(),
		    (String)searchCase.getSelectedItem(),
		    (String)units.getSelectedItem(),
		    associatedField.getText(),
		    (String)qualifiable.getSelectedItem(),
		    prefixLength.getText(),
		    keyword.getText());
	return attr;
    }

    public String getComponentType() {
        return (String)componentType.getSelectedItem();
    }

    /**
     * Labels go in column 0 and inputs in column 1, and with gridy RELATIVE each component stacks
     * below the last one added to its column. Rows line up only because labels and inputs are
     * added in the same order.
     */
    private JPanel createInputPanel() {
        JPanel panel = new JPanel();
        
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 0;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(5, 0, 5, 0);
        // Width 2 spans both columns, so the heading sits below everything above it in either
        // column.
        panel.add(new JLabel("Basic Attribute Details:"), gbc);

        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(0, 0, 0, 0);
        panel.add(new JLabel("Database Name: "), gbc);
        panel.add(new JLabel("Database Table: "), gbc);
        panel.add(new JLabel("Database Field: "), gbc);
        panel.add(new JLabel("Display Label: "), gbc);
        
        // Each input lands beside the label at the same position in column 0: dbName beside
        // "Database Name", label beside "Display Label".
        gbc.gridx = 1;
        dbName = new JTextField(15);
        tableName = new JTextField(15);
        fieldName = new JTextField(15);
        label = new JTextField(15);
        panel.add(dbName, gbc);
        panel.add(tableName, gbc);
        panel.add(fieldName, gbc);
        panel.add(label, gbc);

        // Back to a two-column span for the second heading, which is placed below the lowest of
        // the four label and input rows.
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(5, 0, 5, 0);
        panel.add(new JLabel("Extended Attribute Details:"), gbc);

        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(0, 0, 0, 0);
        // This label order must match the input order added below.
        panel.add(new JLabel("Data Type: "), gbc);
        panel.add(new JLabel("Logical Type: "), gbc);
        panel.add(new JLabel("Units: "), gbc);
        panel.add(new JLabel("Search Case: "), gbc);
        panel.add(new JLabel("Qualifiable: "), gbc);
	panel.add(new JLabel("Component Type: "), gbc);
        panel.add(new JLabel("Display Size: "), gbc);        
        panel.add(new JLabel("Constraints: "), gbc);
        panel.add(new JLabel("Associated Field: "), gbc);
        panel.add(new JLabel("Prefix Length: "), gbc);
        panel.add(new JLabel("Keyword: "), gbc);
        panel.add(new JLabel("Help Text: "), gbc);
        
        gbc.gridx = 1;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        dataType = new JComboBox(dataTypeData);
        logicalType = new JComboBox(logicalTypeData);
	// The defaults "10" and "0" parse cleanly, so getAttribute works on an untouched form.
	displaySize = new JTextField("10", 5);
        constraints = new JTextField(15);
        helpText = new JTextArea(3, 15);
        helpText.setLineWrap(true);
        helpText.setWrapStyleWord(true);
        // The help area is added through its scroll pane, not directly, so long text scrolls.
        JScrollPane helpPane = new JScrollPane(helpText);
        searchCase = new JComboBox(searchCaseData);
	units = new JComboBox(unitsData);
        associatedField = new JTextField(15);
        qualifiable = new JComboBox(qualifiableData);
	componentType = new JComboBox(componentTypeData);
        prefixLength = new JTextField("0", 1);
        keyword = new JTextField(15);
        
        // Same order as the labels above: for example the seventh label, "Display Size", pairs
        // with the seventh input, displaySize.
        panel.add(dataType, gbc);
        panel.add(logicalType, gbc);
        panel.add(units, gbc);
        panel.add(searchCase, gbc);
        panel.add(qualifiable, gbc);
	panel.add(componentType, gbc);
	panel.add(displaySize, gbc);
        panel.add(constraints, gbc);
	panel.add(associatedField, gbc);
        panel.add(prefixLength, gbc);
	panel.add(keyword, gbc);
        panel.add(helpPane, gbc);
        
        return panel;
    }

    /**
     * gridx RELATIVE on a fixed row puts the buttons left to right in add order: OK, Apply,
     * Dismiss.
     */
    private JPanel createControlPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = 0;
        gbc.insets = new Insets(5, 2, 2, 2);

        ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okAction();
            }
        });
        panel.add(ok, gbc);
        
        apply = new JButton("Apply");
        apply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyAction();
            }
        });
        panel.add(apply, gbc);
	
        dismiss = new JButton("Dismiss");
        dismiss.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dismissAction();
            }
	    });
	panel.add(dismiss, gbc);
	
	return panel;
    }

    /**
     * Hiding the dialog returns control to the blocked showDialog caller. Modality is then turned
     * off, and showDialog turns it back on before the next showing.
     */
    private void okAction() {
        setVisible(false);
	setModal(false);
    }
    
    /**
     * Apply does something only through listeners attached with addApplyActionListener.
     */
    private void applyAction() {
        // Do nothing
    }
    
    /**
     * Shared by the Dismiss button and the window-closing handler; it does the same as okAction.
     */
    final void dismissAction() {
        setVisible(false);
	setModal(false);
    }
}
