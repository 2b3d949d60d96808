package starview.mvc;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import starview.environment.SVEnvironment;
import starview.mvc.attribute.Attribute;

/**
This class implments the list model interface
required by the starview data list component.
It is also a change listner for the parent SVModel.
It maps data between the format as read from the database
and the format as shown in the list component
*/
public class SVListModel extends AbstractListModel 
				implements ChangeListener, PropertyChangeListener{

    // parent model
    private SVModel model;

    // list of all objects interested in receiving change notification
    private EventListenerList changeListeners = new EventListenerList();

    // attribute that this model reads data for
    private Attribute attr;

    public SVListModel(SVModel m, Attribute attr) {

	this.attr = attr; // attribute
	this.model = m; // parent model
	// Registration with the model and with each property named by the attribute; destroy undoes
	// both from the same lists.
	model.addChangeListener(this); // listen to parent for data changes
      Vector props = attr.getProperty();
      // A null property list means there is nothing to watch.
      for(int i=0;props!= null && i< props.size();i++)
      SVEnvironment.addPropChangeListener(
        (String)props.elementAt(i),this);

    }	

    /**
     * This method sets the attribute this model represents.
     * @param attr
     */
    public void setAttr(Attribute attr){
      // No change event is fired.
      this.attr=attr;
    }
    /**
     * Adds an object to the change notification list.
     * @param x change listener object to add
     */

    public void addChangeListener(ChangeListener x) {
 	  changeListeners.add(ChangeListener.class, x);
    }

    /**
     * Removes an object from the change notification list.
     * @param x change listener object to remove
     */
    public void removeChangeListener(ChangeListener x) {
 	  changeListeners.remove(ChangeListener.class, x);
    }

    /**
     * Notify registered change listeners when data has changed
     * @param e notification event
     */
    public void stateChanged(ChangeEvent e) {

 	  // a change of the current record
 	  if (model.getEventType() == SVModel.RECORD_CHANGED)
	    changeCurrentRecord(e);

 	  // This fires for every parent change. The range 0..0 only signals that data changed and does
 	  // not bound the changed rows.
 	  fireContentsChanged(this, 0, 0); // update let natural component read data

    }

    private void changeCurrentRecord(ChangeEvent e) {
	Object listeners[] = changeListeners.getListenerList();
	// EventListenerList stores class/listener pairs, so stepping back by two notifies listeners in
	// reverse order of registration.
	for (int i = listeners.length-2; i>=0; i-=2) {
	    if (listeners[i] == ChangeListener.class) {
		ChangeListener cl = (ChangeListener)listeners[i+1];
		cl.stateChanged(e);
	    }
	}
    }

    /**
     * Returns number of elements in the model
     * @returns number of elements in this model
     */
    public int getSize() { return model.getDataSize(); }

    /**
     * Returns the element at the specified index which
     * is the attribute value requested
     * @returns element attribute value in String format
     */
    public Object getElementAt(int i) {

	Object retVal = null;

	// Returns null when the model has no data or the attribute has no column in the record
	// (negative index, or one past the record's end).
	if (!(model.getData().isEmpty())
	    && attr.getDBIndex() >= 0) {

	    Vector currentRecord = model.getRecord(i);
	    if (attr.getDBIndex() < currentRecord.size())
		retVal = 
		attr.getFormattedValue((String)currentRecord.elementAt(attr.getDBIndex()));
	}
	return retVal;
    }

    public void propertyChange(PropertyChangeEvent evt){
      // A change to any watched property refreshes the whole list.
      this.fireContentsChanged(this,0,0);
    }
    
    public void destroy(){
      model.removeChangeListener(this);
      Vector props = attr.getProperty();
      for(int i=0;props!= null && i< props.size();i++)
      SVEnvironment.removePropChangeListener(
        (String)props.elementAt(i),this);
      
    }

}
