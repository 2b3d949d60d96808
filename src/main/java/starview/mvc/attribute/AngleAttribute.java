/*
 * Attribute for angle values that extends the float attribute. It registers the angle, hours and
 * degrees format properties and reads them into fields at init and again on each change event.
 * getFormattedValue uses the angle format to choose between a sign-hours-minutes-seconds rendering
 * and the raw text.
 */
package starview.mvc.attribute;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import starview.browser.database.DDLRecord;
import starview.environment.SVEnvironment;
import starview.session.MessageHandler;

public class AngleAttribute extends FloatAttribute implements
		PropertyChangeListener {

	protected String hmsStyle = null;

	protected String dmsStyle = null;

	protected String angleFormat = null;

	public AngleAttribute(DDLRecord ddlRecord) {
		super(ddlRecord);
		init();
	}

	protected void init() {

		super.init();
		setProperty("angle.format");
		setProperty("hours.format");
		setProperty("degrees.format");
		// Properties are read before the listeners are registered, so the fields hold values
		// before the first formatting call.
		getProperties();
		// add property listeners
		SVEnvironment.addPropChangeListener("angle.format", this);
		SVEnvironment.addPropChangeListener("hours.format", this);
		SVEnvironment.addPropChangeListener("degrees.format", this);
	}

	public String getFormattedValue(String modelData) {
		// Only "dms" changes the text. Every other format, including both decimal ones, returns
		// the input unchanged.
		if (angleFormat.equals("dms"))
			return dms(modelData);
		if (angleFormat.equals("decimal degrees")
				|| angleFormat.equals("decimal degrees of time"))
			return modelData;
		else
			// all else fails, just return the string w/o transformation.
			return modelData;
	}

	protected String hms(String modelData) {
		// convert decimal degrees of time to hms
		if (modelData == null || modelData.equals(""))
			return "";
		Coordinate angle = new Coordinate(modelData);
		try {
			// The value is divided by 15 before rendering, so "180" becomes 12 and is shown as
			// "+12:00:00".
			angle.setAngle(angle.floatValue() / 15.0);
		} catch (Exception e) {
			MessageHandler.postErrorDialog("Angle Conversion Error: "
					+ "Cannot resolve coordinate " + modelData);
			return "";
		}
		return angle.toSegidecimal();
	}

	protected String dms(String modelData) {
		// convert decimal degrees to dms
		if (modelData == null || modelData.equals(""))
			return "";
		Coordinate angle = new Coordinate(modelData);
		// For example, "10.5" parses to 10.5 degrees and renders as "+10:30:00".
		return angle.toSegidecimal();
	}

	/**
	 * A change to any of the three registered keys reloads all three fields.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// update settings
		getProperties();
	}

	// used for initializing values and setting properties on update
	protected void getProperties() {
		super.getProperties();
		hmsStyle = usedProps.getProperty("hours.format");
		dmsStyle = usedProps.getProperty("degrees.format");
		angleFormat = usedProps.getProperty("angle.format");
	}
}
