/*
 * Edits an SQL query in two synchronized views: tabs holding its Select, From, Where and Join
 * parts, and a full-query text area below them. One DocumentListener watches all five documents.
 * An edit in the full query is split back into the parts by parseQuery, and an edit in any part
 * rebuilds the full text with getQueryString. During each update the listener is detached from the
 * side being written, so the write does not trigger a second update. Right-clicking any area shows
 * a popup menu.
 */
package starview.browser.database;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SQLEditor
    extends JPanel
{
    
    //
    //member variables
    //
    private JTextArea selectListField = new JTextArea(15, 40);

    private JTextArea fromListField = new JTextArea(15, 40);

    private JTextArea whereListField = new JTextArea(15, 40);

    private JTextArea joinListField = new JTextArea(15, 40);

    private JTabbedPane tabbedPane;

    private JTextArea queryArea;  

    private JSplitPane editorPane;

    int selectIndex;
    int fromIndex;
    int whereIndex;

    DocumentListener dl;

    public SQLEditor(String query)
	throws InvalidQueryException
    {
	queryArea = new JTextArea(query);
	queryArea.setRows(10);
	JScrollPane fullQueryPane = new JScrollPane(queryArea);
	setLayout(new GridBagLayout());

	selectListField.setMinimumSize(new Dimension(200, 300));
	JPanel selectPanel = new JPanel();
	selectPanel.add(new JScrollPane(selectListField));
	JPanel fromPanel = new JPanel();
	fromPanel.add(new JScrollPane(fromListField));
	JPanel wherePanel = new JPanel();
	wherePanel.add(new JScrollPane(whereListField));
	JPanel joinPanel = new JPanel();
	joinPanel.add(new JScrollPane(joinListField));

	JTabbedPane tabbedPane = new JTabbedPane();
	tabbedPane.addTab("Select", selectPanel );
	tabbedPane.addTab("From", fromPanel );
	tabbedPane.addTab("Where", wherePanel );
	tabbedPane.addTab("Join", joinPanel );
	editorPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabbedPane,
				    fullQueryPane);
	add(editorPane);
	
	// parseQuery throws InvalidQueryException when the text has no SELECT or no FROM, and the
	// exception leaves the constructor. A null or empty query passes and leaves every part field
	// empty.
	if(parseQuery(query) == false) {
		return;
	}

	// Insert and remove events both drive updateLog. changedUpdate only reports attribute changes,
	// which plain text areas do not produce.
	dl = new DocumentListener() { 
		     public void insertUpdate(DocumentEvent e) {
			 updateLog(e, "inserted into"); 
		     }

		     public void removeUpdate(DocumentEvent e) { 
			 updateLog(e, "removed from"); 
		     }

		     public void changedUpdate(DocumentEvent e) { }
		 };

	selectListField.getDocument().addDocumentListener(dl);
	fromListField.getDocument().addDocumentListener(dl);
	whereListField.getDocument().addDocumentListener(dl);
	joinListField.getDocument().addDocumentListener(dl);
	queryArea.getDocument().addDocumentListener(dl);

	//add right click listeners to make copy menu items pop up
	MouseListener rightClick = new MouseAdapter() {
		public void mouseReleased(MouseEvent e)
		{
		    if(e.isPopupTrigger() == true) {
			createPopup(e.getPoint(), e);
		    }
		}
	    };

	queryArea.addMouseListener(rightClick);
	selectListField.addMouseListener(rightClick);
	fromListField.addMouseListener(rightClick);
	whereListField.addMouseListener(rightClick);
	joinListField.addMouseListener(rightClick);
    }

    /**
       create a popup menu here.

       @param point the location where we need to create the popup.
       @param e the mouse event that occured to create the popup.
    */
    final void createPopup(Point point, MouseEvent e)
    {
	JMenuItem copyItem = new JMenuItem("Copy");

	JPopupMenu popup = new JPopupMenu();
	popup.add(copyItem);
	// The menu is placed relative to this panel, using the point taken from the mouse event.
	popup.show(this, point.x, point.y);
    }

    public void updateLog(DocumentEvent e, String s) {
	// Each part field's listener is removed before parsing, because parseQuery calls setText on
	// them, and that would otherwise rewrite the full query mid-edit.
	if(e.getDocument() == queryArea.getDocument()) {
	    selectListField.getDocument().removeDocumentListener(dl);
	    fromListField.getDocument().removeDocumentListener(dl);
	    whereListField.getDocument().removeDocumentListener(dl);
	    joinListField.getDocument().removeDocumentListener(dl);
	    // While the query lacks SELECT or FROM the clause fields keep their text.
	    try {
		parseQuery(queryArea.getText());
	    } catch (InvalidQueryException iqe) {
	    }
	    selectListField.getDocument().addDocumentListener(dl);
	    fromListField.getDocument().addDocumentListener(dl);
	    whereListField.getDocument().addDocumentListener(dl);
	    joinListField.getDocument().addDocumentListener(dl);
	}
	else {
	    // setText fires remove and insert events on the query area, so its listener is detached to
	    // keep those events from reparsing the text.
	    queryArea.getDocument().removeDocumentListener(dl);
	    queryArea.setText(getQueryString());
	    queryArea.getDocument().addDocumentListener(dl);
	}

    } 

    public void updateFieldArea() {
    }

    public boolean parseQuery(String query) 
	throws InvalidQueryException
    {
	boolean status = true;

	if((query == null) || (query.length() == 0)) {
	    return status;
	}
	// The keyword search is case-sensitive and finds only the first occurrence, so lowercase
	// "select" is treated as missing.
	selectIndex = query.indexOf("SELECT");
	fromIndex = query.indexOf("FROM");
	whereIndex = query.indexOf("WHERE");
	
	if(selectIndex != -1) {
	    if(fromIndex != -1) {
		// For "SELECT a FROM t WHERE x=1", select gets "SELECT a ", from gets "FROM t " and where
		// gets " x=1". The SELECT and FROM keywords stay in their fields, but WHERE is stripped.
		selectListField.setText(query.substring(selectIndex, fromIndex));
		if(whereIndex != -1) {
		    fromListField.setText(query.substring(fromIndex, whereIndex));
		}
		else {
		    fromListField.setText(query.substring(fromIndex));
		}
		if(whereIndex != -1) {
		    // The whereIndex field now points past the WHERE keyword rather than at it.
		    whereIndex = (whereIndex + "WHERE".length());
		    whereListField.setText(query.substring(whereIndex));
		}
		else {
		    whereListField.setText("");
		}
		// Everything after WHERE, join conditions included, is now in the where field.
		joinListField.setText("");
	
		return status;
	    }
	    else {
		throw new InvalidQueryException
		    ("No FROM clause in query statement");
	    }
	}
	else {
	    throw new InvalidQueryException("No SELECT clause in query statement");
	}
    }

    public String getQueryString() {
	StringBuffer query = new StringBuffer();

	query.append(selectListField.getText());
	query.append(fromListField.getText());

	// The join text is joined with AND to a WHERE clause, or starts the WHERE clause itself.
	if(whereListField.getText().length() > 0) {
	    // WHERE is written back here because parseQuery strips it, so the example query comes back
	    // as "SELECT a FROM t  WHERE \n x=1".
	    query.append(" WHERE \n");
	    query.append(whereListField.getText());
	}
	if(joinListField.getText().length() > 0) {
	    query.append(whereListField.getText().length() > 0 ? " AND \n" : " WHERE \n");
	    query.append(joinListField.getText());
	}

	return query.toString();
    }

}
