/*
 * Chooses, for each kind of content, which DisplayTool shows it, and routes display calls to that
 * tool. Building the single instance fills the tables of known viewer names. It then resolves the
 * dss.viewer, spectral.viewer and preview.viewer properties into classes loaded by reflection, and
 * listens for changes to those properties so it can resolve them again. The static display,
 * overplot and overlay methods read the tools held in static fields. DSS images and overlays go to
 * the DSS tool, FITS spectra and images go to their preview tools, and other preview formats go to
 * the GIF tool.
 */
package starview.display;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import starview.environment.SVEnvironment;
import starview.environment.SVProperties;
import starview.form.CustomResultsView;
import starview.mvc.attribute.Coordinate;
import starview.session.MessageHandler;
import starview.ui.FormManager;

/**
* This is the unique class in starview that knows about the display tools.
* Based on the construction properties different viewer tools can be
* attached to this class.
*
* A preview is displayed by passing PreviewInfo to the displayPreview method.
*
* A DSS image is displayed using the URL of a DSS image or passing
* PreviewInfo to the displayDSS method.
*
* A preview can be overplotted using PreviewInfo via the overplotPreview
* method. Overlays can be added using PreviewInfo or a list of PreviewInfo
* via the addOverlay methods.
* 
*/

public class Display implements PropertyChangeListener {
  /**
   * Lazily created singleton. The static tool fields stay null until the first getDisplay call
   * builds it, so every static display method needs that call first.
   */
  private static Display display = null;

  private static DisplayTool DSSDisplayTool;
  private static DisplayTool PreviewImageDisplayTool;
  private static DisplayTool PreviewSpectraDisplayTool;
  private static DisplayTool GIFDisplayTool;

  private static FormManager fm;

  /**
   * Simple class names under starview.display, used when the matching property is absent or is not
   * a key in its table. attachViewers keeps the last accepted value, so a later unknown name
   * leaves the previous choice in place.
   */
  private static String dssViewer = new String("VTTViewer");
  private static String spectralViewer = new String("SpecViewViewer");
  private static String previewViewer = new String("JIPAViewer");

  /**
   * Map the short names accepted as property values, such as JIPA or VTT, to viewer class names;
   * buildViewers fills them.
   */
  private static Hashtable dssViewersHash;
  private static Hashtable spectralViewersHash;
  private static Hashtable previewViewersHash;

  private static String DSSUrlFormat;


  private Display(FormManager fmin) {
    fm = fmin;
    // buildViewers must run first, because attachViewers looks names up in the tables it creates.
    buildViewers(); 
    attachViewers();
    SVEnvironment.addPropChangeListener("dss.viewer", this);
    SVEnvironment.addPropChangeListener("spectral.viewer", this);
    SVEnvironment.addPropChangeListener("preview.viewer", this);
  }

  private void attachViewers() {
    SVProperties props = SVEnvironment.getUsedProps();

    // A missing or unknown value leaves the current class name unchanged.
    String newDSS = props.getProperty("dss.viewer");
    if (newDSS != null) {
      if (dssViewersHash.keySet().contains(newDSS)) {
	dssViewer = (String) dssViewersHash.get(newDSS);
      }
    }

    String newSpect = props.getProperty("spectral.viewer");
    if (newSpect != null) {
      if (spectralViewersHash.keySet().contains(newSpect)) {
	spectralViewer = (String) spectralViewersHash.get(newSpect);
      }
    }

    String newPreview = props.getProperty("preview.viewer");
    if (newPreview != null) {
      if (previewViewersHash.keySet().contains(newPreview)) {
	previewViewer = (String) previewViewersHash.get(newPreview);
      }
    }

    System.out.println(" "+dssViewer+" "+spectralViewer+" "+previewViewer);
    GIFDisplayTool = GIFViewer.getViewer();

 
    // Loads starview.display.<name> and calls its static no-argument getViewer. Any failure, from
    // a missing class to a result that is not a DisplayTool, posts a dialog and falls back.
    try { 
      Class c = Class.
	forName("starview.display."+spectralViewer);
      Method m = c.getMethod("getViewer",null);
      PreviewSpectraDisplayTool = 
	(DisplayTool) m.invoke(null, null);
    }
    catch (Exception e) {
      MessageHandler.postErrorDialog
	("Display misconfiguration for Spectral preview\n"+
	 "Using default viewer\n"+e.toString());
      // The spectral fallback is the GIF viewer, while the image and DSS fallbacks are JIPAViewer.
      PreviewSpectraDisplayTool = GIFViewer.getViewer();
    }  

    try { 
      Class c = Class.
	forName("starview.display."+previewViewer);
      Method m = c.getMethod("getViewer",null);
      PreviewImageDisplayTool = (DisplayTool) m.invoke(null, null);
    }
    catch (Exception e) {
      MessageHandler.postErrorDialog
	("Display misconfiguration for Image preview\n"+
	 "Using default viewer");
      PreviewImageDisplayTool = JIPAViewer.getViewer();
    }  

    // With no dss.viewer property the default VTTViewer name is tried here, and a load failure
    // lands on JIPAViewer.
    try { 
      Class c = Class.forName("starview.display."+dssViewer);
      Method m = c.getMethod("getViewer",null);
      DSSDisplayTool = (DisplayTool) m.invoke(null, null);
    }
    catch (Exception e) {
      MessageHandler.postErrorDialog
	("Display misconfiguration for DSS/Overlays\n"+
	 "Using default viewer");
      DSSDisplayTool = JIPAViewer.getViewer();
    }          

  }

