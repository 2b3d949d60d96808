package starview.browser.database;

import java.util.Vector;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeModel;

import starview.query.Database;

/**
 * The tree model over the data dictionary: the root is a DbHolder made from the tree's header,
 * and each node's children are the DbHolders its level query returns (queried when first opened).
 */
public class DbTableTreeModel implements TreeModel {

    private DbHolder root;
    /**
     * Listeners are only stored. This model fires no events, since the tree is never edited.
     */
    private Vector listeners = new Vector();

    public DbTableTreeModel(String header, Database database, int fieldDisplay, CustomTree tree) {
	Vector rootRow = new Vector();
	rootRow.addElement(header);
	// The root's row holds only the header.
	root = new DbHolder(rootRow, database, tree, null, 0, fieldDisplay);
    }

    public Object getRoot() {
	return root;
    }

    public Object getChild(Object parent, int index) {
	return ((DbHolder) parent).getChildren().elementAt(index);
    }

    public int getChildCount(Object parent) {
	DbHolder holder = (DbHolder) parent;
	// Leaves answer 0 without calling getChildren, which for other nodes may run the level query.
	return holder.getIsLeaf() ? 0 : holder.getChildren().size();
    }

    public boolean isLeaf(Object node) {
	return ((DbHolder) node).getIsLeaf();
    }

    public int getIndexOfChild(Object parent, Object child) {
	// -1 is the answer for a null argument, a leaf parent, or a child not among the parent's
	// children.
	if (parent == null || child == null || isLeaf(parent))
	    return -1;
	return ((DbHolder) parent).getChildren().indexOf(child);
    }

    // The data dictionary is not edited from the tree.
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public void addTreeModelListener(TreeModelListener l) {
	listeners.addElement(l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
	listeners.removeElement(l);
    }
}
