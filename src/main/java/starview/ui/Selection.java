/*
 * Builds a two-list chooser: the left list holds every item from the given vector and the right
 * list holds the chosen ones. A double-click on the left copies an item to the right, and the >>
 * and << buttons share one AddRemoveAction that tells them apart by action command. Clicks on the
 * right list go to RightListClick, and typing on the left list goes to KeyedSearch. The
 * two-argument constructor can add a Done button and show everything in a modal dialog that blocks
 * until Done is pressed. getSelection reads the right list's contents back in order.
 */
package starview.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

/*
 * "Selection.java" is the class that handles the construction and display
 * of an interface allowing the user to select one or more items from a
 * list of possibilities.
 */
public class Selection extends JPanel {
	private Vector vec;
	private JButton button;
	private JButton addButton;
	private JButton removeButton;
	private JTextField textField;
	private JList listLeft;
	private JList listRight;
	private JPanel mainPanel = new JPanel();
	private JFrame frame;
	private JDialog modalFrame;
	private JScrollPane listPaneLeft;
	private JScrollPane listPaneRight;
	private DefaultListModel listModel;
	private DefaultListModel rightModel;
	private RightListClick RightListDoubleClick;
	private AddRemoveAction addRemove;
	private KeyedSearch leftSearchListener;

	public Selection(final Vector vec) {
        // Sized from this panel's fixed preferred size of 380x150.
        mainPanel.setSize(this.getPreferredSize());
        mainPanel.setForeground(Color.black);
        mainPanel.setBackground(Color.lightGray);
		frame = new JFrame("Selection");
		Container contentPane = frame.getContentPane();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
		mainPanel.setLayout(gridbag);
    
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weighty = 0.1;
		listModel = new DefaultListModel();
		int vecLength = vec.size();
		// Copies the items into the model in vector order, so the left list shows the same
		// sequence as the vector.
		for( int i=0; i<vecLength; i++ ) {
			listModel.addElement(vec.elementAt(i));
		}
	
		listLeft = new JList(listModel);
		listLeft.setFixedCellWidth(110);
		listLeft.setFixedCellHeight(15);
		listLeft.addMouseListener( new MouseAdapter() {
				public void mouseClicked( MouseEvent e ) {
					// locationToIndex returns -1 when the list is empty. The item is copied and
					// not moved, so double-clicking the same item twice adds it to the right list
					// twice.
					if( e.getClickCount() == 2) {
						int index = Selection.this.getLeftList().locationToIndex( e.getPoint() );
						if( index != -1 ) {
							DefaultListModel leftModel = Selection.this.getLeftModel(); 
							Object obj = leftModel.getElementAt(index); 
	
							DefaultListModel rightModel = Selection.this.getRightModel();
							rightModel.addElement(obj);
						}
					}
				}
			});
		// The grid columns are 0 for the left list, 1 for the add and remove buttons, and 3 for
		// the right list.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gridbag.setConstraints(listLeft,gbc);
		listPaneLeft = new JScrollPane(listLeft,
									   JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
									   JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		mainPanel.add(listPaneLeft);
	
		leftSearchListener = new KeyedSearch(listLeft);
		listLeft.addKeyListener(leftSearchListener);
	
		JPanel addRemovePanel = new JPanel();
		addRemovePanel.setLayout(new BoxLayout(addRemovePanel,BoxLayout.Y_AXIS));
		addButton = new JButton(">>");
		// The same listener object serves both buttons, which carry the different action commands
		// set below.
		AddRemoveAction addRemove = new AddRemoveAction(this);
		addButton.addActionListener(addRemove);
		addButton.setActionCommand("ADD_TO_LIST");
		addRemovePanel.add(addButton);
		removeButton = new JButton("<<");
		removeButton.addActionListener(addRemove);
		removeButton.setActionCommand("REMOVE_FROM_LIST");
		addRemovePanel.add(removeButton);
		gbc.gridx=1;
		gbc.gridy=0;
		gbc.insets = new Insets(0, 4, 0 , 2);
		gbc.anchor = GridBagConstraints.CENTER;
		addRemovePanel.setBackground(UIManager.getColor(mainPanel));
		mainPanel.add(addRemovePanel, gbc);
	
		rightModel = new DefaultListModel();
		listRight = new JList(rightModel);
		listRight.setFixedCellWidth(110);
		listRight.setFixedCellHeight(15); 
		RightListDoubleClick = new RightListClick(this);
		listRight.addMouseListener(RightListDoubleClick);
		gbc.gridx = 3;
		gridbag.setConstraints(listRight,gbc);
		mainPanel.add(new JScrollPane(listRight,
									  JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
                                      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), gbc);
	
		mainPanel.setVisible(true);
		// Adding mainPanel to this panel on the next statements moves it out of the frame, because
		// a Swing component has only one parent.
		contentPane.add(mainPanel);
		this.setSize(this.getPreferredSize());
        this.add(mainPanel);

        Font fnt = new Font("Dialog", Font.PLAIN, 12);
        this.setFont(fnt);
        this.setForeground(new Color(0));
        this.setBackground(UIManager.getColor(mainPanel));
	}

	public Selection(Vector inData, boolean modal) {
		this(inData);

		// The Done button is placed at column 3, row 3, below the right list.
		if(modal) {
			GridBagConstraints gbc = new GridBagConstraints();
			button = new JButton("Done");
			button.addActionListener(new ActionListener() {
					public void actionPerformed( ActionEvent e ) {
						Selection.this.closeWindow();
						// Done disposes the unused frame, the dialog and the hidden owner JFrame
						// created below.
						modalFrame.dispose();
						modalFrame.getOwner().dispose();
					}
				});
			gbc.anchor = GridBagConstraints.SOUTHEAST;
			gbc.gridx = 3;
			gbc.gridy = 3;
			mainPanel.add(button,gbc);
			// Puts mainPanel back into the frame's content pane, since the one-argument
			// constructor moved it into this panel, and the dialog then adopts that content pane.
			frame.getContentPane().add(mainPanel);
			// The dialog is owned by a fresh, never-shown JFrame. Because it is modal, setVisible
			// blocks the constructor until Done disposes it.
			modalFrame = new JDialog(new JFrame("Selection"), true);
			modalFrame.setContentPane(frame.getContentPane());
			modalFrame.setSize(getPreferredModalSize());
			modalFrame.pack();
			modalFrame.setVisible(true);
		}
	}
	
	/**
	 * Replaces the right list's contents with v, keeping v's order.
	 */
	public void setSelectedList( Vector v ) {
		rightModel.clear();
		Enumeration vEnum = v.elements();
		while (vEnum.hasMoreElements() ) {
			rightModel.addElement(vEnum.nextElement());
		}
	}
	
	public JList getLeftList() {
		return listLeft;
	}
	
	public JList getRightList() {
		return listRight;
	}
	
	public DefaultListModel getLeftModel() {
		return listModel;
	}

	public DefaultListModel getRightModel() {
		System.out.println("getRightModel called");
		return rightModel;
	}
	
	public void closeWindow() {
		frame.dispose();   
	}
	
	/**
	 * Applies to both lists and the >> and << buttons; the Done button is not changed.
	 */
	public void setEnabled( boolean b ) {
		getRightList().setEnabled(b);
		getLeftList().setEnabled(b);
        addButton.setEnabled(b);
		removeButton.setEnabled(b);
		getRightList().revalidate();
		getLeftList().revalidate();
	}
	
	/**
	 * Selects every row of the right list, collects the selected values in index order, and then
	 * leaves only row 0 selected. For example, a right list of A, B, C returns [A, B, C] with A
	 * selected. An empty right list returns an empty vector and leaves the selection unchanged.
	 */
	public Vector getSelection() {
		Vector temp = new Vector();
		int modelSize = getRightModel().size();
        if(modelSize != 0) {
            getRightList().setSelectionInterval(0,modelSize-1);
            Object[] selValues = getRightList().getSelectedValues();
            int length = Array.getLength(selValues);
            for( int i = 0; i < length; i++ ) {
                temp.addElement(selValues[i]);
            }
            getRightList().setSelectedIndex(0);
            return temp;
        } else {
            return temp;
        }
				
	}

    public Dimension getPreferredSize() {
        return new Dimension (380,150);
    }

    /**
     * Is 50 pixels taller than getPreferredSize, leaving room for the Done row.
     */
    public Dimension getPreferredModalSize() {
        return new Dimension (380,200);
    }
}