 private Display() {
    this(FormManager.getFormManager());
  }

   /**
    * A change to any of the three viewer properties re-resolves all three tools, replacing the
    * static fields that later calls read.
    */
   public void propertyChange(PropertyChangeEvent e) {
    if (e.getPropertyName().equals("dss.viewer") ||
	e.getPropertyName().equals("preview.viewer") || 
	e.getPropertyName().equals("spectral.viewer")) {
      attachViewers();
    }
  }


  /**
   * The FormManager argument matters only when the instance is first created; later calls return
   * the existing instance unchanged.
   */
  public static Display getDisplay(FormManager fmin) {
    if (display == null)
      display = new Display(fmin);
    return display;
  }

  public static Display getDisplay() {
    if (display == null)
      display = new Display();
    return display;
  }

  public static void displayDSS(URL dssURL) {
    // displays an image retrieved from a URL
    DSSDisplayTool.loadImage(dssURL);
  }

  /**
   * Returns quietly on a null URL, since formatDSSUrl has already posted its own dialog.
   */
  public static void displayDSS(PreviewInfo p) {
    // displays a dss image with image center defined in a preview
    String dssUrl = formatDSSUrl(p.getRA(),p.getDec());
    if (dssUrl == null) return;
    try {
      DSSDisplayTool.loadImage(new URL(dssUrl));
    } catch (MalformedURLException e) {
      MessageHandler.postErrorDialog("Malformed URL "+dssUrl);
      e.printStackTrace();
    } catch (Exception e) {
      MessageHandler.postErrorDialog("Cannot display DSS image from "+dssUrl);
    }
  }

  /**
   * Fills the dss.url template from a right ascension and declination. Both %RA% and %DEC% must be
   * present, otherwise an error dialog is posted and null is returned.
   */
  private static String formatDSSUrl(String DSSRA, String DSSDec) {
    String DSSUrl = 
      SVEnvironment.getUsedProps().getProperty("dss.url");
    int RAPos = DSSUrl.indexOf("%RA%");
    int DecPos = DSSUrl.indexOf("%DEC%");

    if (RAPos >= 0 && DecPos >= 0) {
      Coordinate raCoord = new Coordinate(DSSRA);
      // The parsed RA is divided by 15, so 202.5 becomes 13.5. setAngle stores that back before
      // the sexagesimal rendering below; Dec is rendered without conversion.
      DSSRA = Double.toString(raCoord.doubleValue()/15.);
      raCoord.setAngle(DSSRA);

      Coordinate decCoord = new Coordinate(DSSDec);
      StringBuffer JIPAUrl = new StringBuffer(DSSUrl);
      // replace the later placeholder first so the earlier position stays valid
      if (RAPos > DecPos) {
	// The 4 and 5 are the lengths of %RA% and %DEC%.
	JIPAUrl.replace(RAPos, RAPos+4, 
			raCoord.toSegidecimal());
	JIPAUrl.replace(DecPos, DecPos+5, 
			decCoord.toSegidecimal());
      } else {
	// Example: for template ra=%RA%&dec=%DEC%, RAPos is 3 and DecPos is 12. Dec is replaced first,
	// so RA's offset is untouched.
	JIPAUrl.replace(DecPos, DecPos+5, 
			decCoord.toSegidecimal());
	JIPAUrl.replace(RAPos, RAPos+4, 
			raCoord.toSegidecimal());
      }
      return JIPAUrl.toString();
    }
    else {
      MessageHandler.postErrorDialog("Cannot format DSS URL");
      return null;
    }
  }

  /**
   * A malformed href posts a dialog, and any other exception while building the URL returns
   * silently. FITS content goes to the spectrum tool for type SP and to the image tool for IM; any
   * other type is ignored. Every non-FITS format goes to the GIF tool, and a failure of any kind
   * there becomes a dialog.
   */
  public static void displayPreview(PreviewInfo p) {
    // displays the preview in PreviewInfo
    URL PreviewURL; 
    try {
      PreviewURL = new URL(p.getPreviewHref());
    } catch (MalformedURLException e) {
      MessageHandler.postErrorDialog("Malformed URL "+p.getPreviewHref());
      e.printStackTrace();
      return;
    } catch (Exception e) {
      return;
    }
    String previewType = p.getPreviewType();
    String previewFormat = p.getPreviewFormat();
    System.out.println(">>> "+PreviewURL+" "+previewType);       
    if (previewFormat.equals("FITS")) {
      if (previewType.equals("SP")) {
	displayPreviewSpectrum(PreviewURL); 
      }
      else if (previewType.equals("IM")) {
	displayPreviewImage(PreviewURL); 
      }
    }
    else {    
      try {
	GIFDisplayTool.loadImage(PreviewURL);
      } catch (Throwable t) {
	MessageHandler.postErrorDialog("Cannot display preview from "+
				       PreviewURL);
      }
    }
  }

