/*
 * Builds the field search panel: a text field, three radio buttons that choose whether to match
 * field names, keywords or definitions, a SEARCH button, and a table of matching fields. Pressing
 * SEARCH, or typing Enter in the text field, adds a like condition to the archive's base query
 * from the properties, runs it on the Database and loads the rows into SearchPanelTableModel. Row
 * selections reach the ArchiveCustomizer as list selection events. A right-click popup selects the
 * row under the pointer and offers Add Item and View Database Field, which read that row back
 * through this panel.
 */
package starview.browser.database;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;

import starview.environment.SVEnvironment;
import starview.environment.SVProperties;
import starview.query.Database;
import starview.session.MessageHandler;
import starview.ui.SVTable;

/*
 *   After a database is selected, this panel will provide the user with 
 *   a means to search the fields of that database by field name,
 *   keyword or definition.
 */
public class SearchPanel extends JPanel implements ActionListener {
    private JTextField instrumentTF;
    private JList selectionList;
    private JLabel instrumentLabel;

    private JPanel searchStringPanel;

    private ButtonGroup queryTypeSelectionBG;
    private JRadioButton fieldnameRB;
    private JRadioButton keywordRB;
    private JRadioButton definitionRB;
    private JTextField queryQualifierTF;

    private JButton searchButton;
    private JComboBox instrumentCB;
    private JScrollPane selectionSP;
    /**
     * Shared with the View Database Field action through getSearchPanelTableModel, so its rows
     * line up with the table's rows.
     */
    private SearchPanelTableModel searchPanelTableModel;
    private SVTable searchTable;
    private Database dbServer;
    private JPanel buttonBox;
    private SVProperties usedProps;
    private JPopupMenu popup;
    /**
     * Kept so showPopup can detach and reattach the customizer around a right-click selection.
     */
    private ListSelectionModel listMod;
    /**
     * Receives table selection events, and gets the focus back after an empty search is rejected.
     */
    private ArchiveCustomizer cm;
    /**
     * Prefix of the property key that holds this archive's base search query.
     */
    private String archiveID;

    public SearchPanel(ArchiveCustomizer customizer, Database dbServer, String archiveID) {
        super();

        this.dbServer = dbServer;
        cm = customizer;
        this.archiveID = archiveID;
        usedProps = SVEnvironment.getUsedProps();

        // One constraints object is reused for every child, so each add takes the fields last set.
        // The search string panel goes at column 0 row 0 and stretches horizontally, the scroll
        // pane goes one row lower across two columns, and the button goes below that.
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(new GridBagLayout());
        setFont(new Font("SansSerif", Font.BOLD, 10));

        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.CENTER;

        searchStringPanel = createSearchStringPanel();
        add(searchStringPanel, gbc);

        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.CENTER;

        gbc.fill = GridBagConstraints.NONE;
        // This must run before the button is added further down, because createButtonBox is what
        // creates searchButton.
        buttonBox = createButtonBox();

        // Begin  JTable stuff
        gbc.weightx = 1.0;
        // This is the only nonzero vertical weight, so the table's scroll pane takes all extra
        // height when the panel grows.
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.BOTH;

        searchPanelTableModel = new SearchPanelTableModel();
        searchTable = new SVTable();
        searchTable.setModel(searchPanelTableModel);
        searchTable.createDefaultColumnsFromModel();
        searchTable.setRowSelectionAllowed(true);
        searchTable.setColumnSelectionAllowed(false);
        searchTable.setCellSelectionEnabled(false);

        // Single selection keeps at most one selected row, which both popup actions read through
        // getSelectedRow; the customizer is told of each change.
        listMod = searchTable.getSelectionModel();
        listMod.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listMod.addListSelectionListener(customizer);

        popup = new JPopupMenu();

        searchTable.addMouseListener(new MouseAdapter() {
                                         public void mouseClicked(MouseEvent e) {
                                             showPopup(e);
                                         }

                                         public void mousePressed(MouseEvent e) {
                                             showPopup(e);
                                         }

                                         public void mouseReleased(MouseEvent e) {
                                             showPopup(e);
                                         }
                                     }
        );

        // Menu items appear in the order they are added; both actions hold this panel so they can
        // read the current row.
        popupAdd(new AddAction(this, searchTable));
        popupAdd(new ViewField(this, searchTable));
        selectionSP = new JScrollPane(searchTable);

        selectionSP.setRequestFocusEnabled(true);
        selectionSP.setFont(new Font("Dialog", Font.PLAIN, 10));
        add(selectionSP, gbc);

        // The button row has no vertical weight and is anchored south, so it keeps its own size
        // under the table.
        gbc.weighty = 0.0;
        gbc.gridy++;
        gbc.fill = GridBagConstraints.NONE;
        add(Box.createHorizontalStrut(1));
        gbc.anchor = GridBagConstraints.SOUTH;
        add(searchButton, gbc);

    } // end constructor

