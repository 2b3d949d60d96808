package starview.browser.database;

/**
 * Told of each field chosen in the customizer, with the record of its associated field (or null)
 * and the kind of view to show it in.
 */
public interface AttributeSelectionListener {
    /**
     * associatedAttrField is null unless attrField is a coordinate with a named associated field.
     */
    public void addAttribute(DDLRecord attrField, DDLRecord associatedAttrField, String componentType);
}
