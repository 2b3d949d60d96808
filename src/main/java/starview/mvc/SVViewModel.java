package starview.mvc;

/**
 * 
 * an interface to define the common structure for all models used with views
 * 
 * 
 */
public interface SVViewModel {
	/** this method returns the current record from the model */
	public java.util.Vector getRecord();

	public java.util.Vector getRecord(int n);

	public java.util.Vector getData();

	public int getCurrentRecord();

	public boolean setCurrentRecord(int n);

	public void addRecord(java.util.Vector v);

	/**
	 * SVView is a ChangeListener, so a view can register here and receive stateChanged calls.
	 */
	public void addChangeListener(javax.swing.event.ChangeListener l);

	public void removeChangeListener(javax.swing.event.ChangeListener l);

	public int getEventType();
}