    /**
     * Called from clicked, pressed and released because the popup trigger arrives on a different
     * one of these depending on the platform. The selection listener is detached while the row
     * under the pointer is selected, so a right-click alone does not send the customizer a
     * selection change; it is attached again once the menu is shown. A click below the last row
     * shows no menu.
     */
    final void showPopup(MouseEvent e) {
        System.out.println(e.paramString());
        if (e.isPopupTrigger() && searchTable.rowAtPoint(e.getPoint()) >= 0) {
            listMod.removeListSelectionListener(cm);
            selectRow(e);
            popup.show(e.getComponent(), e.getX(),
                    e.getY());
            listMod.addListSelectionListener(cm);
        }
    }

    public void popupAdd(AbstractAction action) {
        popup.add(action);
    }

    private void selectRow(MouseEvent e) {
        Point p = e.getPoint();
        int row = searchTable.rowAtPoint(p);
        selectRow(row);
    }

    /**
     * The old selection is cleared before the one-row interval is set. The row must be a valid
     * index, or setRowSelectionInterval throws IllegalArgumentException.
     */
    private void selectRow(int row) {
        searchTable.clearSelection();
        searchTable.setRowSelectionInterval(row, row);
    }

    /**
     * Returns -1 when no row is selected.
     */
    private int getSelectedRow() {
        return searchTable.getSelectedRow();
    }

    /**
     * This is the handler for the pop-up menu item "Add Item".
     * It reports the selected row and keeps it selected.
     */
    static class AddAction extends AbstractAction {
        int col, row;
        SVTable tab;

        public AddAction(SearchPanel searchPanel, SVTable table) {
            super("Add Item");
            this.searchPanel = searchPanel;
            tab = table;
        }

        public void actionPerformed(ActionEvent e) {
            // The popup is shown only after showPopup has selected a row, so this reads the row
            // that was right-clicked.
            row = searchPanel.getSelectedRow();
            System.out.println("Add row " + row);

            searchPanel.selectRow(row);
        }

        private final SearchPanel searchPanel;
    }


    /**
     * This is the handler for the pop-up menu item "View Database Field".
     * It will display the full DDL line for the selected field.
     */
    static class ViewField extends AbstractAction {
        SVTable tab;

        public ViewField(SearchPanel searchPanel, SVTable table) {
            super("View Database Field");
            this.searchPanel = searchPanel;
            tab = table;
        }

        public void actionPerformed(ActionEvent e) {
            // The table row is used directly as an index into the model's raw rows, which
            // loadResultSet stores in the same order as the shown rows. The viewer gets the whole
            // raw result row, not just the four shown columns.
            int row = searchPanel.getSelectedRow();
            SearchPanelTableModel model = searchPanel.getSearchPanelTableModel();
            new DbFieldViewer(
                    model.getDDLDataForRow(row));
        }

        private final SearchPanel searchPanel;
    }

    public JTable getSearchTable() {
        return searchTable;
    }

    public SearchPanelTableModel getSearchPanelTableModel() {
        return searchPanelTableModel;
    }

