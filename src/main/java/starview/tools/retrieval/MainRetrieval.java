/*
 * Keeps one tab per retrieval class, each holding a list of marked dataset names, and turns the
 * selected tab's list into a retrieval request. markData, unmarkDataset and unmarkAll each go
 * through checkArchiveList first, which makes the tab and its list model on first use and selects
 * that tab, so the lists table and the tab titles stay in step. submitRequest reads the selected
 * tab's list, checks the mail settings, asks for the archive login, and writes the request file
 * before anything is mailed; a failed write stops it before the mail.
 */
package starview.tools.retrieval;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import starview.StarViewComponent;
import starview.environment.SVEnvironment;
import starview.session.MessageHandler;
import starview.tools.mail.Mail;
import starview.tools.svcrypt.SVCrypt;
import starview.ui.FormManager;

/**
 * The View > Retrieval window: one list of marked datasets for each retrieval class (an archive's
 * retrieval.tab). Submit Request asks for the archive user name and password and mails the
 * request of the shown list to arch.email, the header encrypted with SVCrypt as
 * edu.belsavel.dadsretrieve.OriginalRequest sends it, and keeps the request (without the
 * password) in ~/SVDATA, where OriginalRequest looks for it.
 */
public class MainRetrieval extends JInternalFrame implements StarViewComponent {

    /**
     * Handed to Mail when the request is sent.
     */
    private FormManager fm;
    /**
     * Tab titles are the retrieval class names; submitRequest reads the selected title back to
     * find its list in lists.
     */
    private JTabbedPane tabs = new JTabbedPane();
    /** retrieval class -> DefaultListModel of its marked datasets */
    private Hashtable lists = new Hashtable();

    public MainRetrieval(FormManager fm) {
	// The four true flags make the frame resizable, closable, maximizable and iconifiable.
	super("Retrieval", true, true, true, true);
	this.fm = fm;
	// Closing only hides the frame, so the marked lists are still there when svdisplay shows it
	// again.
	setDefaultCloseOperation(HIDE_ON_CLOSE);
	JButton submit = new JButton("Submit Request");
	submit.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) { submitRequest(); }
	    });
	JButton close = new JButton("Close");
	close.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) { svhide(); }
	    });
	JPanel buttons = new JPanel();
	buttons.add(submit);
	buttons.add(close);
	getContentPane().add(tabs, BorderLayout.CENTER);
	getContentPane().add(buttons, BorderLayout.SOUTH);
	setBounds(40, 40, 360, 320);
    }

    /** Selects the list of retClass, making it when new. */
    public void checkArchiveList(String retClass) {
	// A class gets its model and tab only once, and later calls just select it; indexOfTab finds
	// the right tab because this is the only place tabs are added, guarded by this check.
	if (lists.get(retClass) == null) {
	    DefaultListModel model = new DefaultListModel();
	    lists.put(retClass, model);
	    tabs.addTab(retClass, new JScrollPane(new JList(model)));
	}
	tabs.setSelectedIndex(tabs.indexOfTab(retClass));
    }

    /**
     * Also selects the class's tab, because checkArchiveList runs first.
     */
    public void markData(String retClass, Vector datasets) {
	checkArchiveList(retClass);
	DefaultListModel model = (DefaultListModel) lists.get(retClass);
	// Adds only datasets not already listed (contains compares with equals), so marking a name
	// twice leaves one entry, kept in first-marked order.
	for (int i = 0; i < datasets.size(); i++)
	    if (!model.contains(datasets.elementAt(i))) model.addElement(datasets.elementAt(i));
    }

    /**
     * removeElement removes the first equal entry and does nothing when the name is not listed.
     */
    public void unmarkDataset(String retClass, String name) {
	checkArchiveList(retClass);
	((DefaultListModel) lists.get(retClass)).removeElement(name);
    }

    public void unmarkAll(String retClass) {
	checkArchiveList(retClass);
	((DefaultListModel) lists.get(retClass)).removeAllElements();
    }

    /** The marked datasets of retClass, in marking order. */
    private Vector getMarked(String retClass) {
	DefaultListModel model = (DefaultListModel) lists.get(retClass);
	// Returns a new Vector, so submitRequest can append END LIST without changing the shown list;
	// a class with no list gives an empty Vector.
	return model == null ? new Vector() : new Vector(java.util.Arrays.asList(model.toArray()));
    }

    private void submitRequest() {
	Properties props = SVEnvironment.getUsedProps();
	// getSelectedIndex is -1 when there are no tabs, so that test must come first to keep
	// getTitleAt from being called with -1.
	if (tabs.getSelectedIndex() < 0 || getMarked(tabs.getTitleAt(tabs.getSelectedIndex())).isEmpty()) {
	    MessageHandler.postErrorDialog("No datasets are marked for retrieval.");
	    return;
	}
	// Mailing needs both the sender address and the SMTP host; when either is empty the mail setup
	// is opened and the request is not made.
	if (props.getProperty("userEmailAddr", "").equals("") || props.getProperty("SMTPHost", "").equals("")) {
	    SVEnvironment.getSVEnvironment().checkMailSetup(false);
	    return;
	}
	JTextField user = new JTextField(15);
	JPasswordField password = new JPasswordField(15);
	Object[] fields = { "Archive user name:", user, "Archive password:", password };
	// Cancel or closing the dialog ends here, before anything is written or sent.
	if (JOptionPane.showInternalConfirmDialog(this, fields, "Archive Login", JOptionPane.OK_CANCEL_OPTION,
						  JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION)
	    return;
	Vector lines = getMarked(tabs.getTitleAt(tabs.getSelectedIndex()));
	// END LIST ends the dataset list in both the kept file and the mail body.
	lines.addElement("END LIST");
	// The header stops right after archive_password, so the mail can put the password between
	// header and end while the file gets header plus end with nothing there.
	String header = "BEGIN HEADER\narchive_username " + user.getText() + "\narchive_password ";
	String end = "\nEND HEADER\n";
	// The name carries the current time down to the millisecond, so two requests in the same
	// second get different files; if SVDATA is missing, FileWriter throws an IOException, which
	// the catch below reports.
	File file = new File(System.getProperty("user.home") + File.separator + "SVDATA",
			     "request-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + ".req");
	try {
	    FileWriter w = new FileWriter(file);
	    w.write(header + end);
	    for (int i = 0; i < lines.size(); i++) w.write(lines.elementAt(i) + "\n");
	    w.close();
	} catch (IOException e) {
	    MessageHandler.postErrorDialog("Could not keep the request in " + file + ": " + e.getMessage());
	    return;
	}
	String to = props.getProperty("arch.email");
	// The confirmation appears only when sendMessage returns true; the count subtracts one for the
	// END LIST line.
	if (new Mail(fm).sendMessage(to, "dadsRetrieve request",
				     SVCrypt.encrypt(header + new String(password.getPassword()) + end), true,
				     lines, props.getProperty("SMTPHost"), props.getProperty("userEmailAddr")))
	    MessageHandler.postInfoDialog("Your request for " + (lines.size() - 1) + " datasets was sent to "
					  + to + ".\nIt is kept in " + file);
    }

    public void svdisplay() {
	setVisible(true);
	toFront();
    }

    public void svhide() { setVisible(false); }

    public void svexit() { }
}
