package starview.tools.mail;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import starview.environment.SVEnvironment;
import starview.session.MessageHandler;

/**
 * Sends comments and requests to the archive by mail, over SMTP to the SMTPHost setting
 * ("host" or "host:port"). Errors go to the user: in a dialog when there is a parent window,
 * else (the command line) to standard error.
 */
public class Mail {

    private JFrame parent;

    public Mail(JFrame parent) {
	this.parent = parent;
    }

    /**
     * Opens a window to write a comment to the archive (comments.email), from userEmailAddr.
     * Without an e-mail address or SMTP host the user is sent to the Environment's e-mail fields.
     */
    public void sendComment(String subject, String body) {
	final Properties props = SVEnvironment.getUsedProps();
	// A missing or empty address or host sends the user to set them up, with no window opened.
	if (props.getProperty("userEmailAddr", "").equals("") || props.getProperty("SMTPHost", "").equals("")) {
	    SVEnvironment.getSVEnvironment().checkMailSetup(false);
	    return;
	}
	final JDialog window = new JDialog(parent, "Send Comments", false);
	final JTextField subjectField = new JTextField(subject);
	final JTextArea bodyArea = new JTextArea(body, 15, 60);
	JPanel head = new JPanel(new GridLayout(0, 1));
	head.add(new JLabel("To: " + props.getProperty("comments.email")));
	head.add(new JLabel("From: " + props.getProperty("userEmailAddr")));
	JPanel subjectRow = new JPanel(new BorderLayout());
	subjectRow.add(new JLabel("Subject: "), BorderLayout.WEST);
	subjectRow.add(subjectField, BorderLayout.CENTER);
	head.add(subjectRow);
	JButton send = new JButton("Send");
	JButton cancel = new JButton("Cancel");
	send.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // The window closes only when the mail was sent. On failure it stays open with the
		    // text.
		    if (sendMessage(props.getProperty("comments.email"), subjectField.getText(),
				    bodyArea.getText(), false, new Vector(),
				    props.getProperty("SMTPHost"), props.getProperty("userEmailAddr")))
			window.dispose();
		}
	    });
	cancel.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) { window.dispose(); }
	    });
	JPanel buttons = new JPanel();
	buttons.add(send);
	buttons.add(cancel);
	window.getContentPane().add(head, BorderLayout.NORTH);
	window.getContentPane().add(new JScrollPane(bodyArea), BorderLayout.CENTER);
	window.getContentPane().add(buttons, BorderLayout.SOUTH);
	window.pack();
	window.setLocationRelativeTo(parent);
	window.setVisible(true);
    }

    /**
     * Sends one mail: the body, then each line of lines. encrypted tells that the body is SVCrypt
     * output. Returns whether the server took it.
     */
    public boolean sendMessage(String to, String subject, String body, boolean encrypted,
			       Vector lines, String smtpHost, String from) {
	String host = smtpHost;
	int port = 25;
	try {
	    if (host == null || host.trim().equals("")) throw new IOException("no mail server is set");
	    // A colon at the first position is not read as a port separator. A bad port number ends in
	    // the error message below.
	    if (host.indexOf(':') > 0) {
		port = Integer.parseInt(host.substring(host.lastIndexOf(':') + 1).trim());
		host = host.substring(0, host.lastIndexOf(':'));
	    }
	    Socket socket = new Socket(host.trim(), port);
	    try {
		// A server silent for 30 s makes the read throw, and the mail is reported as not sent.
		socket.setSoTimeout(30000);
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		// The server speaks first with its 220 greeting, so nothing is sent before it.
		command(in, out, null, "220");
		command(in, out, "HELO localhost", "250");
		command(in, out, "MAIL FROM:<" + from + ">", "250");
		command(in, out, "RCPT TO:<" + to + ">", "250");
		command(in, out, "DATA", "354");
		StringBuffer text = new StringBuffer();
		text.append("From: ").append(from).append("\n");
		text.append("To: ").append(to).append("\n");
		text.append("Subject: ").append(subject).append("\n");
		text.append("Date: ").append(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date())).append("\n");
		if (encrypted) text.append("X-Encrypted: SVCrypt\n");
		// The body always ends in a newline, so the extra lines each start on their own line.
		text.append("\n").append(body).append(body.endsWith("\n") ? "" : "\n");
		for (int i = 0; i < lines.size(); i++) text.append(lines.elementAt(i)).append("\n");
		// Lines go out with CRLF as SMTP requires. Empty lines at the end are dropped by split.
		String[] all = text.toString().split("\n");
		for (int i = 0; i < all.length; i++)   // a leading dot is doubled (RFC 5321)
		    out.write((all[i].startsWith(".") ? "." : "") + all[i] + "\r\n");
		// A line holding only a dot ends the message. The 250 reply means the server took it.
		command(in, out, ".", "250");
		command(in, out, "QUIT", "221");
	    } finally {
		// Closed on every path, including a failed reply.
		socket.close();
	    }
	    return true;
	} catch (Exception e) {
	    String message = "Could not send mail to " + to + " through the mail server " + smtpHost
		+ ":\n" + e.getMessage() + "\nCheck the Mail Server (SMTP) in the Environment's e-mail fields.";
	    // Without a parent window, the message goes to standard error.
	    if (parent != null) MessageHandler.postErrorDialog(message);
	    else System.err.println(message);
	    return false;
	}
    }

    /** Sends a command (none for the greeting) and checks the server's reply code. */
    private void command(BufferedReader in, Writer out, String cmd, String expected) throws IOException {
	if (cmd != null) {
	    out.write(cmd + "\r\n");
	    out.flush();
	}
	// Multi-line replies ("250-...") are skipped up to the last line, whose fourth character is
	// not '-'.
	String reply = in.readLine();
	while (reply != null && reply.length() > 3 && reply.charAt(3) == '-') reply = in.readLine();
	// Only the reply code is checked, and only its first line carries it.
	if (reply == null || !reply.startsWith(expected))
	    throw new IOException("the mail server answered " + (cmd == null ? "" : "\"" + cmd + "\" with ")
				  + (reply == null ? "nothing" : reply));
    }
}
