package starview.mvc.attribute;

import starview.browser.database.DDLRecord;
import starview.environment.SVEnvironment;
import starview.session.MessageHandler;

/**
 * Right-ascension attribute; query values are kept in degrees from 0 to 360, while display follows
 * the "ra.format" property.
 */
public class PositionRAAttribute extends AngleAttribute {
    private String raQueryQual;
    private boolean decDeg = true;
    protected String raFormat = null;
    
    /**
     * Create an attribute representing the column of
     * data as described by the DDLRecord.
     * @param ddlRecord an object representing data used to
     * create a given Attribute.
     */
    public PositionRAAttribute(DDLRecord ddlRecord) {
        super(ddlRecord);
        System.out.println("Got a ra");

        // initialize the PropertyChangeListener
        init();
    }
    
    /**
     * The property key must be set and read before listener registration so raFormat is filled
     * before any change event.
     */
    protected void init() {
    	super.init();
    	// set the key for the property we are going to listen for
    	setProperty("ra.format");
    	// get the initial value of the property from the properties manager
        getProperties();
    	// add this as a PropertyChangeListener to the properties manager
    	SVEnvironment.addPropChangeListener("ra.format", this);
    }
    
    public String getFormattedValue(String modelData) {
        // raFormat is read from "ra.format"; if it is unset, equals on null throws.
        if (raFormat.equals("hms")){
            return hms(modelData);
        }else if (raFormat.equals("decimal degrees of time")) {
            return modelData;
        }else if (raFormat.equals("decimal hours of time")){
            return decimalHours(modelData);
        }
        return modelData;
    }
    /**
     * Empty or null input gives an empty string; non-numeric input throws NumberFormatException.
     */
    private String decimalHours(String modelData){
        if (modelData == null || modelData.equals(""))
            return "";
        double tempVal = Double.parseDouble(modelData);
        // 15 degrees per hour, so 100 degrees gives 6.666 at a precision of 3.
        double hours = tempVal/15.0; //15 deg = 1 hour
        // Out-of-range hours print a message and the raw value is returned unchanged.
        if (hours < 0 || hours > 24){
            System.out.print("Error converting to decimal hours ");
            return modelData;
        }
        return fixPrecision(hours);
    }

    /**
     * get the RA format from the property
     */
    protected void getProperties() {
        super.getProperties();
        raFormat = usedProps.getProperty("ra.format");
        }
    
