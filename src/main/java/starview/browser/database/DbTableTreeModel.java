package starview.browser.database;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultMutableTreeNode;

import starview.query.Database;

/**
 * SKELETON until the Custom Query Generator issue: the tree model over the data dictionary.
 */
public class DbTableTreeModel extends DefaultTreeModel {

    public DbTableTreeModel(String header, Database database, int fieldDisplay, CustomTree tree) {
	super(new DefaultMutableTreeNode(header));
    }
}
