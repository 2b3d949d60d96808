/*
 * Vertical panel of seven action buttons: cross qualify, export, preview, overplot, DSS, overlay
 * and references, each registered with context help. One shared ActionListener serves all seven
 * buttons; setActionListener swaps it in and remembers it in oldListener so that the next call can
 * detach it. setDefaultState disables every button. Callers use the getters to enable single
 * buttons and setPreviewIcon to switch the preview image.
 */
package starview.ui.toolbar;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import starview.help.SVHelp;
import starview.ui.SVJButtonIcon;

public class FunctionToolBar extends JPanel {

    private SVJButtonIcon crossCorrelation;
    private SVJButtonIcon export;
    private SVJButtonIcon jipaPreview;
    private SVJButtonIcon jipaOverlay;
    private SVJButtonIcon jipaOverplot;
    private SVJButtonIcon jipaDss;
    private SVJButtonIcon referencesPreview;
    /**
     * The listener currently attached to all seven buttons, or null before the first
     * setActionListener call.
     */
    private ActionListener oldListener = null;

    public FunctionToolBar() {
        super();
        setLayout(new FlowLayout(FlowLayout.CENTER));
        // Zero rows with one column stacks the buttons vertically at equal size, as many rows as
        // buttons. The centered FlowLayout keeps the column at its preferred width.
        JPanel buttons = new JPanel(new GridLayout(0, 1));

        crossCorrelation = new SVJButtonIcon("/starview/images/icons/XQual_button.gif",
                "/starview/images/icons/XQual_button.gif",
                "Cross Qualify Results to Qualifiers", "Cross Qualify", "XQual", true);
        buttons.add(crossCorrelation);
        SVHelp.enableHelp(crossCorrelation, "CSH_crossCorrelation_button", "history_crossCorrelation_button");

        export = new SVJButtonIcon("/starview/images/icons/Export.gif",
                "/starview/images/icons/Export.gif",
                "Export Query Results to File", "Export", "Export", true);
        buttons.add(export);
        // Only one help identifier is passed here, unlike the buttons that also take a history
        // identifier.
        SVHelp.enableHelp(export, "CSH_export_button");

        jipaPreview = new SVJButtonIcon("/starview/images/icons/JIPA_Preview_Up.gif",
                "/starview/images/icons/JIPA_Preview_Down.gif",
                "Display Image/Spectral Preview of this dataset",
                "Preview", "Preview", true);
        buttons.add(jipaPreview);
        SVHelp.enableHelp(jipaPreview, "CSH_preview_button", "history_preview_button");

        jipaOverplot = new SVJButtonIcon("/starview/images/icons/Overplot.gif",
                "/starview/images/icons/Overplot.gif",
                "Plot spectral preview over current spectral preview",
                "Overplot", "Overplot", true);
        buttons.add(jipaOverplot);
        SVHelp.enableHelp(jipaOverplot, "CSH_overplot_button", "history_overplot_button");

        jipaDss = new SVJButtonIcon("/starview/images/icons/DSS_Up.gif",
                "/starview/images/icons/DSS_Down.gif",
                "Display DSS Image of current object", "DSS", "DSS", true);
        buttons.add(jipaDss);
        SVHelp.enableHelp(jipaDss, "CSH_dss_button", "history_dss_button");

        jipaOverlay = new SVJButtonIcon("/starview/images/icons/JIPA_Overlay_Up.gif",
                "/starview/images/icons/JIPA_Overlay_Down.gif",
                "Display apeture Overlay on DSS image", "Overlay", "Overlay", true);
        buttons.add(jipaOverlay);
        SVHelp.enableHelp(jipaOverlay, "CSH_overlay_button", "history_overlay_button");

        referencesPreview = new SVJButtonIcon("/starview/images/icons/Document.gif",
                "/starview/images/icons/Document.gif",
                "References to this data in the Astronomical Literature",
                "Refs.", "Refs.", true);
        buttons.add(referencesPreview);
        SVHelp.enableHelp(referencesPreview, "CSH_references_button");

        add(buttons);
    }

    /**
     * Disables all seven buttons. Callers enable them one at a time through the getters.
     */
    public void setDefaultState() {
        export.setEnabled(false);
        crossCorrelation.setEnabled(false);
        jipaPreview.setEnabled(false);
        jipaOverlay.setEnabled(false);
        jipaDss.setEnabled(false);
        referencesPreview.setEnabled(false);
        jipaOverplot.setEnabled(false);
    }

    /**
     * Replaces rather than adds. Passing the same listener twice removes it and adds it back, so
     * it still fires once per click. Passing null detaches the old listener; Swing ignores a null
     * add, and oldListener then becomes null.
     */
    public void setActionListener(ActionListener actionListener) {
        if (oldListener != null) {
            crossCorrelation.removeActionListener(oldListener);
            export.removeActionListener(oldListener);
            jipaPreview.removeActionListener(oldListener);
            jipaOverlay.removeActionListener(oldListener);
            jipaDss.removeActionListener(oldListener);
            referencesPreview.removeActionListener(oldListener);
            jipaOverplot.removeActionListener(oldListener);
        }

        // The new listener goes on all seven buttons so that every one reports to the same
        // handler.
        crossCorrelation.addActionListener(actionListener);
        export.addActionListener(actionListener);
        jipaPreview.addActionListener(actionListener);
        jipaOverlay.addActionListener(actionListener);
        jipaDss.addActionListener(actionListener);
        referencesPreview.addActionListener(actionListener);
        jipaOverplot.addActionListener(actionListener);

        // Remembered so that the next call can detach exactly this listener.
        oldListener = actionListener;
    }

    /**
     * Button getters let callers change the enabled state of single buttons after setDefaultState.
     */
    public SVJButtonIcon getExportButton() {
        return export;
    }

    public SVJButtonIcon getCrossCorrelationButton() {
        return crossCorrelation;
    }

    public SVJButtonIcon getOverlayButton() {
        return jipaOverlay;
    }

    public SVJButtonIcon getDssButton() {
        return jipaDss;
    }

    public SVJButtonIcon getPreviewButton() {
        return jipaPreview;
    }

    public SVJButtonIcon getReferencesButton() {
        return referencesPreview;
    }

    public SVJButtonIcon getOverplotButton() {
        return jipaOverplot;
    }

    /**
     * Any value other than 2, such as 0 or 1, brings back the image preview icon used in the
     * constructor.
     */
    public void setPreviewIcon(int previewSet) {
        // 2 selects the spectrum icon, anything else the image preview icon
        if (previewSet == 2) {
            jipaPreview.setIcon("/starview/images/icons/Spectrum.gif");
        } else {
            jipaPreview.setIcon("/starview/images/icons/JIPA_Preview_Up.gif");
        }
    }
}
