/*
 * Stand-in for the tool bus's aperture record: one observed dataset's position, angle and
 * instrument, as StarView hands it to VTT and VTT hands it back.
 */
package edu.belsavel.toolinterface;

public class ObservedAperture implements java.io.Serializable {
    private String dataSetName;
    private double ra;
    private double declination;
    private double v3Angle;
    private String instrument;
    private boolean hasPreview;
    private String observatory;
    private String apertureName;

    public ObservedAperture(String dataSetName, double ra, double declination, double v3Angle,
			    String instrument, boolean hasPreview, String observatory, String apertureName) {
	this.dataSetName = dataSetName;
	this.ra = ra;
	this.declination = declination;
	this.v3Angle = v3Angle;
	this.instrument = instrument;
	this.hasPreview = hasPreview;
	this.observatory = observatory;
	this.apertureName = apertureName;
    }

    public String getDataSetName() { return dataSetName; }
    public double getRA() { return ra; }
    public double getDeclination() { return declination; }
    public double getV3Angle() { return v3Angle; }
    public String getInstrument() { return instrument; }
    public boolean getHasPreview() { return hasPreview; }
    public String getObservatory() { return observatory; }
    public String getApertureName() { return apertureName; }
}
