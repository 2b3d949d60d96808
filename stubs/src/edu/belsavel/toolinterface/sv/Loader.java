/*
 * Stand-in for StarView's listener on the tool bus ("sv"): it hands the events the tools send
 * to StarView's viewers, SpecView's to SpecViewViewer and VTT's to VTTViewer. Until it has the
 * form manager it ignores them.
 */
package edu.belsavel.toolinterface.sv;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import edu.belsavel.specview.SpecView;
import starview.display.SpecViewViewer;
import starview.display.VTTViewer;
import starview.ui.FormManager;

public class Loader implements PropertyChangeListener {

    private static FormManager formManager;

    public static void setFormManager(FormManager fm) {
	formManager = fm;
    }

    public void propertyChange(PropertyChangeEvent e) {
	if (formManager == null) return;
	if (e.getSource() instanceof SpecView)
	    ((SpecViewViewer) SpecViewViewer.getViewer()).propertyChange(e);
	else
	    ((VTTViewer) VTTViewer.getViewer()).propertyChange(e);
    }
}
