package starview.mvc.attribute;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import starview.browser.database.DDLRecord;

/**
 * StringAttribute is a specific instance of the Attribute class
 * which is dedicated to representing a string qualification.
 * All the work done here is to make the necessary checks to handle
 * the issues with upper and lower case, and the Database time (ie
 * what a string qualification should look like when it's ready to go
 * in an SQL query). Behavior differs depending on whether you want a string
 * that will be queried as case insensitive (like a text string, by default)
 * or ALL to be force entered in the same case (ie is you refer to a DB with
 * all upper case qualifications).
 */
public class StringAttribute extends Attribute {
    
    private Case theCase;
    
    public StringAttribute(DDLRecord ddlRecord) {
        super(ddlRecord);
        // The case mode is fixed at construction from the record; an unknown value falls back to
        // UPPER.
        setCase(ddlRecord.searchCase());
    }
    
    /**
     * Matching ignores case, so "upper" and "Upper" both select UPPER.
     */
    public void setCase(String searchCase) {
        if (searchCase.toUpperCase().equals("UPPER")) {
            theCase = Case.UPPER;
        } else if (searchCase.toUpperCase().equals("LOWER")) {
            theCase = Case.LOWER;
        } else if (searchCase.toUpperCase().equals("MIXED")) {
            theCase = Case.MIXED;
        } else {
            theCase = Case.UPPER;
        }
    }

    public String reformatQualification(String qual) {
        return changeCase(qual);
    }
    
    /**
     * changeCase's return value is dropped, so each copy keeps its original case; the call still
     * appends to queryFormQualList as a side effect.
     */
    public Vector reformatQualification(Vector qual) {
        Vector newQual = new Vector();
        for (Enumeration eQual=qual.elements(); eQual.hasMoreElements(); ) {
        	String qualifier = new String((String)eQual.nextElement());//cloning
         	changeCase(qualifier);
            newQual.add(qualifier);
        }
        return newQual;
    }
    
    /**
     * Every call appends to queryFormQualList, so converting the same qualification twice stores
     * it twice.
     */
    public String changeCase(String qual) {
        String tempQual;
        if (theCase.equals(Case.UPPER)) {
            tempQual = qual.toUpperCase();
            queryFormQualList.addElement(tempQual);
        } else {
            if (theCase.equals(Case.LOWER)) {
                tempQual = qual.toLowerCase();
                queryFormQualList.addElement(tempQual);
            } else {
                //mixed: keep the qualification, queue a case-insensitive pattern
                String caseInsensitiveString = "";
                for (int i = 0; i < qual.length(); i++) {
                    String tmp = qual.substring(i, i+1);
                    // Characters without case, such as digits, are copied as is; letters become a
                    // bracket class, so "Ab1" gives "[Aa][Bb]1".
                    if (tmp.toUpperCase().equals(tmp.toLowerCase())) {
                        caseInsensitiveString = caseInsensitiveString.concat(tmp);
                    }
                    else {
                        caseInsensitiveString = caseInsensitiveString.concat("[" + tmp.toUpperCase() + tmp.toLowerCase() + "]");
                    }
                }
                queryFormQualList.addElement(caseInsensitiveString);
                tempQual = qual;
            }
        }
        return tempQual;
    }
    
    public String getFormattedValue(String modelData) {
        return modelData;
    }
    
    public String getDataType() {
        return "string";
    }

    public String getQueryFormattedQualification() {
        String tempQueryForm = new String();
        for (int i = 0; i < queryFormQualList.size(); i++) {
            
            System.out.println("query form qualist size: " + queryFormQualList.size() + " " + getLogicalType());
            if (queryFormQualList.size() > 1) {
                tempQueryForm = tempQueryForm.concat((String)queryFormQualList.get(i));
                if (i != queryFormQualList.size() - 1) {
                    tempQueryForm = tempQueryForm.concat(","); //delimiter
                }
            }
            else {
                tempQueryForm = tempQueryForm.concat((String)queryFormQualList.get(i));
            }
        }
        
        String returnQueryForm = new String();
        if (getLogicalType().equals("wildtext")) {
            // Returning the delimiters keeps the separators in the output; "a,!b" gives
            // "*a*,!*b*".
            StringTokenizer tempQueryFormTokenizer = new StringTokenizer(tempQueryForm, ",;|&", true);
            while(tempQueryFormTokenizer.hasMoreTokens()) {
                String element = tempQueryFormTokenizer.nextToken();
                boolean not = false;
                // The leading "!" is moved outside the wildcards so the negation still applies to
                // the whole pattern.
                if (element.startsWith("!")) {
                    not = true;
                    element = element.substring(1);
                }
                System.out.println("Token " + element);
                if (element.equals(",") || element.equals(";") ||element.equals("|") ||element.equals("&")) {
                    returnQueryForm = returnQueryForm + element; //add a , or ; or | or & in
                } else {
                    if (not) {
                        returnQueryForm = returnQueryForm + "!";
                    }
                    returnQueryForm += "*" + element.trim() + "*";
                }
            }
        } else { //just return the query form qual
            returnQueryForm = tempQueryForm;
        }
        // All whitespace is removed after wrapping, so spaces inside a wildtext value are lost.
        returnQueryForm = Attribute.removeWhiteSpace(returnQueryForm);
        return returnQueryForm;
    }
}
