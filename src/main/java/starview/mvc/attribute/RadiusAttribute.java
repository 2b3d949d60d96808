package starview.mvc.attribute;

import starview.browser.database.DDLRecord;

/**
 * This class implements a joint DDLRecord where the radius
 * is stored somewhere in the database, but x and y coordinates
 * have to be specified in order for this radius attribute to
 * make sense.  This is most relevant when the radius has to be 
 * associated to an x, y coordinate.
 */
public class RadiusAttribute extends PositionDecAttribute {
	
	/**
	 * Built by addAssociatedRaDec; it stays null when the three-argument constructor is used until
	 * that method is called.
	 */
	String queryFieldName;
	
	public RadiusAttribute(DDLRecord ddlRecord) {
	    super(ddlRecord);
	}
	
	/**
	 * Used when the qualifications of the associated ra, dec aren't
	 * known
	 * @param dbName
	 * @param tableName
	 * @param fieldName
	 * @param associatedRa
	 * @param associatedDec
	 */
	public RadiusAttribute(String dbName, String tableName, String fieldName, 
			Attribute associatedRa, Attribute associatedDec) {
		// The synthesized record marks the radius as a mandatory float with logical type "radius",
		// measured in degrees.
		super(new DDLRecord(
				dbName, //String dbname
				tableName, //String targettable
				fieldName, //String targetfield
				new String("Radius (degrees)"), //String prettyname,
				new String("float"), //String datatype
				new String("radius"), //String logicaltype
				new String("5"), //String displaywidth
				new String(""), //String nullstring
				new String("Search Radius (Degrees)"), //String tooltip
				new String(""),//String qualification
				new String(""),//String lowervalue
				new String(""),//String uppervalue
				new String("True"),//String mandatory
				new String("0"),//String sortorder
				new String("")));//String category
		
		// Must run before setQualification so the field name already includes the associated ra
		// and dec.
		addAssociatedRaDec(associatedRa, associatedDec);
		//set some default range
		setQualification("0:10");
	}
	
	/**
	 * Used when the associated ra and dec aren't set up as Attributes
	 * in this implementation of a type-specific attribute
	 * (This is usually used when the RA and DEC qualifications are queried
	 * by the CriteriaPanel.  (Ie we don't yet have an instance of the RA FQ
	 * and the DEC FQ created)
	 * @param dbName
	 * @param tableName
	 * @param fieldName
	 */
	public RadiusAttribute(String dbName, String tableName, String fieldName) {
		super(new DDLRecord(
				dbName, //String dbname
				tableName, //String targettable
				fieldName, //String targetfield
				new String("Radius (degrees)"), //String prettyname,
				new String("float"), //String datatype
				new String("radius"), //String logicaltype
				new String("5"), //String displaywidth
				new String(""), //String nullstring
				new String("Search Radius (Degrees)"), //String tooltip
				new String(""),//String qualification
				new String(""),//String lowervalue
				new String(""),//String uppervalue
				new String("True"),//String mandatory
				new String("0"),//String sortorder
				new String("")));//String category
		//set some default range
		setQualification("0:10");
	}
	
	/**
	 * Builds a field name such as "radius(ra,dec)" and writes the associated field back into the
	 * DDLRecord, so it changes shared record state.
	 */
	public void addAssociatedRaDec(Attribute associatedRa, Attribute associatedDec) {
		queryFieldName = new String(super.getQueryFieldName() + 
				"(" + associatedRa.getQueryFieldName() + "," + 
				 associatedDec.getQueryFieldName() + ")");
		
		String assocField = new String("(" + associatedRa.getFieldName() + "," + 
				associatedDec.getFieldName() + ")");
		setFieldName(assocField);
		getDDLRecord().setAssociatedField(assocField);
	}
	
	/**
	 * Returns null until addAssociatedRaDec has been called.
	 */
	public String getQueryFieldName( ) {
		return queryFieldName;
	}
	
}
