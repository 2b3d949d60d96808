/*
 * Drives a single JIPA instance through one shared UserObject command. Each call sets cmdID and
 * refills userData, then either starts JIPA on first use or hands it the object and calls display.
 * Loading sends a DSS command carrying the image URL. addOverlay first asks Display for the DSS
 * image around the preview, then sends an OVERLAY command with a region file, position, rotation
 * and scale. Qualifications pushed back from JIPA travel through an inner FormInterface to
 * whichever results view is active at that moment.
 */
package starview.display;

import java.net.URL;
import java.util.Vector;

import jipa.JIPA;

import starview.environment.SVEnvironment;
import starview.form.CustomResultsView;
import starview.form.FormInterface;
import starview.form.UserObject;
import starview.ui.FormManager;

/**
* JIPAViewer interfaces starview to the JIPA display tool.
*
*/

public class JIPAViewer extends DisplayTool{

  private static  JIPAViewer jipaViewer = null;
  /**
   * Created on the first loadImage and reused afterwards; addOverlay relies on these having been
   * set by an earlier loadImage.
   */
  private static JIPA jipa;
  private static UserObject jipaUserObject;
  private static FormInterface fakeFormInterface;
  private static FormManager fm;
  private static CustomResultsView activeCRV; 

  private JIPAViewer() {
    jipaViewer = this; 
  }
 
  public static DisplayTool getViewer() {
    if (jipaViewer == null) {
      jipaViewer = new JIPAViewer(); 
    }
    return jipaViewer;
  }

  public void  loadImage(URL imageURL) {

    // The FormInterface and UserObject are built only once, together with the first JIPA.
    if(jipa == null){
      jipaUserObject = new UserObject();
      
      // forwards qualifications from JIPA to the active results view
      fakeFormInterface = new FormInterface() {
	  public Vector getAttributes(String attm) {
	    return null;
	  }
	  public Vector getAttributes(String attm, String attb) {
	    return null;
	  }
	  public Vector getAllNonLocalAttributes() {
	    return null;
	  }
	  public Vector getAllNonLocalFieldLables() {
	    return null;
	  } 
	  public Vector getAllAttributes() {
	    return null;
	  }
	  public int getAttributeIndex(String attm) {
	    return 0;
	  }
	  public int getAttributeIndex(String attm, String attb) {
	    return 0;
	  } 
	  // Looks up the active results view on each push rather than keeping one, so a push goes to
	  // the view active at that moment; it returns false when no view exists.
	  public boolean pushQualification(String attn, String attv) {
	    System.out.println("pushQualification 1");
	    activeCRV = Display.getActiveCRV();
	    if (activeCRV != null) {
	      return activeCRV.pushQualification(attn, attv); 
	    }
	    else return false;
   
	  }
	  public boolean pushQualification(String attn, Vector attv) {
	    System.out.println("pushQualification 2");
	    activeCRV = Display.getActiveCRV();
	    if (activeCRV != null) {
	      return activeCRV.pushQualification(attn, attv); 
	    }
	    else return false;
	  }
	  public boolean pushQualification(String attn, String attvs, 
					   String attvcode) {
	    System.out.println("pushQualification 3");
	    activeCRV = Display.getActiveCRV();
	    if (activeCRV != null) {
	      return activeCRV.pushQualification(attn, attvs, attvcode); 
	    }
	    else return false;
	  }


	  public Vector getAllData(){ return null; }
	  public String getAttrData(String attr){ return ""; }
          public Vector getAllAttrData(String attr){ return null; }
	};
    }
    jipaUserObject.cmdID = "DSS";
    // userData is cleared first so JIPA receives exactly one element, the URL, for the DSS
    // command.
    jipaUserObject.userData.removeAllElements();
    jipaUserObject.userData.addElement(imageURL.toString());
    
    if(jipa == null){
        boolean isVisible = true;
        System.out.println("New JIPA");
        jipa = new JIPA(fakeFormInterface,jipaUserObject,isVisible);
        jipa.start();
    } 
    else{
        System.out.println("Re-use instance of JIPA");
        jipa.setUserObject(jipaUserObject);
        jipa.display();
    }
  }

  public void  overplotImage(URL imageURL) {
    loadImage(imageURL);
  }

  public void returnSearch() {
  }

  public void addOverlay(PreviewInfo p) {
    System.out.println("Object at "+p.getRA()+" "+p.getDec()+" "+p.getPa());
    // Switches p to the coordinates selected by useVCoords(true) while the overlay is built. The
    // last line switches back, so later readers of p see its usual values again.
    p.useVCoords(true);
    System.out.println("Telescope at "+p.getRA()+" "+p.getDec()+" "+p.getPa());

    // Requests the sky image at the switched coordinates before the overlay command is sent.
    Display.displayDSS(p);
    
    jipaUserObject.cmdID = "OVERLAY";
    jipaUserObject.userData.removeAllElements();
    // Region file is belsavel.overlay.url + "/v3region." + the lowercased FOV, so FOV "ABC" gives
    // ".../v3region.abc".
    jipaUserObject.userData.addElement 
      (SVEnvironment.getUsedProps().getProperty("belsavel.overlay.url")+"/"+
       "v3region."+p.getFov().toLowerCase());
    // After the region path, userData holds keyword/value pairs in a fixed order: ADD, RA, DEC,
    // ROTATION with the position angle as a Double, and SCALE fixed at 1.7.
    jipaUserObject.userData.addElement("ADD");
    jipaUserObject.userData.addElement("RA");
    jipaUserObject.userData.addElement(p.getRA());
    jipaUserObject.userData.addElement("DEC");
    jipaUserObject.userData.addElement(p.getDec());
    jipaUserObject.userData.addElement("ROTATION");
    Double pa = new Double(p.getPa());
    jipaUserObject.userData.addElement(pa);
    jipaUserObject.userData.addElement("SCALE");
    jipaUserObject.userData.addElement(new Double(1.7));

    jipa.setUserObject(jipaUserObject);
    jipa.display();
    p.useVCoords(false);
  }

  public void addOverlay(Vector p) {
    // Only the first preview in the vector is overlaid, and an empty vector does nothing.
    if (p.size()<1) return;
    PreviewInfo p2 = (PreviewInfo) p.elementAt(0); 
    addOverlay(p2);
    return;
  }

  public static boolean isAvailable()  {
    return true;
  }

 
}
