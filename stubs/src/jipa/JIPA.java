/*
 * Stand-in for JIPA, the outside image display program. Skeleton until the outside tools are
 * stood in for: it keeps the command it is given.
 */
package jipa;

import starview.form.FormInterface;
import starview.form.UserObject;

public class JIPA {

    private FormInterface form;
    private UserObject command;
    private boolean visible;

    public JIPA(FormInterface form, UserObject command, boolean visible) {
	this.form = form;
	this.command = command;
	this.visible = visible;
    }

    public void start() {
    }

    public void setUserObject(UserObject command) {
	this.command = command;
    }

    public void display() {
    }
}
