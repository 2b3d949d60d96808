package starview.display;

import edu.belsavel.toolinterface.ObservedAperture;
import edu.belsavel.toolinterface.ToolInterfaceLoader;
import edu.belsavel.toolinterface.sv.Loader;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import starview.environment.SVEnvironment;
import starview.mvc.attribute.Coordinate;
import starview.session.MessageHandler;
import starview.ui.FormManager;

public class VTTViewer extends DisplayTool {

    /**
     * Singleton; it may hold a JIPAViewer when VTT is not present.
     */
    private static DisplayTool vttViewer = null;

    private static boolean loaded = false;
    private static PropertyChangeListener pcl;
    private static HashSet aperturesAdded = new HashSet();
    private static Coordinate workCoord = new Coordinate("0");

    private VTTViewer() {
	
    }

    public static DisplayTool getViewer() {
	
	if (VTTViewer.isAvailable()) {
	    if (vttViewer == null) {
		vttViewer = new VTTViewer();
	    }
	    return vttViewer;
	} else {
	    vttViewer = JIPAViewer.getViewer();  
	    return vttViewer;
	}
    }

    public static boolean isAvailable() {
	boolean status; 
	try {
	    status = ToolInterfaceLoader.isAvailable("vtt");
	} catch (NoClassDefFoundError e) {
	    return false;
	} catch ( Exception e) {
	    return false;
	}

	System.out.println("Status is " + status);

	return status;
    }

    /**
     * Does nothing if VTT cannot be started.
     */
    public void loadImage(URL imageURL) {
	if(!startVTT()) {
	    return;
	}

	PropertyChangeEvent e = new PropertyChangeEvent (
	    this,
	    "VTTLoadImage",
	    null,
	    imageURL);

	pcl.propertyChange(e);
	
    }
    
    // VTT cannot overplot, so the image is simply loaded
    public void overplotImage(URL imageURL) {
	loadImage(imageURL);
    }
    

    
    public void returnSearch() {

    }
    
    public void addOverlay(PreviewInfo p) {

	if(!p.hasOverlay()) {
	    return;
	}
	// If VTT is not yet loaded, the DSS image is shown first so the overlay has a backdrop.
	if(!loaded) {
	    // This might / should not happen very often, but 
	    // could happen if you jipa the tiff for one of these

	    // I could display an ungated issue & load the dss 
	    // for that preview information

	    Display.displayDSS(p);

	}

	// Start sending property events
	startVTT();

	// The sexagesimal RA and Dec strings are turned into doubles with one shared Coordinate, so
	// these calls are not thread safe. The PA value must parse as a double or
	// NumberFormatException is thrown.
	workCoord.setAngle(p.getRA());
	double ra = workCoord.doubleValue();
	workCoord.setAngle(p.getDec());
	double dec = (workCoord.doubleValue());
	double v3Angle = Double.parseDouble(p.getPa());

	// Get current datasetname, ra, dec & all ready for aperture display
	if(!aperturesAdded.contains(p.getOverlayHref())) {
	    PropertyChangeEvent e = new PropertyChangeEvent (
		this,
		"VTTLoadAperture",
		null, 
		p.getOverlayHref());
	    pcl.propertyChange(e);
	    aperturesAdded.add(p.getOverlayHref());
	}

	ObservedAperture oa = new ObservedAperture(
	    p.getDatasetName(),
	    ra,
	    dec, 
	    v3Angle,
	    p.getInstrument(), 
	    p.hasPreview(),
	    p.getObservatory(),
	    p.getApertureName());

	System.out.println(oa.getDataSetName() + 
			   " RA:" + oa.getRA() + " Dec:" + oa.getDeclination() + 
			   " V3:" + oa.getV3Angle() + " Instr:" + oa.getInstrument() +
			   " Aper:" + oa.getApertureName() +
			   " Obs:" + oa.getObservatory() +
			   " hasPrev:" + oa.getHasPreview());

	PropertyChangeEvent e = new PropertyChangeEvent(
	    this,
	    "VTTAddAperture",
	    null,
	    oa);
	pcl.propertyChange(e);

	e = new PropertyChangeEvent(
	    VTTViewer.this,
	    "ShowDisplay",
	    null,
	    new Boolean(true));
	pcl.propertyChange(e);

    }

