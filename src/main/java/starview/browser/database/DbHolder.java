/*
 * Builds one node of a lazily loaded database tree. Each node's depth selects a query template
 * from CustomTree, and the node fills that template with its own value and its ancestors' values.
 * getChildren runs the filled query once and wraps every returned row as a child one level deeper.
 * Nodes at the tree's leaf level keep their full result row for display, and the other nodes keep
 * only the filled query.
 */
package starview.browser.database;

import java.util.Vector;

import starview.mvc.attribute.Attribute;
import starview.query.Database;

class DbHolder {

    //
    //member variables
    //
    private Vector children;

    private String dbItem;

    private DbHolder parent;

    private Database database;

    private int level;

    private String query;

    private boolean isLeaf;

    private CustomTree customTree;

    private Attribute attr;

    private Vector resultRow;

    private int fieldDisplay;

    //
    //constructor
    //

    public DbHolder(Vector resultRow, Database database, CustomTree customTree,
		    DbHolder parent, int level, int fieldDisplay){
	this.database = database;
	this.parent = parent;
	this.level = level;
	this.customTree = customTree;
	this.fieldDisplay = fieldDisplay;

	// A non-leaf node takes its label from column 0 and builds a query. A leaf takes its label
	// from column fieldDisplay and keeps the whole row.
	if(customTree.getLeafLevel() != level) {
	    isLeaf = false;

	    dbItem = (String) resultRow.elementAt(0);
	    query = customTree.getQueryForLevel(level);
	    int position = 0;
	    int keyIndex = 0;
	    StringBuffer actualQuery = new StringBuffer();

	    //search for $LEVEL labels for substitution							
	    for(; (keyIndex = query.indexOf("$LEVEL", position)) != -1; position++) {

		//grab around level designators
		actualQuery.append(query.substring(position, keyIndex));

		//go to actual substitution level and perform substitution
		position = keyIndex + 6;
		// Only one digit is read, so levels 0 to 9 can be referenced. A non-digit character makes
		// parseInt throw NumberFormatException.
		int substitutionLevel = Integer.parseInt(String.valueOf(query.charAt(position)));

		if(substitutionLevel == this.level) {
		    actualQuery.append(dbItem);
		}

		else {
		    actualQuery.append(getAncestorDbItem(substitutionLevel));
		}
	    }

	    actualQuery.append(query.substring(position, query.length()));
	    query = actualQuery.toString();
	    
	}
	else {
	    isLeaf = true;
	    dbItem = (String) resultRow.elementAt(fieldDisplay);
	    this.resultRow = resultRow;

	}
    }

    //
    //accessor methods
    //

    public boolean getIsLeaf() {
	return isLeaf;
    }

    public String getDbItem() {
	return dbItem;
    }

    public DbHolder getParent() {
	return parent;
    }

    public Attribute getAttr() {
	return attr;
    }

    public Database getDatabase() {
	return database;
    }

    public Vector getResultRow() {
	return resultRow;
    }

    public String getQuery() {
	return query;
    }

    //private helper method

    private String getAncestorDbItem(int ancestorLevel) {

	// This climbs level minus ancestorLevel steps. For example, at level 3 asking for level 1, the
	// walk goes from the parent at level 2 to the grandparent at level 1. ancestorLevel must be
	// below level.
	DbHolder ancestor = parent;
	for(int j = 1; j < level - ancestorLevel; j++) {
	    ancestor = ancestor.getParent();
	}

	return ancestor.getDbItem();
    }


    public Vector getChildren() {

	// The query runs only on the first call, and later calls return the cached vector. A leaf
	// returns null.
	if((isLeaf == false) && (children == null)) {

	    int max = 0;
	    Vector resultSet = new Vector();
	    int newLevel = level + 1;
	    children = new Vector();

	    database.executeQuery(query);
	    database.moreData(resultSet);

	    max = resultSet.size();
	    for(int i = 0; i < max; i++){
		Vector resultRow = (Vector) resultSet.elementAt(i);
		DbHolder curHolder = new DbHolder(resultRow, database, customTree, 
						  this, newLevel, fieldDisplay);
		children.addElement(curHolder);
	    }

	}

	return children;
	
    }

    public String toString() {
	return dbItem;
    }
}
