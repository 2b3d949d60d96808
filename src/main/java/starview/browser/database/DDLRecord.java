/*
 * Holds one database field's attribute description: where the field lives, its display label, data
 * and logical type, display size, constraints, help text, search case, units, associated field,
 * qualifiable flag, prefix length and keyword. A record is built either from fifteen strings,
 * passed directly or as a Vector in the same order, or from the first row of the archive's DDL
 * query for a given database, table and field. Numeric text is parsed to int and the qualifiable
 * text to a boolean, then makeDataValid replaces placeholder sizes. getDDLInfo returns the fifteen
 * values as strings in constructor order, so its result can be passed back to the Vector
 * constructor.
 */
package starview.browser.database;

import java.util.Vector;

import starview.environment.SVEnvironment;
import starview.environment.SVProperties;
import starview.query.Database;

public class DDLRecord {

    private String dbName;
    private String tableName;
    private String fieldName;
    private String label;
    private String dataType;
    private String logicalType;
    private int displaySize;
    private String constraints;
    private String helpText;
    private String searchCase;
    private String units;
    private String associatedField;
    private boolean qualifiable;
    private int prefixLength;
    private String keyword;
    /**
     * Set only by the database constructor, which reads the archive's base DDL query from it.
     */
    private SVProperties usedProps;

    private Database db = null;

    /**
     * Elements 0 to 14 must be Strings in the order of the fifteen-string constructor; a shorter
     * Vector throws ArrayIndexOutOfBoundsException.
     */
    public DDLRecord(Vector data) {
        this((String)data.elementAt(0), (String)data.elementAt(1),
            (String)data.elementAt(2), (String)data.elementAt(3),
            (String)data.elementAt(4), (String)data.elementAt(5),
            (String)data.elementAt(6), (String)data.elementAt(7),
            (String)data.elementAt(8), (String)data.elementAt(9),
            (String)data.elementAt(10), (String)data.elementAt(11),
            (String)data.elementAt(12), (String)data.elementAt(13),
            (String)data.elementAt(14));
    }

    public DDLRecord(String dbName, String tableName, String fieldName,
            String label, String dataType, String logicalType,
            String displaySize, String constraints, String helpText,
            String searchCase, String units, String associatedField,
            String qualifiable, String prefixLength, String keyword) {
        this.dbName = dbName;
        this.tableName = tableName;
        this.fieldName = fieldName;
        this.label = label;
        this.dataType = dataType;
        this.logicalType = logicalType;
        // Non-numeric or null text throws NumberFormatException, here and for prefixLength.
        this.displaySize = Integer.parseInt(displaySize);
        this.constraints = constraints;
        this.helpText = helpText;
        this.searchCase = searchCase;
        this.units = units;
        this.associatedField = associatedField;
        // "TRUE", "true" and "T" all give true, anything else gives false, and null throws
        // NullPointerException.
        this.qualifiable = (qualifiable.toUpperCase().startsWith("T")?true:false);
        this.prefixLength = Integer.parseInt(prefixLength);
        this.keyword = keyword;
	makeDataValid();
    }