    public void addOverlay(Vector p) {

	Enumeration enumeration = p.elements();
	while(enumeration.hasMoreElements()) {
	    addOverlay((PreviewInfo)enumeration.nextElement());
	}

    }

    

    /**
     * Any event marks VTT as loaded, and every event, known or not, ends by recording VTT as the
     * DSS viewer.
     */
    public void propertyChange(PropertyChangeEvent e) {
	// Possible Property Changes
	// SVApertureClicked
	// SVAddSearch
	// SVClearSearch
	// SVAddConstraint
	// SVStartSearch
	// SVStopSearch
	// SVLoadImage	
	// SVRetrieveData
	// ShowDisplay
	// Shutdown


	String propertyName = e.getPropertyName();
			
	System.out.println("Property Change Event from vtt " + propertyName);

	loaded = true;

	if(!formCheck()) {
	    return;
	}

	
	if( propertyName.equals("SVApertureClicked")  ) {
		
            // For all SVAperturesClicked
	    // view the datasets of the clicked apertures
	    
	    Object newVal = e.getNewValue(); 
	    ObservedAperture[] oas = new ObservedAperture[0];
	    // The new value may be a single aperture or an array; both become an array.
	    if (!newVal.getClass().isInstance(oas)) {
	      // newVal is not an array....
		oas = new ObservedAperture[] { (ObservedAperture)newVal };	   
	    } else {
		oas = (ObservedAperture[])newVal;
	    }
	    Vector dsns = new Vector();
	    for(int i = 0; i < oas.length; i++) {
		Object dsn = oas[i].getDataSetName(); 
		System.out.println(dsn);
		dsns.add(dsn);
	    }
	    Display.getActiveCRV().viewDatasetName(dsns);
            
        } else if (propertyName.equals("SVAddSearch")) {
	    Object newVal = e.getNewValue(); 
	    
	    ObservedAperture[] oas = new ObservedAperture[0];
	    if (!newVal.getClass().isInstance(oas)) {
		// newVal is not an array....
		oas = new ObservedAperture[] { (ObservedAperture)newVal };	   
	    } else {
		oas = (ObservedAperture[])newVal;
	    }

	    // An empty array returns early, before the dss.viewer property is recorded.
	    if(oas.length < 1) {
		return;
            }

	    ObservedAperture apeture = oas[0];

	    Double ra  = new Double(apeture.getRA());
	    Double dec = new Double(apeture.getDeclination());
	    System.out.println("Got ra and dec of " + ra + " " + dec);
	    
	    // The search is seeded with the position of the first aperture only.
	    Display.getActiveCRV().getQualifyForm().pushQualification("",ra.toString(),"ra");
	    Display.getActiveCRV().getQualifyForm().pushQualification("", dec.toString(),"decl");

	    Vector dsns = new Vector();
	    for(int i = 0; i < oas.length; i++) {
		Object dsn = oas[i].getDataSetName(); 
		System.out.println("Got dsn " + dsn);
		dsns.add(dsn);
            }
    
	    Display.getActiveCRV().viewDatasetName(dsns);

	} else if (propertyName.equals("SVLoadImage")) {
	    
            ObservedAperture apeture = (ObservedAperture)e.getNewValue();	    
	    String dsn = apeture.getDataSetName();	    
	    Display.getActiveCRV().viewDatasetName(dsn);
	    
	} else if (propertyName.equals("SVClearSearch")) {
	    
            Display.getActiveCRV().getQualifyForm().clearQualifications();

	} else if (propertyName.equals("SVAddConstraint")) {
	    
            String constraint = (String)e.getNewValue();
	    // The constraint arrives as "key=value". With no "=", the value is empty; an empty string
	    // posts an error and returns.
	    StringTokenizer token = new StringTokenizer(constraint, "=");
	    if (!token.hasMoreElements()) {
		MessageHandler.postErrorDialog("Misscomunication from VTT");
		return;
	    } 
	    String key = token.nextToken();
	    String value;
	    if (token.hasMoreElements()) {
		value = token.nextToken();
	    } else {
		value = new String("");
	    }
	    
	    // The key is the field's logical type, as in the ra/decl calls above.
	    Display.getActiveCRV().getQualifyForm()
		.pushQualification("", value, key);
	    
	} else if (propertyName.equals("SVStartSearch")) {
	    
	    // Runs the search as the Search button does.
	    FormManager.getFormManager().getToolBarManager().getNavigationToolBar().getBeginSearch().doClick();
	    
	} else if (propertyName.equals("SVStopSearch")) {
	    
	    Display.getActiveCRV().stopScan();
	} else if (propertyName.equals("SVRetrieveData")) {
	    
	    ObservedAperture apeture = (ObservedAperture)e.getNewValue();
	    String dsn = apeture.getDataSetName();
	    Display.getActiveCRV().viewDatasetName(dsn);
	    Display.getActiveCRV().markDataset();
	} else if (  propertyName.equals("ShowDisplay") ) {
	    
	    Display.getActiveCRV().getFormManager().setVisible(true);
	    
	}  else if (propertyName.equals("Shutdown")) {
	    
	    Display.getActiveCRV().getFormManager().exitStarView();
	} 


	SVEnvironment.getUsedProps().setProperty("dss.viewer", "VTT");
	PropertyChangeEvent pce = 
	    new PropertyChangeEvent(this,"dss.viewer","","VTT");
	Display.getDisplay().propertyChange(pce);

    } 




