/*
 * Property sheet for a CustomResultsView that edits snap-to-grid: apply reads a checkbox and a
 * pixel text field into snapPixelGrid and tells the view's status bar whether snapping is on. The
 * sheet can also open a second sheet holding an SQL editor, whose apply and restore buttons write
 * the query back to the view. A DDL dialog opened from it adds custom attributes to the view. Only
 * the constructor taking a CustomResultsView sets crv, and apply, showDialog and the editors all
 * dereference it.
 */
package starview.form;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import starview.browser.database.DDLDialog;
import starview.browser.database.DDLRecord;
import starview.browser.database.SQLEditor;
import starview.environment.SVProperties;
import starview.session.MessageHandler;
import starview.ui.SVPropertySheet;

/**
 * Custom Results View specific property sheet.
 * This class enables the designer to edit Custom Results View specific properties such
 * as Pixel Grid Size and Snap-to-Grid.
 *
 * @see CustomResultsView
 * @see SVPropertySheet
 */
public class SVCRVPropertySheet extends SVPropertySheet {
    private CustomResultsView crv;
    private SVProperties usedProps;
    private JCheckBoxMenuItem snapGridCheckBox = new JCheckBoxMenuItem("Snap-to-Grid");
    /**
     * Starts at 1 and takes the text field's value only once applyFieldSettings or
     * setSnapPixelGrid() runs.
     */
    private int snapPixelGrid = 1;
    private JTextField pixelTextField = new JTextField("5", 3);
    private JTextArea queryEntry = new JTextArea(10,30);
    private boolean usingDefaultDatabase;
    private SVPropertySheet queryEditor;
    private SQLEditor sqlEditor = null;

    public SVCRVPropertySheet(JFrame parent)
    {
        super(parent);
        initDatabaseSettings();
    }

    public  SVCRVPropertySheet()
    {
        this((JFrame) null);
        initDatabaseSettings();
    }

    public  SVCRVPropertySheet(CustomResultsView crv)
    {
	this();
	this.crv = crv;
	initDatabaseSettings();
	// Defaults must be in place before applyFieldSettings at the end reads them, giving a checked
	// box and a grid of 5.
	restoreDefaults();
	usingDefaultDatabase = true;
	JPanel propertiesPanel = getPropertiesPanel();
	propertiesPanel.setLayout(new GridBagLayout());
	GridBagConstraints gbc = new GridBagConstraints(); 
	gbc.insets = new Insets(4,4,4,4);
            
	// Snap Grid
	gbc.gridwidth = 1;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.gridx = 0; gbc.gridy = 1;
	// Pinning the minimum to the preferred size keeps GridBagLayout from collapsing the control
	// when space is short.
	snapGridCheckBox.setMinimumSize(snapGridCheckBox.getPreferredSize());
	propertiesPanel.add(snapGridCheckBox, gbc);

	// Pixels
	gbc.gridx = 1;
	pixelTextField.setMinimumSize(pixelTextField.getPreferredSize());
	propertiesPanel.add(pixelTextField, gbc);

	// Query
	gbc.gridx = 0; gbc.gridy = 1;
	gbc.gridwidth = 2;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.gridy = 0;
	gbc.gridx = 2; gbc.gridheight = 7;

	queryEntry.setWrapStyleWord(true);
	queryEntry.setLineWrap(true);

	propertiesPanel.setMinimumSize(propertiesPanel.getPreferredSize());

	// crv is already set, which this call needs because it updates crv's status bar.
	applyFieldSettings();
    }

    public void destroy() {
	crv = null;
	System.gc();
    }


    public int getSnapPixelGrid() { return snapPixelGrid; }

    public void setSnapPixelGrid(int i) { snapPixelGrid = i;}

    public void setSnapPixelGrid() {
	// Parses the field directly, without the positive check or checkbox test that
	// applyFieldSettings applies.
	snapPixelGrid = Integer.valueOf(pixelTextField.getText()).intValue();
    }
    
    public void setSnapGridCheckBoxSelected(boolean state) {
	snapGridCheckBox.setSelected(state);
    }

    public void setSnapGridCheckBoxEnabled(boolean state) {
	snapGridCheckBox.setEnabled(state);
    }

    protected void apply() {
	applyFieldSettings();
    }

    protected void restoreDefaults() {
	snapGridCheckBox.setSelected(true);
	pixelTextField.setText("5");
    }

    private void applyFieldSettings() {
	if (snapGridCheckBox.getState()) {
	    // Non-numeric text throws NumberFormatException here; zero or a negative value is replaced
	    // by 1 and the field rewritten, so "0" yields a grid of 1.
	    int pixelField = Integer.valueOf(pixelTextField.getText()).intValue();
	    if (pixelField > 0) {
		snapPixelGrid = pixelField;
	    } else {
		snapPixelGrid = 1;
		pixelTextField.setText("1");
	    }
	    crv.getStatusBar().setSnapState(true);
	} else {
	    snapPixelGrid = 1;
	    crv.getStatusBar().setSnapState(false);
	}
    }

    public void showDialog() {
	showDialog(crv.getTitle() + " Form Properties",
						   new Dimension(420,300), crv);
    }

    private void editQuery() {
	// Warning here.
	MessageHandler.postWarningDialogWithIgnore("Warning:  Proceed with caution.  Editing the sql will\noverride all changes to the qualifications for the\ncurrent form and may invalidate your query.\n", "warn_edit_sql");

	// Created on first use; its apply and restore buttons route to applyNewQuery and
	// restoreDefaultQuery.
	if (queryEditor == null) queryEditor = new SVPropertySheet(crv.getFormManager()) {
		    protected void apply() { applyNewQuery(); }
		    protected void restoreDefaults() { restoreDefaultQuery(); }
		};
	if (sqlEditor == null) {
	    // Built once from the view's query text at that moment; later calls reuse it with whatever
	    // text it holds.
	    sqlEditor = new SQLEditor(crv.getQueryText());
	    queryEditor.getPropertiesPanel().add(sqlEditor);
	}
	queryEditor.showDialog(crv.getTitle() + " Query Editor", 
			       new Dimension(400,290), crv);

    }

    final void applyNewQuery() {
	crv.setQueryText(sqlEditor.getQueryString());
	queryEditor.hideDialog();
    }

    final void restoreDefaultQuery() {
	// Clears the view's query with null, then loads whatever text the view reports afterward into
	// the editor.
	crv.setQueryText(null);
	sqlEditor.parseQuery(crv.getQueryText());
    }

    public void addCustomAttribute() {
	// Final so the anonymous listeners below can reach the dialog.
	final DDLDialog d = new DDLDialog(this);
	d.addApplyActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
		    DDLRecord ddl = d.getAttribute();
		    // Apply and OK each call addAttribute, so every press adds one attribute; OK and
		    // Dismiss then detach their own listener from all buttons.
		    crv.addAttribute(ddl, d.getComponentType()); 
		}
	    });
	
	d.addOKActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
		    DDLRecord ddl = d.getAttribute();
		    crv.addAttribute(ddl, d.getComponentType()); 
		    d.removeListenerFromAllButtons(this);
		}
	    });

	d.addDismissActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
		    // Handle a cancel here.
		    d.removeListenerFromAllButtons(this);
		}
	    });	
	d.showDialog();
	    
	d.dispose();
    }

    // Nothing to set up.
    private void initDatabaseSettings() {
    }
} /* end class */
