/*
 * Shows one attribute of the current record as a labeled, read-only, single-line text field on a
 * results form, with a clipboard popup menu. The constructor captures the default label text,
 * width and alignment, plus the data columns and alignment, then sends them through
 * applyProperties. The property dialog's apply() and initFromViewInfo use that same path.
 * editProperties builds the dialog fields that apply and restoreDefaults read, so it has to run
 * first. setText fills the field from the main model's record, and getViewInfo and
 * initFromViewInfo save and restore the layout as a six-entry Vector.
 */
package starview.mvc;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import starview.environment.SVEnvironment;
import starview.form.CustomResultsView;
import starview.help.SVHelp;
import starview.mvc.attribute.Attribute;
import starview.mvc.attribute.QualificationListener;
import starview.tools.clipboard.SVClipboard;
import starview.tools.scaling.testFontSize;

//view showing a single attribute as a labeled text field
public class SVTextFieldView extends SVSingleAttrView implements QualificationListener
{
  /**
   * Unlike the text area view, this label instance is kept and updated in place by
   * applyProperties.
   */
  private JLabel label;
  private JTextField textField;
  private Vector dataRecord;

  /**
   * Created by editProperties and read by apply and restoreDefaults; null until the dialog has
   * been built.
   */
  private JTextField labelProp;
  private JTextField labelWidthProp;
  private JRadioButton labelAlignLeft;
  private JRadioButton labelAlignRight;
  private JTextField dataWidth;
  private JRadioButton dataAlignLeft;
  private JRadioButton dataAlignRight;

  //defaults
  private String defaultLabel;
  private int defaultLabelWidth;
  private int defaultLabelAlignment;
  private int defaultDataCol;
  /**
   * Captured from a fresh JTextField, whose default horizontal alignment is LEADING.
   */
  private int defaultDataAlignment;
  /**
   * Panel's preferred height after construction; applyProperties uses it for every later height,
   * so changing columns never changes the height.
   */
  private int fixedHeight;

