/*
 * Builds a one-row status strip for a form view: a read-only message field, buttons for
 * edit/static mode, snap-to-grid, attribute table and per-record refresh, a modified indicator and
 * a record counter. Button and indicator labels double as state, so isEditable, isModified and the
 * toggles decide the current mode by reading label text. Toggles push each change outward, to the
 * CustomResultsView (editable, snap grid, attribute table) or to the SVModel (refresh flag). The
 * snap button is enabled only in edit mode and the table button only in static mode.
 */
package starview.form;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import starview.help.SVHelp;
import starview.mvc.RecordCounter;
import starview.mvc.SVModel;

// this class provides several buttons for editing a form layout
// as well as the modified indicator
// and the record counter

public class StatusBar extends JPanel{
    
	/**
	 * Record counter bound to the same model, added last with a weight of 0.2.
	 */
	private RecordCounter recordCounter;

	/**
	 * Receives the refresh flag whenever the refresh button is toggled.
	 */
	private SVModel model;
    /**
     * Shows "Modified" when set and a single space otherwise; isModified compares against exactly
     * that text.
     */
    private JTextField modified;
    private JTextField statusMessage;
	private JButton    edit;
	private JButton    snap;
	private JButton    refresh;
	/**
	 * Results view that receives mode changes: editable state, snap grid and the attribute table.
	 */
	private CustomResultsView crv;
	private JButton    viewTable;
	

	public StatusBar(SVModel model, CustomResultsView crv){
        
		this.crv = crv; 
		
		this.model = model;
		
		GridBagConstraints gbc = new GridBagConstraints();
        setLayout(new GridBagLayout());

        // RELATIVE gridx puts each added component after the previous one in row 0, so the add
        // order below is the left-to-right order.
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		// For now only the status message has horizontal weight, so it takes the spare width; the
		// weight drops to 0 for the buttons.
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
 
 		statusMessage = new JTextField(" ");
		statusMessage.setFont(new Font("SansSerif",Font.BOLD,10));
		statusMessage.setEditable(false);
		add(statusMessage,gbc);

		//edit button
		
		gbc.weightx = 0.0;
 		gbc.weighty = 0.0;
 		gbc.fill = GridBagConstraints.BOTH;
 		
 		// A label of "Edit" means the form is in edit mode; a click switches it to "Static"
 		// through toggleEditState.
 		edit = new JButton("Edit");
		edit.setMargin(new Insets(0,0,0,0));
		edit.setFont(new Font("SansSerif",Font.BOLD,10));
		edit.setFocusPainted(false);
		edit.addActionListener( new AbstractAction("Edit"){
			public void actionPerformed(ActionEvent evt){
				toggleEditState();
			}
		});
		// Registers the button's context help topic and also a history-help ID keyed by the button
		// object itself.
		SVHelp.enableHelp(edit, "CSH_form", "history_editForm_button");
		edit.setToolTipText("Put this form into Edit/Static mode");
		add(edit,gbc);
		edit.setMinimumSize(new Dimension(60, edit.getHeight()));
		edit.setPreferredSize(edit.getMinimumSize());
		//snap button
		
		snap = new JButton("Free");
		snap.setMargin(new Insets(0,0,0,0));
		snap.setFont(new Font("SansSerif",Font.BOLD,10));
		snap.setFocusPainted(false);
		snap.addActionListener( new AbstractAction("snap"){
			public void actionPerformed(ActionEvent evt){
				toggleSnapState();
			}
		});

		snap.setToolTipText("Snap-to-grid movement of form elements (Edit only mode)");
		
		add(snap,gbc);
		snap.setMinimumSize(new Dimension(50, edit.getHeight()));
		snap.setPreferredSize(edit.getMinimumSize());
	
		
		
    //adding a "view Attribute table" button
		
		viewTable = new JButton("Table");
		viewTable.setFont(new Font("SansSerif",Font.BOLD,10));
		
		viewTable.setMargin(new Insets(0,0,0,0));
		viewTable.addActionListener( new AbstractAction("table"){
			public void actionPerformed(ActionEvent evt){
				toggleTableState();
			}
		});

		viewTable.setToolTipText("Create / refresh Attribute Table View (Static mode only)");
		add(viewTable,gbc);
		viewTable.setMinimumSize(edit.getMinimumSize());
		viewTable.setPreferredSize(edit.getMinimumSize());
		// Starts disabled because the form starts in edit mode; setEditState enables it only in
		// static mode.
		viewTable.setEnabled(false);
    
		//refresh button.

		refresh = new JButton("No Update");
		// The label starts as "No Update"; toggleRefreshState swaps it with "Update" and sets the
		// matching model flag.
		refresh.setMargin(new Insets(0,0,0,0));
		refresh.setFont(new Font("SansSerif",Font.BOLD,10));
		refresh.setFocusPainted(false);
		refresh.addActionListener( new AbstractAction("refresh"){
			public void actionPerformed(ActionEvent evt){
				toggleRefreshState();
			}
		});
		refresh.setToolTipText("Update Results View for each record during Scan?");
		add(refresh,gbc);
		refresh.setMinimumSize(edit.getMinimumSize());
		refresh.setPreferredSize(edit.getPreferredSize());
 
		
		modified = new JTextField(" ");
		modified.setMargin(new Insets(0,0,0,0));
		modified.setFont(new Font("SansSerif",Font.BOLD,10));
		modified.setEditable(false);
		modified.setToolTipText("Form modified since last save indicator");
		add(modified,gbc);
		modified.setMinimumSize(edit.getMinimumSize());
		modified.setPreferredSize(edit.getPreferredSize());
		
		// With weights 1.0 and 0.2, spare width is split in that ratio: 120 extra pixels give the
		// message 100 and the counter 20.
		gbc.weightx = 0.2;

		recordCounter = new RecordCounter(model);
		add(recordCounter,gbc);
		recordCounter.setMoreData(false);

	}
	
	

