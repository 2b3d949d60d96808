package starview.tools.export;

/**
 * One value of an exported record: its field name, its value as the form shows it, and the
 * field's display size.
 */
public class ExportAttribute {

    private String fieldName;
    private String formattedValue;
    private int displaySize;

    public ExportAttribute(String fieldName, String formattedValue, int displaySize) {
	this.fieldName = fieldName;
	// Null becomes "", so line() can measure and pad the value.
	this.formattedValue = formattedValue == null ? "" : formattedValue;
	this.displaySize = displaySize;
    }

    public String getFieldName() {
	return fieldName;
    }

    public String getFormattedValue() {
	return formattedValue;
    }

    /** The column's width: the display size, or the field name's length when that is longer. */
    public int getColumnWidth() {
	// For example, a display size of 8 and the name "TargetName" (10) give a width of 10.
	return Math.max(displaySize, fieldName.length());
    }
}
