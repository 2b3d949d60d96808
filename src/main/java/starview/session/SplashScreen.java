/*
 * Builds an undecorated window with an image over a one-line status label, then centres and shows
 * it from the constructor; showStatus rewrites the label, and close hides and releases the window.
 */
package starview.session;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.border.EtchedBorder;

/**
 * Undecorated start-up window: the StarView image with a status line below it.
 */
public class SplashScreen extends JWindow {

    private JLabel status;

    public SplashScreen(ImageIcon image) {
	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(new JLabel(image), BorderLayout.CENTER);
	// A single space gives the still-empty label a line of height, so pack leaves room for later
	// text.
	status = new JLabel(" ");
	status.setBorder(new EtchedBorder());
	getContentPane().add(status, BorderLayout.SOUTH);
	pack();
	Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
	setVisible(true);
    }

    public void showStatus(String text) {
	status.setText(text);
	// Paints at once, without waiting for a queued repaint.
	status.paintImmediately(status.getVisibleRect());
    }

    public void close() {
	setVisible(false);
	dispose();
    }
}
