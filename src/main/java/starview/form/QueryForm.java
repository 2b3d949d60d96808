/*
 * Abstract form base that holds the form's Attribute objects in attrList and answers lookups over
 * them. Lookups work by name, by name plus logical type, or by name to a database index, and the
 * class also builds lists of field names or labels that leave out the "local" database. attrList
 * is not assigned in this class, so a subclass must fill it before any lookup runs. svexit nulls
 * attrList and passes the exit on to every child component before disposing the form.
 */
package starview.form;

import java.util.Enumeration;
import java.util.Vector;

import starview.StarViewComponent;
import starview.mvc.attribute.Attribute;
import starview.ui.FormManager;

public abstract class QueryForm extends Form {

	protected Vector attrList;
	
	public QueryForm(FormManager fm, String title) {
		super(title);
		setFormManager(fm);
	}
	
	public QueryForm(String title) {
		super(title);
	}
	
	public QueryForm(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconificable) {
		super(title, resizable, closable, maximizable, iconificable); 
	}

	public Vector getAttrList() { return attrList; }

	/**
	 * Keeps each attribute for which Attribute's equals accepts the name string, in list order; an
	 * empty Vector means no match.
	 */
	public Vector getAttributes(String attrName) {
		Vector attrVector = new Vector();

		Enumeration attrEnum = attrList.elements();
		
		while(attrEnum.hasMoreElements()) {
			Attribute attr = (Attribute) attrEnum.nextElement();
			if (attr.equals(attrName)) {
				attrVector.addElement(attr);
			}
		}
		
		return attrVector;
	}
    
	public Vector getAttributes(String attrName, String logicalType) {
		 // This local Vector shadows the attrList field, which stays untouched.
		 Vector attrList = new Vector();
		 Vector attributes = getAttributes(attrName);
		 Enumeration attrEnum = attributes.elements();
		 while (attrEnum.hasMoreElements()) {
			  Attribute tempAttr = (Attribute) attrEnum.nextElement();
			  if (logicalType.equals(tempAttr.getLogicalType())) {
					attrList.addElement(tempAttr);
			  }
		 }
		 return attrList;
	}
	
	/**
	 * Returns the first attribute whose isEqualTo accepts the name, or null.
	 */
	protected Attribute findAttribute(String attrName) {

		Enumeration attrEnum = attrList.elements();
		
		while(attrEnum.hasMoreElements()) {
			Attribute attr = (Attribute) attrEnum.nextElement();
			if (attr.isEqualTo(attrName)) {
				return attr;
			}
		}
		
		return null;
	}
    
	protected Attribute findAttributeSubstring(String attrName) {

		Enumeration attrEnum = attrList.elements();
		
		while(attrEnum.hasMoreElements()) {
			Attribute attr = (Attribute) attrEnum.nextElement();
			// Same loop as findAttribute but tests with equals, the test getAttributes uses.
			if (attr.equals(attrName)) {
				return attr;
			}
		}
		
		return null;
	}
	
	protected void removeAttribute(Attribute attr) {
		attrList.removeElement(attr);
	}

	// ********** Methods to return lists of attribute info ***********
	public Vector getAllAttributes() {
		 // Collects field names, not Attribute objects, in attrList order.
		 Vector attrVector = new Vector();

		 Enumeration attrEnum = attrList.elements();
		 
		 while(attrEnum.hasMoreElements()) {
			  Attribute attr = (Attribute) attrEnum.nextElement();
			  attrVector.addElement(attr.getFieldName());
		 }
		 
		 return attrVector;
	}

	public Vector getAllNonLocalAttributes() {
		 Vector attrVector = new Vector();

		 Enumeration attrEnum = attrList.elements();
		 
		 while(attrEnum.hasMoreElements()) {
			  Attribute attr = (Attribute) attrEnum.nextElement();
			  // Attributes whose database name is "local" are skipped here and in the label list
			  // below.
			  if (!attr.getDbName().equals("local")) {
				   attrVector.addElement(attr.getFieldName());
			  }
		 }
		 
		 return attrVector;
	}
	
	public Vector getAllNonLocalFieldLables() {
		Vector attrVector = new Vector();
		
		Enumeration attrEnum = attrList.elements();
		
		while(attrEnum.hasMoreElements()) {
			Attribute attr = (Attribute) attrEnum.nextElement();
			if (!attr.getDbName().equals("local")) {
				attrVector.addElement(attr.getLabel());
			}
		}
		
		return attrVector;
	}

	public String getAttrData(String attrName) { return null; }
	 
	public int getAttributeIndex(String attrName) {
		Attribute attr = findAttribute(attrName);
		// -1 marks a name with no attribute; otherwise the attribute's database index is returned.
		if (attr == null) return -1;
		return attr.getDBIndex();
	}
	
	public int getAttributeIndex(String attrName, String logicalType) {
		Vector attributes = getAttributes(attrName);
    	Enumeration attrEnum = attributes.elements();

		while(attrEnum.hasMoreElements()) {
			Attribute tempAttr = (Attribute) attrEnum.nextElement();
			// With several attributes of the same name, the first one in list order whose logical
			// type matches supplies the index.
			if (logicalType.equals(tempAttr.getLogicalType())) {
				return tempAttr.getDBIndex();
			}       
		}
		
		return -1;
	}

	public void svexit() {
		// The enumeration is taken before attrList is nulled; each child must be a
		// StarViewComponent or the cast throws.
		Enumeration childEnum = super.getChildren().elements();
		attrList = null;
		while(childEnum.hasMoreElements()) {
			StarViewComponent child = (StarViewComponent) childEnum.nextElement();
			child.svexit();
		}
		dispose();
	}
}
