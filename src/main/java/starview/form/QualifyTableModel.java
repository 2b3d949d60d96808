/*
 * Adapts a Vector of Attribute objects to a three-column Swing table with a label column, an
 * editable qualification column and a "Get Field" column. Each read or write by row goes through
 * getRealRow, which translates a display row into an index in the vector using rowMapping. Because
 * of that, moveToRow can reorder the view without touching the vector. When the qualification
 * column is edited, the Attribute's verdict is kept in valid, and getValid reads it.
 */
package starview.form;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.table.AbstractTableModel;

import starview.mvc.attribute.Attribute;

/**
 * Table model for the qualification attributes of a form. Rows can be
 * moved; the display order is kept in rowMapping.
 */
public class QualifyTableModel extends AbstractTableModel {
	
	private Vector qualifyAttrs;
	/**
	 * Maps a display row to an index in qualifyAttrs; a row with no entry shows the attribute at
	 * its own index.
	 */
	private Hashtable rowMapping = new Hashtable();
	private JPopupMenu popup = null;
	/**
	 * Result of the most recent qualification edit, as returned by setQualification.
	 */
	private boolean valid;
	
	public QualifyTableModel(Vector qualifyAttrs) {
		// The caller's Vector is kept, not copied, so later changes to it change the row count.
		this.qualifyAttrs = qualifyAttrs;
	}
	
	public Attribute getRowAttr(int row) {
		return (Attribute)qualifyAttrs.elementAt(getRealRow(row));
	}
	
	public Attribute getFormAttr(Attribute newAttr) {
		Enumeration attrEnum = qualifyAttrs.elements();
		while (attrEnum.hasMoreElements()) {
			Attribute attr = (Attribute) attrEnum.nextElement();
			// Matches on database, table and field name together; the first match in vector order
			// wins, and with none the argument itself is returned.
			if (attr.getDbName().equals(newAttr.getDbName()) && 
				attr.getTableName().equals(newAttr.getTableName()) &&
				attr.getFieldName().equals(newAttr.getFieldName())) {
				return attr;
			}
		}
		return newAttr;
	}
	
	public int getColumnCount() {
		return 3;
	}
	
	public int getRowCount() {
		return qualifyAttrs.size();
	}
	
	public Object getValueAt(int row, int col) {
		if (col == 0) {
			return ((Attribute)qualifyAttrs.elementAt(
						   getRealRow(row))).getLabel();
		} else if (col == 2) {
			return "Info.";
		} else if (col == 1) {
			Attribute attr =
				(Attribute) qualifyAttrs.elementAt(getRealRow(row));
			return attr.getQualification();
		}
		return ((Attribute)qualifyAttrs.elementAt(
					   getRealRow(row))).getLogicalType();
	}

	public Class getColumnClass(int col) {
		// Every column reports String.
		return String.class;
	} 

	public boolean isCellEditable(int row, int col) {
		boolean retval = false;
		if (col == 1) retval = true;
		return retval;
	}
	
	public String getColumnName(int col) {
		if (col == 0) {
			return "Label";
		} else if (col == 2) {
			return "Get Field";
		} else if (col == 1) {
			return "Qualification (click cell to edit)";
		} 
		return "Logical Type";
	}
	
	public int getQualificationColumnNumber() { return 1; }

	public int getNameColumnNumber() { return 2; }

	public void setValueAt(Object aValue, int row, int col) {
		if (col != 1) return;
		Attribute qualifyAttr = 
			(Attribute)qualifyAttrs.elementAt(getRealRow(row));
		// aValue must be non-null because toString is called on it.
		valid = qualifyAttr.setQualification(aValue.toString());
		fireTableCellUpdated(row, col);
	}
	
	public boolean getValid() { return valid; }

	public void setValid(boolean v) { valid = v; }
	
	// For a multi move the mapping looks like this <2,1> <3,2> <4,3>;
	// entries that map a row onto itself are removed.
	public void moveToRow(int currentRow, int finalRow) {
		// Walking from currentRow toward finalRow, each display row takes the real row of its
		// neighbour one step nearer finalRow, read before that neighbour is rewritten; realRow is
		// saved first because the first step overwrites currentRow's entry. With an empty mapping,
		// moveToRow(1, 3) gives direction -1, puts 1→2 and 2→3, then 3→1.
		int nrows = finalRow - currentRow;
		if (nrows < 0) nrows *= -1;
		int direction = 1;
		if (currentRow < finalRow) direction = -1;
		int realRow = getRealRow(currentRow);
		for (int i = currentRow; i != finalRow; i -= direction) {
			// If the target is the same as the current row the
			// mapping entry is not needed.
			if (i == getRealRow(i - direction)) {
				rowMapping.remove(new Integer(i));
			} else {
				rowMapping.put(new Integer(i), 
							   new Integer(getRealRow(i - direction)));
			}
			fireTableRowsUpdated(i,i);
		}
		if (finalRow == realRow) {
			rowMapping.remove(new Integer(finalRow));
		} else {
			rowMapping.put(new Integer(finalRow), new Integer(realRow));
		}      
		fireTableRowsUpdated(finalRow,finalRow);
		System.out.println("Current mapping is " + rowMapping);
	}

	private int getRealRow(int row) {
		// This creates an integer everytime
		Integer thisRow = new Integer(row);
		if (rowMapping.containsKey(thisRow)) {
			Integer mappedRow = (Integer) rowMapping.get(thisRow);
			return mappedRow.intValue();
		}
		return row;
	}
	
	public void fixRowMapping(int row) {
		Enumeration keys = rowMapping.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Integer real = (Integer) rowMapping.get(key);
			// Shifts every stored real index at or above row down by one and keeps the keys; {0→2,
			// 2→0} with fixRowMapping(1) becomes {0→1, 2→0}.
			if (real.intValue() >= row) 
				rowMapping.put(key, new Integer(real.intValue() - 1));
		}
	}

	/**
	 * Returns the live table, so changes made through it alter later lookups.
	 */
	public Hashtable getRowMapping() { return rowMapping; }
	
	public void setRowMapping(Hashtable order) { rowMapping = order; }
}
