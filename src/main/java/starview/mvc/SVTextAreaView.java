/*
 * Shows one attribute of the current record as a labeled, read-only, scrollable text area on a
 * results form, with a clipboard popup menu. The constructor captures the default label text,
 * width and alignment, plus the default columns, rows and wrap, then sends them through
 * applyProperties. The property dialog's apply() and initFromViewInfo use that same path when a
 * saved layout is restored. editProperties must run before apply or restoreDefaults, because it
 * creates the dialog fields those two read. setText copies the attribute's column from the main
 * model's record into the area, and getViewInfo and initFromViewInfo save and restore the layout
 * as a Vector.
 */
package starview.mvc;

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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import starview.environment.SVEnvironment;
import starview.form.CustomResultsView;
import starview.help.SVHelp;
import starview.mvc.attribute.Attribute;
import starview.mvc.attribute.QualificationListener;
import starview.tools.clipboard.SVClipboard;
import starview.tools.scaling.testFontSize;

/**
 * Lays out two cells on row 0 of a GridBagLayout: the label at column 0 and the scroll pane
 * holding the text area at column 1.
 */
public class SVTextAreaView extends SVSingleAttrView implements QualificationListener
{
  /**
   * Replaced by a new JLabel on every applyProperties call, so getLabel returns whichever instance
   * is current.
   */
  private JLabel label;
  private JTextArea textArea;
  private JScrollPane scrollPane;
  /**
   * Dialog widgets created by editProperties and read by apply and restoreDefaults; they stay null
   * until the dialog has been built once.
   */
  private JTextField labelProp;
  private JTextField labelWidthProp;
  private JRadioButton labelAlignLeft;
  private JRadioButton labelAlignRight;
  private JTextField dataWidth;
  private JTextField dataHeight;
  private JRadioButton lineWrapT;
  private JRadioButton lineWrapF;

  //defaults
  private String defaultLabel;
  private int defaultLabelWidth;
  private int defaultLabelAlignment;
  /**
   * Read from a text area built with no size arguments, so both defaults are 0 columns and 0 rows.
   */
  private int defaultDataCol;
  private int defaultDataRow;
  private Boolean defaultLineWrap;
  /**
   * Panel's preferred height right after both cells are added; here it only sets the initial
   * bounds.
   */
  private int fixedHeight;