    /**
     * Comma-joins the stored qualifications; a single entry is returned as is and an empty list
     * gives an empty string.
     */
    public String getQueryFormattedQualification() {
        String tempQueryForm = new String();
        for (int i = 0; i < queryFormQualList.size(); i++) {
            if (queryFormQualList.size() > 1) {
            	
            	tempQueryForm = tempQueryForm.concat((String) queryFormQualList.get(i));
                if (i != queryFormQualList.size() - 1) 
                	tempQueryForm = tempQueryForm.concat(","); //delimiter
            }
            else {
            	tempQueryForm = (String)queryFormQualList.get(i);
            }
        }
        tempQueryForm = Attribute.removeWhiteSpace(tempQueryForm);
        return tempQueryForm;
    }
    
    
    /**
     * verifyConstraint will break down the constraint into its first
     * piece (lvalue, comparison operator (if any), and end piece (rvalue))
     * and then see if each of these separate parts is valid.  If they are
     * it stores them together in the fqualList and creates the qual string
     * using the lvalue, op, and rideValue parts.
     * 
     * @param constraint 
     */
    public boolean verifyConstraint(String constraint) {

        String positionQueryQual = "";
        
        String firstPiece = null;
        String secondPiece = null;
        
        boolean firstPieceValid = true;
        
        String oper = "";
        
        constraint = constraint.trim();
        
        
        int rangeIndex = constraint.indexOf("..");
        if (rangeIndex != -1) {
            firstPiece = constraint.substring(0, rangeIndex);
            
            firstPiece = firstPiece.trim();
            if (!checkInputFormat(firstPiece)) {
                try{
                    firstPiece = convertToDegrees(firstPiece); //format comes back in degs already
                } catch (java.lang.NumberFormatException nfe){
                    MessageHandler.postErrorDialog("The ra value "+ firstPiece + " is not a valid format");
                    return false;
                }
            }
            //check to see if the value is within range
            if (!verifyWithinRange(firstPiece)) {
                firstPieceValid = false;
                String message = "The ra value " + firstPiece + " is not within range";
                MessageHandler.postErrorDialog(message);                
                return false;
            }
            else {
                // concat's result is discarded, so positionQueryQual stays empty;
                // queryFormQualList is the only output.
                positionQueryQual.concat(firstPiece);
            }
            secondPiece = constraint.substring(rangeIndex + 2);
            secondPiece = secondPiece.trim();
            if (!checkInputFormat(secondPiece)) {
                try{
                    secondPiece = convertToDegrees(secondPiece); //format comes back in degs already

                } catch (java.lang.NumberFormatException nfe){
                    MessageHandler.postErrorDialog("The ra value "+ secondPiece + " is not a valid format");
                    return false;
                }
            }
            //check to see if its within range
            if (!verifyWithinRange(secondPiece)) {
                String message = "The ra value " + secondPiece + " is not within range";
                MessageHandler.postErrorDialog(message);
                return false;
            }
            if (firstPieceValid) {
                positionQueryQual.concat("..");
                positionQueryQual.concat(secondPiece);
                // Added only after both ends pass, so a rejected range leaves the list unchanged.
                queryFormQualList.addElement(firstPiece + ".." + secondPiece);
            }
            
        }
        else if (constraint.startsWith(">") || constraint.startsWith("<")) {
            //check to see if its <= or >=
            if (constraint.startsWith("=", 1)) {
                oper = constraint.substring(0, 2);
                String input = constraint.substring(2);
                input = input.trim();
                
                if (!checkInputFormat(input)) {
                    try{
                        input = convertToDegrees(input); //format comes back in degs already
                    } catch (java.lang.NumberFormatException nfe){
                        MessageHandler.postErrorDialog("The ra value "+ input + " is not a valid format");
                        return false;
                    }
                }
                //check to see if the value is within range
                if (!verifyWithinRange(input)) {
                    String message = "The ra value " + input + " is not within range";
                    MessageHandler.postErrorDialog(message);
                    return false;
                }
                else {
                    positionQueryQual.concat(oper);
                    positionQueryQual.concat(input);
                    queryFormQualList.addElement(oper + input);
                }
            }
            //else its just like a > 15:22:03.4
            else {
                oper = constraint.substring(0, 1);
                String input = constraint.substring(1);
                input = input.trim();
                
                if (!checkInputFormat(input)) {
                    try{
                        input = convertToDegrees(input); //format comes back in degs already
                    } catch (java.lang.NumberFormatException nfe){
                        MessageHandler.postErrorDialog("The ra value "+ input + " is not a valid format");
                        return false;
                    }
                }
                //check to see if the value is within range
                if (!verifyWithinRange(input)) {
                    String message = "The ra value " + input + " is not within range";
                    MessageHandler.postErrorDialog(message);
                    return false;
                }
                positionQueryQual.concat(oper);
                positionQueryQual.concat(input);
                queryFormQualList.addElement(oper + input);
            }
        }
        else {
            //don't need to remove white space from middle value
            //supposedly the user can do whatever tehy like
            if (!checkInputFormat(constraint)) {
                try{
                    constraint = convertToDegrees(constraint); //format comes back in degs already
                } catch (java.lang.NumberFormatException nfe){
                    MessageHandler.postErrorDialog("The ra value "+ constraint + " is not a valid format");
                    return false;
                }
            }
            //check to see if the value is within range
            if (!verifyWithinRange(constraint)) {
                String message = "The ra value " + constraint + " is not within range";
                MessageHandler.postErrorDialog(message);
                return false;
            }
            
            positionQueryQual.concat(constraint);
            queryFormQualList.addElement(constraint);
            
        }
        return true;
    }
    
    /**
     * checks to see if the user is not formatting the input as
     * 12h54m32.213s
     * or 
     * 12h54m12s
     * @param input
     * @return
     */
    public boolean checkInputFormat(String input) {
        // An "h", a space or ":" sends the input through conversion; plain decimals are taken as
        // degrees already.
        int formatIndex1 = input.indexOf("h");
        int formatIndex2 = input.indexOf(" ");
        int formatIndex3 = input.indexOf(":");
        if (formatIndex1 == -1 && formatIndex2 == -1 && formatIndex3 ==-1) {
            return true;
        }
        return false;
    }

    /**
     * will calculate the value of the degrees if it is in the format of
     * hours:min:sec
     * @param input format 4h3m4.34s
     * @return
     */
    public String convertToDegrees(String input) throws NumberFormatException {
        Coordinate angle = new Coordinate(input);
        return angle.toDouble().toString();
    }
    
    protected double convertHoursToDegrees(String value) {
        // One hour of right ascension is 15 degrees: "2" gives 30.
        double degrees = Double.parseDouble(value)*15.0;
        return degrees;
    }

    protected double convertMinutesToDegrees(String value){
        // Time minutes to degrees: "4" gives 1.0.
        double degrees = (Double.parseDouble(value)/60.0)*15.0;
        return degrees;
    }
    
    protected double convertSecondsToDegrees(String value){
        // Time seconds to degrees: "240" gives 1.0.
        double degrees = (Double.parseDouble(value)/3600.0)*15.0;
        return degrees;
    }
    
    /**
     * returns true if input is a number between 0 and 360 inclusive
     * @param input 
     * @return true if input is a number between 0 and 360 inclusive
     */
    protected boolean verifyWithinRange(String input) {
        Double value;
        try {
            value = new Double(input);
        }catch (NumberFormatException nfe){
            return false;
        }
        // Both 0 and 360 are accepted.
        if (value > 360.0 || value < 0.0) {
            return false;
        }
        return true;
    }
    
}
