/*
 * Stand-in for SpecView, the outside spectrum display program, on the tool bus ("spv"): a small
 * window listing what StarView sends it (display, load and overplot with the spectrum's URL).
 */
package edu.belsavel.specview;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import edu.belsavel.toolinterface.ToolWindow;

public class SpecView extends ToolWindow implements PropertyChangeListener {

    public SpecView() {
	super("SpecView");
    }

    public void propertyChange(PropertyChangeEvent e) {
	received(e.getPropertyName() + " " + e.getNewValue());
    }
}
