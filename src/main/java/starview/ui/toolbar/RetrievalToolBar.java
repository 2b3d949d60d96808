/*
 * Panel of four record-marking buttons (mark, mark all, unmark, unmark all) used by the data
 * retrieval forms, all starting disabled. setState enables or disables the four together and
 * records the value for getState. Listeners are attached to every button through
 * setActionListener, at most once each, and detached by removeActionListener. When the last
 * listener is removed, the buttons are disabled.
 */
package starview.ui.toolbar;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;

import starview.help.SVHelp;
import starview.ui.SVJButtonIcon;

/**
 * This bar is used by the data retrieval forms for action buttons, mark, unmark records
 *
 */
public class RetrievalToolBar extends JPanel {

    private SVJButtonIcon mark;
    private SVJButtonIcon markAll;
    private SVJButtonIcon unmark;
    private SVJButtonIcon unmarkAll;
    /**
     * Listeners currently attached to all four buttons; used to avoid adding one twice.
     */
    private Vector listeners = new Vector<ActionListener>();
    /**
     * The value last passed to setState, which getState returns; false at construction.
     */
    private boolean state = false;

    public RetrievalToolBar() {
        setLayout(new FlowLayout(FlowLayout.CENTER));

        JPanel buttons = new JPanel(new GridLayout(1, 4));

        mark = new SVJButtonIcon("/starview/images/icons/Check.gif", null,
                "Mark highlighted record for retrieval", "Mark", "Mark");
        buttons.add(mark);
        SVHelp.enableHelp(mark, "CSH_mark_button", "history_mark_button");

        markAll = new SVJButtonIcon("/starview/images/icons/MarkAll.gif",
                null, "Mark all records for retrieval", "Mark All", "All");

        buttons.add(markAll);
        SVHelp.enableHelp(markAll, "CSH_markAll_button", "history_markAll_button");

        unmark = new SVJButtonIcon("/starview/images/icons/Unmark.gif",
                null, "Remove highlighted record from retrieval", "Unmark",
                "Unmark");
        buttons.add(unmark);
        SVHelp.enableHelp(unmark, "CSH_unmark_button", "history_unmark_button");

        unmarkAll = new SVJButtonIcon("/starview/images/icons/UnmarkAll.gif",
                null, "Unmark all records for retrieval", "Unmark All", "All");
        buttons.add(unmarkAll);
        SVHelp.enableHelp(unmarkAll, "CSH_unmarkAll_button", "history_unmarkAll_button");

        // All four start disabled until setState(true) is called.
        mark.setEnabled(false);
        unmark.setEnabled(false);
        markAll.setEnabled(false);
        unmarkAll.setEnabled(false);

        add(buttons);
    }

    /** Enable/disable resultgrid actions
     */
    public void setState(boolean state) {
        // One flag drives all four buttons; they cannot be enabled separately through this method.
        this.state = state;
        mark.setEnabled(state);
        markAll.setEnabled(state);
        unmark.setEnabled(state);
        unmarkAll.setEnabled(state);
    }

    /**
     * The default is everything disabled, and state also becomes false.
     */
    public void setDefaultState() {
        setState(false);
    }

    public boolean getState() {
        return state;
    }

    /** Assigning action listeners for buttons only once
     */
    public void setActionListener(ActionListener actionListener) {
        // Without this check, the same listener added twice would fire twice per click. Example:
        // calling with listener A twice attaches it to the buttons only on the first call.
        if (!listeners.contains(actionListener)) {
            mark.addActionListener(actionListener);
            unmark.addActionListener(actionListener);
            markAll.addActionListener(actionListener);
            unmarkAll.addActionListener(actionListener);

            listeners.addElement(actionListener);
        }
    }

    /** Remove listeners from buttons, until assign again
     */
    public void removeActionListener(ActionListener actionListener) {
        // Removing a listener that was never added changes nothing on the buttons, but if the list
        // is then empty the buttons are still disabled below.
        listeners.removeElement(actionListener);
        mark.removeActionListener(actionListener);
        unmark.removeActionListener(actionListener);
        markAll.removeActionListener(actionListener);
        unmarkAll.removeActionListener(actionListener);

        // Buttons are disabled only when no listeners remain. With A and B registered, removing A
        // leaves the buttons as they were, and removing B disables them. state keeps its last
        // value.
        if (listeners.isEmpty()) {
            mark.setEnabled(false);
            unmark.setEnabled(false);
            markAll.setEnabled(false);
            unmarkAll.setEnabled(false);
        }
    }
}
