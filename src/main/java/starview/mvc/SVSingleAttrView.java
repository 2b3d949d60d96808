package starview.mvc;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

import starview.environment.SVEnvironment;
import starview.form.CustomResultsView;
import starview.mvc.attribute.Attribute;
import starview.mvc.attribute.QualificationListener;

/**
 * A view of one attribute. It follows the form's model (a new current record or new data is shown
 * again) and the environment properties that format the attribute.
 */
public abstract class SVSingleAttrView extends SVView implements PropertyChangeListener {

    private Attribute attr;

    public SVSingleAttrView(Attribute attr, CustomResultsView crv) {
	super(crv);
	this.attr = attr;
	// Registered with the form's model here; destroy removes it.
	crv.getMainModel().addChangeListener(this);
    }

    public Attribute getAttr() {
	return attr;
    }

    /** Shows the attribute's value in the current record. */
    protected abstract void setText();

    public abstract void clearView();

    public void stateChanged(ChangeEvent e) {
	// Any change, data or current record, redraws the value.
	setText();
    }

    /** A format preference of the attribute changed. */
    public void propertyChange(PropertyChangeEvent e) {
	setText();
    }

    protected void addToPopup(JPopupMenu popup, java.awt.event.MouseEvent evt) {
    }

    protected void help() {
	JTabbedPane helpPane = new JTabbedPane();
	helpPane.addTab(attr.getFieldName(), createHelpPanel(attr));
	help(helpPane);
    }

    public void destroy() {
	// The form or its model may already be gone, and then there is nothing to remove.
	if (getCRV() != null && getMainModel() != null)
	    getMainModel().removeChangeListener(this);
	// Leaves each environment property the attribute names. A null list skips this.
	Vector props = attr.getProperty();
	for (int i = 0; props != null && i < props.size(); i++)
	    SVEnvironment.removePropChangeListener((String) props.elementAt(i), this);
	// A subclass that is a QualificationListener is also removed from the attribute.
	if (this instanceof QualificationListener)
	    attr.removeQualificationListener((QualificationListener) this);
    }
}
