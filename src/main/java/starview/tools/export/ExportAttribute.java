package starview.tools.export;

/**
 * SKELETON until the export issue: one value of an exported record.
 */
public class ExportAttribute {

    public ExportAttribute(String fieldName, String formattedValue, int displaySize) {
    }
}
