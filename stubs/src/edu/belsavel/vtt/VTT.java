/*
 * Stand-in for VTT, the outside visual target tuner, on the tool bus ("vtt"): a small window
 * listing what StarView sends it (images, aperture files, apertures, ShowDisplay). Its buttons
 * send back to StarView's "sv" listener the events StarView's VTTViewer handles, with the
 * apertures chosen in its list (all of them when none is chosen); Add Constraint sends the
 * field=value text typed next to the list.
 */
package edu.belsavel.vtt;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import edu.belsavel.toolinterface.ObservedAperture;
import edu.belsavel.toolinterface.ToolInterfaceLoader;
import edu.belsavel.toolinterface.ToolWindow;

public class VTT extends ToolWindow implements PropertyChangeListener {

    private Vector apertures = new Vector();
    private DefaultListModel apertureNames = new DefaultListModel();
    private JList apertureList = new JList(apertureNames);
    private JTextField constraint = new JTextField("instrument=STIS", 10);

    public VTT() {
	super("VTT");
	JPanel side = new JPanel(new BorderLayout());
	apertureList.setPrototypeCellValue("APERTURES");
	side.add(new JLabel("Apertures"), BorderLayout.NORTH);
	side.add(new JScrollPane(apertureList), BorderLayout.CENTER);
	side.add(constraint, BorderLayout.SOUTH);
	getContentPane().add(side, BorderLayout.EAST);
	sender("Aperture Clicked", "SVApertureClicked");
	sender("Add Search", "SVAddSearch");
	sender("Clear Search", "SVClearSearch");
	sender("Add Constraint", "SVAddConstraint");
	sender("Start Search", "SVStartSearch");
	sender("Stop Search", "SVStopSearch");
	sender("Load Image", "SVLoadImage");
	sender("Retrieve", "SVRetrieveData");
	sender("Show Display", "ShowDisplay");
	sender("Shutdown", "Shutdown");
    }

    public void propertyChange(PropertyChangeEvent e) {
	Object value = e.getNewValue();
	if (value instanceof ObservedAperture) {
	    ObservedAperture a = (ObservedAperture) value;
	    value = a.getDataSetName() + " RA " + a.getRA() + " Dec " + a.getDeclination() + " V3 "
		+ a.getV3Angle() + " " + a.getInstrument() + " " + a.getApertureName() + " "
		+ a.getObservatory() + (a.getHasPreview() ? " preview" : "");
	    apertures.addElement(a);
	    apertureNames.addElement(a.getDataSetName());
	}
	received(e.getPropertyName() + " " + value);
    }

    private void sender(String label, final String event) {
	addButton(label, new ActionListener() {
	    public void actionPerformed(ActionEvent ev) {
		send(event);
	    }
	});
    }

    /** Sends the event with the value VTTViewer reads for it. */
    private void send(String event) {
	Object value = null;
	if (event.startsWith("SVAperture") || event.equals("SVAddSearch")
	    || event.equals("SVLoadImage") || event.equals("SVRetrieveData")) {
	    Vector chosen = new Vector();
	    int[] picked = apertureList.getSelectedIndices();
	    for (int i = 0; i < picked.length; i++) chosen.addElement(apertures.elementAt(picked[i]));
	    if (chosen.isEmpty()) chosen.addAll(apertures);
	    if (chosen.isEmpty()) {
		received("(no apertures to send with " + event + ")");
		return;
	    }
	    ObservedAperture[] array = (ObservedAperture[]) chosen.toArray(new ObservedAperture[0]);
	    value = event.equals("SVLoadImage") || event.equals("SVRetrieveData") ? (Object) array[0] : array;
	} else if (event.equals("SVAddConstraint")) {
	    value = constraint.getText();
	} else if (event.equals("ShowDisplay")) {
	    value = Boolean.TRUE;
	}
	PropertyChangeListener sv = ToolInterfaceLoader.getListener("sv");
	if (sv == null) {
	    received("(StarView is not listening; " + event + " not sent)");
	    return;
	}
	sv.propertyChange(new PropertyChangeEvent(this, event, null, value));
    }
}
