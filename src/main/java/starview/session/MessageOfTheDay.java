package starview.session;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import starview.environment.SVProperties;
import starview.ui.FormManager;

/**
 * Message-of-the-day window with one tab per archive whose messages were read. The static fields
 * hold the most recently built instance and its FormManager.
 */
public class MessageOfTheDay extends JFrame {

	private static FormManager parent;
	private static MessageOfTheDay messages;

	private SVProperties usedProps;
	private JTabbedPane tabby = new JTabbedPane();
	private Vector availableArchives = new Vector();
	private Vector dontNeed = new Vector();
	private Hashtable hash = new Hashtable();
	private JCheckBox ignore;
	private boolean visible;

	public MessageOfTheDay(FormManager fm) {
		super();
		parent = fm;
		messages = this;
		usedProps = parent.usedProps;
		visible = false;
		
		//Find out which archives we should get messages from
		findAvailableArchives();
		
		//Make connections -- make them available for updating
		makeConnections();

		setTitle("Messages from StarView and the Archives");

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		setSize(400,400);
		setLocation(50,50);
		
		JPanel p = new JPanel(new BorderLayout());

		JTabbedPane center = createCenter();
		
		p.add(center, BorderLayout.CENTER);
		
		JPanel south = createSouth();

		p.add(south, BorderLayout.SOUTH);

		// Unread tabs make the window open. The global ignore below can still keep it hidden.
		visible = calculateUnreads();

		//If they have previously gotten the all ignoring filter, do not open
		//Even if there are new unread tabs...
		if(usedProps.containsKey("all.motd.ignore")) {
			// The key is present at this point, but the value is compared in code with a literal.
			// Any value other than "true" leaves visible unchanged.
			if(usedProps.getProperty("all.motd.ignore").equals("true")) visible = false;
		}
		
		getContentPane().add(p);
		setVisible(visible);
	}

	private void findAvailableArchives() {
		String archives = usedProps.getProperty("archive.count");
		// archive.count must be present and numeric, or construction fails with
		// NumberFormatException.
		int archiveCount = (new Integer(archives)).intValue();
		for(int i=0;i<archiveCount;i++)
			{
				String archive = usedProps.getProperty("archive"+i+".id");
				availableArchives.addElement(archive);
			}
		//Add in the sv messages
		availableArchives.insertElementAt("sv", 0);
	}
	

	//Fetches the messages of each archive that is loaded and not ignored
	//and adds a tab for each one that could be read.

	private void makeConnections() {
		
		for (int i=0; i<availableArchives.size(); i++) {
			String archive = availableArchives.elementAt(i).toString();

			// Both properties must exist for every archive, or equals on a null value throws
			// NullPointerException.
			if(usedProps.get(archive+".load").equals("false") || usedProps.get(archive+".motd.ignore").equals("true")) {
				dontNeed.addElement(archive);
				continue;
			}
			String url = usedProps.getProperty(archive + ".motd.url");
			StringBuffer sb = new StringBuffer();
			try {
				URL messageURL = new URL(url);
				URLConnection conn = messageURL.openConnection();

				long currentLast = conn.getLastModified();
				Long last = new Long(currentLast);
				// The server's last-modified time is recorded before the body is read. It is 0
				// when the server sends none.
				hash.put(archive+".motd.lastModified", last);

				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

				String line = br.readLine();
				while (null != line) {
					sb.append(line);
					sb.append("\n");
					line = br.readLine();
				}
				br.close();
			} catch (Exception e) {
				// Skipping here leaves no lastModified entry, so calculateUnreads ignores this
				// archive.
				MessageHandler.postErrorDialog("Unable to get messages from  " + url);
				continue;
			}

			JTextArea jta = new JTextArea(sb.toString());
			jta.setLineWrap(true);
			tabby.addTab(archive.toUpperCase(), new JScrollPane(jta));
		}
	}

	
	private JTabbedPane createCenter() {

		tabby.addChangeListener(new ChangeListener () {
			public void stateChanged(ChangeEvent che) {

				// The ignore box is off for the "sv" tab, which is missing when its fetch was
				// skipped.
				if(!tabby.getTitleAt(tabby.getSelectedIndex()).equals("SV"))
					ignore.setEnabled(true);
				else
					ignore.setEnabled(false);
			}
		});
		
		return tabby;
	}

