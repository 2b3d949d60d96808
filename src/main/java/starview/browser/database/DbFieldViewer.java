/*
 * Shows one database field's description in its own window, built from a result row whose
 * positions fix which value goes in which labelled row. Both constructors end in showDbField,
 * which lays out read-only label and value pairs in a two-column grid. Below them it places a
 * word-wrapped help text that takes the spare space, then a Dismiss button. The frame sizes
 * itself, becomes visible and disposes itself on Dismiss or on window close. With a null row
 * nothing is added and the frame is never shown.
 */
package starview.browser.database;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * <code>DbFieldViewer</code> A popup that displays additional information
    about a particular field of the database.
*/
public class DbFieldViewer extends JFrame {

    //
    //constructor
    //

    public DbFieldViewer(DbHolder dbHolder) {

	// DbHolder keeps a result row only for leaf nodes, so a non-leaf holder yields null here and
	// no window appears.
	Vector values = dbHolder.getResultRow();

	showDbField(values);
    }

    public DbFieldViewer(Vector values) {
	showDbField(values);
    }

    /**
     * The row must have at least 15 elements, with strings at positions 0 to 5, 7, 8, 11 and 14.
     * Positions 6, 9, 10, 12 and 13 are not read.
     */
    private void showDbField(Vector values) {
	String helpText;

	Container pane = getContentPane();
	JButton but;

	// Everything, including making the frame visible, sits inside this test, so a null row leaves
	// an empty, hidden frame.
	if(values != null) {
	    String databaseName  = (String) values.elementAt(0);
	    String tableName = (String) values.elementAt(1);
	    String fieldName = (String) values.elementAt(2);
	    String fieldLabel = (String) values.elementAt(3);
	    String dataType = (String) values.elementAt(4);
	    String logicalType = (String) values.elementAt(5);
	    String constraints = (String) values.elementAt(7);
	    helpText = (String) values.elementAt(8);
	    String associatedField = (String) values.elementAt(11);
	    String keyword = (String) values.elementAt(14);
	    // Column 0 holds labels with weightx 0, and column 1 holds values with weightx 1, so only
	    // the values widen when the window is resized.
	    pane.setLayout(new GridBagLayout());
	    GridBagConstraints gbc = new GridBagConstraints();
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.weighty = 0.0;
	    gbc.weightx = 0.0;

	    pane.add(new JLabel("Database Name: "), gbc);
	    gbc.gridx = 1;
	    gbc.weightx = 1.0;
	    JTextField text = new JTextField(databaseName);
	    text.setEditable(false);
	    text.setBackground(Color.white);
	    pane.add(text, gbc);
	    gbc.gridx = 0;
	    gbc.gridy = 1;
	    gbc.weightx = 0.0;
	    pane.add(new JLabel("Table Name: "), gbc);
	    gbc.gridx = 1;
	    gbc.weightx = 1.0;
	    text = new JTextField(tableName);
	    text.setEditable(false);
	    text.setBackground(Color.white);
	    pane.add(text, gbc);
	    gbc.gridx = 0;
	    gbc.gridy = 2;
	    gbc.weightx = 0.0;
	    pane.add(new JLabel("Field Name: "), gbc);
	    gbc.gridx = 1;
	    gbc.weightx = 1.0;
	    text = new JTextField(fieldName);
	    text.setEditable(false);
	    text.setBackground(Color.white);
	    pane.add(text, gbc);
	    
	    gbc.gridx = 0;
	    gbc.gridy = 3;
	    gbc.weightx = 0.0;
	    pane.add(new JLabel("FITS Keyword: "), gbc);
	    // The keyword row uses a wrapping text area, unlike the single-line fields around it, so
	    // long keyword text grows the row downward.
	    JTextArea texta = new JTextArea(keyword);
	    gbc.gridx = 1;
	    gbc.weightx = 1.0;
	    texta.setEditable(false);
	    texta.setBackground(Color.white);
	    texta.setLineWrap(true);
	    texta.setWrapStyleWord(true);
	    pane.add(texta, gbc);
	    
	    gbc.gridx = 0;
	    gbc.gridy = 4;
	    gbc.weightx = 0.0;
	    pane.add(new JLabel("Label: "), gbc);
	    gbc.gridx = 1;
	    gbc.weightx = 1.0;
	    text = new JTextField(fieldLabel);
	    text.setEditable(false);
	    text.setBackground(Color.white);
	    pane.add(text, gbc);
	    gbc.gridx = 0;
	    gbc.gridy = 5;
	    gbc.weightx = 0.0;
	    pane.add(new JLabel("Data Type: "), gbc);
	    gbc.gridx = 1;
	    gbc.weightx = 1.0;
	    text = new JTextField(dataType);
	    text.setEditable(false);
	    text.setBackground(Color.white);
	    pane.add(text, gbc);
	    gbc.gridx = 0;
	    gbc.gridy = 6;
	    gbc.weightx = 0.0;
	    pane.add(new JLabel("Logical Type: "), gbc);
	    gbc.gridx = 1;
	    gbc.weightx = 1.0;
	    text = new JTextField(logicalType);
	    text.setEditable(false);
	    text.setBackground(Color.white);
	    pane.add(text, gbc);
	    gbc.gridx = 0;
	    gbc.gridy = 7;
	    gbc.weightx = 0.0;
	    pane.add(new JLabel("Associated Field: "), gbc);
	    gbc.gridx = 1;
	    gbc.weightx = 1.0;
	    text = new JTextField(associatedField);
	    text.setEditable(false);
	    text.setBackground(Color.white);
	    pane.add(text, gbc);
	    gbc.gridx = 0;
	    gbc.gridy = 8;
	    gbc.weightx = 0.0;
	    pane.add(new JLabel("Constraints: "), gbc);
	    gbc.gridx = 1;
	    gbc.weightx = 1.0;
	    text = new JTextField(constraints);
	    text.setEditable(false);
	    text.setBackground(Color.white);
	    pane.add(text, gbc);
	    
	    //give remaining space to the help text area
	    gbc.gridx = 0;
	    gbc.gridy = 9;
	    // Spanning both columns lets the help text use the full width. This gridwidth and gridx 0
	    // also carry over to the Dismiss button.
	    gbc.gridwidth = 2;
	    gbc.weightx = 1.0;
	    gbc.weighty = 1.0;
	    gbc.fill = GridBagConstraints.BOTH;
	    
	    //wrap the help text after roughly 30 characters per line
	    String formatedHelp = new String();
	    // Lengths count only the token characters, not the spaces, and a line breaks after the
	    // token that pushes the count past 30. For example, tokens of lengths 10, 10 and 11 give
	    // 31, so a newline follows the third and rows becomes 2.
	    StringTokenizer tok = new StringTokenizer(helpText, " ");
	    int count = 0;
	    int rows = 1;
	    while(tok.hasMoreElements() == true) {
		String nextElem = (String) tok.nextElement();
		formatedHelp = formatedHelp + nextElem;
		count = count + nextElem.length();
		if(count > 30) {
		    formatedHelp = formatedHelp + "\n";
		    count = 0;
		    rows++;
		}
		else {
		    formatedHelp = formatedHelp + " ";
		}
	    }
	    
	    // The rows count sets the area's preferred height and 40 sets its width in columns. Spare
	    // space still goes to it because weighty is 1.
	    JTextArea infoText = new JTextArea(null, formatedHelp, rows, 40);
	    
	    infoText.setEditable(false);
	    pane.add(infoText, gbc);
	    
	    but = new JButton("Dismiss");
	    but.setDefaultCapable(true);
	    but.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e)  {
		    dispose();
		}});
	    
	    // gridx is still 0 and gridwidth still 2 from the help area, so the button spans the full
	    // width on its own row.
	    gbc.gridy = 10;
	    gbc.weightx = 1.0;
	    gbc.weighty = 0.0;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    pane.add(but, gbc);
	    validate();
	    
	    // The preferred size comes from the laid-out components, and 50 extra pixels of height are
	    // added on top.
	    Dimension size = getPreferredSize();
	    size.height = size.height + 50;
	    setSize(size);
	    setResizable(true);
	    setVisible(true);
	    setTitle("Field Viewer :"  + fieldLabel);
	    // With this setting, closing the window disposes the frame as Dismiss does, instead of
	    // only hiding it.
	    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
    }

    /**
       handle an action event for the "dismiss"
       button.
       
       @param e the ActionEvent that occured.
    */
    public void actionPerformed(ActionEvent e) {
	// Releases the frame and its native window resources, as the Dismiss button's listener does.
	dispose();
    }
}
