package starview.form;

import java.util.Vector;

/**
 * A command for an outside tool: its id and the data that goes with it.
 */
public class UserObject {
    public String cmdID;
    public Vector userData;

    public UserObject() {
	// Both fields start non-null: an empty id and an empty data Vector.
	cmdID = "";
	userData = new Vector();
    }
}