	private JPanel createSouth() {

		JPanel buttons = new JPanel(new GridLayout(2,2,25,5));
		
		JButton dismiss = new JButton("Mark All Read");
		dismiss.addActionListener (new ActionListener () {
				public void actionPerformed (ActionEvent evt) {
					//Mark as read
					Enumeration aaEnum = availableArchives.elements();
					while(aaEnum.hasMoreElements()) {
						String archive = aaEnum.nextElement().toString();

						//If this tab is being ignored, don't write out anything
						if(dontNeed.contains(archive)) continue;
						// Every fetched archive gets the same read time, the click time, so it is
						// newer than every lastModified that was seen.
						usedProps.setProperty(archive+".motd.lastRead", (new Long(System.currentTimeMillis()).toString()));
					}
					messages.setVisible(false);
				}});

		JButton next = new JButton("Next");
		next.addActionListener (new ActionListener () {
				public void actionPerformed (ActionEvent evt) {

					//Move to the next tab, wrapping around to the first one
					int tabs = tabby.getTabCount();
					int current = tabby.getSelectedIndex();

					// With 3 tabs, index 0 goes to 1, then 1 to 2, and index 2 (tabs - current ==
					// 1) wraps back to 0.
					if(current < tabs) {
						if(tabs-current > 1) {
							tabby.setSelectedIndex(current+1);
						}
						int buff = tabs - current;
						if(buff==1) tabby.setSelectedIndex(0);
					}
				}});

		//Lets the user ignore the messages of the selected archive
		ignore = new JCheckBox("Ignore messages from this archive");
		ignore.setEnabled(false);
		ignore.addActionListener(new ActionListener () {
				public void actionPerformed (ActionEvent evt) {

					//What is the name of this tab?
					int index = tabby.getSelectedIndex();
					
					String who = tabby.getTitleAt(index);

					// The key is built from the tab title lowercased, which reverses the
					// toUpperCase used when the tab was added.
					usedProps.setProperty(who.toLowerCase()+".motd.ignore", "true");
				}});
		
		
		JCheckBox stop = new JCheckBox("Never Bug Me Again");
		stop.addActionListener(new ActionListener () {
				public void actionPerformed (ActionEvent evt) {
					// This is only set to true here. Unticking the box does not undo it.
					usedProps.setProperty("all.motd.ignore", "true");
				}});
		
		buttons.add(dismiss);
		buttons.add(ignore);
		buttons.add(next);
		buttons.add(stop);
		return buttons;
	}
	

	//We can assume that every archive that is not in the dontNeed vector
	//is open and okay..
	private boolean calculateUnreads() {

		boolean b = false;
		
		Enumeration aaEnum = availableArchives.elements();
		while(aaEnum.hasMoreElements()) {
			String archive = aaEnum.nextElement().toString();
			Object read = usedProps.get(archive+".motd.lastRead");
			Object mod = hash.get(archive+".motd.lastModified");
			if(mod == null)
				continue;
			// An archive that was fetched but has no lastRead property throws NullPointerException
			// here.
			long lr = (new Long(read.toString())).longValue();
			System.out.println("lr = " + lr);
			long lm = (new Long(mod.toString())).longValue();
			System.out.println("lm = " + lm);

			// A tab is unread when the server copy is newer than the last "Mark All Read". It is
			// highlighted in yellow.
			if(lr < lm) {

				//Get the tab of this archive
				for (int i=0; i<tabby.getTabCount(); i++) {
					String title = tabby.getTitleAt(i);
					if(archive.equalsIgnoreCase(title)) {
						tabby.setBackgroundAt(i, Color.yellow);
						break;
					}
				}
				b = true;
			}
		}
		return b;
	}
}
