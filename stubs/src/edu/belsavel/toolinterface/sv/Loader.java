/*
 * Stand-in for StarView's listener on the tool bus. Skeleton until the outside tools are stood
 * in for: it keeps the form manager it is given.
 */
package edu.belsavel.toolinterface.sv;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import starview.ui.FormManager;

public class Loader implements PropertyChangeListener {

    private static FormManager formManager;

    public static void setFormManager(FormManager fm) {
	formManager = fm;
    }

    public void propertyChange(PropertyChangeEvent e) {
    }
}
