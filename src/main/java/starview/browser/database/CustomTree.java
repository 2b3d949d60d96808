/*
 * Reads one tree's settings from the used properties, under keys formed from the archive ID and
 * tree ID (archive "A" and tree 1 give "A.T1.header", "A.T1.numberOfLevels", "A.T1.L0.query" and
 * so on), and turns them into a DbTableTreeModel wrapped in a DbTreeSelect. The constructor builds
 * first and then listens for changes to the header key and to each level's query key. Any such
 * change rebuilds the header, queries, model and selector. The model gets this object back and can
 * read the per-level queries and the level count through getQueryForLevel and getLeafLevel.
 */
package starview.browser.database;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;
import java.util.Vector;

import starview.environment.SVEnvironment;
import starview.query.Database;

/**
 * Builds the trees for the customized query page.
 */
public class CustomTree implements PropertyChangeListener {
	
	private String header;
	private int levels;
	private int treeId;
	private Vector nodeQueries;
	private Database database;
	private DbTreeSelect dbTreeSelect;
	private ArchiveCustomizer customizer;
	
	private Properties usedProps;
	private String archiveID      = null;
	
    public CustomTree(int treeId, ArchiveCustomizer customizer, String archiveID, Database database) {
    	super();
    	this.archiveID = archiveID;
		this.treeId = treeId;
    	this.database = database;
		this.customizer = customizer;
		nodeQueries = new Vector();
    	usedProps 	= SVEnvironment.getUsedProps(); // Properties used to build panel
        // the level count must be known before the per-level listeners are registered
        buildTrees();
    	registerListeners();
    }
    
    public DbTreeSelect getDbTreeSelect() {
    	return dbTreeSelect;
    }
    
    private void registerListeners() {
    	SVEnvironment.addPropChangeListener(archiveID + ".T"+treeId+".header", this);
		for (int j = 0; j < levels; j++) {
			SVEnvironment.addPropChangeListener(archiveID + ".T"+treeId+".L"+j+".query", this);
		}

    }
    
    private void buildTrees() {
		// The header, numberOfLevels and every level's query property must be present; if one is
		// missing, the String copy or the parse here throws.
		header = new String(usedProps.getProperty(archiveID + ".T"+treeId+".header"));
		levels =	Integer.parseInt(usedProps.getProperty(archiveID + ".T"+treeId+".numberOfLevels"));
		int fieldDisplay = 2;
		// displayNode is optional: if it is missing or not numeric, the exception is swallowed and
		// the display field stays 2.
		try {
			fieldDisplay = Integer.parseInt(usedProps.getProperty(archiveID + ".T"+treeId+".displayNode"));
		} catch (Throwable t) {
		}
		// Cleared so a rebuild replaces the queries rather than appending after the old ones.
		nodeQueries.removeAllElements();
		String query;
		for (int j = 0; j < levels; j++) {
			query = new String(usedProps.getProperty(archiveID + ".T"+treeId+".L"+j+".query"));
			nodeQueries.addElement(query);
		}
		DbTableTreeModel tableTreeModel = new DbTableTreeModel(header, database, fieldDisplay, this);
		// Each rebuild creates a new selector, so a caller that fetched the old one through
		// getDbTreeSelect still holds the old one.
		dbTreeSelect = new DbTreeSelect(customizer, tableTreeModel);
    }
    
	public String getQueryForLevel(int level) {
		return ((String)nodeQueries.elementAt(level));
	}

	/**
	 * This is the count of levels, one past the last index getQueryForLevel accepts; with 3 levels
	 * the queries are at 0 to 2 and the leaf level is 3.
	 */
	public int getLeafLevel() {
		return (levels);
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		buildTrees();
	}
    
    public String toString() {
    	return header;
    }

}
