package starview.mvc.attribute;

import starview.browser.database.DDLRecord;
import starview.environment.SVEnvironment;
import starview.session.MessageHandler;

/**
 * This class implments the abstract Attribute class for RA or Dec.  
 * Because the user can enter RA or Dec values as dms or decimal
 * degrees, much of the attribute behavior is specific to the type
 * of values they enter in.  Depending on the preferences set in 
 * starview (ie dms or dec deg) the behavior of this attribute
 * changes between QueryFormDec.  
 *
 */
public class PositionDecAttribute extends AngleAttribute {

	
    private String decQueryQual;
    private boolean decDeg = true;
    protected String decFormat = null;
    
    /**
     * Create an attribute representing the column of
     * data as described by the DDLRecord.
     * @param ddlRecord an object representing data used to
     * create a given Attribute.
     */
    public PositionDecAttribute(DDLRecord ddlRecord) {
        super(ddlRecord);
        System.out.println("Got a dec");

        // initialize the PropertyChangeListener
        init();
    }
    
    /**
     * The property key has to be set and read before the listener is added, so decFormat already
     * holds a value when the first change arrives.
     */
    protected void init() {
    	super.init();
    	// set the key for the property we are going to listen for
    	setProperty("dec.format");
    	// get the initial value of the property from the properties manager
        getProperties();
    	// add this as a PropertyChangeListener to the properties manager
    	SVEnvironment.addPropChangeListener("dec.format", this);
    }
    
    public String getFormattedValue(String modelData) {
        // decFormat comes from the "dec.format" property; if it is unset, equals is called on null
        // and throws.
        if (decFormat.equals("dms")){
            return dms(modelData);
        }else if (decFormat.equals("decimal degrees")) {
            return modelData;
        }
        return modelData;
    }

    /**
     * get the DEC format from the property
     */
    protected void getProperties() {
    	super.getProperties();
    	decFormat = usedProps.getProperty("dec.format");
    }

    
    /**
     * Joins every stored qualification with commas; a single entry is returned as it stands and an
     * empty list gives an empty string.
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
            // checkInputFormat is true for plain decimals, so conversion is tried only on input
            // that contains "d", a space or ":".
            if (!checkInputFormat(firstPiece)) {
                try{
                    firstPiece = convertToDegrees(firstPiece); //format comes back in degs already
                } catch (java.lang.NumberFormatException nfe){
                    MessageHandler.postErrorDialog("The dec value "+ firstPiece + " is not a valid format");
                    return false;
                }
            }
            //check to see if the value is within range
            if (!verifyWithinRange(firstPiece)) {
                firstPieceValid = false;
                String message = "The dec value " + firstPiece + " is not within range";
                MessageHandler.postErrorDialog(message);
                return false;
            }
            // String.concat returns a new string and the result is discarded, so positionQueryQual
            // stays empty; only queryFormQualList holds the result.
            positionQueryQual.concat(firstPiece);

            secondPiece = constraint.substring(rangeIndex + 2);
            secondPiece = secondPiece.trim();
            
            if (!checkInputFormat(secondPiece)) {
                try{
                    secondPiece = convertToDegrees(secondPiece); //format comes back in degs already

                } catch (java.lang.NumberFormatException nfe){
                    MessageHandler.postErrorDialog("The dec value "+ secondPiece + " is not a valid format");
                    return false;
                }
            }
            //check to see if its within range
            if (!verifyWithinRange(secondPiece)) {
                String message = "The dec value " + secondPiece + " is not within range";
                MessageHandler.postErrorDialog(message);
                return false;
            }
            if (firstPieceValid) {
            	positionQueryQual.concat("..");
                positionQueryQual.concat(secondPiece);
                // The range is stored only after both ends pass the range check, so a failed
                // second end leaves the list unchanged.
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
                        MessageHandler.postErrorDialog("The dec value "+ input + " is not a valid format");
                        return false;
                    }
                }
                //check to see if the value is within range
                if (!verifyWithinRange(input)) {
                    String message = "The dec value " + input + " is not within range";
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
                        MessageHandler.postErrorDialog("The dec value "+ input + " is not a valid format");
                        return false;
                    }
                }
                //check to see if the value is within range
                if (!verifyWithinRange(input)) {
                    String message = "The dec value " + input + " is not within range";
                    MessageHandler.postErrorDialog(message);
                    return false;
                }
                positionQueryQual.concat(oper);
                positionQueryQual.concat(input);
                queryFormQualList.addElement(oper + input);
            }
        }
        else {
            if (!checkInputFormat(constraint)) {
                try{
                    constraint = convertToDegrees(constraint); //format comes back in degs already
                } catch (java.lang.NumberFormatException nfe){
                    MessageHandler.postErrorDialog("The dec value "+ constraint + " is not a valid format");
                    return false;
                }
            }
            
            // An empty constraint passes checkInputFormat unchanged and is caught here before the
            // numeric check.
            if (constraint.equals("")) {
                String message = "Error parsing dec coordinate information.";
                MessageHandler.postErrorDialog(message);
                return false;
            }
            else {
                //check to see if the value is within range
                if (!verifyWithinRange(constraint)) {
                    String message = "The dec value " + constraint + " is not within range";
                    MessageHandler.postErrorDialog(message);
                    return false;
                }
                else {
                    positionQueryQual.concat(constraint);
                    queryFormQualList.addElement(constraint);
                }
            }
        }
        return true;
    }
    
    /**
     * checks to see if the user is not formatting the input as
     * 12d43' 54"
     * @param input
     * @return
     */
    public boolean checkInputFormat(String input) {
        // Any "d", space or ":" marks sexagesimal input, so "-12 30 00" goes through conversion.
        int formatIndex1 = input.indexOf("d");
        int formatIndex2 = input.indexOf(" ");
        int formatIndex3 = input.indexOf(":");
        if (formatIndex1 == -1 && formatIndex2 == -1 && formatIndex3 ==-1) {
            return true;
        }
        return false;
    }

    /**
     * will calculate the value of the degrees if it is in the format of
     * deg:min:sec
     * @param input format 4d3'4.34"
     * @return
     */
    public String convertToDegrees(String input) throws NumberFormatException {
        // A malformed value is expected to throw NumberFormatException, which verifyConstraint
        // turns into an error dialog.
        Coordinate angle = new Coordinate(input);
        return angle.toDouble().toString();
    }
    
    protected double convertDegToDegrees(String value) {
        double degrees = Double.parseDouble(value);
        return degrees;
    }

    protected double convertMinutesToDegrees(String value){
        // Arcminutes to degrees: "30" gives 0.5.
        double degrees = Double.parseDouble(value)/60.0;
        return degrees;
    }
    
    protected double convertSecondsToDegrees(String value){
        // Arcseconds to degrees: "36" gives 0.01.
        double degrees = Double.parseDouble(value)/3600.0;
        return degrees;
    }
    
    /**
     * returns true if input is a number between -90 and 90 inclusive
     * @param input 
     * @return true if input is a number between -90 and 90 inclusive
     */
    protected boolean verifyWithinRange(String input) {
        try{
            new Double(input);
        }catch (NumberFormatException nfe){
            return false;
        }
        if (Double.parseDouble(input) > 90.0 || Double.parseDouble(input) < -90.0) {
            return false;
        }
        return true;
    }
}
