package starview.ui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 * RightListClick listens for mouse actions on the right list of user selected
 * parameters.  If double clicked, removes parameter from list.
 */
public class RightListClick
    extends MouseAdapter {

    private Selection parent;
    private DefaultListModel model;
    private int index;
    private int start;
    private int end;
    private Object temp;

    public RightListClick(Selection selection) {
        parent = selection;
    } // RightListClick

    public void mouseClicked(MouseEvent e) {
        // Index errors from a list that changes while the click is handled are swallowed.
        try{
          if (e.getClickCount() == 2) { //listen for double mouse clicks
            index = parent.getRightList().locationToIndex(e.getPoint());
            if (index != -1) { //something in the rightlist was double clicked
              model = parent.getRightModel();
              model.removeElementAt(index);
    	   } //right mouse region double clicked
    	} // listen for double mouse clicks
        } catch(ArrayIndexOutOfBoundsException aIOOBE) {
        }
    } // mouseClicked
    
    //Uses click-and-drag to reorder items in list
    public void mousePressed(MouseEvent e){
      try{
      model = parent.getRightModel();
      // Remembers the pressed row and its element; the release handler moves the element there.
      start = parent.getRightList().locationToIndex(e.getPoint());
      if (start >= 0){
        temp = model.getElementAt(start);
      }
      Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
      parent.getRightList().setCursor(handCursor);
      parent.getRightList().revalidate();
      } catch (ArrayIndexOutOfBoundsException ex){}
    }

    public void mouseReleased(MouseEvent e) {
     Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
     parent.getRightList().setCursor(defaultCursor);
      //convert model to vector, then back
      try {
       end = parent.getRightList().locationToIndex(e.getPoint());
      // Double clicks are left to mouseClicked so that the removed row is not also moved. Releases
      // outside the list or on the same row change nothing.
      if (e.getClickCount() == 2 || end == -1 || start == end) {
        return;
      }
      Vector items = new Vector();
      model = parent.getRightModel();
      int modelSize = model.size();
      for(int toVector = 0; toVector < modelSize; toVector++) {
       items.addElement(model.getElementAt(toVector));
      }
      if (start != -1) {
          // Marks the old slot, inserts the element at the drop row, then removes the first
          // element equal to the marker. Example: [A,B,C,D] with start 0 and end 2 gives
          // [GIL,B,A,C,D], then [B,A,C,D]. Moving up, start 2 and end 0 gives [C,A,B,D].
          items.setElementAt("GIL", start);
          items.insertElementAt(temp, end);
          items.removeElement("GIL");
          model.clear();
          for (int i = 0, vecLength = items.size(); i < vecLength; i++) {
              model.addElement(items.elementAt(i));
          }
          //moving onto the adjacent position leaves the order unchanged, so swap explicitly
          if(start + 1 == end) {
            temp = model.getElementAt(end);
            model.setElementAt(model.getElementAt(start), end);
            model.setElementAt(temp, start);
          }
      }
      } catch(ArrayIndexOutOfBoundsException ex) {}
      
    }

} // RightListClick
