/*
 * Adapts an SVModel to a Swing JTable. Rows are the model's records, and columns come from the
 * attached JTable's column model, whose identifiers are Attribute objects that map each column to
 * a record field. Model events arrive through stateChanged: record-change events are passed on to
 * this class's own ChangeListeners, and any other event refreshes the whole table. setTable must
 * be called before the table asks for counts, names or values, because every column lookup goes
 * through it.
 */
package starview.mvc;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import starview.mvc.attribute.Attribute;

public class SVTableModel extends AbstractTableModel implements 
        ChangeListener,
	PropertyChangeListener
{
    /**
     * Listened to from construction until destroy is called.
     */
    private SVModel model;
    private EventListenerList changeListeners = new EventListenerList();
    private JTable table;

    public SVTableModel(SVModel model)
    {
	super();
	this.model = model;
	model.addChangeListener(this);
    }
    
    public void setTable(JTable table)
    {
	this.table = table;
    }
    
    public void addChangeListener(ChangeListener x) 
    {
	changeListeners.add(ChangeListener.class, x);
    }

    public void removeChangeListener(ChangeListener x) 
    {
	changeListeners.remove(ChangeListener.class, x);
    }

    public void stateChanged(ChangeEvent e) 
    {
        // RECORD_CHANGED only moves the current record; anything else refreshes the table
        if(model.getEventType() == SVModel.RECORD_CHANGED)
            changeCurrentRecord(e);
	else
	    fireTableChanged(null);
    }

    /**
     * Passes the event on unchanged. The listener list stores (class, listener) pairs, so stepping
     * by two from the end visits each listener, newest first.
     */
    public void changeCurrentRecord(ChangeEvent e) 
    {
	// Guaranteed to return a non-null array
        Object[] listeners = changeListeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==ChangeListener.class) {
		ChangeListener cl = (ChangeListener)listeners[i+1];
                cl.stateChanged(e);
            }
        }
    }
    
    
    public int getColumnCount()
    {
	return table.getColumnModel().getColumnCount();
    }
    
    public int getRowCount()
    {
	return model.getDataSize();
    }
    
    /**
     * Finds the column whose model index matches columnIndex, then formats the record field at
     * that attribute's DB index. For example, DB index 3 on a three-element record is out of range
     * and yields a single space.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
	Attribute columnAttr = null;
	Enumeration columns = table.getColumnModel().getColumns();
	while(columns.hasMoreElements() && columnAttr == null)
	{
	    TableColumn column = null;
	    if((column = (TableColumn)columns.nextElement()).getModelIndex() == columnIndex)
		columnAttr = (Attribute)column.getIdentifier();
	}
	Vector record = model.getRecord(rowIndex);
	if(columnAttr.getDBIndex() < record.size() && columnAttr.getDBIndex() >= 0)
	    return columnAttr.getFormattedValue((String)record.elementAt(columnAttr.getDBIndex()));
	else 
	    return " ";
    }
    
    public void propertyChange(PropertyChangeEvent evt)
    {
	Enumeration columns = table.getColumnModel().getColumns();
	Attribute columnAttr = null;
	while (columns.hasMoreElements())
	{
	    columnAttr = (Attribute)((TableColumn)columns.nextElement()).getIdentifier();
	}
	fireTableChanged(null);
    }
    
    /**
     * Here columnIndex is a position in the column model, and the label comes from that column's
     * Attribute.
     */
    public String getColumnName(int columnIndex)
    {
	TableColumn column = table.getColumnModel().getColumn(columnIndex);
	Attribute columnAttr = (Attribute)column.getIdentifier();
	System.out.println("Table View. getColumnName " + columnAttr.getLabel());
	return columnAttr.getLabel();
    }
    
    /**
     * Every column whose identifier equals the attribute is removed.
     */
    public void removeColumn(Attribute columnAttr)
    {
	Enumeration columns = table.getColumnModel().getColumns();
	while (columns.hasMoreElements())
	{
	    TableColumn col = (TableColumn)columns.nextElement();
	    if(col.getIdentifier().equals(columnAttr))
		table.getColumnModel().removeColumn(col);
	}
    }

    /**
     * Unregisters from the model so that it no longer calls stateChanged on this instance.
     */
    public void destroy()
    {
        model.removeChangeListener(this);
    }

}