    /**
     * The name parameters run field, table, database, the reverse of the fifteen-string
     * constructor. With a null connection every field keeps its default (null, 0, false) and
     * makeDataValid is not run, so displaySize stays 0.
     */
    public DDLRecord(String fieldName, String tableName, String dbName,
        Database dbConnection,String archive) {
        // Get the data from the database
	if (dbConnection != null) {
	    // Properties used for the overall table properties
	    usedProps		= SVEnvironment.getUsedProps();
	    
	    System.out.println("ARCHIVE = "+archive);

	    String archDDLQuery  = archive + ".ddl.query";


	    // The archive's "<archive>.ddl.query" property must exist and must end where a WHERE
	    // clause can follow, since " where" is appended straight after it.
	    StringBuffer ddlQuery = new StringBuffer(usedProps.getProperty(archDDLQuery));
	    // add the search condition
	    ddlQuery.append(" where dbname = '");
	    ddlQuery.append(quoteLiteral(dbName));
	    ddlQuery.append("' AND tblname = '");
	    ddlQuery.append(quoteLiteral(tableName));
	    ddlQuery.append("' AND name = '");
	    ddlQuery.append(quoteLiteral(fieldName));
	    ddlQuery.append("' ");
	    
	    
	    System.out.println("DDLRECORD: query = "+ddlQuery.toString());
	    
	    // If the query fails, the record keeps its defaults, as it does with a null connection.
	    if (dbConnection.executeQuery(ddlQuery.toString())) {
		Vector temp = new Vector();
		Vector data = null;
		// Only the first matching row is read. If no row matches, the fields keep their defaults.
		dbConnection.moreData(1, temp);
		if (temp.isEmpty()) return;
		// The row's columns are read in the same order as the fifteen-string constructor's
		// parameters.
		data = (Vector)temp.elementAt(0);
		
		this.dbName = (String)data.elementAt(0);
		this.tableName = (String)data.elementAt(1);
		this.fieldName = (String)data.elementAt(2);
		this.label = (String)data.elementAt(3);
		this.dataType = (String)data.elementAt(4);
		this.logicalType = (String)data.elementAt(5);
		this.displaySize = Integer.parseInt((String)data.elementAt(6));
		this.constraints = (String)data.elementAt(7);
		this.helpText = (String)data.elementAt(8);
		this.searchCase = (String)data.elementAt(9);
		this.units = (String)data.elementAt(10);
		this.associatedField = (String)data.elementAt(11);
		this.qualifiable = (((String)data.elementAt(12)).toUpperCase().startsWith("T")?true:false);
		this.prefixLength = Integer.parseInt((String)data.elementAt(13));
		this.keyword = (String)data.elementAt(14);
		makeDataValid();
	    }	
	}	    
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String quoteLiteral(String value) {
	// Null passes through unchanged.
	if (value == null) {
	    return null;
	}
	return value.replace("'", "''");
    }

    /**
     * A prefix length of -1 becomes 0, and a display size of 0 or -1 becomes 10; for example 25
     * stays 25 and -2 stays -2.
     */
    private void makeDataValid() {
	prefixLength = (prefixLength == -1?0:prefixLength);
	displaySize = (displaySize == 0 || displaySize == -1?10:displaySize);
    }


    public String dbName() {
        return dbName;
    }
    
    public String tableName() {
        return tableName;
    }

    public String fieldName() {
        return fieldName;
    }
    
    public String label() {
        return label;
    }
    
    public String dataType() {
        return dataType;
    }
    
    public String logicalType() {
        return logicalType;
    }
    
    public int displaySize() {
        return displaySize;
    }
    
    public String constraints() {
        return constraints;
    }
    
    public String helpText() {
        return helpText;
    }
    
    public String searchCase() {
        return searchCase;
    }
    
    public String units() {
        return units;
    }
    
    public String associatedField() {
        return associatedField;
    }
    
    public void setAssociatedField(String associatedField) {
        this.associatedField = associatedField;
    }
    
    public boolean qualifiable() {
        return qualifiable;
    }
    
    public int prefixLength() {
        return prefixLength;
    }
    
    public String keyword() {
        return keyword;
    }
    
    /**
     * Element order matches the Vector constructor, so new DDLRecord(r.getDDLInfo()) gives an
     * equal record.
     */
    public Vector getDDLInfo() {
        Vector ddlVector = new Vector();
        
        ddlVector.addElement(dbName);
        ddlVector.addElement(tableName);
        ddlVector.addElement(fieldName);
        ddlVector.addElement(label);
        ddlVector.addElement(dataType);
        ddlVector.addElement(logicalType);
        ddlVector.addElement(String.valueOf(displaySize));
        ddlVector.addElement(constraints);
        ddlVector.addElement(helpText);
        ddlVector.addElement(searchCase);
        ddlVector.addElement(units);
        ddlVector.addElement(associatedField);
        // Gives "true" or "false", which the constructors read back as the same flag.
        ddlVector.addElement(String.valueOf(qualifiable));
        ddlVector.addElement(String.valueOf(prefixLength));
        ddlVector.addElement(keyword);
        
        return ddlVector;
    }

    public void setLabel(String label) {
	this.label = label;
    }

    public void setFieldName(String fieldName) {
	this.fieldName = fieldName;
    }

    /**
     * Unlike the constructors, this skips makeDataValid, so 0 or -1 is stored as given.
     */
    public void setDisplaySize(int displaySize) {
	this.displaySize = displaySize;
    }


}
