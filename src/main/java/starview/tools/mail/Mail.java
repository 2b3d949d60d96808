package starview.tools.mail;

import java.util.Vector;

import javax.swing.JFrame;

/**
 * SKELETON until the retrieval and mail issue: sends comments and requests by mail.
 */
public class Mail {

    public Mail(JFrame parent) {
    }

    public void sendComment(String subject, String body) {
    }

    public boolean sendMessage(String to, String subject, String body, boolean encrypted,
			       Vector lines, String smtpHost, String from) {
	return false;
    }
}
