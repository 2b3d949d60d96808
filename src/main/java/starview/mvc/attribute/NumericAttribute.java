package starview.mvc.attribute;

import starview.browser.database.DDLRecord;
import starview.session.MessageHandler;

/**
 * This class is one step further down on the ladder of
 * type-specific attributes extending the abstract class
 * Attribute.  Since all numbers have the same type-specific
 * behaviors for verifying constraints, much of the work
 * has been done here by making checkType abstract and
 * writing the rest of verifyConstraint and getQualification
 * with that in mind.
 */   
public abstract class NumericAttribute extends Attribute {
	
	public NumericAttribute(DDLRecord ddlRecord) {
		super(ddlRecord);
	}

	/**
	 * Fallback only; concrete subclasses override it, and if reached it prints a warning and
	 * accepts any value.
	 */
	protected boolean checkType(String constraint) {
        System.out.println("NumericAttribute: THIS METHOD SHOULD NOT BE CALLED ");
        return true;
	}

    /**
     * Splits a constraint into an optional operator and one or two values and type-checks each;
     * any failure posts an error dialog and returns false.
     */
    public boolean verifyConstraint(String constraint) {

        boolean firstValidQual = true;
        boolean lastValidQual = true;
        String oper = ""; //default for a single value ie 4
        String firstValue = null;
        String lastValue = null;
        
        constraint = constraint.trim();
        
        //Break off the range if it exists
        //If the same note indexOf(".") won't do the trick
        int rangeIndex = constraint.indexOf("..");
        if (rangeIndex != -1) {

            firstValue = constraint.substring(0, rangeIndex);
            lastValue = constraint.substring(rangeIndex + 2);
            // A range like "3..7" gives first "3", last "7" and operator "..".
            oper = constraint.substring(rangeIndex, rangeIndex + 2);
        }
        else {
            //check to see if the constraint value has a leading 'operator' 
            //Actually just look for < > ! because '=' is alone is redundant
            //and even if someone enters this, the user will only be telling me
            //something I already assume.
            if (constraint.startsWith(">") || constraint.startsWith("<")) {
                //check to see if its <= or >=
                if (constraint.startsWith("=", 1)) {

                    oper = constraint.substring(0, 2);
                    firstValue = constraint.substring(2);
                }
                else {
                    oper = constraint.substring(0, 1);
                    firstValue = constraint.substring(1);
                }            
            } 
            else if (constraint.startsWith("!")) {
            	// Only the leading "!" is dropped; the negation is not recorded in the operator.
            	firstValue = constraint.substring(1);
                //Since the value is a single the value is stored in the first
                //value variable.  I'd like the lvalue in the firstValue and
                //lastValue to refer to lower value and upper value I may just always shift if this occurs
            } else {
                //note: firstValue can be anything if we get through all of the cases
            	firstValue = constraint; //no manipulations to do
            }
            lastValue = null;
        }
        //remove white space on ends
        firstValue = firstValue.trim();
        
        // An empty value, as in ">" or "..5", fails checkType and is reported as not numeric.
        firstValidQual = checkType(firstValue);
        
        if (lastValue != null) {
            lastValue = lastValue.trim();
            lastValidQual = checkType(lastValue);
        }

        // Always true here, so the override dialog below is never reached.
        boolean validRange = true;
        //Check if the value  provided was a proper value
        if (!firstValidQual) {
        	String message = "The value " + firstValue + " is not numeric";
            MessageHandler.postErrorDialog(message);
            return false;
        } 
        else if (!lastValidQual) {
            String message = "The value " + lastValue + " is not numeric";
            MessageHandler.postErrorDialog(message);
            return false;
        } //Check to see if the range provided was viable (firstValue < lastValue)
        else if (!validRange) {
            Object[] options = {"Override", "Edit Value"};
            String message = "The value " + constraint + " is invalid";
            MessageHandler.postOptionDialog(message, options);
            return false;
        }
        return true;
    }
    public String getQualification() {
        return super.getQualification();
    }
    public String getFormattedValue(String modelData) {
        return modelData;
    }
    public String getDataType() {
        return "numeric";
    }
    
}
