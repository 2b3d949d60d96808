/*
 * Maps DisplayTool calls onto ImageViewer windows through one lazily created instance. Loading and
 * overplotting both open a new ImageViewer for the URL, while search return and overlay requests
 * do nothing.
 */
package starview.display;

import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import starview.tools.imageviewer.ImageViewer;

/**
* GIFViewer interfaces starview to the ImageViewer.
*
*/

public class GIFViewer extends DisplayTool{

  private static  DisplayTool gifViewer = null;

  private GIFViewer() {
    gifViewer = this; 
  }
 
  public static DisplayTool getViewer() {
    if (gifViewer == null) {
      gifViewer = new GIFViewer(); 
    }
    return gifViewer;
  }

  public void loadImage(URL imageURL) {
    System.out.println("xxx "+imageURL);
    try{
      // A separate ImageViewer opens for every call. An IOException is only printed and not
      // rethrown, so the caller's error dialogs never see it.
      ImageViewer imageV = new ImageViewer(imageURL);
    } catch (IOException e) {
      e.printStackTrace();
    } 
  }

  public void overplotImage(URL imageURL) {
    loadImage(imageURL);
  }

  public void returnSearch() {
  }

  public void addOverlay(PreviewInfo p) {
  }

  public void addOverlay(Vector p) {
  }

  public static boolean isAvailable()  {
    return true;
  }

 
}
