package starview.tools.clipboard;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import starview.form.CustomResultsView;
import starview.form.Qualify;
import starview.session.MessageHandler;
import starview.ui.FormManager;

/**
 * required for the cut/copy/paste part of the menu
 */
public class SVClipboard {

    /**
     * This is the platform system clipboard, so contents written here are visible to other
     * applications and may be replaced by them at any time.
     */
    private Clipboard svClipBoard;
	/**
	 * Only the FormManager and Qualify constructors create append. The other constructors leave it
	 * null, and getMenuItems relies on that to return just three items.
	 */
	private JMenuItem cut, copy, paste, append = null;
    Component parent;

    /**
     * constructor to support clipboard access from main form manager
     *
     * @param what - extends java.awt.Component
     */
    public SVClipboard(FormManager what) {
        // The toolkit of the form manager supplies the shared system clipboard.
        this.svClipBoard = what.getToolkit().getSystemClipboard();
	System.out.println("Clipboard is " + svClipBoard.getName());
	parent = what;
	//set up menu
	cut = new JMenuItem("Cut Qualifier");
	copy = new JMenuItem("Copy Qualifier");
	paste = new JMenuItem("Paste Qualifier");
	append = new JMenuItem ("Append to Qualifier");
	//add listeners

	cut.addActionListener (new CutFormManagerL());
	// Keyboard accelerators are set only for the FormManager menu. The Qualify menu items have
	// none.
	cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));

	copy.addActionListener (new CopyFormManagerL());
	copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));

	paste.addActionListener (new PasteFormManagerL());
	paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));

	append.addActionListener (new AppendFormManagerL());
    }

    /**
     * constructor for clipboard access from qualify form
     *
     * @param what - extends java.awt.Component
     */
    public SVClipboard(Qualify what) {
        this.svClipBoard = what.getToolkit().getSystemClipboard();
	parent = what;
	//set up menu
	cut = new JMenuItem("Cut Qualifier");
	copy = new JMenuItem("Copy Qualifier");
	paste = new JMenuItem("Paste Qualifier");
	append = new JMenuItem ("Append to Qualifier");
	//add listeners

	cut.addActionListener (new CutQualifyL());

	copy.addActionListener (new CopyQualifyL());

	paste.addActionListener (new PasteQualifyL());

	append.addActionListener (new AppendQualifyL());
    }

	/**
	 * constructor for clipboard access from JTextComponents
	 * 
	 * @param what - extends javax.swing.text.JTextComponent
	 */
    public SVClipboard(JTextComponent what) {
        this.svClipBoard = what.getToolkit().getSystemClipboard();
	parent = what;
	//set up menu
	cut = new JMenuItem("Cut");
	copy = new JMenuItem("Copy");
	paste = new JMenuItem("Paste");

	//add listener - copy only	
	copy.addActionListener (new CopyTextComponentL());

	
	// Only copy has a listener for text components, so cut and paste are shown but disabled.
	cut.setEnabled(false);
	paste.setEnabled(false);
    }

	/**
	 * constructor for clipboard access from JList
	 * 
	 * @param what extends javax.swing.JList
	 */
    public SVClipboard (JList what) {
        this.svClipBoard = what.getToolkit().getSystemClipboard();
	parent = what;
	//set up menu
	cut = new JMenuItem("Cut");
	copy = new JMenuItem("Copy");
	paste = new JMenuItem("Paste");

	//add listener - copy only	
	copy.addActionListener (new CopyListL());

	
	// List items cannot be cut or pasted, so only copy stays enabled.
	cut.setEnabled(false);
	paste.setEnabled(false);	
    }
	/**
	 * constructor for clipboard access from JTable
	 * 
	 * @param what extends javax.swing.JTable
	 */
    public SVClipboard(JTable what) {
        this.svClipBoard = what.getToolkit().getSystemClipboard();
	parent = what;
	//set up menu
	cut = new JMenuItem("Cut Cell");
	copy = new JMenuItem("Copy Cell");
	paste = new JMenuItem("Paste Cell");

	//add listener - copy only	
	copy.addActionListener (new CopyTableL());
	
	// Table cells are copy only, so cut and paste are disabled.
	cut.setEnabled(false);
	paste.setEnabled(false);
    }

    /**
     * return all menu items in the order cut, copy, paste, append
     * the append item is only returned if it's present
     * 
     * @return Vector of JMenuItem just created
     */
    public Vector getMenuItems() {
	// Callers receive the items in the fixed order cut, copy, paste, and then append when it
	// exists.
	Vector ret = new Vector();
	ret.add(cut);
	ret.add(copy);
	ret.add(paste);
	if (append != null) {
	    ret.add(append);
	}
	return ret;
    }

	/**
	 * copies selected form manager text to clipboard
	 * 
	 */
    class CopyFormManagerL implements ActionListener {
	public void actionPerformed (ActionEvent e) {
	    // The cast holds because this listener is attached only by the FormManager constructor.
	    // The Qualify, list, text and table listeners rely on the same pairing with their own
	    // constructors.
	    if (((FormManager)parent).getActiveCRV() == null) {
		MessageHandler.postErrorDialog("No Form Selected");
		return;
	    }
	    String selection = ((FormManager) parent).getActiveCRV().getQualifyForm().getSelectedQualifier();
	    if (selection == null) {
		MessageHandler.postErrorDialog("No Qualifier Selected");
		return;
	    }
	    System.out.println("Copying to clipboard: " + selection);
	    StringSelection clipString = new StringSelection(selection);
	    // The StringSelection serves as both contents and owner, so no callback beyond its own
	    // runs when another program takes the clipboard.
	    svClipBoard.setContents(clipString, clipString);
	}
    }

	/**
	 * copies and deletes selected form manager text to clipboard
	 * 
	 */
    class CutFormManagerL implements ActionListener {
	public void actionPerformed (ActionEvent e) {
	    if (((FormManager)parent).getActiveCRV() == null) {
		MessageHandler.postErrorDialog("No Form Selected");
		return;
	    }
	    Qualify qual = ((FormManager) parent).getActiveCRV().getQualifyForm();
	    String selection = qual.getSelectedQualifier();
	    if (selection == null) {
		MessageHandler.postErrorDialog("No Qualifier Selected");
		return;
	    }
	    System.out.println("Copying to clipboard: " + selection);
	    StringSelection clipString = new StringSelection(selection);
	    svClipBoard.setContents(clipString, clipString);
	    // The qualifier is cleared only after the clipboard has been written. An early return
	    // above leaves the qualifier untouched.
	    qual.setSelectedQualifier("");
	}
    }


	/**
	 * pastes clipboard data to selected form manager text
	 * 
	 */
    class PasteFormManagerL implements ActionListener {
	public void actionPerformed (ActionEvent e) {

	    CustomResultsView crv = ((FormManager)parent).getActiveCRV();
	    if (crv == null) {
		MessageHandler.postErrorDialog("No Form is selected");
		return;
	    }
	    Qualify qual = crv.getQualifyForm();

	    //get data from Clipboard
	    Transferable clipData = svClipBoard.getContents(parent);

	    //stop editing that cell before pasting
	    if (qual.getTable().isEditing()) {
		// Cancelling, rather than stopping, throws away whatever is typed in the open cell editor.
		// Otherwise a later commit from that editor could overwrite the pasted qualifier.
		qual.getTable().getCellEditor().cancelCellEditing();
	    }
	    // The active form must have a selected qualifier. Otherwise nothing is pasted and an error
	    // dialog is posted.
	    if (qual.getSelectedQualifier() == null) {
		MessageHandler.postErrorDialog("No qualifier selected");
		return;
	    }
	    try {
		// When the clipboard holds no string flavor, getTransferData throws. The catch then posts
		// a dialog and leaves the qualifier unchanged.
		String clipString = (String) clipData.getTransferData (DataFlavor.stringFlavor);
		qual.setSelectedQualifier(clipString);
	    } catch (Exception ex) {
		MessageHandler.postErrorDialog("Object on Clipboard not a String");
	    }

	}
    }

	/**
	 * extends original qualifier with new text from clipboard 
	 * 
	 */
    class AppendFormManagerL implements ActionListener {

	public void actionPerformed (ActionEvent e) {

	    CustomResultsView crv = ((FormManager)parent).getActiveCRV();
	    if (crv == null) {
		MessageHandler.postErrorDialog("No Form is selected");
		return;
	    }
	    Qualify qual = crv.getQualifyForm();

	    //get data from Clipboard
	    Transferable clipData = svClipBoard.getContents(parent);

	    //stop editing that cell before pasting
	    if (qual.getTable().isEditing()) {
		qual.getTable().getCellEditor().cancelCellEditing();
	    }


	    if (qual.getSelectedQualifier() == null) {
		MessageHandler.postErrorDialog("No qualifier selected");
		return;
	    }
	    // A comma separates old and new text only when the qualifier is non-empty: "a" plus
	    // clipboard "b" gives "a,b", while "" plus "b" gives "b".
	    String originalText = new String(qual.getSelectedQualifier());
	    if (!originalText.equals("")) {
		originalText += ",";
	    }
	    try {
		String clipString = (String) clipData.getTransferData (DataFlavor.stringFlavor);
		qual.setSelectedQualifier(originalText+clipString);
	    } catch (Exception ex) {
		MessageHandler.postErrorDialog("Object on Clipboard not a String");
	    }

	}
    }

	/**
	 * copies selected Qualifier text to clipboard
	 * 
	 */
    class CopyQualifyL implements ActionListener {
	public void actionPerformed (ActionEvent e) {
	    String selection = ((Qualify)parent).getSelectedQualifier();
	    // Unlike the form manager variant, a missing selection copies an empty string instead of
	    // posting an error dialog.
	    if (selection == null) {
		selection ="";
	    }
	    System.out.println("Copying to clipboard: " + selection);
	    StringSelection clipString = new StringSelection(selection);
	    svClipBoard.setContents(clipString, clipString);
	}
    }
	
	/**
	 * copies and deletes selected Qualifier text to clipboard
	 * 
	 */
    class CutQualifyL implements ActionListener {
	public void actionPerformed (ActionEvent e) {
	    Qualify qual = ((Qualify)parent);
	    String selection = qual.getSelectedQualifier();
	    // A missing selection still clears the qualifier, and an empty string is placed on the
	    // clipboard.
	    if (selection == null) {
		selection = "";
	    }
	    System.out.println("Copying to clipboard: " + selection);
	    StringSelection clipString = new StringSelection(selection);
	    svClipBoard.setContents(clipString, clipString);
	    qual.setSelectedQualifier("");
	}
    }

	/**
	 * pastes clipboard data to selected Qualifier text 
	 * 
	 */
    class PasteQualifyL implements ActionListener {
	public void actionPerformed (ActionEvent e) {

	    Qualify qual = (Qualify) parent;

	    // Cancel any open cell edit first, so the pasted value is not replaced when the editor
	    // commits.
	    if (qual.getTable().isEditing()) {
		qual.getTable().getCellEditor().cancelCellEditing();
	    }
	    
	    //get data from Clipboard
	    Transferable clipData = svClipBoard.getContents(parent);

	    try {
		String clipString = (String) clipData.getTransferData (DataFlavor.stringFlavor);
		qual.setSelectedQualifier(clipString);
	    } catch (Exception ex) {
		MessageHandler.postErrorDialog("Object on Clipboard not a String");
	    }

	}
    }

	/**
	 * extends original qualifier with new text from clipboard 
	 * 
	 */
    class AppendQualifyL implements ActionListener {
	public void actionPerformed (ActionEvent e) {

	    Qualify qual = (Qualify)parent;

	    //stop editing
	    if (qual.getTable().isEditing()) {
		qual.getTable().getCellEditor().cancelCellEditing();
	    }
	    
	    //get data from Clipboard
	    Transferable clipData = svClipBoard.getContents(parent);

	    if (qual.getSelectedQualifier() == null) {
		MessageHandler.postErrorDialog("No qualifier selected");
		return;
	    }
	    // Same joining rule as the form manager append: a comma is added only after non-empty
	    // existing text.
	    String originalText = new String(qual.getSelectedQualifier());
	    if (!originalText.equals("")) {
		originalText += ",";
	    }
	    try {
		String clipString = (String) clipData.getTransferData (DataFlavor.stringFlavor);
		qual.setSelectedQualifier(originalText+clipString);
	    } catch (Exception ex) {
		MessageHandler.postErrorDialog("Object on Clipboard not a String");
	    }

	}
    }

	/**
	 * copies selected JTextComponent text to clipboard
	 * 
	 */
    class CopyTextComponentL implements ActionListener {
	public void actionPerformed (ActionEvent e) {
	    String selection = ((JTextComponent)parent).getSelectedText();
	    if (selection == null) {
		// With no selection, the whole component text is copied instead.
		selection = ((JTextComponent)parent).getText();
	    }
	    if (selection == null) {
		selection = "";
	    }
	    System.out.println("Copying to clipboard: " + selection);
	    StringSelection clipString = new StringSelection(selection);
	    svClipBoard.setContents(clipString, clipString);
	}
    }

	/**
	 * copies selected JList text to clipboard
	 * 
	 */
    class CopyListL implements ActionListener {
	public void actionPerformed (ActionEvent e) {
	    Object value = ((JList)parent).getSelectedValue();
	    // A selected value is copied through toString, so list items of any type end up as plain
	    // text.
	    String selection = (value == null) ? null : value.toString();
	    if (selection == null) {
		selection ="";
	    }
	    System.out.println("Copying to clipboard: " + selection);
	    StringSelection clipString = new StringSelection(selection);
	    svClipBoard.setContents(clipString, clipString);
	}
    }

	/**
	 * copies selected JTable cell text to clipboard
	 * 
	 */
    class CopyTableL implements ActionListener {
	public void actionPerformed (ActionEvent e) {



		JTable table = (JTable) parent;

		// gets the selected column
		int hitColumnIndex = table.getSelectedColumn();
		// gets the selected row
		int hitRowIndex = table.getSelectedRow();
				
		// getSelectedRow and getSelectedColumn return -1 when nothing is selected, so getValueAt
		// is skipped and an empty string is copied.
		Object value = (hitRowIndex < 0 || hitColumnIndex < 0) ? null : table.getValueAt (hitRowIndex, hitColumnIndex);
		String selection = (value == null) ? null : value.toString();
	    if (selection == null) {
		selection ="";
	    }
	    System.out.println("Copying to clipboard: " + selection);
	    StringSelection clipString = new StringSelection(selection);
	    svClipBoard.setContents(clipString, clipString);
	   }
    }

    
}