    /**
     * True only when the indicator reads exactly "Modified", as written by setModified(true).
     */
    public boolean isModified(){
		return ((modified.getText()).equals("Modified"));
    }  
	
	/**
	 * True for the "Edit" label; false once the label reads "Static".
	 */
	public boolean isEditable(){
		return ((edit.getText()).equals("Edit"));
    }
	
    /**
     * validate re-lays out the panel after the text changes.
     */
    public void setModified(boolean flag){
		modified.setText(flag ? "Modified" : " ");
		validate();
    }
	
	public boolean getRefreshState(){
		return ((refresh.getText()) == "Update");
	}
    
	/**
	 * Changes only the label; unlike toggleSnapState it does not call updateSnapPixelGrid.
	 */
	public void setSnapState(boolean state){
		snap.setText(state ? "Snap" : "Free");
	}
	
	/**
	 * Edit goes to static; static goes back to edit and also closes the attribute table view.
	 */
	public void toggleEditState(){
		if((edit.getText()).equals("Edit")){
			setEditState(false);
		} 
		else {
			setEditState(true);
			viewTableAction(false);
			setViewTableState(false);
		}
	}
	
	/**
	 * Asks the results view to show the attribute table.
	 */
	public void toggleTableState(){
    	viewTableAction(true);
        setViewTableState(true);
 	
	}
	
	public void setMoreData(boolean b){
		recordCounter.setMoreData(b);
	}
	
    /**
     * The label is changed first, so the button handed to updateSnapPixelGrid already carries the
     * new state.
     */
    public void toggleSnapState(){
    	
    	snap.setText((snap.getText().equals("Snap")) ? "Free" : "Snap");
		crv.getDataViewPanel().updateSnapPixelGrid(snap);

    }
	
	/**
	 * Keeps label and model in step: "Update" pairs with setRefresh(true), "No Update" with
	 * setRefresh(false).
	 */
	public void toggleRefreshState(){
	 
	 if(refresh.getText().equals("Update")){
		 refresh.setText("No Update");
		 model.setRefresh(false);
			
	 }else {
		 refresh.setText("Update");
		 model.setRefresh(true);
	 }
	}

	/**
	 * true gives "Edit", snap enabled, table disabled; false gives "Static", snap disabled, table
	 * enabled; the results view's editable flag follows either way. A help-history event fires
	 * only when entering edit mode.
	 */
	public void setEditState(boolean flag){
		
		edit.setText(flag ? "Edit" : "Static");
		if (flag) SVHelp.fireHelpHistoryEvent(this);
		if(edit.getText().equals("Static")){
			snap.setEnabled(false);
			viewTable.setEnabled(true);
		}else{
			snap.setEnabled(true);
			viewTable.setEnabled(false);
		}
			
		crv.setEditable(flag);		
		
	}
	
	public void displayMessage(String message){
		statusMessage.setText(message);
	}
	
	private void viewTableAction(boolean flag){
				
		crv.viewAttrTableView(flag);
        
	}
	
	public void setViewTableState(boolean flag){
    	     viewTable.setText(flag? "Table" : "Table");
	}
}