  /**
   * Same dispatch as displayPreview, but FITS spectra and images are overplotted through their
   * tool's overplotImage. Non-FITS previews are still loaded by the GIF tool.
   */
  public static void overplotPreview(PreviewInfo p) {
    // overplot the preview in PreviewInfo
    URL PreviewURL; 
    try {
      PreviewURL = new URL(p.getPreviewHref());
    } catch (MalformedURLException e) {
      MessageHandler.postErrorDialog("Malformed URL "+p.getPreviewHref());
      e.printStackTrace();
      return;
    } catch (Exception e) {
      return;
    }
    String previewType = p.getPreviewType();
    String previewFormat = p.getPreviewFormat();
    System.out.println(">>> "+PreviewURL+" "+previewType);       
    if (previewFormat.equals("FITS")) {
      if (previewType.equals("SP")) {
	overplotPreviewSpectrum(PreviewURL); 
      }
      else if (previewType.equals("IM")) {
	overplotPreviewImage(PreviewURL); 
      }
    }
    else {    
      try {
	GIFDisplayTool.loadImage(PreviewURL);
      } catch (Throwable t) {
	MessageHandler.postErrorDialog("Cannot display preview from "+
				       PreviewURL);
      }
    }
  }

  /**
   * Both overlay forms go to the DSS tool, so overlays are drawn by that tool and never by the
   * preview tools.
   */
  public static void addOverlay(PreviewInfo p) {
    DSSDisplayTool.addOverlay(p);
  }

  public static void addOverlay(Vector p) {
    DSSDisplayTool.addOverlay(p);
  }

  private static void displayPreviewSpectrum(URL spectrumURL) {
    PreviewSpectraDisplayTool.loadImage(spectrumURL);
  }

  private static void overplotPreviewSpectrum(URL spectrumURL) {
    PreviewSpectraDisplayTool.overplotImage(spectrumURL);
  }

  private static void displayOverlayPreviewSpectrum(URL spectrumURL) {
    PreviewSpectraDisplayTool.overplotImage(spectrumURL);
  }

  private static void displayPreviewImage(URL imageURL) {
    PreviewImageDisplayTool.loadImage(imageURL);
  }

  private static 	void overplotPreviewImage(URL imageURL) {
    PreviewImageDisplayTool.overplotImage(imageURL);
  }

  /**
   * Returns null when no FormManager exists; JIPAViewer calls this on every qualification push.
   */
  public static CustomResultsView getActiveCRV() {
    if (FormManager.getFormManager() == null)
      return null;
    else
      return FormManager.getFormManager().getActiveCRV();
  }

  /**
   * Manual check: builds a Display directly, bypassing the singleton, and loads one fixed DSS URL
   * through the DSS tool. The preview URLs are built but never displayed.
   */
  public static void main(String args[]) {
    Display d = new Display();
    URL previewURL;
    URL DSSURL;
    try {
      previewURL = new URL
	("http://archive.belsavel.edu/cgi-bin/hst_preview_search?name=O4R401070&imfmt=fits&comp=gzip");
      previewURL = new URL
	("http://archive.belsavel.edu/cgi-bin/hst_preview_search?name=O4R401090&spfmt=gif");
      DSSURL = new URL
	("http://archive.belsavel.edu:8888/cgi-bin/get_sky_data?ra=+13:29:53&dec=+47:11:43&width=30&height=30&datatype=FITS-GZ HTTP/1.0");
      d.displayDSS(DSSURL);
    } catch (Exception e) {
      e.printStackTrace();
    } 
  }

  /**
   * Returns the short names that the property values are matched against; Hashtable key order is
   * unspecified.
   */
  public Object[] getPreviewViewers() {
    return previewViewersHash.keySet().toArray();
  }

  public Object[] getSpectralViewers() {
    return spectralViewersHash.keySet().toArray();
  }

  public Object[] getDSSViewers() {
    return dssViewersHash.keySet().toArray();
  }

  public void setPreviewViewer(String viewer) {
  }

  public void setSpectralViewer(String viewer) {
  }

  public void setDSSViewer(String viewer) {
  }
 
  /**
   * JIPA is always offered for DSS, and VTT only when VTTViewer reports itself available. An Error
   * raised during that check, such as a class that cannot be linked, just leaves VTT out.
   */
  private void buildViewers() {
    // Find which viewers exist
    dssViewersHash = new Hashtable();
    try{
    System.out.println("Display finds vtt "+VTTViewer.isAvailable());
    if (VTTViewer.isAvailable()) {
      dssViewersHash.put("VTT","VTTViewer");
    }
    } catch (Error e) {
    }
    dssViewersHash.put("JIPA","JIPAViewer");   
    
    spectralViewersHash = new Hashtable();
    previewViewersHash = new Hashtable();
    previewViewersHash.put("JIPA","JIPAViewer");
    spectralViewersHash.put("SpecView","SpecViewViewer");
  }

}
