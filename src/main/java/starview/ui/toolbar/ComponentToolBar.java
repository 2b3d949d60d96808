/*
 * Offers four mutually exclusive buttons that choose which component type (text field, table, list
 * box or text area) is added to the interactive form, plus a help button at the right edge. Each
 * click runs two listeners: a per-button one that stores the matching view name in type, and the
 * toolbar itself, which records the clicked button in selected and repaints the highlight. Callers
 * read the current choice through getComponentType. Listeners passed to setActionListener are only
 * stored in listeners, at most once each.
 */
package starview.ui.toolbar;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JToolBar;

import starview.help.SVHelp;
import starview.ui.SVJButtonIcon;

/**
 * Editor toolbar for adding to the interactive form
 *
 */
public class ComponentToolBar extends JToolBar implements ActionListener {

    // String that represents the component type we are currently on.
    private String type;

    /**
     * Registered listeners, kept free of duplicates by the contains check in setActionListener.
     */
    private Vector listeners = new Vector();
    private SVJButtonIcon textField;
    private SVJButtonIcon listBox;
    private SVJButtonIcon table;
    private SVJButtonIcon textArea;

    // Constructor
    public ComponentToolBar() {
        super();
        setFloatable(false);
        setLayout(new GridBagLayout());
        setMargin(new Insets(0, 3, 0, 0));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.VERTICAL;
        // Starts on the text field type so the value matches the button that is selected below,
        // before any click.
        type = "SVTextFieldView";
        textField = new SVJButtonIcon("/starview/images/icons/Row.gif",
                "/starview/images/icons/Row.gif", "Text Field", null, " Field ");
        textField.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt) {
                type = "SVTextFieldView";
            }});
        add(textField, gbc);
        // The text field starts pressed. selected must be set before setSelectedColor runs at the
        // end of the constructor.
        textField.setSelected(true);
        selected = textField;
        // The default background is captured before any yellow is applied; setSelectedColor uses
        // it to restore the buttons that are not selected.
        unselectedBackground = textField.getBackground();

        table = new SVJButtonIcon("/starview/images/icons/Sheet.gif",
                "/starview/images/icons/Sheet.gif", "Table", null, " Table ");
        table.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                type = "SVTableView";
            }
        });
        gbc.gridx = 1;
        add(table, gbc);

        listBox = new SVJButtonIcon("/starview/images/icons/Column.gif",
                "/starview/images/icons/Column.gif", "List Box", null, "   List   ");
        // Reuses the pressed icon as the selected icon, so the button looks pressed while it stays
        // chosen.
        listBox.setSelectedIcon(listBox.getPressedIcon());
        listBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                type = "SVListView";
            }
        });
        gbc.gridx = 2;
        add(listBox, gbc);

        textArea = new SVJButtonIcon("/starview/images/icons/NewSheet.gif",
                "/starview/images/icons/NewSheet.gif", "Text Area", null, "   Area   ");
        textArea.setSelectedIcon(textArea.getPressedIcon());
        textArea.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                type = "SVTextAreaView";
            }
        });
        gbc.gridx = 3;
        add(textArea, gbc);

        /* Financable space to separate buttons and see drag region */
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The glue's weightx of 3 is the only nonzero weight, so it takes all spare width and
        // pushes the help button to the east edge.
        gbc.gridx = 4;
        gbc.weightx = 3;
        add(Box.createGlue(), gbc);

        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 0;
        gbc.gridx = 5;
        gbc.fill = GridBagConstraints.NONE;
        add(SVHelp.getHelpButton(), gbc);

        // The group lets only one of the four buttons be selected at a time; selecting one
        // deselects the others.
        ButtonGroup componentBG = new ButtonGroup();
        componentBG.add(textField);
        componentBG.add(table);
        componentBG.add(listBox);
        componentBG.add(textArea);

        // calculate the preferred size of the button bar
        getPreferredSize();

        // These listeners are added after the type listeners; both run on each click, one updating
        // type and this one updating the highlight.
        textField.addActionListener(this);
        table.addActionListener(this);
        listBox.addActionListener(this);
        textArea.addActionListener(this);
        // Paints the initial highlight: the text field turns yellow and the others keep the
        // default background.
        setSelectedColor();
    } // END: constructor

    /**
     * Returns one of four view names, "SVTextFieldView" until another button is clicked.
     */
    public String getComponentType() {
        return type;
    }

    public void setActionListener(ActionListener al) {
        if (!listeners.contains(al)) {
            listeners.addElement(al);
        }
    }

    public void removeActionListener(ActionListener al) {
        listeners.removeElement(al);
    }

    private SVJButtonIcon selected;
    private Color unselectedBackground;

    public void actionPerformed(ActionEvent evt) {
        // The constructor registers this listener only on the four component buttons, so the
        // source cast holds for their clicks.
        selected = (SVJButtonIcon) evt.getSource();
        setSelectedColor();
    }

    private void setSelectedColor() {
        // Exactly one button, the one in selected, turns yellow. The other three get
        // unselectedBackground back.
        textField.setBackground(selected == textField ? Color.yellow : unselectedBackground);
        listBox.setBackground(selected == listBox ? Color.yellow : unselectedBackground);
        table.setBackground(selected == table ? Color.yellow : unselectedBackground);
        textArea.setBackground(selected == textArea ? Color.yellow : unselectedBackground);
    }

}
