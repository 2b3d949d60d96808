/*
 * Handles the Add and Remove buttons of the Selection dialog by action command. Add copies the
 * values selected in the parent's left list onto the end of the right list's model. Remove deletes
 * the selected rows from that model. The parent supplies both lists and the model on each event,
 * so nothing is cached between calls.
 */
package starview.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;

import javax.swing.DefaultListModel;

/**
 * Manage the events in the Add Remove lists in the 
 * Selection Dialog.
 */
class AddRemoveAction implements ActionListener { 
    private Object[] selValues;
    private Selection parent;
    private DefaultListModel model;
    
    public AddRemoveAction(Selection l) {
        parent = l;
    }
 
    public void actionPerformed(ActionEvent e) { 
        String actionCommand = e.getActionCommand();
        if (actionCommand == "ADD_TO_LIST") { 
            // This clears the right list's selection, so no earlier right-hand row stays selected
            // after the add.
            parent.getRightList().setSelectedIndex(-1);  
            selValues = parent.getLeftList().getSelectedValues();
            model = parent.getRightModel();
            int length = Array.getLength(selValues);
            // Duplicates are not checked, so a value already in the right model is appended again.
            for (int i=0;i<length;i++)
                model.addElement(selValues[i]);  
            System.out.println("In Add Remove");                
        } 
        else if (actionCommand == "REMOVE_FROM_LIST") { 
            model = parent.getRightModel();
            // Nothing happens if the right model is empty or no right-hand row is selected.
            if (model.getSize() > 0 && 
                    !parent.getRightList().isSelectionEmpty()){ 
                int[] selIndices = parent.getRightList().getSelectedIndices();
                int length = Array.getLength(selIndices);
                if (length > 0){ 
                    // Remove from the highest index down so earlier removals
                    // don't shift the remaining indices.
                    for(int i=length-1;i>=0;i--){ 
                        // With rows {1,3} selected, row 3 goes first; removing row 1 first would
                        // shift old row 3 to index 2.
                        model.remove(selIndices[i]);
                    }
                }
            }
        }
    }
}
