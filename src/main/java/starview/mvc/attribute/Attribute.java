package starview.mvc.attribute;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTextField;

import starview.browser.database.DDLRecord;
import starview.environment.SVEnvironment;
import starview.environment.SVProperties;

/**
*  This class implements a fully qualified table.ddlField which is synonymous
*  with a DD element denoted DDLRecord. attribute class is also
*  meant to maintain any qualifiers useful in table management for view
* interactions.
*/
public abstract class Attribute implements FocusListener, AttributeInterface,
		Comparable, Serializable {

	private String qualification;
	
	/**
	 * Tokens from the latest parseQualification call, rebuilt on every string validation.
	 */
	protected Vector qualList;
	
	 //this is the list of field qualifications that get put on 
	 //the query form this is different from the qualList because it will
	 //include the original qualifications as well as the additional
	 //"Or" qualifications
	 protected Vector queryFormQualList ; 
	
	private int DBIndex;

	private Vector qualificationListeners;

	private int viewReferenceCount;

	private Vector properties = new Vector<>();

	private DDLRecord ddlRecord;

	protected SVProperties usedProps;

	// construct an attribute based on a DDLRecord

	public Attribute(DDLRecord ddlRecord) {
		this.ddlRecord = ddlRecord;
		qualificationListeners = new Vector();
		qualList = new Vector();
		queryFormQualList = new Vector();
		usedProps = SVEnvironment.getUsedProps();
		// The reference count starts at 1, and DBIndex stays -1 until a caller sets it.
		viewReferenceCount = 1;
		setDBIndex(-1);
	}

	public DDLRecord getDDLRecord() {
		return ddlRecord;
	}

	/**
	 * Parts are joined with no separator: db "d", table "t" and field "f" give "dtf".
	 * equals(Object) compares these strings.
	 */
	public String getFullName() {
		return ddlRecord.dbName()
				.concat(ddlRecord.tableName().concat(ddlRecord.fieldName()));
	}

	public String getDbName() {
		return ddlRecord.dbName();
	}

	public String getTableName() {
		return ddlRecord.tableName();
	}

	public String getFieldName() {
		return ddlRecord.fieldName();
	}

	public void setFieldName(String fieldName) {
		this.ddlRecord.setFieldName(fieldName);

	}

	public int getPrefixLength() {
		return ddlRecord.prefixLength();
	}

	public String getKeyword() {
		return ddlRecord.keyword();
	}

	public void setDisplaySize(int size) {
		ddlRecord.setDisplaySize(size);
	}

	public int getDisplaySize() {
		return ddlRecord.displaySize();
	}

	public boolean isQualifiable() {
		return ddlRecord.qualifiable();
	}

	public int getDBIndex() {
		return DBIndex;
	}

	public void setDBIndex(int index) {
		this.DBIndex = index;
	}

	/**
	 * With no tokens to check, validation of "" passes unless reformatQualification changes it.
	 */
	public void clearQualification() {
		this.setQualification("");
	}

	public String getLogicalType() {
		return ddlRecord.logicalType();
	}

	public String getHelpText() {
		return ddlRecord.helpText();
	}

	public String getConstraints() {
		return ddlRecord.constraints();
	}

	public abstract String getFormattedValue(String modelData);

	/**************************************************************************
	 * accessor for GUI text describing a data item
	 * 
	 */
	public void setLabel(String label) {
		ddlRecord.setLabel(label);
	}

	public String getLabel() {
		if ((ddlRecord.label() != null) && !ddlRecord.label().equals(""))
			return ddlRecord.label();
		else
			return getFieldName();
	}

	/**
	 * this int describes the number of views currently visible on the desktop
	 * interested in this Attributes model.
	 * 
	 * @param count
	 */
	public void setViewReferenceCount(int count) {
		this.viewReferenceCount = count;
	}

	public int getViewReferenceCount() {
		return this.viewReferenceCount;
	}

	public void incrementViewReferenceCount() {
		this.viewReferenceCount++;
	}

	public void decrementViewReferenceCount() {
		// Extra decrements leave the count at 0, never negative.
		this.viewReferenceCount--;
		if (this.viewReferenceCount < 0)
			this.viewReferenceCount = 0;
	}

	public void setProperty(String property) {
		properties.addElement(property);

	}

	public Vector getProperty() {
		return properties;
	}

	/**
	 * this method is used to add constraints to the attribute.
	 * 
	 */

	public boolean setQualification(String qual) {
		// A refused qualification leaves the current one with its query parts.
		Vector kept = (Vector) queryFormQualList.clone();
		queryFormQualList.removeAllElements();
		qual = reformatQualification(qual);
		if (!validateQualification(qual)) {
			queryFormQualList = kept;
			return false;
		}

		qualification = qual;

		notifyQualificationListeners();
		return true;
	}

	/**
	 * An empty vector is refused before anything is cleared. Elements must be Strings and are
	 * checked as given, not split on delimiters. Three elements a, b, c are stored as "a,b,c".
	 */
	public boolean setQualification(Vector qual) {
		if (qual.size() < 1)
			return false;
		else {
			Vector kept = (Vector) queryFormQualList.clone();
			queryFormQualList.removeAllElements();
			qual = reformatQualification(qual);
			if (!validateQualification(qual)) {
				queryFormQualList = kept;
				return false;
			}
			qualification = "";
			for (int i = 0; i < qual.size() - 1; i++)
				qualification = qualification + qual.elementAt(i) + ",";
			qualification = qualification + qual.elementAt(qual.size() - 1);
		}
		notifyQualificationListeners();
		return true;
	}

	/**
	 * Builds db..table.field, e.g. "d..t.f", and echoes the three parts to standard output.
	 */
	public String getQueryFieldName() {
		System.out.println(getTableName());
		System.out.println(getFieldName());
		System.out.println(getPrefixLength());
		String queryFieldName = new String(getDbName() + ".." + getTableName()
				+ "." + getFieldName());
		return queryFieldName;
	}

	// Used to reformat the string

	public String reformatQualification(String qual) {
		return qual;
	}

	public Vector reformatQualification(Vector qual) {
		return qual;
	}

	/**
	 * Used to get a list of individual qualifications from a delimited list
	 * (delimeted by , , | , & , ; , + )
	 * 
	 */
	protected void parseQualification(String qual) {
		qualList.removeAllElements();

		StringTokenizer st = new StringTokenizer(qual, ",|&;+");
		while (st.hasMoreTokens())
			qualList.addElement(st.nextToken().trim());
	}

	/*
	 * Used to verify each element in a list to see if it is legitimate - Must
	 * have specialized verifyConstraint for each attribute type.
	 */

	public boolean validateQualification(String qual) {
		// Stops at the first token that fails verifyConstraint. A qualification with no tokens
		// passes.
		parseQualification(qual);
		for (int i = 0; i < qualList.size(); i++) {
			System.out.println(
					new StringBuffer().append("Verifying: ").append(qualList.elementAt(i)).toString());
			if (!verifyConstraint((String) qualList.elementAt(i))) {
				return false;
			}
		}
		return true;
	}

	/*
	 * Used to verify each element in a list to see if it is legitimate - Must
	 * have specialized verifyConstraint for each attribute type.
	 */

	public boolean validateQualification(Vector qual) {
		for (int i = 0; i < qual.size(); i++) {
			System.out.println(
					new StringBuffer().append("Verifying: ").append(qual.elementAt(i)).toString());
			if (!verifyConstraint((String) qual.elementAt(i))) {
				return false;
			}
		}
		return true;
	}

	/*
	 * This should be overridden in a child class.
	 */
	public boolean verifyConstraint(String qualValue) {
		return true;
	}

	/*
	 * This is used over ride a qualification
	 */
	public void forceQualification(String qual) {

		// Skips reformatting and validation and leaves queryFormQualList as it is, but still
		// notifies listeners.
		qualification = qual;
		notifyQualificationListeners();
	}

	public String getQualification() {
		return qualification;
	}

	public void addQualificationListener(QualificationListener ql) {
		qualificationListeners.addElement(ql);
	}

	public void removeQualificationListener(QualificationListener ql) {
		qualificationListeners.removeElement(ql);
	}

	public void notifyQualificationListeners() {
		// Listeners run synchronously in the order they registered.
		Enumeration qlEnum = qualificationListeners.elements();
		while (qlEnum.hasMoreElements()) {
			((QualificationListener) qlEnum.nextElement())
					.updateQualification(this);
		}
	}

	public void focusLost(FocusEvent e) {
		System.out.println("focus lost: " + e.isTemporary());
		// Only a permanent focus loss commits the text, and the source must be a JTextField.
		// Rejected text leaves the previous qualification.
		if (!e.isTemporary()) {
			System.out.println(
					new StringBuffer().append("Attribute:focusLost() event for ")
							.append(ddlRecord.fieldName()).toString());
			setQualification(((JTextField) e.getComponent()).getText());
		}
		System.out.println(
				new StringBuffer().append("qualification = ").append(qualification).toString());
	}

	public void focusGained(FocusEvent e) {
	}

	/**
	 * This evaluates to true if the name given is contained in the fieldname.
	 * 
	 * @param name
	 * @return True if the name param matches any part of the fieldname else
	 *         false
	 */
	public boolean equals(String name) {
		// This overloads rather than overrides equals, and matches substrings: "ab" matches field
		// "xaby", and "" matches every field.
		if (this.getFieldName().indexOf(name) == -1)
			return false;
		else
			return true;
	}

	/**
	 * 
	 * @param name
	 * @return True if the name param matches the Field name
	 */
	public boolean isEqualTo(String name) {
		if (this.getFieldName().equals(name))
			return true;
		else
			return false;
	}
	
	/**
	 * This evaluates to true if the Attribute's FullName is equal to the object's full name
	 * 
	 * @param attr - Object
	 * @return true if the object passed is a attribute, and if it is equal to this attribute
	 */
	
	public boolean equals(Object attr) {
		if (!(attr instanceof Attribute)) {
			return false;
		}
		// Equal when db, table and field concatenate to the same full name.
		if (((Attribute)attr).getFullName().equals(this.getFullName())){
			return true;
		} else {
			return false;
		}
	}

	public int hashCode() {
		return getFullName().hashCode();
	}

	/**
	 * The comparisons are made based on ddlField's contained in this attribute.
	 * 
	 * @param o
	 * @return = 0 if this Attribute equals the Attribute represented by object
	 *         (over Field Name) > 0 if this Attribute is
	 *         greater than the Attribute represented by object < 0 if this
	 *         Attribute is less than the Attribute represented by object
	 */
	public int compareTo(Object o) {
		Attribute attr = null;
		int tblCmp = 0;

		// Orders by field name alone, so attributes from different tables with one field name
		// compare as 0. A non-Attribute argument throws ClassCastException.
		attr = ((Attribute) o);

		return (tblCmp != 0) ? tblCmp : ddlRecord.fieldName().compareTo(
				attr.getFieldName());
	}
	
	// method for returning the qualification in a string format to go
	// onto the query form which will include all the additional qualifications
	// added from the qualify form
	public String getQueryFormattedQualification() {
		// With two or more parts the result is " OR " followed by each part in parentheses. Parts
		// a and b give " OR (a)(b)", which removeWhiteSpace trims to "OR (a)(b)". With one part it
		// is that part; with none, the current qualification, possibly null.
		String tempQueryForm = new String();
		// if there are qualification parts in the query form qual list
		if (!queryFormQualList.isEmpty()) {
			//check to see if we have more than one qualification on the field 
			//if we do separate them with OR's 
			if (queryFormQualList.size() > 1) {
				tempQueryForm = " OR ";
			}
			
			System.out.println("query form qualist size: "
					+ queryFormQualList.size());
			//loop through all of the qualifications and append them to the string
			for (int i = 0; i < queryFormQualList.size(); i++) {
				if (queryFormQualList.size() > 1) {
					tempQueryForm = tempQueryForm + "(" + queryFormQualList.get(i) + ")";
				} else
					tempQueryForm = (String) queryFormQualList.get(i);

				}
		} else {
			// just use the qualification there are no separate parts
			tempQueryForm = this.getQualification();
			System.out.println("Empty, tempQueryForm: " + tempQueryForm);
		}
		//remove all of the whitespace - so that the delimiters work right.
		tempQueryForm = this.removeWhiteSpace(tempQueryForm);

		System.out.println("getQueryFormattedQualification:tempQueryForm:" + tempQueryForm);
		return tempQueryForm;
	}

	/*
	 * removeWhiteSpace - 
	 * 			This method takes in a string, trims the whitespace around
	 * 			each token separated by ;,&,| and joins the tokens again,
	 * 			using ";" for the ;,& separators and "," for the ,,| separators.
	 * 
	 * Returns:
	 * 		 	A new space stripped string
	 */
	public static String removeWhiteSpace(String tempQueryForm) {

		// Null and empty input come back as given.
		if (tempQueryForm == null || tempQueryForm.length() == 0) {
			return tempQueryForm;
		}

		// Two passes: ; and & become ";" first, then , and | become ",", trimming each token. " a
		// & b | c " gives "a;b,c". Empty tokens and trailing delimiters vanish, so "a;;b;" gives
		// "a;b".
		StringTokenizer andTokens = new StringTokenizer(tempQueryForm, ";&");
		// result objects
		String tempString = new String();
		String tempString2 = new String();
		String token;

		while (andTokens.hasMoreTokens()) {
			// token is an individual constraint
			token = andTokens.nextToken();
			if (token != null) {
				//strip the whitespace and append it to the result
				tempString += token.trim();
				if (andTokens.hasMoreTokens()) {
					//this token was separated because it was an and, so append semicolon
					tempString += ';';
				}

			}
		}

		StringTokenizer orTokens = new StringTokenizer(tempString, ",|");

		while (orTokens.hasMoreElements()) {
			// token is an individual constraint
			token = orTokens.nextToken();
			if (token != null) {
				tempString2 += token.trim();
				if (orTokens.hasMoreTokens()) {
					//this token was separated because it was an or so append a comma
					tempString2 += ',';
				}
			}
		}

		return tempString2;
	}

	public abstract String getDataType();
}
