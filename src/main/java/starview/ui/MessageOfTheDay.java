/*
 * Shows a modal dialog with one tab for StarView and one for each loaded archive, each holding
 * message text fetched from the URL in that archive's motd.url property. The server's
 * last-modified time for each URL is compared with the lastRead value stored in usedProps. Newer
 * tabs turn yellow and go into the unreads set, and the dialog shows itself at construction if any
 * exist and all.motd.ignore is not "true". Viewing a tab, pressing Next Unread or dismissing marks
 * tabs read by writing lastRead back to usedProps. The constructor's order matters: archives, then
 * tabs and timestamps, then buttons, then the unread calculation, which needs the Next button to
 * exist.
 */
package starview.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import starview.environment.ArchiveInfo;
import starview.environment.SVProperties;
import starview.session.MessageHandler;

public class MessageOfTheDay
    extends JDialog {

    /**
     * Static, so these point at the most recently built dialog; the dismiss button hides the
     * dialog through messages.
     */
    private static FormManager parent;
    private static MessageOfTheDay messages;
    private SVProperties usedProps;
    private JTabbedPane tabby = new JTabbedPane();
    /**
     * Element i matches tab i, because makeConnections adds one tab per element in order, even for
     * a failed fetch; markAllRead relies on this alignment.
     */
    private Vector availableArchives;
    /**
     * Filled once from the ignore properties at construction; the ignore checkbox later changes
     * only the property, not this vector.
     */
    private Vector ignored = new Vector();
    /**
     * Maps "<archive>.motd.lastModified" to the Long from URLConnection.getLastModified, which is
     * 0 when the server sends no Last-Modified header.
     */
    private Hashtable hash = new Hashtable();
    private JCheckBox ignore;
    private JButton next;
    private boolean visible;
    /**
     * Holds tab indexes as Integers.
     */
    private HashSet unreads = new HashSet();

    public MessageOfTheDay(FormManager fm) {
        super(fm);
        parent = fm;
        messages = this;
        usedProps = parent.usedProps;
        visible = false;
        findAvailableArchives();
        makeConnections();
        setTitle("Messages from StarView and the Archives");
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        setSize(500, 350);
        setLocation(50, 50);
        setModal(true);

        JPanel p = new JPanel(new BorderLayout());
        // Added after makeConnections has built the tabs, so adding the first tab does not call
        // validateTab before the ignore box and Next button exist.
        tabby.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent che) {
                int index = tabby.getSelectedIndex();

                if (index != 0) { // not the StarView tab
                    ignore.setEnabled(true);
                }
                else {
                    ignore.setEnabled(false);
                }
                validateTab();
            } // stateChanged
        });
        p.add(tabby, BorderLayout.CENTER);
        p.add(createSouth(), BorderLayout.SOUTH);

        //if there are any previously unread, set as unread, select that tab, etc
        visible = calculateUnreads();
        // Opens on one unread tab, which marks that tab read; with no unreads nothing happens.
        doNext();
        // but all_ignore takes precedence
        if (usedProps.containsKey("all.motd.ignore")) {
            // Only stops the dialog from opening by itself; the unread highlighting is still
            // computed.
            if (usedProps.getProperty("all.motd.ignore").equals("true")) {
                visible = false;
            }
        }

        getContentPane().add(p);
        setVisible(visible); //automatically show at start up if anything new/unread
    }

    /**
     * This gets available archives and inserts the StarView entry at 0
     */
    private void findAvailableArchives() {
        availableArchives = ArchiveInfo.getLoadedArchiveIDs();
        // Index 0 is the StarView entry, which is why the ignore box is disabled on tab 0.
        availableArchives.insertElementAt("sv", 0);
    }

    /**
     * This creates tabs with message text, checks if they are ignored and gets
     * last modified dates
     */
    private void makeConnections() {
        System.out.println("SIZE = " + availableArchives.size());
        for (int i = 0; i < availableArchives.size(); i++) {
            String archive = availableArchives.elementAt(i).toString();
            JTextArea jta = new JTextArea();
            jta.setLineWrap(true);
            jta.setWrapStyleWord(true);
            tabby.addTab(archive.toUpperCase(), new JScrollPane(jta));
            // Every archive, including "sv", is expected to have a motd.ignore property; a missing
            // one throws NullPointerException here.
            if (usedProps.get(archive + ".motd.ignore").equals("true")) {
                ignored.addElement(archive);
            }
            //get all messages
            String url = usedProps.getProperty(archive + ".motd.url");
            StringBuffer sb = new StringBuffer();
            try {
                URL messageURL = new URL(url);
                URLConnection conn = messageURL.openConnection();
                long currentLast = conn.getLastModified();
                Long last = new Long(currentLast);
                // Stored before the body is read, so a read that fails later still leaves a
                // timestamp for this archive.
                hash.put(archive + ".motd.lastModified", last);
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = br.readLine();
                while (line != null) {
                    sb.append(line);
                    sb.append("\n");
                    line = br.readLine();
                }
                br.close();
            }
            catch (Exception e) {
                MessageHandler.postErrorDialog("Unable to get messages from  "+url);
                // Leaves the tab empty; without a stored timestamp, calculateUnreads skips the
                // archive.
                continue;
            }

            jta.setText(sb.toString());
        }
    }

    private JPanel createSouth() {
        JPanel buttons = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;

        JButton dismiss = new JButton("All Read/Dismiss");
        dismiss.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                markAllRead();
                messages.setVisible(false);
            }
        }); //dismiss listener

        next = new JButton("Next Unread");
        next.setEnabled(false);
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doNext();
            } //action performed
        }); //next listener

        ignore = new JCheckBox("Ignore new messages from this archive");
        ignore.setEnabled(false);
        // The property key is the tab title in lower case, for example tab "SV" gives
        // "sv.motd.ignore".
        ignore.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                int index = tabby.getSelectedIndex();
                String who = tabby.getTitleAt(index);
                JCheckBox ignore = (JCheckBox) evt.getSource();
                String state;
                if (ignore.isSelected()) {
                    state = "true";
                }
                else {
                    state = "false";
                }

                usedProps.setProperty(who.toLowerCase() + ".motd.ignore", state);
            }
        });

        JCheckBox stop = new JCheckBox("Do not show messages automatically");
        String state = usedProps.getProperty("all.motd.ignore");
        System.out.println("all ignore is " + state);
        // all.motd.ignore must be set before the dialog is built, or this throws
        // NullPointerException.
        if (state.equals("true")) {
            stop.setSelected(true);
        }

        stop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                JCheckBox stop = (JCheckBox) evt.getSource();
                String state;
                if (stop.isSelected()) {
                    state = "true";
                }
                else {
                    state = "false";
                }

                usedProps.setProperty("all.motd.ignore", state);
            }
        });

        // A two-by-two grid: Next and the ignore box on the first row, dismiss and the stop box on
        // the second.
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        buttons.add(next, gbc);
        gbc.gridx = 1;
        buttons.add(ignore, gbc);
        gbc.gridy = 1;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        buttons.add(dismiss, gbc);
        gbc.gridx = 1;
        buttons.add(stop, gbc);

        return buttons;
    } // create south

    /**
     * This marks all enabled tabs to read
     */
    private void markAllRead() {
        Enumeration aaEnum = availableArchives.elements();
        int i = 0;
        while (aaEnum.hasMoreElements()) {
            String archive = aaEnum.nextElement().toString();
            // Every tab turns gray, ignored ones included, but only non-ignored archives get a new
            // lastRead, taken from the local clock.
            tabby.setBackgroundAt(i, Color.gray);
            i++;
            if (!ignored.contains(archive)) {
                usedProps.setProperty(archive + ".motd.lastRead", new Long(System.currentTimeMillis()).toString());
            }

        }
        next.setEnabled(false);
        unreads.clear();

    } // mark all read

    private void doNext() {
        System.out.println("DO next is being done...");

        if (unreads.size() < 1) {
            return;
        }
        // HashSet order is unspecified, so which unread tab comes next does not follow tab order.
        Integer tabnum = (Integer) unreads.toArray()[unreads.size() - 1];
        tabby.setSelectedIndex(tabnum.intValue());
        validateTab();
    } // doNext

    /**
     * Marks the shown tab read by copying its lastModified into lastRead, so it becomes unread
     * again only once the server's time advances. A tab whose fetch failed has no lastModified
     * entry and keeps its lastRead.
     */
    private void validateTab() {
        System.out.println("Validating tabs");
        System.out.println(unreads.toString());

        int current = tabby.getSelectedIndex();
        // Removal works by Integer value equality, so a fresh Integer matches the stored one.
        unreads.remove(new Integer(current));
        String arch = tabby.getTitleAt(current);
        arch = arch.toLowerCase();

        tabby.setBackgroundAt(current, Color.gray);
        Object mod = hash.get(arch + ".motd.lastModified");
        if (mod != null)
            usedProps.setProperty(arch + ".motd.lastRead", mod.toString());

        if (unreads.isEmpty()) {
            next.setEnabled(false);
        }

        //if need be, change the ignore box
        String state = usedProps.getProperty(arch + ".motd.ignore");
        if (state.equals("true")) {
            ignore.setSelected(true);
        }
        else {
            ignore.setSelected(false);
        }
    } // validateTab

    private boolean calculateUnreads() {
        boolean hasUnread = false;
        //parse available archives -- for those that have changed since last time, set new.
        Enumeration aaEnum = availableArchives.elements();

        while (aaEnum.hasMoreElements()) {
            String archive = aaEnum.nextElement().toString();
            if (!ignored.contains(archive)) {
                // A non-ignored archive with a timestamp must have a lastRead property, or
                // read.toString() throws NullPointerException.
                Object read = usedProps.get(archive + ".motd.lastRead");
                Object mod = hash.get(archive + ".motd.lastModified");
                if (mod == null) {
                    continue;
                }
                long lastReadTime = (new Long(read.toString())).longValue();
                System.out.println("lr = " + lastReadTime);
                long lastModTime = (new Long(mod.toString())).longValue();
                System.out.println("lm = " + lastModTime);

                // Example: lastRead 1000 and lastModified 2000 marks the archive unread, turns its
                // tab yellow and enables Next; equal values count as read.
                if (lastReadTime < lastModTime) {
                    next.setEnabled(true);
                    for (int i = 0; i < tabby.getTabCount(); i++) {
                        String title = tabby.getTitleAt(i);
                        // Tab titles are upper-cased archive IDs, so a case-insensitive match
                        // finds the tab.
                        if (archive.equalsIgnoreCase(title)) {
                            tabby.setBackgroundAt(i, Color.yellow);
                            unreads.add(new Integer(i));
                            break;
                        }
                    }
                    hasUnread = true;
                }
            }
        }
        return hasUnread;
    }

} // MessageOfTheDay
