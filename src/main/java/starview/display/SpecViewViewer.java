package starview.display;

import edu.belsavel.toolinterface.ToolInterfaceLoader;
import edu.belsavel.toolinterface.sv.Loader;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.HashSet;
import java.util.Vector;

import starview.mvc.attribute.Coordinate;
import starview.session.MessageHandler;
import starview.ui.FormManager;

public class SpecViewViewer extends DisplayTool {

    /**
     * Singleton; it may hold a GIFViewer when SpecView cannot be loaded.
     */
    private static DisplayTool spvViewer = null;

    private static boolean loaded = false;
    private static PropertyChangeListener pcl;
    private static HashSet aperturesAdded = new HashSet();
    private static Coordinate workCoord = new Coordinate("0");

    private SpecViewViewer() {
	
    }

    public static DisplayTool getViewer() {
	
	// Checked on every call, so a viewer cached earlier is replaced by the GIF viewer if SpecView
	// later becomes unavailable.
	if (SpecViewViewer.isAvailable()) {
	    if (spvViewer == null) {
		spvViewer = new SpecViewViewer();
	    }
	    return spvViewer;
	} else {

	    MessageHandler.postErrorDialog("Cannot load SpecView.  " +
			  "Using GIF instead.");
	    spvViewer = GIFViewer.getViewer();  
	    return spvViewer;
	}
    }

    public static boolean isAvailable() {
	// A thrown error or exception also counts as unavailable.
	try {
	    return ToolInterfaceLoader.isAvailable("spv");
	} catch (NoClassDefFoundError e) {
	    return false;
	} catch ( Exception e) {
	}
	return false;
    }

    public void loadImage(URL imageURL) {
	if(!startSpecView()) {
	    return;
	}

	PropertyChangeEvent e = new PropertyChangeEvent (
	    this,
	    "load",
	    null,
	    imageURL);

	pcl.propertyChange(e);
	
    }
    
    public void overplotImage(URL imageURL) {
	if(!startSpecView()) {
	    return;
	}
	PropertyChangeEvent e = new PropertyChangeEvent (
	    this,
	    "overplot",
	    null,
	    imageURL);

	pcl.propertyChange(e);
    }
    

    
    public void returnSearch() {

    }
    
    public void propertyChange(PropertyChangeEvent e) {

	String propertyName = e.getPropertyName();
	
	System.out.println("Property Change Event from vtt " + propertyName);

	// Any event from the tool marks it as running, so startSpecView skips its setup from then on.
	loaded = true;
	// Form Check
	if(!formCheck()) {
	    return;
	}

    }

    private boolean formCheck() {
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


    private boolean startSpecView() {

	// Setup runs only before the first load; later calls only send the display event.
	if (!loaded) {
	    
	    // First Check to see if the class is available.
	    if(ToolInterfaceLoader.isAvailable("spv")) { 
		
		// Now I need to get the listener for PropertyChangeEvents
		// This is for Getting all the SpecView delivered information to me.
		// Note that this doesn't have to be gated - if a problem existst with
		// getting listener, the isAvailable tells us this.
		pcl = ToolInterfaceLoader.getListener("spv");
		
		if (pcl == null) { // safety first
		    
		    MessageHandler.postErrorDialog("Cannot start up SpecView");
		    
		    return false;
		}
		
		// Register myself as the one listening to the property change events
		spvViewer = this;
		
		// Now I am going to give SpecView access to the form manager.
		Loader.setFormManager(FormManager.getFormManager());
		
		
		// Lastly, I will hook up with a "Loader".  spectview can use this to 
		// load some more sophisticated stuff then I want to put here.  Also, I
		// loose some of the loading capability of spv unless I actually do this.
		ToolInterfaceLoader.registerListener("sv", new Loader());
		
		
	    } 
	    
	} 





	// Set even when the tool was not available, so setup is never retried.
	loaded = true;

	if(pcl == null) {
	    pcl = ToolInterfaceLoader.getListener("spv");
	}
	if(pcl == null) {
	    MessageHandler.postErrorDialog("Cannot start up SpecView");
	    return false;
	}
	

	// Lastly, if the class was there and it worked and 
	// we have a property change listener,
	// get ready to register us as a Property Change Listener
	PropertyChangeEvent e = new PropertyChangeEvent (
	    this,
	    "display",
	    null,
	    new Boolean(true));
	
	pcl.propertyChange(e);
	    
	    
	return true;
    }


    // Overlays are not applicable to SpecView
    public void addOverlay(PreviewInfo p) {
    }

    public void addOverlay(Vector p) {
    }



}
