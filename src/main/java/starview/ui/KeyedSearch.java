/*
 * Key listener for a JList: each typed character moves the selection forward to the next entry
 * whose text starts with that character, ignoring case and wrapping past the end.
 */
package starview.ui;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JList;
import javax.swing.ListModel;

public class KeyedSearch implements KeyListener {

    // Selects the next list entry, after the current selection, that starts with the typed character.
    public KeyedSearch(JList l) {
	parent = l;
    }

    public void keyTyped(KeyEvent e) {
	char charEntered = e.getKeyChar();
	charEntered = Character.toUpperCase(charEntered);

	model = parent.getModel();
	modelSize = model.getSize();
	index = parent.getSelectedIndex();
	int startingIndex = index; // this is the index of the selected item in the JList
	Object tempObject;
	String tempString;

	// With nothing selected, index and startingIndex both stay -1, so the loop below never runs
	// and the key does nothing.
	if (index != -1){
	    tempObject = model.getElementAt(index);
	    tempString = tempObject.toString();

	    if (index +1 == model.getSize()) {
		index = 0;
	    } else{
		    index=index +1;
	    }
	}

	// Scanning starts one past the selection and ends at a match or on wrapping back to it; the
	// selected entry itself is never tested, e.g. size 3 with 1 selected checks 2 then 0.
	while (index != startingIndex && !found) {
	    tempObject= model.getElementAt(index);
	    tempString = tempObject.toString();

	    if (charEntered == Character.toUpperCase (tempString.charAt(0))){
		found = true;
		parent.setSelectedIndex(index);
		parent.ensureIndexIsVisible(index);
	    }

	    if (index+1 == model.getSize()) {
		index = 0;
	    } else {
		index = index+1;
	    }
	}

	// found must be cleared, or every later key would skip the loop.
	index=0;
	found = false;
	startingIndex=0;
    }

    public void keyPressed(KeyEvent e) {}

    public void keyReleased(KeyEvent e) {}


    private JList parent;
    private ListModel model;
    private int modelSize;
    private boolean found = false;
    private int index;

}