  /**
   * Takes the form first and the attribute second, the reverse of the super call and of the text
   * area view's constructor.
   */
  public SVTextFieldView(CustomResultsView CRV, Attribute attr)
  {
    super(attr,CRV);
    setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    // Trimming and then adding one space leaves exactly one trailing space however the attribute
    // label was padded.
    defaultLabel = new String(getAttr().getLabel().trim() + " ");  //pad the label with a trailing space
    label = new JLabel(defaultLabel, SwingConstants.RIGHT);
    defaultLabelAlignment = label.getHorizontalAlignment();
    // Rounded up past the preferred width: 37 becomes 37 + 10 - 7 = 40, while an exact 40 becomes
    // 50.
    defaultLabelWidth = new Double(label.getPreferredSize().getWidth()).intValue();
    //make it a multiple of 10
    defaultLabelWidth += 10 - defaultLabelWidth % 10;

    add(label,gbc);

    gbc.gridx = 1;
    gbc.fill = GridBagConstraints.NONE;
    // The column count comes from the attribute's display size.
    textField = new JTextField(getAttr().getDisplaySize());
    textField.setEditable(false);

    final JPopupMenu popup = new JPopupMenu();
    SVClipboard cb = new SVClipboard(textField);
    Enumeration menuEnum = cb.getMenuItems().elements();
    while( menuEnum.hasMoreElements() ) {
      popup.add( (JMenuItem)menuEnum.nextElement());
    }
    // The popup check runs on click, press and release because which of these is the popup trigger
    // depends on the platform.
    textField.addMouseListener(new MouseListener() {
      public void mouseExited(MouseEvent e) { }
      public void mouseEntered(MouseEvent e) { }
      public void mouseClicked(MouseEvent e) {
        if (e.isPopupTrigger()) {
          popup.show(e.getComponent(), e.getX(), e.getY());
        }
      }
      public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
          popup.show(e.getComponent(), e.getX(), e.getY());
        }
      }
      public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
          popup.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    });


    textField.setBackground(Color.white);
    defaultDataAlignment = textField.getHorizontalAlignment();
    defaultDataCol = textField.getColumns();
    add(textField,gbc);

    // The height measured here, before applyProperties, becomes the fixed height for all later
    // resizing.
    Dimension cSize = getPreferredSize();
    fixedHeight = cSize.height;
    setBounds(0,0,cSize.width, fixedHeight);

    Vector props = getAttr().getProperty();
    for(int i = 0; props != null && i < props.size(); i++){
      SVEnvironment.addPropChangeListener((String)props.elementAt(i), this);
    }
    // Defaults go through applyProperties so the first layout is built the same way as later
    // edits.
    applyProperties(defaultLabel, defaultLabelWidth, defaultLabelAlignment,
                    defaultDataCol, defaultDataAlignment);
    SVHelp.enableHelp(this, "CSH_form_textfield");
    attr.addQualificationListener(this);
  }

  public JLabel getLabel() {
    return label;
  }

  public JTextField getTextField() {
    return textField;
  }

  public String getType() { return "SVTextFieldView"; }

  protected void setText()
  {
    if(textField==null || getAttr()==null || getMainModel().getRecord()==null)
      return;

    if (getAttr().getDBIndex() >= 0 && getAttr().getDBIndex() < getMainModel().getRecord().size()) {
      Vector dataRecord = getMainModel().getRecord();
      // Scroll offset and caret are reset so a long value shows from its start.
      textField.setScrollOffset(0);
      textField.setText(getAttr().getFormattedValue((String)dataRecord.elementAt(getAttr().getDBIndex())));
      textField.setCaretPosition(0);
    } else {
      clearView();
    }
  }

  public void clearView() {
    if (textField != null) {
      textField.setText("");
    }
  }

  protected void editProperties() {
    SVCompPropertySheet textFieldProperties = new SVCompPropertySheet(this);
    JPanel propertiesPanel = textFieldProperties.getPropertiesPanel();
    propertiesPanel.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.insets = new Insets(2,2,2,2);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.BOTH;
    propertiesPanel.add((new JLabel(getAttr().getFieldName())), gbc);
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridy++;

    gbc.anchor = GridBagConstraints.WEST;
    propertiesPanel.add((new JLabel("Label")), gbc);
    gbc.gridx = 1;
    labelProp = new JTextField(getAttr().getLabel());
    // Each text editor in the dialog gets a minimum size of its own preferred height with the
    // width forced to 100.
    Dimension minSize = labelProp.getPreferredSize();
    minSize.width = 100;
    labelProp.setMinimumSize(minSize);
    propertiesPanel.add(labelProp, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    propertiesPanel.add((new JLabel("Label Width (pixels)")), gbc);
    gbc.gridx = 1;
    // Shows the label's current laid-out width, not its preferred width.
    labelWidthProp = new JTextField(String.valueOf(label.getWidth()), 5);
    minSize = labelWidthProp.getPreferredSize();
    minSize.width = 100;
    labelWidthProp.setMinimumSize(minSize);
    propertiesPanel.add(labelWidthProp, gbc);

    gbc.gridx = 0;
    gbc.gridy++;
    ButtonGroup labelAlignment = new ButtonGroup();
    propertiesPanel.add((new JLabel("Label Alignment")), gbc);
    gbc.gridx = 1;
    labelAlignLeft = new JRadioButton("Align Left");
    labelAlignment.add(labelAlignLeft);
    propertiesPanel.add(labelAlignLeft, gbc);
    gbc.gridy++;
    labelAlignRight = new JRadioButton("Align Right");
    labelAlignment.add(labelAlignRight);
    propertiesPanel.add(labelAlignRight, gbc);
    if( label.getHorizontalAlignment() == SwingConstants.LEFT ) labelAlignLeft.setSelected(true);
    else labelAlignRight.setSelected(true);


    gbc.gridy++;
    gbc.gridx = 0;
    propertiesPanel.add((new JLabel("Data Width (columns)")), gbc);
    gbc.gridx = 1;
    dataWidth = new JTextField(String.valueOf(textField.getColumns()), 5);
    minSize = dataWidth.getPreferredSize();
    minSize.width = 100;
    dataWidth.setMinimumSize(minSize);
    propertiesPanel.add(dataWidth, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    propertiesPanel.add((new JLabel("Data Alignment")), gbc);

    ButtonGroup dataAlignment = new ButtonGroup();
    gbc.gridx = 1;
    dataAlignLeft = new JRadioButton("Align Left");
    dataAlignment.add(dataAlignLeft);
    propertiesPanel.add(dataAlignLeft, gbc);
    gbc.gridy++;
    dataAlignRight = new JRadioButton("Align Right");
    dataAlignment.add(dataAlignRight);
    propertiesPanel.add(dataAlignRight, gbc);
    // LEFT and the default LEADING preselect Align Left; any other alignment, Align Right.
    if( textField.getHorizontalAlignment() == SwingConstants.LEFT
        || textField.getHorizontalAlignment() == SwingConstants.LEADING )
      dataAlignLeft.setSelected(true);
    else dataAlignRight.setSelected(true);

    textFieldProperties.showDialog("Text Field View Property Sheet", new Dimension(300, 330));
  }

  /**
   * Only the label text follows the attribute; size and alignment stay.
   */
  public void updateQualification(Attribute attr) {
    label.setText(attr.getLabel());
  }

  public void apply() {
    // parseInt throws NumberFormatException on non-numeric width or column text before anything is
    // applied; both alignments are reduced to LEFT or RIGHT, so a LEADING data alignment becomes
    // LEFT.
    applyProperties(labelProp.getText(), Integer.parseInt(labelWidthProp.getText()),
                    (labelAlignLeft.isSelected())? SwingConstants.LEFT : SwingConstants.RIGHT,
                    Integer.parseInt(dataWidth.getText()),
                    (dataAlignLeft.isSelected())? SwingConstants.LEFT : SwingConstants.RIGHT);
  }

  public void applyProperties(String labelText, int width, int alignLabel, int col, int alignData) {

    // The width comes from the caller, while the height stays that of the label's current
    // preferred size.
    int oldHeight = new Double(label.getPreferredSize().getHeight()).intValue();
    // Updating the attribute label makes the dialog's Label field start from the new text next
    // time.
    getAttr().setLabel(labelText);
    label.setText(labelText);
    label.setPreferredSize(new Dimension(width, oldHeight));
    label.setHorizontalAlignment(alignLabel);
    //keeps the label from collapsing to zero width
    label.setMinimumSize(label.getPreferredSize());
    getAttr().setLabel(labelText);

    GridBagConstraints gbcLabel = new GridBagConstraints();
    gbcLabel.gridx = 0; gbcLabel.gridy = 0;
    gbcLabel.anchor = GridBagConstraints.WEST;
    // Adding the label, which is already a child, removes it and re-inserts it with fresh
    // constraints at column 0, row 0.
    add(label, gbcLabel);

    textField.setColumns(col);
    textField.setHorizontalAlignment(alignData);
    // Pinning the field's minimum size to its preferred size keeps GridBagLayout from shrinking it
    // below the column width.
    textField.setMinimumSize(textField.getPreferredSize());
    Dimension cSize = getPreferredSize();
    // Width follows the new preferred width but height stays fixedHeight, and 4 pixels are added
    // to each: with a preferred width of 250 and fixedHeight 24, the bounds become 254 by 28.
    setBounds(getX(), getY(), cSize.width + 4, fixedHeight + 4);
  }

  public void restoreDefaults() {
    // Resets only the dialog widgets; the view changes when apply runs.
    labelProp.setText(defaultLabel);

    if( defaultLabelAlignment == SwingConstants.LEFT ) labelAlignLeft.setSelected(true);
    else labelAlignRight.setSelected(true);
    labelWidthProp.setText(String.valueOf(defaultLabelWidth));

    if( defaultDataAlignment == SwingConstants.LEFT || defaultDataAlignment == SwingConstants.LEADING )
      dataAlignLeft.setSelected(true);
    else dataAlignRight.setSelected(true);
    dataWidth.setText(String.valueOf(defaultDataCol));

  }

  /**
   * Entries in order: the attribute's index in the form's attribute list, label text, label width
   * divided by the font scaling, label alignment, columns and data alignment.
   */
  public Vector getViewInfo() {
    Vector viewInfo = new Vector();
    viewInfo.add(new Integer(getCRV().getAttrList().indexOf(getAttr())));
    viewInfo.add(label.getText());
    // Dividing by the scaling stores the width at unit scale: 120 pixels at scaling 1.2 is stored
    // as 100.
    viewInfo.add(new Integer((int)(label.getWidth() / testFontSize.getFontScaling())));
    viewInfo.add(new Integer(label.getHorizontalAlignment()));
    viewInfo.add(new Integer(textField.getColumns()));
    viewInfo.add(new Integer(textField.getHorizontalAlignment()));
    return viewInfo;
  }

  public void initFromViewInfo(Vector viewInfo) {
    // Entry 0 is skipped; the stored width is multiplied back by the scaling and truncated to int
    // by the compound assignment.
    int labelWidth = ((Integer)viewInfo.elementAt(2)).intValue();
      labelWidth *= testFontSize.getFontScaling();

    int labelAlign = ((Integer)viewInfo.elementAt(3)).intValue();
    // Any stored value other than LEFT, including CENTER, is restored as RIGHT.
    labelAlign = (labelAlign == SwingConstants.LEFT)? SwingConstants.LEFT : SwingConstants.RIGHT;

    int fieldAlign = ((Integer)viewInfo.elementAt(5)).intValue();
    // The data's default LEADING is kept on the left too.
    fieldAlign = (fieldAlign == SwingConstants.LEFT || fieldAlign == SwingConstants.LEADING)?
      SwingConstants.LEFT : SwingConstants.RIGHT;

    // Entry 1 holds the label text and entry 4 the column count.
    applyProperties((String)viewInfo.elementAt(1), labelWidth, labelAlign,
      ((Integer)viewInfo.elementAt(4)).intValue(), fieldAlign);
  }

}
