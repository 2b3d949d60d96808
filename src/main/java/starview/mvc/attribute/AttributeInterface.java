package starview.mvc.attribute;

/**
*  acts as a kind of callback mechanism registered in a CRview to map events
*  from other tables to specific Attribute instances.
*/

public interface AttributeInterface{
	
	/**
	 * In Attribute, setQualification returns false and keeps the old value when validation fails.
	 * forceQualification sets the value without checking.
	 */
	public boolean setQualification( String qualification );

	public String getQualification();

	public void forceQualification( String qualification );

	public String getFormattedValue( String modelData ); 

        public String getDataType();

	public void addQualificationListener( QualificationListener ql );

	public void removeQualificationListener( QualificationListener ql );
}
