/*
 * Part of the stand-ins for the outside viewing tools (VTT, SpecView, JIPA): the small window
 * each of them is. It lists what the tool was sent and has a row of buttons for what the tool
 * sends back.
 */
package edu.belsavel.toolinterface;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ToolWindow extends JFrame {

    protected JTextArea received = new JTextArea();
    protected JPanel buttons = new JPanel(new GridLayout(0, 5));
    private static int opened = 0;

    public ToolWindow(String title) {
	super(title);
	received.setEditable(false);
	getContentPane().add(new JScrollPane(received), BorderLayout.CENTER);
	getContentPane().add(buttons, BorderLayout.SOUTH);
	setDefaultCloseOperation(HIDE_ON_CLOSE);
	setBounds(600 + 40 * opened, 320 + 40 * opened++, 660, 300);
    }

    /** Lists one thing the tool was sent, and shows the window. */
    public void received(final String line) {
	System.out.println(getTitle() + " received: " + line);
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		received.append(line + "\n");
		if (!isShowing()) setVisible(true);
	    }
	});
    }

    protected void addButton(String label, ActionListener action) {
	JButton b = new JButton(label);
	b.addActionListener(action);
	buttons.add(b);
    }
}
