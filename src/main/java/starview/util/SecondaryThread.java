package starview.util;

import starview.form.CustomResultsView;

// Thread with a stop flag that a caller can set to request cancellation.

public class SecondaryThread extends Thread {
	
	CustomResultsView parent;
	boolean stopFlag;
    final int command;

	protected SecondaryThread(CustomResultsView crv, int command){
		parent = crv;
        this.command = command;
	}
	
	/**
	 * Empty here, so a plain instance ends at once; the work comes from overriding run.
	 */
	public void run(){
	}

	public void finished(){
		
		// Ending the work is reported to the parent view.
		parent.stopScan();
		
	}
	
	public void setStopFlag(boolean flag){
		stopFlag = flag;		
	}
	
	public boolean getStopFlag(){
		return stopFlag;		
	}
	
	public CustomResultsView getParent(){
		return parent;
	}
	
}
