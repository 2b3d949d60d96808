/*
 * Text cell editor for a table whose model is a QualifyTableModel. It always edits column 1 of the
 * chosen row, whatever column was clicked.
 */
package starview.form;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class QualifyEditor extends DefaultCellEditor {

    private String currentValue;
    private QualifyTableModel tableModel;
    private int selectedRow;
    private int selectedColumn;

    public QualifyEditor(JTextField textField) {
	super(textField);
	textField.setEditable(true);

	// A count of 0 lets any mouse event on a cell start editing.
	this.setClickCountToStart(0);
    }

    public java.awt.Component getTableCellEditorComponent(final JTable table,
							  java.lang.Object value,
							  boolean isSelected,
							  int row,
							  int column) {
        selectedRow = row;
	selectedColumn = 1;
	table.setRowSelectionInterval(row, row);
	table.setColumnSelectionInterval(1, 1);

	// Fills the field with the clicked cell's value but passes column 1 as the column.
	super.getTableCellEditorComponent(table, value, isSelected, row, 1);
	// Throws ClassCastException if the table uses any other model.
	tableModel = (QualifyTableModel)table.getModel();

	return editorComponent;
    }
}