    private JPanel createSearchStringPanel() {
        // The label sits at column 0 and the text field spans columns 1 to 3 on the first row; the
        // radio buttons fill columns 0 to 2 of the second row. Because the constraints are reused,
        // gridwidth has to go back to 1 before that second row.
        GridBagConstraints gbc = new GridBagConstraints();
        JPanel queryTypePanel = new JPanel();
        queryTypePanel.setLayout(new GridBagLayout());

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        queryTypePanel.add(new JLabel("Enter search string: "), gbc);
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx++;
        gbc.gridwidth = 3;
        queryQualifierTF = new JTextField(15);
        // Pinning the minimum to the preferred size stops GridBagLayout from shrinking the field
        // to its small minimum width when the panel is narrower than it prefers.
        queryQualifierTF.setMinimumSize(queryQualifierTF.getPreferredSize());
        //add keylistener to capture "Enter" key
        queryQualifierTF.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
                // Enter arrives in keyTyped as the newline character, which equals VK_ENTER's
                // value 10. doClick then sends an action event whose source is searchButton, so
                // actionPerformed runs the full search.
                if (e.getKeyChar() == KeyEvent.VK_ENTER)
                    searchButton.doClick();
            }

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
            }
        });

        queryTypePanel.add(queryQualifierTF, gbc);

        gbc.gridwidth = 1;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;

        fieldnameRB = new JRadioButton();
        fieldnameRB.setText("Fieldname");
        fieldnameRB.setToolTipText(
                "Search for field based on database field names");
        fieldnameRB.setMargin(new Insets(1, 1, 1, 1));
        fieldnameRB.setActionCommand("Column heading");
        fieldnameRB.setFont(new Font("SansSerif", Font.BOLD, 10));
        queryTypePanel.add(fieldnameRB, gbc);

        keywordRB = new JRadioButton();
        keywordRB.setText("Keyword");
        keywordRB.setToolTipText(
                "Search for field based on data header or proposal keywords");
        keywordRB.setMargin(new Insets(1, 1, 1, 1));
        keywordRB.setActionCommand("Keyword");
        keywordRB.setFont(new Font("SansSerif", Font.BOLD, 10));
        gbc.gridx++;
        gbc.anchor = GridBagConstraints.CENTER;
        queryTypePanel.add(keywordRB, gbc);

        definitionRB = new JRadioButton();
        definitionRB.setText("Definition");
        definitionRB.setToolTipText("Search based on field definition");
        definitionRB.setMargin(new Insets(1, 1, 1, 1));
        definitionRB.setActionCommand("Definition");
        definitionRB.setFont(new Font("SansSerif", Font.BOLD, 10));
        gbc.gridx++;
        gbc.anchor = GridBagConstraints.CENTER;
        queryTypePanel.add(definitionRB, gbc);

        // Fieldname is selected before grouping so a query type is set from the start; the group
        // then keeps the three buttons mutually exclusive.
        fieldnameRB.setSelected(true);
        queryTypeSelectionBG = new ButtonGroup();
        queryTypeSelectionBG.add(fieldnameRB);
        queryTypeSelectionBG.add(keywordRB);
        queryTypeSelectionBG.add(definitionRB);

        return queryTypePanel;
    } // end of createSearchStringPanel

    private void createInstrumentComboBox() {
        // here is the combo-box for database search restricted by instrument
        instrumentCB = new JComboBox();
        instrumentCB.setFont(new Font("Dialog", Font.BOLD, 12));
        instrumentCB.setAlignmentY(Component.TOP_ALIGNMENT);
        // This entry comes first, so names read from the database start at index 1.
        instrumentCB.addItem("All Instruments");
        instrumentCB.setToolTipText("Select real insturment from keywords");

        // Fill the combo box with the instrument names from the database
        Vector instruments = new Vector();
        String query = SVEnvironment.getUsedProps().getProperty(
                "belsavel.instrdb.query");
        // The query text comes from the properties, and each returned row is a Vector whose first
        // column becomes a combo entry.
        dbServer.executeQuery(query);
        dbServer.moreData(instruments);

        for (int i = 0; i < instruments.size(); i++) {
            Vector cols = (Vector) instruments.elementAt(i);
            instrumentCB.addItem(cols.elementAt(0));
        }
        // The extra row is for All Instruments, so 7 instruments give 8 visible rows and the list
        // needs no scrollbar.
        instrumentCB.setMaximumRowCount(instruments.size() + 1);

    }

    private JPanel createButtonBox() {
        JPanel buttonBox = new JPanel();
        // The box holds glue, then a 0 by 10 rigid area that gives it a height of at least 10, a
        // 1-pixel strut and the button. This panel listens to the button, so a click reaches
        // actionPerformed.
        buttonBox.setLayout(new BoxLayout(buttonBox, BoxLayout.X_AXIS));
        buttonBox.add(Box.createGlue());
        searchButton = new JButton();
        searchButton.setText("    SEARCH    ");
        searchButton.setToolTipText("Click here to execute search");
        searchButton.setActionCommand("SEARCH");
        searchButton.setBorder(new BevelBorder(BevelBorder.RAISED));
        searchButton.setFont(new Font("Dialog", Font.BOLD, 12));
        searchButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        searchButton.addActionListener(this);

        buttonBox.add(Box.createRigidArea(new Dimension(0, 10)));
        buttonBox.add(Box.createHorizontalStrut(1));
        buttonBox.add(searchButton);
        return buttonBox;
    }


    public Dimension getPreferredSize() {
        // The size is fixed at 550 by 150 whatever the contents.
        return new Dimension(550, 150);
    }

    // This is the listener for the SEARCH button
    public void actionPerformed(ActionEvent event) {
        // The base query is looked up on every search, from the archive ID plus .ddl.query; for
        // example, archive abc reads abc.ddl.query.
        StringBuffer queryText = new StringBuffer(
                usedProps.getProperty(archiveID + ".ddl.query"));

        Object source = event.getSource();
        Vector dbData = new Vector();
        String queryQualifier = new String();

        // Only the button is handled here; Enter in the text field also arrives here through
        // doClick.
        if (source == searchButton) {
            // An empty field posts an error and returns before any query runs; a field holding
            // only spaces passes this check.
            if (queryQualifierTF.getText().equals("")) {
                String errMess = "You must enter a search string.";
                MessageHandler.postErrorDialog(errMess);
                cm.requestFocus();
                return;
            }
            // When the lowercased base query has no "where ", a where clause is started; otherwise
            // the condition is joined with and, so the base filter is kept. For example, "select *
            // from t" with fieldname text Ra becomes "select * from t where  name like '%ra%'
            // order by name".
            if ((queryText.toString().toLowerCase()).lastIndexOf("where ") == -1)
                queryText = queryText.append(" where ");
            else
                queryText = queryText.append(" and ");
            // The selected button picks one branch and one like condition, with % on both sides so
            // the text matches anywhere. Name is searched in lower case, keyword in upper case,
            // and definition through caseInsensitize's character classes, with quotes doubled last
            // in each case.
            if (definitionRB.isSelected()) {
                queryQualifier = caseInsensitize(queryQualifierTF.getText());
                queryText = queryText.append(" definition like '%" +
                        escapeQuotes(queryQualifier) + "%' ");
            } else if (fieldnameRB.isSelected()) {
                queryQualifier = queryQualifierTF.getText().toLowerCase();
                queryText = queryText.append(" name like '%" +
                        escapeQuotes(queryQualifier) + "%'");
            } else if (keywordRB.isSelected()) {
                queryQualifier = queryQualifierTF.getText().toUpperCase();
                queryText = queryText.append(" keyword like '%" +
                        escapeQuotes(queryQualifier) + "%'");
            }
            // Rows come back sorted on the name column.
            queryText = queryText.append(" order by name");
            // query database
            dbServer.executeQuery(queryText.toString());
            // moreData fills dbData with row Vectors, which loadResultSet reads by position.
            dbServer.moreData(dbData);

            // This replaces all earlier results, and the table is told of the change.
            searchPanelTableModel.loadResultSet(dbData);

            searchTable.sizeColumnsToFit(-1);
        }   // end of searchButton case
    }

    // Doubles single quotes so the text stays inside the SQL string literal
    private String escapeQuotes(String s) {
        // For example, it's becomes it''s.
        return s.replace("'", "''");
    }

    /* Makes search strings case-insensitive by turning each character
     * into a [Uu] style character class.
     */
    private String caseInsensitize(String s) {
        // For example, Ra gives [Rr][Aa], and a character with no case is doubled, so 5 gives
        // [55]. The brackets go into the like pattern as they are.
        String r = "";

        for (int i = 0; i < s.length(); i++) {
            String tmp = s.substring(i, i + 1);
            r = r.concat("[" + tmp.toUpperCase() + tmp.toLowerCase() + "]");
            System.out.println("r = " + r);
        }

        return r;
    }
} // end SearchPanel
// EOF
