/*
 * Stand-in for JIPA, the outside image display program: a small window listing the commands
 * StarView gives it (the command id and its data: DSS with an image URL, OVERLAY with a region
 * file and its RA, DEC, ROTATION and SCALE). Its Push Qualification button pushes the
 * field=value text typed above it back to StarView through the form interface it was given.
 */
package jipa;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

import edu.belsavel.toolinterface.ToolWindow;

import starview.form.FormInterface;
import starview.form.UserObject;

public class JIPA extends ToolWindow {

    private FormInterface form;
    private UserObject command;
    private JTextField qualification = new JTextField("target=NGC 1068");

    public JIPA(FormInterface form, UserObject command, boolean visible) {
	super("JIPA");
	this.form = form;
	this.command = command; // visible: JIPAViewer always asks for the window to show
	getContentPane().add(qualification, BorderLayout.NORTH);
	buttons.setLayout(new FlowLayout(FlowLayout.LEFT));
	addButton("Push Qualification", new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		String text = qualification.getText();
		int eq = text.indexOf('=');
		boolean done = eq > 0 && JIPA.this.form.pushQualification(text.substring(0, eq).trim(),
									   text.substring(eq + 1).trim());
		received("pushQualification " + text + (done ? "" : " (not taken)"));
	    }
	});
    }

    public void start() {
	display();
    }

    public void setUserObject(UserObject command) {
	this.command = command;
    }

    public void display() {
	received(command.cmdID + " " + command.userData);
    }
}
