package starview.mvc.attribute;

import starview.browser.database.DDLRecord;

/**
 * This class implements the Attribute model for the datatype
 * integer by extending the abstract class NumericAttribute.  The
 * only type checking that needs to be implemented is whether
 * the given qualification is indeed a valid integer.
 */
public class IntAttribute extends NumericAttribute {
	public IntAttribute(DDLRecord ddlRecord) {
		super(ddlRecord);
	}
	/**
	 * Accepts only what Integer.parseInt accepts, so a value beyond the int range or with a
	 * decimal point is rejected as a bad qualification.
	 */
	protected boolean checkType(String constraint) {
		boolean validQual = true;
		try {
			Integer.parseInt(constraint);
		} catch (NumberFormatException nfe) {
			validQual = false;
		}
        return validQual;
    }
}
