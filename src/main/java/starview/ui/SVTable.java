package starview.ui;

import javax.swing.JTable;

/**
 * The JTable StarView's tables use; destroy lets go of the model when its owner closes.
 */
public class SVTable extends JTable {

    public void destroy() {
	// The pending edit is dropped, not written into the model being let go.
	if (isEditing())
	    getCellEditor().cancelCellEditing();
	// The empty model takes the old model's place, so the table no longer holds it.
	setModel(new javax.swing.table.DefaultTableModel());
    }
}
