package starview.mvc;

import java.awt.Dimension;

import starview.ui.FormManager;
import starview.ui.SVPropertySheet;

/**
 * The property sheet of one view: the view fills the properties panel; Apply hands the edits to
 * the view's apply, Defaults to its restoreDefaults.
 */
public class SVCompPropertySheet extends SVPropertySheet {

    private SVView view;

    public SVCompPropertySheet(SVView view) {
	super(FormManager.getFormManager());
	this.view = view;
    }

    public void showDialog(String title, Dimension size) {
	showDialog(title, size, view);
    }

    protected void apply() {
	view.apply();
    }

    protected void restoreDefaults() {
	view.restoreDefaults();
    }
}