    private boolean formCheck() {

	// One possible error is that we dont have a CRV.
	if (Display.getActiveCRV() == null) {
	    
	    // So I just load the default form.
	    FormManager.getFormManager().getFormBrowser().loadDefaultForm();
	    
	    // Now CRV is ok.
	    // Time to return true  
	    return true;
	    
	} else  {
	    
	    //CRV ok.  Got to return true.
	    return true;
	    
	}
    }



    private boolean startVTT() {

	// Setup runs once; later calls only send ShowDisplay.
	if (!loaded) {
	    
	    // First Check to see if the class is available.
	    if(ToolInterfaceLoader.isAvailable("vtt")) { 
		
		// Now I need to get the listener for PropertyChangeEvents
		// This is for Getting all the VTT delivered information to me.
		// Note that this doesn't have to be gated - if a problem existst with
		// getting listener, the isAvailable tells us this.
		pcl = ToolInterfaceLoader.getListener("vtt");
		if (pcl == null) { // safety first
		    
		    MessageHandler.postErrorDialog("Cannot start up VTT");
		    
		    return false;
		}
		
		// Register myself as the one listening to the property change events
		vttViewer = this;
		
		// Now I am going to give VTT access to the form manager.
		Loader.setFormManager(FormManager.getFormManager());

		
		// Lastly, I will hook up with a "Loader".  VTT can use this to 
		// load some more sophisticated stuff then I want to put here.  Also, I
		// loose some of the loading capability of VTT unless I actually do this.
		ToolInterfaceLoader.registerListener("sv",
						     new Loader());
		
	    }
	    
	} 

	// Set even when VTT was not available, so setup is never retried.
	loaded = true;

	if(pcl == null) {
	    pcl = ToolInterfaceLoader.getListener("vtt");
	}
	
	// Lastly, if the class was there and it worked and 
	// we have a property change listener,
	// get ready to register us as a Property Change Listener
	PropertyChangeEvent e = new PropertyChangeEvent (
	    this,
	    "ShowDisplay",
	    null,
	    new Boolean(true));
	
	// Throws NullPointerException if no listener could be obtained.
	pcl.propertyChange(e);
	return true;

    }

}
