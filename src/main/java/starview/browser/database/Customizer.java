/*
 * Shows one ArchiveCustomizer panel per archive ID in a single frame. Each panel is created the
 * first time its ID is asked for and is then cached. displayArchiveCustomizer swaps the requested
 * panel into the content pane in place of the current one. svdisplay shows the frame and, when the
 * form manager has an active custom results view, shows that view's archive. svexit passes the
 * exit on to every cached customizer before disposing the frame.
 */
package starview.browser.database;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JLabel;

import starview.StarViewComponent;
import starview.form.CustomResultsView;
import starview.help.SVHelp;
import starview.ui.FormManager;

/**
 * A class to create a custom query panel for each archive
 */
public class Customizer extends JFrame implements StarViewComponent {

    /**
     * Keyed by archive ID; the shown code never removes entries, so a customizer lives until
     * svexit.
     */
    private Hashtable archiveCustomizers = new Hashtable();
    /**
     * Stays null until the first panel is shown; while it is null the content pane holds only the
     * placeholder label.
     */
    private ArchiveCustomizer visibleCustomizer = null;
    
    /**
     * Shared by every panel: cell 0,0 with full weights and BOTH fill, so the single visible panel
     * fills the frame.
     */
    private GridBagConstraints acgbc;

    public Customizer() {
        super("StarView - Custom query generation tool");
        setSize(550, 450);
        getContentPane().setLayout(new GridBagLayout());
	
        acgbc = new GridBagConstraints();
        acgbc.gridx = 0;
        acgbc.gridy = 0;
        acgbc.weightx = 1.0;
        acgbc.weighty = 1.0;
        acgbc.fill = GridBagConstraints.BOTH;
        acgbc.anchor = GridBagConstraints.NORTH;

	SVHelp.enableHelp(this, "CSH_custQuery", "history_customizer_tool");
	getContentPane().add(new JLabel("<html><h1><center>This space left blank until either load an existing <br> form or blank form from an archive<br>to view that archive's specific browser</h1></html>"));
    }

    /**
     * The window is logged, and on activation it is recorded in help history; the event then goes
     * to the superclass so normal window handling, such as closing, still runs.
     */
    public void processWindowEvent(WindowEvent e) {
	System.out.println("Window event " + e);
	if (e.getID() == WindowEvent.WINDOW_ACTIVATED )
            {
                SVHelp.fireHelpHistoryEvent(this);
            }
	super.processWindowEvent(e);}

    public void svexit() {
        Enumeration enumeration = archiveCustomizers.keys();
        while (enumeration.hasMoreElements()) {
            ArchiveCustomizer c =
                    (ArchiveCustomizer) archiveCustomizers.get(
                        enumeration.nextElement());
            c.svexit();
        }
        dispose();
    }

    public void svdisplay() {

        setVisible(true);
	SVHelp.fireHelpHistoryEvent(this);
	
	CustomResultsView crv = 
	    FormManager.getFormManager().getActiveCRV();

	if (crv != null) {
	    String archiveID = crv.getArchiveID();
	    displayArchiveCustomizer(archiveID);
	}
	
	validate();
	requestFocus();


    }

    public void svhide() {
        setVisible(false);
    }

    public void displayArchiveCustomizer(String archiveID) {
	System.out.println("Showing customizer for " + archiveID);
        ArchiveCustomizer ac = getCustomizer(archiveID);
        // Asking for the panel that is already showing does nothing, so no relayout happens.
        if (ac == visibleCustomizer)
            return;

        // On the first display removeAll clears the placeholder label; after that only the
        // previous customizer is removed.
        if (visibleCustomizer != null)
            getContentPane().remove(visibleCustomizer);
        else
	    getContentPane().removeAll();

        getContentPane().add(ac, acgbc);
        ac.setVisible(true);
        visibleCustomizer = ac;
	validate();
	repaint();
    }

    /**
     * Returns the same instance for the same ID each time, so a panel keeps its state between
     * displays.
     */
    public ArchiveCustomizer getCustomizer(String archiveID) {
        ArchiveCustomizer ac;
        if (archiveCustomizers.containsKey(archiveID)) {
            ac = (ArchiveCustomizer) archiveCustomizers.get(archiveID);
        } else {
            ac = new ArchiveCustomizer(archiveID);
            archiveCustomizers.put(archiveID, ac);
        }

        return ac;
    }
}
