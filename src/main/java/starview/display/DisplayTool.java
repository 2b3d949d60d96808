package starview.display;

import java.net.URL;
import java.util.Vector;

/**
* Display is the unique class in starview that knows about the display tools.
* Based on the construction properties different display tools can be
* attached to this class.
*
* A preview is displayed by passing PreviewInfo to Display.
*
* A DSS image is displayed using the URL of a DSS image.
*
* Overlays can be added to an image using PreviewInfo.
*
* This class includes the methods by which to load/overplot images into 
* a display tool.
*
* Display is responsible for determining which DisplayTool to use for
* what purpose, and dispatches calls accordingly.
*
*/

public abstract class DisplayTool {
  /**
   * Package-private: only classes in starview.display can subclass.
   */
  DisplayTool() {};

  /**
   * Subclasses hide this with their own static getViewer, which Display finds by reflection; the
   * base returns null.
   */
  public static DisplayTool getViewer() { return null; };
      
  public abstract void loadImage(URL imageURL);
  public abstract void returnSearch();
  public abstract void overplotImage(URL imageURL);
  public abstract void addOverlay(PreviewInfo p);
  public abstract void addOverlay(Vector p);

  /**
   * Hidden by subclasses in the same way; the base reports unavailable.
   */
  public static boolean isAvailable() { return false; };

}
