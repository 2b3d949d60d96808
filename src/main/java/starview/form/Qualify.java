package starview.form;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellRenderer;

import starview.browser.database.DbFieldViewer;
import starview.environment.SVEnvironment;
import starview.help.SVHelp;
import starview.mvc.attribute.Attribute;
import starview.mvc.attribute.Coordinate;
import starview.mvc.attribute.QualificationListener;
import starview.session.MessageHandler;
import starview.tools.clipboard.SVClipboard;
import starview.tools.filechooser.SVFileChooser;
import starview.tools.resolver.TargetResolution;
import starview.ui.SVJButtonIcon;
import starview.ui.SVTable;

/**
 * The Qualify panel contains the panel in the Form Entry Tabbed pane where the
 * user can enter values for the fields. It uses a custome TableModel named
 * {@link QualifyTableModel}
 *
 */
public class Qualify extends JPanel implements QualificationListener{

    private boolean    debug      = false;

    /** Parent object: the custom results view */
    private CustomResultsView             crvParent;

    /** The attribute list */
    private Vector                        attrList;

    /** Checkbook for indicating the standard SV Science FLG bit */
    private JCheckBox                     scienceOnly;

    /** Checkbook for inicatating OR query */
    private JCheckBox                     orQuery;

    /** The <tt>JTable</tt> object managed by <tt>Qualify</tt> */
    SVTable                       qTable;

    /** The <tt>QualifyTableModel</tt> behind the qualification table */
    private QualifyTableModel             qTableModel;

    /** The scroll pane holding the table */
    private JScrollPane                   tableScrollPane;

    /** The Titled Border */
    private TitledBorder                  qualifyBorder;

    /** The <tt>SVClipboard</tt> used for this panel */
    private SVClipboard                   cb;

    private static boolean exists = false;

    /** Qualification Column */
    private int                           qualifierColumn;

    /** Attribute Name Column */
    private int                           nameColumn;

    /** Target Resolution object */
    static TargetResolution		  tr;

    /**
     * Constructs the form entry pane for a set of attributes.
     *
     * @param attrList
     *            the list of attributes
     * @param crvParent
     *            the <tt>CustomResultsView</tt> being edited.
     */
    public Qualify(Vector attrList, CustomResultsView crvParent) {

	cb = new SVClipboard(this);

	// Save the attribute list
	this.attrList = attrList;
	this.crvParent = crvParent;

	// Create Layout
	this.setLayout(new GridBagLayout());
	// Create GridBagConstraints object
	GridBagConstraints gbc = new GridBagConstraints();

	// Clear Qualifications button
	gbc.gridx = 0; gbc.gridy = 3;
	gbc.weighty = 1.0;
	gbc.weightx = 0.0;
	// This anchor is overwritten two lines below, so CENTER is the one in effect.
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.anchor = GridBagConstraints.CENTER;
	// Create Button
	SVJButtonIcon ClearQ = new SVJButtonIcon(
		"/starview/images/icons/DeleteColumn.gif",
		"/starview/images/icons/DeleteColumn.gif",
		"Clear Qualifications",
		null,
		"Clear Qual.",
		false);
	// Add the action listener
	ActionListener ClearQAct = new AbstractAction("CLEAR") {

	    public void actionPerformed(ActionEvent evt) {
		clearQualifications();
	    }
	};
	ClearQ.addActionListener(ClearQAct);
	SVHelp.enableHelp(ClearQ,"CSH_qualifying_clear");
	// Add to panel
	this.add(ClearQ, gbc);

	// Save Qualifications -- to a file
	gbc.gridy = 2;
	SVJButtonIcon SaveQ = new SVJButtonIcon(
		"/starview/images/icons/Save.gif",
		"/starview/images/icons/Save.gif",
		"Save Qualifications",
		null,
		"Save Qual.",
		false);
	// Add the listener
	ActionListener SaveQAct = new AbstractAction("SAVE") {

	    // Any edit in progress is committed first; if the model marks it invalid, the cell is
	    // blanked and validity reset, so saving goes ahead without the rejected text.
	    public void actionPerformed(ActionEvent evt) {
		validateSelectedCell();
		if (((QualifyTableModel) qTable.getModel()).getValid()) {
		    saveToFile();}
		else {
		    clearCell();
		    ((QualifyTableModel) qTable.getModel()).setValid(true);
		    saveToFile();
		}
	    }
	};
	SaveQ.addActionListener(SaveQAct);
	// Add to panel
	this.add(SaveQ, gbc);
	SVHelp.enableHelp(SaveQ,"CSH_qualifying_save");

	// Restore qualifications from a file
	gbc.gridy = 1;
	SVJButtonIcon LoadQ = new SVJButtonIcon(
		"/starview/images/icons/NewColumn.gif",
		"/starview/images/icons/NewColumn.gif",
		"Load Qualifications from a File",
		null,
		"Load Qual.",
		false);
	// FInish off by adding the action
	ActionListener LoadQAct = new AbstractAction("LOAD") {

	    // Same commit-then-clear sequence as Save, so an invalid edit never blocks loading.
	    public void actionPerformed(ActionEvent evt) {
		validateSelectedCell();
		if (((QualifyTableModel) qTable.getModel()).getValid()) {
		    restoreFromFile();}
		else {
		    clearCell();
		    ((QualifyTableModel) qTable.getModel()).setValid(true);
		    restoreFromFile();
		}
	    }
	};
	LoadQ.addActionListener(LoadQAct);
	// Add button to panel
	this.add(LoadQ, gbc);
	SVHelp.enableHelp(LoadQ,"CSH_qualifying_load");



	// Target Resolution
	gbc.gridy = 0;
	SVJButtonIcon resolveButton = new SVJButtonIcon(
		"/starview/images/icons/Object.gif",
		"/starview/images/icons/Object.gif",
		"Get Object Position/Precess Coordiantes",
		null,
		"Coords.",
		false);
	// Add the listener
	AbstractAction ResAct = new AbstractAction("RESOLVE"){
	    // Same commit-then-clear sequence before opening the resolver.
	    public void actionPerformed(ActionEvent event) {
		validateSelectedCell();
		if (((QualifyTableModel) qTable.getModel()).getValid()) {
		    resolveTarget();}
		else {
		    clearCell();
		    ((QualifyTableModel) qTable.getModel()).setValid(true);
		    resolveTarget();
		}
	    }
	};
	resolveButton.addActionListener(ResAct);
	// Add Button to Panel
	this.add(resolveButton, gbc);
	SVHelp.enableHelp(resolveButton,"CSH_qualifying_resolve");


	// <--- Checkbox Panels--->
	// OR query checkbox
	orQuery = new JCheckBox("OR Logic", false);
	orQuery.setToolTipText("Use OR logic to join the different qualifiers in the table");
	orQuery.setFont(new Font("SansSerif", Font.PLAIN, 12));
	// Put it into the panel on the left columns panel
	gbc.gridy = 5;
	this.add(orQuery, gbc);
	SVHelp.enableHelp(orQuery,"CSH_qualifying_sciOnly");

	// Science Only Checkbox
	scienceOnly = new JCheckBox("Science Only", SVEnvironment.getUsedProps().getProperty("science_data_only").equals("Science Data Only"));
	scienceOnly.setToolTipText("Filter out Engineering and other non-science data");
	scienceOnly.setFont(new Font("SansSerif", Font.PLAIN, 12));
	// Put it into the panel on the left columns panel
	gbc.gridy = 4;
	this.add(scienceOnly, gbc);
	SVHelp.enableHelp(scienceOnly,"CSH_qualifying_sciOnly");


	// <--- Table of Fields --->

	// Construct gbc
	gbc.gridheight = 6;
	gbc.gridx = 1; gbc.gridy = 0;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets = new Insets(1,0,0,0);
	gbc.weightx = 1.0; gbc.weighty = 1.0;

	// Construct Table Model to go inside table
	qTableModel = new QualifyTableModel(attrList);
	// Get the column numbers
	this.qualifierColumn = qTableModel.getQualificationColumnNumber();
	this.nameColumn = qTableModel.getNameColumnNumber();

	// Initialize the table
	qTable = new SVTable();
	SVHelp.enableHelp(qTable,"CSH_qualifying");
	qTable.setModel(qTableModel);
	qTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS );
	//renderer for the qualifiers column
	TableCellRenderer attribRender = new QueryTableRenderer();
	qTable.setDefaultRenderer(String.class, attribRender);

