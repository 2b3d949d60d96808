/*
 * Binds one named setting in a shared Properties table to a labelled Swing field (a text
 * component, combo box or check box), laid out as a label beside the field. Edits in the field go
 * through the listener callbacks into itemChanged, which writes the displayed string back under
 * the setting's key. A change that SVEnvironment announces for that key goes the other way: it
 * refreshes the field from the table and then writes the field's value back. The type code decides
 * how getValue and setValue convert between the field and the stored string.
 */
package starview.environment;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
  *                                                                       <br>
  *    Superclass for all swing components for Environment tool.  <br>
  */

public class EnvironmentComponent extends JPanel implements PropertyChangeListener, ItemListener, DocumentListener, ChangeListener {


  // Class variables

  Properties displayProperties;
  String label;
  String property;
  JComponent comp;
  /**
   * Stays -1 until a public constructor sets it; while it is -1, getValue returns "" and setValue
   * does nothing.
   */
  int type = -1;

  String oldValue;

  // Class constants
  public static final int TEXTFIELD = 1;
  public static final int COMBOBOX = 2;
  public static final int CHECKBOX = 3;


  // Constructors

  public EnvironmentComponent(String label, String property, Properties displayProperties, JTextComponent comp) {

    this(label, property, displayProperties, (JComponent) comp);
    comp.getDocument().addDocumentListener(this);
    type = TEXTFIELD;
    // The document listener is attached before this call, so setText raises document events that
    // run itemChanged and store the text exactly as the field now holds it.
    this.setValue(displayProperties.getProperty(property));

  }

  public EnvironmentComponent(String label, String property, Properties displayProperties, JComboBox comp) {

    this(label, property, displayProperties, (JComponent)comp);
    comp.addItemListener(this);
    type = COMBOBOX;
    // The item listener is already attached, so if the selection changes here, the new selection's
    // string is written back to the table.
    this.setValue(displayProperties.getProperty(property));

  }

  public EnvironmentComponent(String label, String property, Properties displayProperties, JCheckBox comp) {
    this(label, property, displayProperties, (JComponent) comp);
    comp.addChangeListener(this);
    type = CHECKBOX;
    // new Boolean(s) is true only for "true" in any letter case, so "yes" or a missing value
    // leaves the box unchecked. If "TRUE" checks a box that was unchecked, the change event
    // rewrites the entry as "true".
    this.setValue(displayProperties.getProperty(property));

  }

  /**
   * Shared setup for the public constructors; each of them then sets type and attaches the
   * listener that suits its field.
   */
  private EnvironmentComponent(String label, String property, Properties displayProperties, JComponent comp) {

    this.displayProperties = displayProperties;
    this.label = label;
    this.property = property;
    this.comp = comp;

    this.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;

    // The label is held at 75 by 25 pixels, and weightx 0 gives it none of the extra width.
    JLabel lab = new JLabel(" " + label);
    Dimension s = new Dimension();
    s.width = 75;
    s.height = 25;
    lab.setSize(s);
    lab.setMinimumSize(s);
    lab.setPreferredSize(s);
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    this.add(lab, gbc);

    // Reuses the same Dimension, so the field is 150 wide and keeps height 25. Its weightx of 1
    // gives it all the extra horizontal space when the panel widens.
    s.width = 150;
    comp.setSize(s);
    comp.setPreferredSize(s);
    comp.setMinimumSize(s);
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.weightx = 1;
    this.add(comp, gbc);

    // type is still -1 here, so this call shows nothing; each public constructor repeats it after
    // setting type.
    this.setValue(displayProperties.getProperty(property));
    // Registered under this one key, yet propertyChange still checks the event name before acting.
    SVEnvironment.addPropChangeListener(property, this);
  }

  // Event handling
  public void changedUpdate(DocumentEvent e) {
    this.itemChanged();
  }

  public void insertUpdate(DocumentEvent e) {
    this.itemChanged();
  }
  public void removeUpdate(DocumentEvent e) {
    this.itemChanged();
  }

  public void itemStateChange(ItemEvent e) {
    this.itemChanged();
  }

  /**
   * A combo box change may fire both a deselect and a select event, so this can run twice per
   * change; each run reads the current selection.
   */
  public void itemStateChanged(ItemEvent e) {
    this.itemChanged();
  }

  public void stateChanged(ChangeEvent e) {
    this.itemChanged();
  }

  public void propertyChange(PropertyChangeEvent e) {
    if(!e.getPropertyName().equals(property))
      return;

    // If a property changes, we need to set the value of the display component

    this.setValue(displayProperties.getProperty(property));

    // and update the displayProperties value.

    this.itemChanged();
  }

  public String getProperty() {
    return property;
  }

  // When the component changes, we need to update the properties

  private void itemChanged() {

    String value = this.getValue();
    // Overwrites the shared entry on every event, so for a text field each keystroke updates the
    // table.
    displayProperties.setProperty(property, value);
    oldValue = value;
  }

  // Returns the string version of the value the component displays
  private String getValue() {
    switch(type) {
      case TEXTFIELD:
	return((JTextComponent)comp).getText();

      case COMBOBOX:
	// Needs a selected item; the item's toString is the value that is stored.
	return(((JComboBox)comp).getSelectedItem().toString());

      case CHECKBOX:
	// Stored as "true" or "false".
	return((new Boolean(((JCheckBox)comp).isSelected())).toString());

      default:
	return("");
    }
  }

  // Set the value that the component displays from its string form
  private void setValue(String s) {
    switch(type) {
      case TEXTFIELD:
	((JTextField)comp).setText(s);
	break;

      // On a non-editable combo box, a string that is not in the list leaves the selection
      // unchanged.
      case COMBOBOX:
	((JComboBox)comp).setSelectedItem(s);
	break;

      case CHECKBOX:
	Boolean b = new Boolean(s);
	((JCheckBox)comp).setSelected(b);
	break;

    }
  }
}
