/*
 * Panel with a single "Quick" button that loads the default quick search form through the form
 * browser. Clicks go to loadForm, which first fires a help history event for the button and then
 * asks the browser to load the form. setDefaultState enables or disables the button from a flag in
 * the FormManager environment. The form manager passed in is kept for desktop actions: exit,
 * cascade and tile.
 */
package starview.ui.toolbar;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import starview.help.SVHelp;
import starview.ui.FormBrowser2;
import starview.ui.FormManager;
import starview.ui.SVJButtonIcon;

public class FileToolBar extends JPanel {

    private FormBrowser2 formBrowser;
    private FormManager formManager;
    private SVJButtonIcon loadDefaultForm;

    public FileToolBar(FormBrowser2 formBrowser, FormManager formManager) {
        super();
        this.formBrowser = formBrowser;
        this.formManager = formManager;

        setLayout(new FlowLayout(FlowLayout.LEFT));

        // A one-row grid nested in a left-aligned FlowLayout, so the button keeps its natural size
        // at the left.
        JPanel buttons = new JPanel(new GridLayout(1, 2));

        loadDefaultForm = new SVJButtonIcon("/starview/images/icons/New.gif",
                "/starview/images/icons/New.gif",
                "Load Default Quick Search Form", null, "Quick");
        loadDefaultForm.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                loadForm();
            }
        });
        buttons.add(loadDefaultForm);
        // Registers two help identifiers for the button; the history one matches the event fired
        // in loadForm.
        SVHelp.enableHelp(loadDefaultForm, "CSH_defaultForm_button",
                "history_defaultForm_button");

        add(buttons);
    }

    public SVJButtonIcon getFormButton() {
        return loadDefaultForm;
    }

    /**
     * Reads the environment flag on each call, so calling it again after the environment changes
     * updates the button.
     */
    public void setDefaultState() {
        if (FormManager.getEnvironment().disableQuickButton()) {
            loadDefaultForm.setEnabled(false);
        } else {
            loadDefaultForm.setEnabled(true);
        }
    }

    private void loadForm() {
        // The help history event is fired before the form loads, so it is recorded even if loading
        // takes time.
        SVHelp.fireHelpHistoryEvent(loadDefaultForm);
        formBrowser.loadDefaultForm();
    }

    private void exit() {
        formManager.exitStarView();
    }

    private void cascadeForms() {
        formManager.cascadeDesktop();
    }

    private void tileForms() {
        formManager.tileDesktop();
    }
}
