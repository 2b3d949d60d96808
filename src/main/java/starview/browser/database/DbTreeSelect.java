/*
 * Shows a DbTableTreeModel as a single-selection tree inside a scrolling, etched panel. Selection
 * changes go to the ArchiveCustomizer as its TreeSelectionListener. A popup-trigger mouse event
 * selects the row under the pointer without notifying the customizer, then offers actions. Leaf
 * rows get Add Item and Get Entry Details, which opens a DbFieldViewer on the node, and other rows
 * get Expand Item.
 */
package starview.browser.database;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.TreeUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreeSelectionModel;

public class DbTreeSelect extends JPanel {
	public TreeSelectionModel selModel;
	private ArchiveCustomizer cm;
	private JTree tree;

	public DbTreeSelect(ArchiveCustomizer customizer, DbTableTreeModel model) {
		cm = customizer;
		
		setLayout( new BorderLayout() );

		// Create tree with model of data
		tree = new JTree();
		TreeUI aUI = new BasicTreeUI();
		tree.setUI( aUI );
		tree.setModel( model );


		// Link tree selection data to listener in cm
		selModel = tree.getSelectionModel();
		// Only one row can be selected at a time, so getLastSelectedPathComponent in the actions
		// names the node the popup was opened on.
		selModel.setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
		selModel.addTreeSelectionListener( cm );
		tree.setRootVisible( true );
		tree.setShowsRootHandles( true );


		// The popup trigger is checked on press, release and click because platforms raise it on
		// different mouse events.
		MouseListener ml = new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if( e.isPopupTrigger() ) showPopup(e);
			}
			public void mousePressed(MouseEvent e) {
				if( e.isPopupTrigger() ) showPopup(e);
			}
			public void mouseClicked(MouseEvent e) {
				if( e.isPopupTrigger() ) showPopup(e);
			}
		};
		tree.addMouseListener( ml );

		add( new JScrollPane(tree), "Center" );

		EtchedBorder border = new EtchedBorder();
		setBorder( border );
	
	} // End constructor DbTreeSelect

	final void showPopup(MouseEvent e)
	{
		if( e.isPopupTrigger() )
		{
			JPopupMenu popup = new JPopupMenu();
			// The listener is detached while the popup selects the row, so that selection does not
			// notify the customizer. It is reattached whether or not a row was hit.
			selModel.removeTreeSelectionListener( cm );
			boolean hit = selectRow(e);
			selModel.addTreeSelectionListener( cm );
			if( hit == true )
			{
				// The model decides which actions apply. A leaf node can be shown in a
				// DbFieldViewer, and a non-leaf node can only be expanded.
				DbTableTreeModel model = (DbTableTreeModel) tree.getModel();
				DbHolder node = (DbHolder) tree.getLastSelectedPathComponent();

				if( model.isLeaf(node) == true ) {
					popupAdd( popup, new AddAction( this, tree ) );
					popupAdd( popup, new GetInfo( this, tree ) );
				} else {
					popupAdd( popup, new ExpandAction( this, tree ) );
				}
				popup.show( e.getComponent(), e.getX(), e.getY() );
			}
		} // end if isPopupTrigger
	}
	
	private boolean selectRow(MouseEvent e)
	{
		Point p = e.getPoint();
		// getRowForLocation gives -1 when the point is not on any row, and then no popup is shown.
		int row = tree.getRowForLocation(p.x, p.y);

		if(row < 0) 
		{
			return false;
		}
		else 
		{
			System.out.println( "Selected row " + row );
			selectRow(row);

			return true;
		}
	}
	
	private void selectRow(int row)
	{
		tree.clearSelection();
		tree.setSelectionInterval(row, row);
	}
	
public void popupAdd( JPopupMenu popup, AbstractAction action )
{
	popup.add( action );
}

	private static class AddAction extends AbstractAction
	{
		JTree tree;
		private final DbTreeSelect owner;

		public AddAction(DbTreeSelect owner, JTree t)
		{
			super("Add Item");
			this.owner = owner;
			tree = t;
		}

		public void actionPerformed(ActionEvent e)
		{
			// Each selected row is expanded, then the selection is cleared and restored. The
			// restore goes through the selection model while the customizer listens, so it is
			// notified again.
			int[] rows = tree.getSelectionRows(); // save rows selected
			for(int i=0; i < rows.length; i++) 
			{
				tree.expandRow(rows[i]);
			}
			tree.clearSelection();		// clear previous selection 
			tree.addSelectionRows( rows );	// reselect rows that were selected before
		}
	} // End Class AddAction


	private static class ExpandAction extends AbstractAction
	{
		JTree tree;
		private final DbTreeSelect owner;

		public ExpandAction(DbTreeSelect owner, JTree t)
		{
			super("Expand Item");
			this.owner = owner;
			tree = t;
		}

		public void actionPerformed(ActionEvent e)
		{
		System.out.println("Add/Expand item " );
			// Same expand, clear and reselect sequence as AddAction, with a trace line printed
			// first.
			int[] rows =  tree.getSelectionRows(); // save rows selected
			for(int i=0; i<rows.length; i++) 
			{
				tree.expandRow(rows[i]);
			}
			
			tree.clearSelection();		// clear previous selection 
			tree.addSelectionRows( rows );	// reselect rows that were selected before
		}
	} // End Class ExpandAction

	private static class GetInfo extends AbstractAction
	{
		JTree tree;
		private final DbTreeSelect owner;

		public GetInfo(DbTreeSelect owner, JTree t)
		{
			super("Get Entry Details");
			this.owner = owner;
			tree = t;
		}

		public void actionPerformed(ActionEvent e)
		{
			// The popup only offers this action on a leaf, whose DbHolder carries a result row for
			// the viewer.
			DbHolder node = (DbHolder) tree.getLastSelectedPathComponent();
			new DbFieldViewer( node );
		}
	} // End Class GetInfo

public Dimension getPreferredSize()
{
	// The panel always asks for 250 by 200 pixels whatever the tree holds, and the scroll pane
	// shows whatever does not fit.
	return new Dimension( 250, 200 );
}

	public static void main(String[] argv) { 
		new JFrame("Database Tree Example"); 
	}
	
	public TreeSelectionModel getTreeSelectionModel() {
	    return selModel;	
	}
}