	// Setup the cell editor
	final JTextField editorField = new JTextField();

	QualifyEditor attrEditor = new QualifyEditor(editorField);
	qTable.setDefaultEditor(String.class, attrEditor);
	// Setup behavior
	qTable.setRowSelectionAllowed(true);
	qTable.setColumnSelectionAllowed(false);


	// Construct scroll pane for the table
	tableScrollPane = new JScrollPane(qTable);
	// <-- Decorate with Border <-->
	qualifyBorder = new TitledBorder(
		new EtchedBorder(),
		"Enter qualifications for: " + crvParent.getDisplayFilename(),
		TitledBorder.CENTER, TitledBorder.TOP);
	tableScrollPane.setBorder(qualifyBorder);
	// add to panel
	this.add(tableScrollPane, gbc);

	// Add the popup menues

	qTable.addMouseListener(new MouseListener() {
	    public void mouseExited(MouseEvent e) {}
	    public void mouseEntered(MouseEvent e) {}
	    public void mouseClicked(MouseEvent e) {
		if (e.isPopupTrigger()) {
		    showPopup(e);
		} else {
		    editQualifier(e);
		}
	    }
	    public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
		    showPopup(e);
		}
	    }
	    public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
		    showPopup(e);
		}
	    }
	});

	editorField.addMouseListener(new MouseListener() {
	    public void mouseExited(MouseEvent e) {}
	    public void mouseEntered(MouseEvent e) {}
	    public void mouseClicked(MouseEvent e) {
		if (e.isPopupTrigger()) {
		    showEditorPopup(e);
		}
	    }
	    public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
		    showEditorPopup(e);
		}
	    }
	    public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
		    showEditorPopup(e);
		}
	    }
	});

	// Make this an attribute listener
	Enumeration attrEnum = attrList.elements();
	while (attrEnum.hasMoreElements()) {
	    Attribute attr = (Attribute) attrEnum.nextElement();
	    attr.addQualificationListener(this);
	}

	// Size the columns
	fixColumnWidths();

    }// end of constructor

    // <---- Column Widths ---->
    private void fixColumnWidths() {
	// Column 0 is pinned at 160 and column 2 at 60 so column 1 takes the spare width; this is
	// reapplied after each structure change, which resets column settings.
	qTable.getColumnModel().getColumn(0).setPreferredWidth(160);
	qTable.getColumnModel().getColumn(0).setMinWidth(160);
	qTable.getColumnModel().getColumn(0).setMaxWidth(160);
	qTable.getColumnModel().getColumn(0).setResizable(false);
	qTable.getColumnModel().getColumn(1).setResizable(false);
	qTable.getColumnModel().getColumn(2).setPreferredWidth(60);
	qTable.getColumnModel().getColumn(2).setMinWidth(60);
	qTable.getColumnModel().getColumn(2).setMaxWidth(60);
	qTable.getColumnModel().getColumn(2).setResizable(false);
        // Reordering is off because the code addresses columns by fixed index, such as column 2
        // for the type.
        qTable.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Redraws the table when an attribute's qualification changes.
     */
    public void updateQualification(Attribute attr) {
	updateTable();
    }

    /**
     * Returns the state of the "Science Data only" qualification checkbox
     *
     * @return the state of the "Science Data only" checkbox
     */
    public boolean getScienceOnly() {
	return this.scienceOnly.isSelected();
    }

    /**
     * Returns the state of the "OR Logic" checkbox.
     *
     * @return the state of the "OR Logic" checkbox
     */
    public boolean getOrQuery() {
	return this.orQuery.isSelected();
    }

    /**
     * Destroys the qualify panel
     *
     */
    public void destroy() {
	this.crvParent = null;
	this.attrList = null;
	// After this call the panel cannot be used again: its parent, attribute list and scroll pane
	// are null.
	this.qTable.removeAll();
	this.qTable.destroy();
	this.tableScrollPane.removeAll();
	this.removeAll();
	this.setBorder(null);
	tableScrollPane = null;
	this.repaint();
    }

    /**
     * Returns the qualifierColumn
     *
     * @return the qualifierColumn
     */
    public int getQualifierColumn() {
	return this.qualifierColumn;
    }

    // Popup menu's
    private void showPopup(MouseEvent e) {

	// Cancel if we are in the type column
	Point p = e.getPoint();
	int column = qTable.columnAtPoint(p);
	// Column 2 shows field info on click, so no popup is offered there.
	if (column == 2) return;

	// Construct a popup
	if (e.isPopupTrigger()) {
	    JPopupMenu popup = new JPopupMenu();
	    // Popup the items in the clipboard.
	    Enumeration menuEnum = cb.getMenuItems().elements();
	    while (menuEnum.hasMoreElements()) {
		popup.add((JMenuItem) menuEnum.nextElement());
	    }
	    // Add the options
	    popup.addSeparator();
	    popup.add(new ClearAction(this,qTable));
	    popup.add(new getInfoAction(this,qTable));
	    // only add the swap actions if it is editable
	    if (crvParent.isEditable()) {
		int row = qTable.rowAtPoint(e.getPoint());
		// Swap -- Move options
		if (row > 0)
		    popup.add(new MoveToTop(this,qTable));
		if (row+1 < qTable.getRowCount())
		    popup.add(new SwapForwardAction(this,qTable));
		if (row+5 < qTable.getRowCount())
		    popup.add(new MoveForward5Action(this,qTable));
		if (row > 0)
		    popup.add(new SwapBackwardAction(this,qTable));
		if (row-4 > 0)
		    popup.add(new MoveBackward5Action(this,qTable));
		if (row-1 < qTable.getRowCount())
		    popup.add(new MoveToEnd(this,qTable));
	    }
	    // highlight what we just popped the popup for
	    selectRow(e);
	    // show the popup
	    popup.show(e.getComponent(), e.getX(), e.getY());
	}
    }

    /**
     * Popup for the cell editor's text field; it matches showPopup but leaves the selection alone
     * because an edit is in progress.
     */
    private void showEditorPopup(MouseEvent e) {

	// Cancel if we are in the type column
	Point p = e.getPoint();
	int column = qTable.columnAtPoint(p);
	if (column == 2) return;

	// Construct a popup
	if (e.isPopupTrigger()) {
	    JPopupMenu popup = new JPopupMenu();
	    // Popup the items in the clipboard.
	    Enumeration menuEnum = cb.getMenuItems().elements();
	    while (menuEnum.hasMoreElements()) {
		popup.add((JMenuItem) menuEnum.nextElement());
	    }
	    // Add the options
	    popup.addSeparator();
	    popup.add(new ClearAction(this,qTable));
	    popup.add(new getInfoAction(this,qTable));
	    // only add the swap actions if it is editable
	    if (crvParent.isEditable()) {
		int row = qTable.rowAtPoint(e.getPoint());
		// Swap -- Move options
		if (row > 0)
		    popup.add(new MoveToTop(this,qTable));
		if (row+1 < qTable.getRowCount())
		    popup.add(new SwapForwardAction(this,qTable));
		if (row+5 < qTable.getRowCount())
		    popup.add(new MoveForward5Action(this,qTable));
		if (row > 0)
		    popup.add(new SwapBackwardAction(this,qTable));
		if (row-4 > 0)
		    popup.add(new MoveBackward5Action(this,qTable));
		if (row-1 < qTable.getRowCount())
		    popup.add(new MoveToEnd(this,qTable));
	    }
	    // show the popup
	    popup.show(e.getComponent(), e.getX(), e.getY());
	}
    }

    private void editQualifier(MouseEvent e) {
	selectRow(e);
    }

    private void selectRow(MouseEvent e) {
	// Look up the row from the point
	Point p = e.getPoint();
	int row = qTable.rowAtPoint(p);
	selectRow(row);

	int column = qTable.columnAtPoint(p);
	// A click in column 2 opens the database field viewer for that row.
	if (column == 2) {
	    new DbFieldViewer(qTableModel.getRowAttr(row).getDDLRecord().getDDLInfo());
	}

    }

    // Select the row
    private void selectRow(int row) {
	qTable.clearSelection();
	// A point outside any row gives -1, which this call does not accept.
	qTable.setRowSelectionInterval(row, row);
    }

    /**
     * Set the title for this tab.
     *
     * @param title
     *            the title for this tab
     */
    public void setTitle(String title) {
	qualifyBorder.setTitle("Enter qualifications for: " + title);
    }

    /** Set the modified boolean in the crv */
    private void setCRVModified(){
	crvParent.getStatusBar().setModified(true);
    }

    /*
     * Targe Resolution Service
     */
    final void resolveTarget(){
	// Resolution needs RA and Dec fields on the form, so it stops with an error dialog when they
	// are absent.
	if (!crvParent.hasCoords()){
	    MessageHandler.postErrorDialog("Cannot resolve coordinates. RA and Dec do not appear on this form.");
	    return;
	}
	// The resolver is created once and shared by all panels through the static fields; later
	// clicks only show the existing window again.
	if (!exists) {
	    tr = new TargetResolution(crvParent.getFormManager());
	    exists = true;
	}
	else {
	    System.out.println("setVisible(true)");
	    tr.setVisible(true);
	}
    }

    /**
     * Update the qualification string of the named attribute
     *
     * @param attrName
     *            the name of the attribute
     * @param attrValue
     *            the value of the qualifier to add
     * @param logicalType
     *            the logical type of the attribute to modify
     * @return <code>true</code> if an update had occurred, <code>false</code>
     *         if the attribute could not be updated.
     */
    public boolean pushQualification(String attrName, String attrValue, String logicalType) {
	// Select the attrs for updating
	Vector attributes = crvParent.getAttributes(attrName);
	Enumeration attrEnum = attributes.elements();
	while (attrEnum.hasMoreElements()) {
	    Attribute tempAttr = (Attribute) attrEnum.nextElement();
	    if (logicalType.equals(tempAttr.getLogicalType())) {
		return pushQualification(tempAttr.getFieldName(), attrValue);
	    }
	}
	return false;
    }

    /**
     * Update the qualification string of the named attribute
     *
     * @param attrName
     *            the name of the attribute
     * @param attrValue
     *            the value of the qualifier to add
     * @return <code>true</code> if an update had occurred, <code>false</code>
     *         if the attribute could not be updated.
     */
    public boolean pushQualification(String attrName, String attrValue) {
	// Print out status line
	System.out.println("updating: " + attrName + " = "
		+ attrValue);
	// Change if it starts and ends with [ ]
	if (attrValue.startsWith("["))
	    attrValue = attrValue.substring(1, attrValue.length()-1);
	// Get the attribute
	Attribute attr = crvParent.findAttribute(attrName);
	if (attr != null) {
	    // check properties to see if we need to convert to decimal
	    String raFormat = SVEnvironment.getUsedProps().getProperty(
		    "ra.format");
	    String decFormat = SVEnvironment.getUsedProps().getProperty(
		    "dec.format");
	    String logicalType = attr.getLogicalType();
	    try {
		// convert to decimal hours of time?
		if (logicalType.equals("ra")
			&& (raFormat.equals("hms") || raFormat
				.equals("decimal hours of time"))) {
		    String newValue = new String();
		    // The separators are returned as tokens, so a value like "10,20" yields "10", ",",
		    // "20"; each coordinate is reformatted and its separator is copied back unchanged.
		    StringTokenizer tokenizer = new StringTokenizer(attrValue, ";,|&",
			    true);
		    while (tokenizer.hasMoreElements()) {
			String oneValue = (String) tokenizer
			.nextElement();
			// create coordinate
			Coordinate ra = new Coordinate(oneValue);
			// The typed RA is treated as degrees and divided by 15 to store hours, e.g. 150
			// becomes 10.0; saveToFile multiplies by 15 to undo this, so the two factors must
			// change together.
			double raDegrees = ra.doubleValue() / 15.0;
			ra.setAngle(raDegrees);
			if (raFormat.equals("hms"))
			    oneValue = ra.toSegidecimal();
			else
			    oneValue = ra.toDouble().toString();
			// Add this value to the new value
			newValue = newValue + oneValue;
			// Add in the separator, if any
			if (tokenizer.hasMoreElements())
			    newValue = newValue + tokenizer.nextElement();
		    }
		    attrValue = newValue;
		}
		// convert declination format?
		else if (logicalType.equals("decl")) {
		    String newValue = new String();
		    StringTokenizer tokenizer = new StringTokenizer(attrValue, ";,|&",
			    true);
		    while (tokenizer.hasMoreElements()) {
			String oneValue = (String) tokenizer
			.nextElement();
			// create coordinate
			Coordinate dec = new Coordinate(oneValue);
			if (decFormat.equals("decimal degrees"))
			    oneValue = dec.toDouble().toString();
			else
			    oneValue = dec.toSegidecimal();
			// Add this value to the new value
			newValue = newValue + oneValue;
			// Add in the separator, if any
			if (tokenizer.hasMoreElements())
			    newValue = newValue + tokenizer.nextElement();
		    }
		    attrValue = newValue;
		}
	    } catch (ParseException e) {
		MessageHandler.postErrorDialog("Error in formatting of coordiantes.");
		return false;
	    }
	    if (attr.setQualification(attrValue)) {
		updateTable();
		return true;
	    } else {
		System.out.println("Invalid Qualification: "
			+ attrName + " = " + attrValue);
	    }
	}
	return false;
    }// end of pushQualification

    /**
     * Update the qualification string of the named attribute
     *
     * @param attrName
     *            the name of the attribute
     * @param attrValue
     *            the value of the qualifier to add
     * @return <code>true</code> if an update had occurred, <code>false</code>
     *         if the attribute could not be updated.
     */
    public boolean pushQualification(String attrName, Vector attrValue) {
	// Get the attribute
	Attribute attr = crvParent.findAttribute(attrName);
	if (attr != null) {
	    // check properties to see if we need to convert to decimal
	    String raFormat = SVEnvironment.getUsedProps().getProperty(
		    "ra.format");
	    String decFormat = SVEnvironment.getUsedProps().getProperty(
		    "dec.format");
	    String logicalType = attr.getLogicalType();
	    try {
		if (logicalType.equals("ra")
			&& (raFormat.equals("hms") || raFormat
				.equals("decimal hours of time"))) {
		    Enumeration raEnum = attrValue.elements();
		    Vector raAttrs = new Vector();
		    while (raEnum.hasMoreElements()) {
			try {
			    Coordinate ra = new Coordinate((String)raEnum.nextElement());
			    // Same divide-by-15 as the String overload; an entry that fails with
			    // NumberFormatException is reported and skipped, so the stored list can be shorter
			    // than the input.
			    double raDegrees = ra.doubleValue() / 15.0;
			    ra.setAngle(raDegrees);
			    if (raFormat.equals("hms"))
				raAttrs.add(ra.toSegidecimal());
			    else
				raAttrs.add(ra.toDouble().toString());
			} catch (NumberFormatException nfe) {
			    String message = "Error parsing ra coordinate information.";
			    MessageHandler.postErrorDialog(message);
			}
		    }
		    attrValue =raAttrs;
		}
		if (logicalType.equals("decl")) {
		    Enumeration decEnum = attrValue.elements();
		    Vector decAttrs = new Vector();
		    while (decEnum.hasMoreElements()) {
			try {
			    Coordinate dec = new Coordinate((String)decEnum.nextElement());
			    if (decFormat.equals("decimal degrees"))
				decAttrs.add(dec.toDouble().toString());
			    else
				decAttrs.add(dec.toSegidecimal());
			} catch (NumberFormatException nfe) {
			    String message = "Error parsing dec coordinate information.";
			    MessageHandler.postErrorDialog(message);
			    // Unlike the RA branch, one bad declination entry rejects the whole qualification.
			    return false;
			}
		    }
		    attrValue =decAttrs;
		}
	    } catch (ParseException e) {
		MessageHandler.postErrorDialog("Error in formatting of coordinates.");
		return false;
	    }
	    if (attr.setQualification(attrValue)) {
		updateTable();
		return true;
	    } else {
		System.out.println("Invalid Qualification: "
			+ attrName + " = " + attrValue);
	    }
	}
	return false;
    }// end of pushQualification


    /** Clear the qualifications in this panel. */
    public void clearQualifications() {
	// Remove the current cell editor
	if (qTable.isEditing())
	    qTable.getCellEditor().cancelCellEditing();
	// begin by removing the qualifications from the attributes
	Enumeration attrEnum = attrList.elements();
	while (attrEnum.hasMoreElements()) {
	    Attribute attr = (Attribute) attrEnum.nextElement();
	    // Keep separation radius
	    if (!attr.getLogicalType().equals("radius"))
		attr.clearQualification();
	}
	// Clear the cell
	clearCell();
	// update the table
	updateTable();
	// Clear the selection
	qTable.clearSelection();
    }

    /**
     * Clears the cell
     */
    public void clearCell() {
	// Remove any modification to the currently selected cell.
	// that is, get that cells editor component and display ""
	int selectedRow = qTable.getSelectedRow();
	// The editor text is only blanked; the model value is unchanged until the edit is committed.
	if (selectedRow != -1) {
	    JTextField cellEditor = (JTextField) qTable
	    .getEditorComponent();
	    if (cellEditor != null) {
		cellEditor.setText("");
	    }
	}
    }

    /** Update the table qualifyTable */
    public void updateTable(int rowIndex) {
	// remake the indices
	qTableModel.fixRowMapping(rowIndex);

	// update the attribute value
	qTableModel.fireTableCellUpdated(rowIndex, rowIndex + 2);
	qTable.invalidate();
	this.validate();
	qTable.repaint();
    }

    /** Update the table qualifyTable */
    public void updateTable() {
	// Let the UI know
	qTableModel.fireTableStructureChanged();
	// Fix column widths
	fixColumnWidths();
	// doIt
	this.validate();
    }

    /**
     * This validates the selected cell in the Table
     */
    public void validateSelectedCell() {
	// Change the value of the current cell in the table
	int selectedRow = qTable.getSelectedRow();
	if (selectedRow != -1) {
	    JTextField cellEditor = (JTextField) qTable
	    .getEditorComponent();
	    if (cellEditor != null) {
		// The editor text is written to the selected row's qualifier column directly through the
		// model, which then decides validity.
		qTable.getModel().setValueAt(cellEditor.getText(),
			selectedRow, this.qualifierColumn);
	    }
	}
    }

    /**
     * Gets the table
     *
     * @return the table
     */
    public SVTable getTable() {
	return qTable;
    }

    /**
     * Gets the qualifier associated with the selected row
     *
     * @return the qualifier associated with the selected row
     */
    public String getSelectedQualifier() {
	// Get the selected row
	int row = qTable.getSelectedRow();
	System.out.println(">>> " + row);
	// -1 means no row is selected.
	if (row < 0)
	    return null;
	// Delegate
	return getQualifier(row);
    }

    /**
     * Gets the qualifier associated with the given row
     *
     * @param row
     *            the row to read
     * @return the qualifier associated with the given row
     */
    public String getQualifier(int row) {
	System.out.println(">>> " + qTable.getRowCount());
	if (row < 0 || row >= qTable.getRowCount())
	    return null;
	// Get the selected row
	Object value = qTable.getValueAt(row, this.qualifierColumn);
	if (value != null)
	    return value.toString();
	// An empty string, not null, marks a row with no qualifier; null is returned only for a bad
	// row index.
	return "";
    }

    /**
     * Sets the qualification associated with the selected row of the table.
     *
     * @param setString
     *            the new qualifier
     */
    public void setSelectedQualifier(String setString) {
	int row = qTable.getSelectedRow();
	setQualifier(setString, row);
    }

    /**
     * Sets the qualification associated with a given row of the table.
     *
     * @param setString
     *            the new qualifier
     * @param row
     *            the row to set
     */
    public void setQualifier(String setString, int row) {
	qTable.setValueAt(setString, row, this.qualifierColumn);
	// The selected row's editor text is then committed, which may overwrite the value just set
	// when another row is being edited.
	validateSelectedCell();
    }

    /**
     * Sets the new attribute order
     *
     * @param order
     *            the new attribute order
     */
    public void setOrder(Hashtable order) {
	QualifyTableModel model = ((QualifyTableModel) qTable.getModel());
	model.setRowMapping(order);
    }

    /**
     * Gets the table row mapping order
     *
     * @return Returns the mapping of actual row to displayed row.
     */
    public Hashtable getOrder() {
	QualifyTableModel model = ((QualifyTableModel) qTable.getModel());
	return model.getRowMapping();
    }

    // Gets the non-empty qualifiers of the table, keyed by field name
    private Hashtable getQualifiers() {
	// initialize the table of qualifiers
	Hashtable qualHash = new Hashtable();
	// Decide what to do
	for (int i = 0; i < qTable.getRowCount(); i++) {
	    String Qualifier = (String) qTable.getValueAt(i,
		    this.qualifierColumn);
	    String Name = qTableModel.getRowAttr(i).getFieldName();
	    // Rows with an empty or null qualifier are left out, so they are not written to a file.
	    if ((Qualifier != null) && (!Qualifier.equals(""))) {
		qualHash.put(Name, Qualifier);
	    }
	}
	return qualHash;
    }

    // Pushes the qualifiers back and returns the keys that could not be set
    private Vector restoreQualifiers(Hashtable qualHash) {
	// initialize the vector of attributes not added
	Vector notAdded = new Vector();
	// Decide what to do
	Enumeration keys = qualHash.keys();
	while (keys.hasMoreElements()) {
	    String key = (String) keys.nextElement();
	    String value = (String) qualHash.get(key);
	    if (!pushQualification(key, value)) {
		// split off key, see if its a sr first
		StringTokenizer token = new StringTokenizer(key, "(,)");
		if (token.countTokens() > 1) {
		    String otherKey = token.nextToken() + ")";
		    otherKey = "(" + token.nextToken() + "," + otherKey;
		    if (!pushQualification(otherKey, value))
			notAdded.add("Radius: " + key);
		} else
		    notAdded.add(key);
	    }
	}
	return notAdded;
    }

    /** The Save to File Function */
    public void saveToFile() {
	// Interface code
	JFileChooser chooser = new SVFileChooser();
	chooser.setMultiSelectionEnabled(false);
	chooser.showSaveDialog(crvParent.getFormManager());
	File choosenFile = chooser.getSelectedFile();
	if (choosenFile == null)
	    return;
	// end interface code
	String eol = System.getProperty("line.separator");
	// Functional code
	try (DataOutputStream output = new DataOutputStream(
		    new FileOutputStream(choosenFile))) {
	    Hashtable quals = getQualifiers();
	    Enumeration keys = quals.keys();
	    while (keys.hasMoreElements()) {
		String key = (String) keys.nextElement();
		Attribute attr = crvParent.findAttribute(key);
		// The qualification is read from the attribute, not from the table cell, so any conversion
		// applied on push is what reaches the file.
		String value = attr.getQualification();
		System.out.println(">>> " + attr.getDbName());
		if (attr != null) {
		    // check properties to see if we need to convert to decimal
		    String raFormat = SVEnvironment.getUsedProps().getProperty(
		    "ra.format");
		    String decFormat = SVEnvironment.getUsedProps().getProperty(
		    "dec.format");
		    String logicalType = attr.getLogicalType();
		    // convert to decimal hours of time?
		    if (logicalType.equals("ra") && (raFormat.equals("hms")||raFormat.equals("decimal hours of time"))){
			String newValue = new String();
			StringTokenizer tokenizer = new StringTokenizer(value, ";,|&",true);
			while(tokenizer.hasMoreElements()){
			    String oneValue = (String) tokenizer.nextElement();
			    // create coordinate
			    Coordinate ra = new Coordinate(oneValue);
			    // Stored RA is in hours, so multiplying by 15 turns it into degrees before
			    // formatting; this is the reverse of the divide-by-15 in pushQualification, so the
			    // saved file holds the degree form the user typed.
			    double raDegrees = ra.doubleValue()*15.0;
			    ra.setAngle(raDegrees);
			    if (raFormat.equals("decimal hours of time"))
				oneValue = ra.toDouble().toString();
			    else
				oneValue = ra.toSegidecimal();
			    // Add this value to the new value
			    newValue +=oneValue;
			    // Add in the separator, if any
			    if (tokenizer.hasMoreElements())
				newValue += tokenizer.nextElement();
			}
			value = newValue;
		    }
		    // convert declination format?
		    else if(logicalType.equals("decl")){
			String newValue = new String();
			StringTokenizer tokenizer = new StringTokenizer(value, ";,|&",true);
			while(tokenizer.hasMoreElements()){
			    String oneValue = (String) tokenizer.nextElement();
			    // create coordinate
			    Coordinate dec = new Coordinate(oneValue);
			    if (decFormat.equals("decimal degrees"))
				oneValue = Double.toString(dec.doubleValue());
			    else
				oneValue = dec.toSegidecimal();
			    // Add this value to the new value
			    newValue +=oneValue;
			    // Add in the separator, if any
			    if (tokenizer.hasMoreElements())
				newValue += tokenizer.nextElement();
			}
			value = newValue;
		    }
		}
		System.out.println(key + "=" + value);
		// One "name=value" line per non-empty qualifier; restoreFromFile splits on the first '=',
		// so keys must not contain '='.
		output.writeBytes(key + "=" + value + eol);
	    }
	    output.close();
	    // end functional code
	} catch (ParseException e) {
	    MessageHandler.postErrorDialog("Error in formatting of coordiantes.");
	} catch (Exception e) {
	    MessageHandler.postErrorDialog("Cannot save to the file "
		    + choosenFile.getName());
	    e.printStackTrace();
	}
    }// end of saveToFile

    /** The Restore from File Function */
    public void restoreFromFile() {
	// Interface Code
	JFileChooser chooser = new SVFileChooser();
	chooser.setMultiSelectionEnabled(false);
	chooser.showOpenDialog(crvParent.getFormManager());
	File choosenFile = chooser.getSelectedFile();
	if (choosenFile == null)
	    return;
	// End Interface Code
	Hashtable quals = new Hashtable();
	// Functional Code
	try {
	    BufferedReader input = new BufferedReader(new FileReader(
		    choosenFile));
	    // ready() only reports buffered data, so the loop ends at end of file; lines with no '='
	    // or a leading '=' are skipped.
	    while (input.ready()) {
		String line = input.readLine();
		if (line != null) {
		    int index = line.indexOf("=");
		    if (index > 0) {
			String key = line.substring(0, index);
			String value = line.substring(index + 1, line.length());
			System.out.println("pushing " + key + "=" + value);
			// A later line with the same key replaces an earlier one.
			quals.put(key, value);
		    }
		}
	    }
	    input.close();
	    Vector notAdded = restoreQualifiers(quals);
	    if (notAdded.size() != 0) {
		String errString = new String("Not all attributes appear on current form: \n");
		Enumeration missing = notAdded.elements();
		while (missing.hasMoreElements()) {
		    errString += "    " + missing.nextElement() + "\n";
		}
		MessageHandler.postInfoDialog(errString);
	    }
	} catch (IOException e) {
	    MessageHandler.postErrorDialog("Error reading from the file "
		    + choosenFile.getName());
	}
    }// end of restoreFromFile

    /** Popup menu control of rows */
    static class MoveToEnd extends AbstractAction {
	SVTable tab;

	private final Qualify owner;

	public MoveToEnd(Qualify owner, SVTable t) {
	    super("Move To End");
	    this.owner = owner;
	    tab = t;
	}

	public void actionPerformed(ActionEvent e) {
	    // get the current row
	    int row = tab.getSelectedRow();
	    // construct the next row
	    int nextRow = tab.getRowCount() - 1;
	    // get out if we are bigger than the table
	    if (nextRow > tab.getRowCount())
		return;
	    // swap it
	    QualifyTableModel model = (QualifyTableModel) tab.getModel();
	    // move it
	    model.moveToRow(row, nextRow);
	    // set modified state
	    owner.setCRVModified();
	    // select the moved one
	    owner.selectRow(nextRow);
	}
    }

    /** Popup menu control of rows */
    static class MoveToTop extends AbstractAction {
	SVTable tab;

	private final Qualify owner;

	public MoveToTop(Qualify owner, SVTable t) {
	    super("Move To Top");
	    this.owner = owner;
	    tab = t;
	}

	public void actionPerformed(ActionEvent e) {
	    // get the current row
	    int row = tab.getSelectedRow();
	    // construct the next row
	    int nextRow = 0;
	    // get out if we are past the end/start of the table
	    if (nextRow < 0)
		return;
	    // swap it
	    QualifyTableModel model = (QualifyTableModel) tab.getModel();
	    // move it
	    model.moveToRow(row, nextRow);
	    // set modified state
	    owner.setCRVModified();
	    // select the moved one
	    owner.selectRow(nextRow);
	}
    }

    /** Popup menu control of rows */
    static class MoveBackward5Action extends AbstractAction {
	SVTable tab;

	private final Qualify owner;

	public MoveBackward5Action(Qualify owner, SVTable t) {
	    super("Move Up 5");
	    this.owner = owner;
	    tab = t;
	}

	public void actionPerformed(ActionEvent e) {
	    // get the current row
	    int row = tab.getSelectedRow();
	    // construct the next row
	    int nextRow = row - 5;
	    // get out if we are past the end/start of the table
	    if (nextRow < 0)
		return;
	    // swap it
	    QualifyTableModel model = (QualifyTableModel) tab.getModel();
	    // move it
	    model.moveToRow(row, nextRow);
	    // set modified state
	    owner.setCRVModified();
	    // select the moved one
	    owner.selectRow(nextRow);
	}
    }

    /** Popup menu control of rows */
    static class MoveForward5Action extends AbstractAction {
	SVTable tab;

	private final Qualify owner;

	public MoveForward5Action(Qualify owner, SVTable t) {
	    super("Move Down 5");
	    this.owner = owner;
	    tab = t;
	}

	public void actionPerformed(ActionEvent e) {
	    // get the current row
	    int row = tab.getSelectedRow();
	    // construct the next row
	    int nextRow = row + 5;
	    // get out if we are past the end/start of the table
	    if (nextRow + 1 > tab.getRowCount())
		return;
	    // swap it
	    QualifyTableModel model = (QualifyTableModel) tab.getModel();
	    // move it
	    model.moveToRow(row, nextRow);
	    // set modified state
	    owner.setCRVModified();
	    // select the moved one
	    owner.selectRow(nextRow);
	}
    }

    /** Popup menu control of rows */
    static class SwapBackwardAction extends AbstractAction {
	SVTable tab;

	private final Qualify owner;

	public SwapBackwardAction(Qualify owner, SVTable t) {
	    super("Move Up");
	    this.owner = owner;
	    tab = t;
	}

	public void actionPerformed(ActionEvent e) {
	    // get the current row
	    int row = tab.getSelectedRow();
	    // construct the next row
	    int nextRow = row - 1;
	    // get out if we are past the end/start of the table
	    if (nextRow < 0)
		return;
	    // swap it
	    QualifyTableModel model = (QualifyTableModel) tab.getModel();
	    // The arguments are reversed from the other moves; moving the row above down into this
	    // position moves this row up one.
	    model.moveToRow(nextRow, row);
	    // set modified state
	    owner.setCRVModified();
	    // select the moved one
	    owner.selectRow(nextRow);
	}
    }

    /** Popup menu control of rows */
    static class SwapForwardAction extends AbstractAction {
	SVTable tab;

	private final Qualify owner;

	public SwapForwardAction(Qualify owner, SVTable t) {
	    super("Move Down");
	    this.owner = owner;
	    tab = t;
	}

	public void actionPerformed(ActionEvent e) {
	    // get the current row
	    int row = tab.getSelectedRow();
	    // construct the next row
	    int nextRow = row + 1;
	    // get out if we are past the end/start of the table
	    if (nextRow + 1 > tab.getRowCount())
		return;
	    // swap it
	    QualifyTableModel model = (QualifyTableModel) tab.getModel();
	    model.moveToRow(row, nextRow);
	    // set modified state
	    owner.setCRVModified();
	    // select the moved one
	    owner.selectRow(nextRow);
	}
    }

    /** Popup menu action showing the database field info of the selected row */
    static class getInfoAction extends AbstractAction {
	SVTable tab;

	private final Qualify owner;

	public getInfoAction(Qualify owner, SVTable t) {
	    super("Get DB Field Info");
	    this.owner = owner;
	    tab = t;
	}

	public void actionPerformed(ActionEvent e) {
	    int row = tab.getSelectedRow();
	    new DbFieldViewer(owner.qTableModel.getRowAttr(row).getDDLRecord().getDDLInfo());
	}
    }

    /** Popup menu action clearing the qualifier of the selected row */
    static class ClearAction extends AbstractAction {
	int col, row;

	SVTable tab;

	private final Qualify owner;

	public ClearAction(Qualify owner, SVTable t) {
	    super("Clear Qualifier");
	    this.owner = owner;
	    tab = t;
	}

	public void actionPerformed(ActionEvent e) {
	    // get the selected (moved) row
	    row = tab.getSelectedRow();
	    System.out.println("Clear row " + row);

	    // stop any editing in progress
	    Component editorComponent = tab.getEditorComponent();
	    // Editing is stopped first so the open editor does not write its text back over the
	    // cleared value.
	    if (editorComponent != null) {
		ChangeEvent change = new ChangeEvent(editorComponent);
		tab.editingStopped(change);
	    }
	    // get the qualifier column number
	    int col = ((QualifyTableModel) tab.getModel())
	    .getQualificationColumnNumber();
	    // set the value in that column
	    tab.setValueAt("", row, col);
	}
    }
}
