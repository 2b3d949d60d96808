/*
 * Holds search results for the search table. loadResultSet keeps each raw query row and builds a
 * four-column view row from it. The table reads its cells from the view rows, while
 * getDDLDataForRow returns the matching raw row.
 */
package starview.browser.database;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class SearchPanelTableModel extends AbstractTableModel {
    private Vector names;
    private Vector data = new Vector();
    private Vector DDLData;

    public SearchPanelTableModel() {
        super();
        names = new Vector();
        DDLData = new Vector();
        names.addElement("Fieldname");
        names.addElement("Keyword");
        names.addElement("Definition");
        names.addElement("Table");
    }

    public Vector getData() {
        return data;
    }

    public String getColumnName(int col) {
        String retVal = (String) names.elementAt(col);
        if (retVal == null) {
            retVal = "";
        }
        return retVal;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Vector rowData = (Vector) data.elementAt(rowIndex);
        return rowData.elementAt(columnIndex);
    }

    public int getRowCount() {
        return data.size();
    }

    public int getColumnCount() {
        return names.size();
    }


    public void loadResultSet(Vector queryResults) {
        data.removeAllElements();
        DDLData.removeAllElements();

        int resultRows = queryResults.size();

        for (int r = 0; r < resultRows; r++) {
            Vector resultRow = (Vector) queryResults.elementAt(r);
            // Each raw row is stored at the same index as its view row, so a table row number
            // finds it.
            DDLData.addElement(resultRow);
            // massage this row into our form
            Vector dataRow = new Vector();

            // Raw positions 2, 14, 8 and 1 fill Fieldname, Keyword, Definition and Table, so every
            // raw row needs at least 15 elements.
            dataRow.addElement(resultRow.elementAt(2));
            dataRow.addElement(resultRow.elementAt(14));
            dataRow.addElement(resultRow.elementAt(8));
            dataRow.addElement(resultRow.elementAt(1));
            data.addElement(dataRow);
        }
        // A null event makes JTable treat this as a full change: it clears the selection and
        // rebuilds its columns and rows.
        fireTableChanged(null);
    }

    public Vector getDDLDataForRow(int row) {
        return (Vector) DDLData.elementAt(row);
    }

}
