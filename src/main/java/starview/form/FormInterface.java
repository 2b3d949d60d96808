/*
 * Declares how a form lists its attributes, accepts qualifications and returns data, with
 * attributes looked up by name; FileForm is one implementation.
 */
package starview.form;

import java.util.Vector;

public interface FormInterface
{
    /**
     * Interface fields are implicitly public static final, so these serve as shared string
     * constants that name view kinds.
     */
    public String SVTextFieldView = "SVTextFieldView";
    public String SVTableView = "SVTableView";
    public String SVListView = "SVListView";
    public String SVTextAreaView = "SVTextAreaView";
    public String SVLabel = "SVLabel";
    public String SVLink = "SVLink";

    public String RA = "ra";
    public String DEC = "decl";

    public Vector getAttributes(String attrName);
    public Vector getAttributes(String attrName, String logicalType);
    public Vector getAllAttributes();
    public Vector getAllNonLocalAttributes();
    public Vector getAllNonLocalFieldLables();

    /**
     * Returns a position among the attributes; FileForm answers -1 when the name is unknown.
     */
    public int getAttributeIndex(String attrName);
    public int getAttributeIndex(String attrName, String logicalType);

    public boolean pushQualification(String attrName, String attrValue);
    public boolean pushQualification(String attrName, Vector attrValue);
    public boolean pushQualification(String attrName, String attrValue, String logicalType);

    public Vector getAllData();
    public String getAttrData(String attrName);
    public Vector getAllAttrData(String attrName);
}
