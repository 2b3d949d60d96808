package starview.ui.toolbar;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JPanel;

import starview.help.SVHelp;
import starview.ui.SVJButtonIcon;

/**
 * The navigation toolbar is used to navigate through search results.
 *
 * It implements a search result scroller with limited scrolling ability.
 * Although not effecting the structure, this class also aggregates the
 * RetrievalToolBar.
 * 
 */
public class NavigationToolBar extends JPanel {

    // the scroll buttons
    private SVJButtonIcon stepForward;
    /**
     * Every scroll button starts disabled and is enabled only through setState or by the caller.
     */
    private SVJButtonIcon stepBack;
    private SVJButtonIcon scanForward;
    private SVJButtonIcon scanBack;

    // the stop button (stops the scrolling)
    private SVJButtonIcon stop;

    // the search starting button
    private SVJButtonIcon beginSearch;

    // the editSql button, never created
    private SVJButtonIcon editSql;

    // the cross correlation button, never created
    private SVJButtonIcon xCorr;

    /**
     * The listener attached by the last setActionListener call; it is removed before a new one is
     * attached.
     */
    private ActionListener currentListener = null;

    /**
     * Constructor creates scrolling buttons, and the search buttons, and in addition 
     * aggregates the retrieval toolbar
     *
     * @param retrievalToolBar the action bar with add and remove rows functionality
     */
    public NavigationToolBar(RetrievalToolBar retrievalToolBar) {
        super();

        setLayout(new GridBagLayout());
        Insets inset = new Insets(1, 1, 1, 1);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = inset;
        // RELATIVE places each added component in the next column of row 0, in the order added.
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = 0;

        beginSearch = new SVJButtonIcon("/starview/images/icons/Binocular.gif",
                null, "Start new query", "Begin Search", "Search");
        add(beginSearch, gbc);
        SVHelp.enableHelp(beginSearch, "CSH_search_button", "history_search_button");
        beginSearch.setEnabled(false);

        // One row of five cells, holding the scroll and stop buttons in order from rewind to fast
        // forward.
        JPanel navigation = new JPanel(new GridLayout(1, 5));

        scanBack = new SVJButtonIcon("/starview/images/icons/VCRRewind.gif",
                null, "Scan backwards through search results", "Scan Back", "Scan");
        scanBack.setEnabled(false);
        SVHelp.enableHelp(scanBack, "CSH_scanBack_button");
        navigation.add(scanBack);

        stepBack = new SVJButtonIcon("/starview/images/icons/VCRBack.gif",
                null, "Previous record in search results", "Step Back", "Prev");
        stepBack.setEnabled(false);
        SVHelp.enableHelp(stepBack, "CSH_stepBack_button");
        navigation.add(stepBack);

        stop = new SVJButtonIcon("/starview/images/icons/VCRStop.gif",
                null, "Stop current search action", "Stop", "Stop");
        stop.setEnabled(false);
        SVHelp.enableHelp(stop, "CSH_stop_button");
        navigation.add(stop);

        stepForward = new SVJButtonIcon("/starview/images/icons/VCRForward.gif",
                null, "Next record in search results", "Step Forward", "Next");
        stepForward.setEnabled(false);
        SVHelp.enableHelp(stepForward, "CSH_stepForward_button");
        navigation.add(stepForward);

        scanForward = new SVJButtonIcon("/starview/images/icons/VCRFastForward.gif",
                null, "Scan forward through search results", "Scan Forward", "Scan");
        scanForward.setEnabled(false);
        SVHelp.enableHelp(scanForward, "CSH_scanForward_button");
        navigation.add(scanForward);

        add(navigation, gbc);

        // Added without constraints, so this 5 pixel gap gets default constraints rather than the
        // row 0 placement used by its neighbours.
        add(Box.createHorizontalStrut(5));

        // The retrieval toolbar sits to the right of the navigation buttons in the same row; this
        // class attaches no listeners to it.
        add(retrievalToolBar, gbc);
    }


    /**
     * Reset the buttons to default state (all disabled)
     */
    public void setDefaultState() {
        beginSearch.setEnabled(false);
        scanBack.setEnabled(false);
        stepBack.setEnabled(false);
        stop.setEnabled(false);
        stepForward.setEnabled(false);
        scanForward.setEnabled(false);
    }

    /**
     * Set the listener for all action buttons in this toolbar, replacing the previous one
     */
    public void setActionListener(ActionListener actionListener) {
        // The old listener comes off all six buttons first, so exactly one listener handles clicks
        // at a time.
        if (currentListener != null) {
            scanBack.removeActionListener(currentListener);
            stepBack.removeActionListener(currentListener);
            stop.removeActionListener(currentListener);
            stepForward.removeActionListener(currentListener);
            scanForward.removeActionListener(currentListener);

            beginSearch.removeActionListener(currentListener);
        }

        scanBack.addActionListener(actionListener);
        stepBack.addActionListener(actionListener);
        stop.addActionListener(actionListener);
        stepForward.addActionListener(actionListener);
        scanForward.addActionListener(actionListener);
        beginSearch.addActionListener(actionListener);
        // Any listener change resets the buttons: search on, scrolling and stop off.
        restoreState(actionListener);

        currentListener = actionListener;
    }

    /**
     * Set the enabled state of each button, used during search process
     *
     * @param  al unused
     * @param  scanBackValue enables the scan back button
     * @param  stepBackValue enables the step back button
     * @param  stopValue enables the stop button
     * @param  stepForwardValue enables the step forward button
     * @param  scanForwardValue enables the scan forward button
     * @param  beginSearchValue enables the search button
     */
    public void setState(ActionListener al, boolean scanBackValue,
            boolean stepBackValue, boolean stopValue, boolean stepForwardValue,
            boolean scanForwardValue, boolean beginSearchValue) {
        // The listener argument is ignored; only the enabled flags are applied.
        scanBack.setEnabled(scanBackValue);
        stepBack.setEnabled(stepBackValue);
        stop.setEnabled(stopValue);
        stepForward.setEnabled(stepForwardValue);
        scanForward.setEnabled(scanForwardValue);
        beginSearch.setEnabled(beginSearchValue);
    }

    /**
     * Accessors used as a convenience to get the buttons for state changing actions
     *
     */
    public SVJButtonIcon getStepForward() {
        return stepForward;
    }

    public SVJButtonIcon getStepBack() {
        return stepBack;
    }

    public SVJButtonIcon getScanForward() {
        return scanForward;
    }

    public SVJButtonIcon getScanBack() {
        return scanBack;
    }

    public SVJButtonIcon getStop() {
        return stop;
    }

    public SVJButtonIcon getBeginSearch() {
        return beginSearch;
    }

    /**
     * The listener argument is ignored. This leaves search as the only enabled action, and it is
     * the state after every setActionListener.
     */
    public void restoreState(ActionListener al) {
        getStepForward().setEnabled(false);
        getStepBack().setEnabled(false);
        getScanForward().setEnabled(false);
        getScanBack().setEnabled(false);
        getStop().setEnabled(false);
        getBeginSearch().setEnabled(true);
    }


}