  public SVTextAreaView(Attribute attr, CustomResultsView CRV)
  {
    super(attr, CRV);
    setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;

    label = new JLabel(getAttr().getLabel(), SwingConstants.RIGHT);
    defaultLabel = new String(getAttr().getLabel());
    // The rounding below always adds between 1 and 10 pixels: a width of 43 gives 43 + 10 - 3 =
    // 50, and an exact 40 also gives 50.
    defaultLabelWidth = new Double(label.getPreferredSize().getWidth()).intValue();
    //make it a multiple of 10
    defaultLabelWidth += 10 - defaultLabelWidth % 10;
    Dimension size = label.getPreferredSize();
    // Pinning the preferred and minimum size to the rounded width keeps GridBagLayout from
    // shrinking the label below it.
    label.setPreferredSize(new Dimension(defaultLabelWidth, size.height));
    label.setMinimumSize(label.getPreferredSize());
    defaultLabelAlignment = label.getHorizontalAlignment();
    System.out.println("text area label default width = " + defaultLabelWidth);
    add(label, gbc);

    gbc.gridx = 1;
    gbc.fill = GridBagConstraints.NONE;
    textArea = new JTextArea();
    textArea.setEditable(false);
    textArea.setWrapStyleWord(true);
    textArea.setLineWrap(true);
    // The popup carries the clipboard menu items that SVClipboard builds for this text area.
    final JPopupMenu popup = new JPopupMenu();
    SVClipboard cb = new SVClipboard(textArea);
    Enumeration menuEnum = cb.getMenuItems().elements();
    while( menuEnum.hasMoreElements() ) {
      popup.add( (JMenuItem)menuEnum.nextElement());
    }
    // The same check runs on click, press and release because which mouse event counts as the
    // popup trigger differs between platforms.
    textArea.addMouseListener(new MouseListener() {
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

    scrollPane = new JScrollPane(textArea);
    scrollPane.setViewportBorder(new EtchedBorder());
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    defaultDataCol = textArea.getColumns();
    defaultDataRow = textArea.getRows();
    // Captured after setLineWrap(true), so the default wrap is on.
    defaultLineWrap = new Boolean(textArea.getLineWrap());
    add(scrollPane, gbc);

    // The scroll pane is first sized to the whole panel's preferred size, label included;
    // applyProperties below replaces these sizes with the text area's viewport size.
    Dimension cSize = getPreferredSize();
    fixedHeight = cSize.height;
    setBounds(0, 0, cSize.width, fixedHeight);
    scrollPane.setMinimumSize(cSize);
    scrollPane.setPreferredSize(cSize);
    scrollPane.setMaximumSize(cSize);

    // Subscribes to environment property changes for each property name the attribute lists; a
    // null list registers nothing.
    Vector props = getAttr().getProperty();
    for(int i = 0; props != null && i < props.size(); i++){
      SVEnvironment.addPropChangeListener((String)props.elementAt(i), this);
    }

    // Defaults go through the same path as later edits, so restoring defaults and applying them
    // rebuilds this first layout.
    applyProperties(defaultLabel, defaultLabelWidth, defaultLabelAlignment,
                    defaultDataCol, defaultDataRow, defaultLineWrap.booleanValue());

    SVHelp.enableHelp(this, "CSH_form_textarea");
    attr.addQualificationListener(this);

  }

  //QualificationListener methods

  public void updateQualification(Attribute attr) {
    // Only the label text changes; width, alignment and layout stay as they are.
    label.setText(attr.getLabel());
  }


  //STANDARD METHODS

  public JLabel getLabel() { return label; }
  public JTextArea getTextArea() { return textArea; }
  public String getType() { return "SVTextAreaView"; }



  //PROPERTY METHODS

  protected void editProperties() {
    // Each dialog row puts a caption at gridx 0 and its editor at gridx 1, advancing gridy per
    // row; each radio pair takes two rows in column 1.
    SVCompPropertySheet textAreaProperties = new SVCompPropertySheet(this);
    JPanel propertiesPanel = textAreaProperties.getPropertiesPanel();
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
    // This Dimension, with the label editor's preferred height and a width of 100, becomes the
    // minimum size of this editor and the other text editors below.
    Dimension minSize = labelProp.getPreferredSize();
    minSize.width = 100;
    labelProp.setMinimumSize(minSize);
    propertiesPanel.add(labelProp, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    propertiesPanel.add((new JLabel("Label Width (pixels)")), gbc);
    gbc.gridx = 1;
    // Shows the label's current laid-out width rather than its preferred width.
    labelWidthProp = new JTextField(String.valueOf(label.getWidth()), 5);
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
    // Any alignment other than LEFT, including CENTER, preselects Align Right.
    if( label.getHorizontalAlignment() == SwingConstants.LEFT ) labelAlignLeft.setSelected(true);
    else labelAlignRight.setSelected(true);


    gbc.gridy++;
    gbc.gridx = 0;
    propertiesPanel.add((new JLabel("Data Width (columns)")), gbc);
    gbc.gridx = 1;
    dataWidth = new JTextField(String.valueOf(textArea.getColumns()), 5);
    dataWidth.setMinimumSize(minSize);
    propertiesPanel.add(dataWidth, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    propertiesPanel.add((new JLabel("Data Height (rows)")), gbc);
    gbc.gridx = 1;
    dataHeight = new JTextField(String.valueOf(textArea.getRows()), 5);
    dataHeight.setMinimumSize(minSize);
    propertiesPanel.add(dataHeight, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    ButtonGroup lineWrapBG = new ButtonGroup();
    propertiesPanel.add((new JLabel("Line Wrap")), gbc);
    gbc.gridx = 1;
    lineWrapT = new JRadioButton("On");
    lineWrapBG.add(lineWrapT);
    propertiesPanel.add(lineWrapT, gbc);
    gbc.gridy++;
    lineWrapF = new JRadioButton("Off");
    lineWrapBG.add(lineWrapF);
    propertiesPanel.add(lineWrapF, gbc);
    if( textArea.getLineWrap() ) lineWrapT.setSelected(true);
    else lineWrapF.setSelected(true);

    textAreaProperties.showDialog("Text Area View Property Sheet", new Dimension(300, 320));
  }

  public void apply() {
    // Integer.parseInt throws NumberFormatException for blank or non-numeric width, column or row
    // text; the arguments are evaluated before the call, so nothing is changed in that case.
    applyProperties(labelProp.getText(), Integer.parseInt(labelWidthProp.getText()),
      (labelAlignLeft.isSelected())? SwingConstants.LEFT : SwingConstants.RIGHT,
      Integer.parseInt(dataWidth.getText()), Integer.parseInt(dataHeight.getText()),
      lineWrapT.isSelected());
  }

  public void applyProperties(String labelText, int labelWidth, int alignLabel,
                              int cols, int rows, boolean wrap) {
    // The new label keeps the old label's preferred height and takes the requested width.
    int oldHeight = new Double(label.getPreferredSize().getHeight()).intValue();
    // The old label is removed and a fresh one is added at column 0, row 0 with new constraints.
    remove(label);
    label = new JLabel(labelText);
    getAttr().setLabel(labelText);
    label.setPreferredSize(new Dimension(labelWidth, oldHeight));
    label.setText(labelText);
    label.setHorizontalAlignment(alignLabel);
    getAttr().setLabel(labelText);
    GridBagConstraints gbcLabel = new GridBagConstraints();
    gbcLabel.gridx = 0; gbcLabel.gridy = 0;
    gbcLabel.anchor = GridBagConstraints.WEST;
    add(label, gbcLabel);

    // With 0 columns or rows, JTextArea's viewport size keeps its own preferred size for that
    // dimension; otherwise it is columns times column width (or rows times row height) plus
    // insets.
    textArea.setColumns(cols);
    textArea.setRows(rows);
    textArea.setLineWrap(wrap);
    // All three sizes are pinned to one value so the scroll pane keeps that size and scrolls
    // instead of growing.
    scrollPane.setMinimumSize(textArea.getPreferredScrollableViewportSize());
    scrollPane.setPreferredSize(textArea.getPreferredScrollableViewportSize());
    scrollPane.setMaximumSize(textArea.getPreferredScrollableViewportSize());

    // The panel keeps its position and takes its new preferred size.
    Dimension cSize = getPreferredSize();
    setBounds(getX(), getY(), cSize.width, cSize.height);
  }

  public void restoreDefaults() {
    // Only the dialog widgets are reset; nothing reaches the view until apply runs, and
    // editProperties must have built the widgets first.
    labelProp.setText(defaultLabel);

    if( defaultLabelAlignment == SwingConstants.LEFT ) labelAlignLeft.setSelected(true);
    else labelAlignRight.setSelected(true);
    labelWidthProp.setText(String.valueOf(defaultLabelWidth));

    dataWidth.setText(String.valueOf(defaultDataCol));
    dataHeight.setText(String.valueOf(defaultDataRow));

    if( Boolean.TRUE.equals(defaultLineWrap) ) lineWrapT.setSelected(true);
    else lineWrapF.setSelected(true);
  }


  //SETTEXT METHOD

  protected void setText()
  {
    // Returns without touching the area when there is no text area, attribute or record.
    if(textArea==null || getAttr()==null || getMainModel().getRecord()==null)
      return;

    // A negative DB index, or one past the record's end, means there is no column to read, so the
    // view is blanked.
    if (getAttr().getDBIndex() >= 0 && getAttr().getDBIndex() < getMainModel().getRecord().size()) {
      Vector dataRecord = getMainModel().getRecord();
      textArea.setText(getAttr().getFormattedValue((String)dataRecord.elementAt(getAttr().getDBIndex())));
      // Moving the caret to 0 scrolls the area back to the first line of the new value.
      textArea.setCaretPosition(0);
    } else {
      clearView();
    }
  }

  public void clearView() {
    if (textArea != null) {
      textArea.setText("");
    }
  }

  //OTHER METHODS

  public Vector getViewInfo() {
    // Entries in order: the attribute's position in the form's attribute list, label text, label
    // width divided by the font scaling, label alignment, columns, rows and line wrap;
    // initFromViewInfo reads them back by these positions.
    Vector viewInfo = new Vector();
    viewInfo.add(new Integer(getCRV().getAttrList().indexOf(getAttr())));
    viewInfo.add(label.getText());
    // Dividing by the scaling stores a width independent of the current font size: 150 pixels at
    // scaling 1.5 is stored as 100.
    viewInfo.add(new Integer((int)(label.getWidth() / testFontSize.getFontScaling())));
    viewInfo.add(new Integer(label.getHorizontalAlignment()));
    viewInfo.add(new Integer(textArea.getColumns()));
    viewInfo.add(new Integer(textArea.getRows()));
    viewInfo.add(new Boolean(textArea.getLineWrap()));
    return viewInfo;
  }

  public void initFromViewInfo(Vector viewInfo) {
    // Entry 0 is not read here; the width is scaled back to pixels, and the compound assignment
    // truncates, so 101 at scaling 1.5 becomes 151.
    int labelWidth = ((Integer)viewInfo.elementAt(2)).intValue();
      labelWidth *= testFontSize.getFontScaling();

    applyProperties((String)viewInfo.elementAt(1), labelWidth,
      ((Integer)viewInfo.elementAt(3)).intValue(), ((Integer)viewInfo.elementAt(4)).intValue(),
      ((Integer)viewInfo.elementAt(5)).intValue(), ((Boolean)viewInfo.elementAt(6)).booleanValue());
  }


}
