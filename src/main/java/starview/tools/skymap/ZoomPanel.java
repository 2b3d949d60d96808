package starview.tools.skymap;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Shows the part of the SkyPanel image inside getZRectangle(), scaled by mag, and draws a box and
 * crosshair over each SVSquare that falls in it. A press on a box passes that record's index in
 * dataSets to skypanel.valueChanged().
 */
public class ZoomPanel extends JPanel implements MouseListener, MouseMotionListener {
 
    // Define the side length of the data box drawn around the stars
    private static int DATABOX_LENGTH = 10;
    // Define the length of the lines used in the crosshair
    private static int CROSSHAIR_LENGTH = 9;
    // Give the distance from the center that the crosshairs will start
    private static int CROSSHAIR_MARGIN = 3;
 
    
    // A vector of SVSquare objects that we plot
    private Vector dataSets;  
    // An array of ints that holds the index of the record for the datasets 
    // in the zoom box
    private int[] zoom_rectangles;   
    // A int that tells how many records exist in the zoom box
    private int sets_in_zoombox;
 
    // These four ints hold the coordinates of the sky image in the ZRectangle.  
    // These are used to decide what to plot and where.
    private int TopLeftX, TopLeftY, BottomRightX, BottomRightY;

    // A member that tells what we should multiple all coordinates by when we 
    // plot them.
    private int mag;

    // The height of the image that we are drawing
    private int imageHeight;
    // The width of the image that we are drawing
    private int imageWidth;

  // A flag showing whether we have zoomed yet
    private boolean haveZoomedImage;

    // The SkyPanel that we are a component of
    private SkyPanel skypanel;
 
  /**
   * Standard Ctor.  Takes a SkyPanel and a Vector of items to plot.  The Vector
   * has type SVSquare.
   * 
   * @param s The SkyPanel that contains and is interacting with me.
   * @param v The data set that I should plot.
   */
  public ZoomPanel(SkyPanel s, Vector v) {
    // Only the MouseListener is registered; no motion listener is added here.
    addMouseListener(this);
    dataSets = v;
    skypanel = s;
    haveZoomedImage = false;
    // Starts at 2; setMagnification() never lets it drop below 1.
    mag = 2;
    
    // Set up the double buffering.   
    setDoubleBuffered(true);
    
    // Set the preferred size.
    setPreferredSize(new Dimension(200,200));
  }

  /**
   * zoom - Tells the ZoomPanel that it should reset some memebers
   *        that deal with the 'zoomed' status.
   */
  public void zoom() {
    // Reset the number of objects in the zoom/crop box.
    sets_in_zoombox = 0;
    // Reset the list of objects in the zoom/crop box.
    zoom_rectangles = new int[dataSets.size()];
    // Tell the paint method that we can now paint the image.
    haveZoomedImage = true;

   
    // This holds the coordinates of the sky image in the ZRectangle.  This is 
    // used to decide what to plot and where.
    Rectangle skyArea = skypanel.getZRectangle();

    // Copy the sky areas dimensions into ints for quick access.
    TopLeftX = skyArea.x;
    TopLeftY = skyArea.y;
    // The bottom-right corner is exclusive. For example, x=100 and width=50 give 150, the first
    // column outside the area.
    BottomRightX = skyArea.x + skyArea.width;
    BottomRightY = skyArea.y + skyArea.height;

    imageHeight = skyArea.height;
    imageWidth = skyArea.width;
   
    // Now go through all the dataSets that we have and check the coordinates
    // against our zoom area coordinates (held in skyArea).  If they match 
    // (are in the skyArea), then put those coordinates as zoom rectangles
    // and be sure to increment the number of zoom rectangles.
    if (!dataSets.isEmpty()) {
      for (int i = 0; i < dataSets.size(); i++) {
        // Rectangle.contains() excludes the right and bottom edges, so a star at exactly
        // BottomRightX is left out. Indices are stored in ascending order. The array is sized to
        // dataSets.size(), so it never overflows even if every record matches. Records added to
        // dataSets later are not included until zoom() runs again.
        if (skyArea.contains(((SVSquare)dataSets.elementAt(i)).getX(),
                             ((SVSquare)dataSets.elementAt(i)).getY())){  
          // This dataSet is in our zoomBox.  Save the index of this record 
          // in the zoom_rectangles[] array and increment the zoomBox count.
          zoom_rectangles[sets_in_zoombox] = i;
          sets_in_zoombox++;
        }
      }
    }
    // Before the first zoom(), zoom_rectangles is null and the count is 0. The loops in
    // datasetInZoom(), paint() and mousePressed() then run zero times.
    invalidate();
    repaint();
  }


  /**
   * setMagnification - allows someone to set the magnification of the 
   *                    zoomed image.
   * @param m  the magnification of the zoomed image
   */
  public void setMagnification(int m) {
    // Zero, negative and 1 all become 1, so coordinates are never collapsed to a point or
    // mirrored.
    if (m > 1)
      mag = m;
    else
      mag = 1;
  }

  /**
   * getMagnification returns the magnification of the zoom image
   */
  public int getMagnification() {
    return mag;
  }
  
  /**
   * getXYRelative - returns the magnified position of a record relative to
   *                 the top left corner of the zoom area.
   *                 
   * @param record the record in the getDataSets that we are interested in.
   * @return a Point that is holds the X and Y coordinates of the record relative 
   *         to the top left corner of the zoom area.
   */
  public Point getXYRelative(int record) {
    // Example: mag=2, TopLeftX=100 and a star at x=130 give 60. No range check is made, so a
    // record outside the zoom area gives a negative value or one past the panel size.
    return new Point(mag*(((SVSquare)dataSets.
                                  elementAt(record)).getX() - TopLeftX),
                   mag*(((SVSquare)dataSets.
                                  elementAt(record)).getY() - TopLeftY));
  }

  /**
   * isZoomed tells you whether you have zoomed the ZRectangle.
   */
  public boolean isZoomed() {
    return haveZoomedImage;
  }
  
  /**
   * datasetInZoom - This method returns a boolean as to whether the passed record 
   *                 is in the zoom box.
   *
   * @param record the index in the dataset that we are asking about
   */
  public boolean datasetInZoom(int record) {
    // Searches only the first sets_in_zoombox entries. Slots past that are zero-filled and must
    // not be read.
    for (int i = sets_in_zoombox - 1; i >= 0 ; i--) {
        if (record == zoom_rectangles[i])
            return true;
    }
    return false;
  }
  
  /**
   * paint - This method is called when we need to paint the zoom image.
   *         It does what it says, if it knows that we have zoomed.
   */
  public void paint(Graphics g) {
    // Nothing is drawn until zoom() has run once.
    if (haveZoomedImage) { 
 
      // configure the zoomPanel to the new scaled image
      setSize(mag*imageWidth,mag*imageHeight);
      
      // Draw the new scaled sky image.
      g.drawImage(skypanel.getImage(),
                  0, 0, mag*imageWidth, mag*imageHeight, 
                  TopLeftX, TopLeftY, BottomRightX, BottomRightY, 
                  this);
  
      // Next, paint all the datasets that is found in the zoom_rectangle.
      for(int i=0; i < sets_in_zoombox; i++) {
        // Set the color
        g.setColor(((SVSquare)dataSets.elementAt(zoom_rectangles[i]))
                                                                .getColor());
        
        // *** CASE 1 Catalog Object ****
        
        // Get the coordinates of the object and adjust for the magnification 
        // factor.
        int x = mag*(((SVSquare)dataSets.elementAt(zoom_rectangles[i])).getX()
                                                                 - TopLeftX );
        // The panel resizes on every paint. For example, a 50x40 area at mag 3 becomes 150x120.
        int y = mag*(((SVSquare)dataSets.elementAt(zoom_rectangles[i])).getY() 
                                                                 - TopLeftY);
        
        // Draw the point on the plot.
        g.fillRect(x,y,1,1);
        // The box is centred on the star. With a side of 10 and x=40, it spans 35 to 45.
        g.drawRect((x - DATABOX_LENGTH/2),
                   (y - DATABOX_LENGTH/2), 
                    DATABOX_LENGTH, DATABOX_LENGTH);

        // Each arm starts CROSSHAIR_MARGIN pixels from the star, so the star's pixel stays
        // visible. With x=40 this arm runs from 28 to 37.
        g.drawLine(x-CROSSHAIR_LENGTH - CROSSHAIR_MARGIN, 
                   y, x-CROSSHAIR_MARGIN, y);
        
        g.drawLine(x+CROSSHAIR_MARGIN, 
                   y, x+CROSSHAIR_LENGTH+CROSSHAIR_MARGIN, y);
        
        g.drawLine(x, y-CROSSHAIR_LENGTH-CROSSHAIR_MARGIN, 
                   x, y-CROSSHAIR_MARGIN);
        
        g.drawLine(x, y+CROSSHAIR_MARGIN, 
                   x, y+CROSSHAIR_LENGTH+CROSSHAIR_MARGIN);
                
      }
    }
  }

  /**
   * paintDataSet - paints a single dataset in the zoom image
   *  
   *  record is in the dataSet Vector
   */
  public void paintDataSet (int record) {
    // should check to see that the dataset is in our zoom range
    if (datasetInZoom(record)) {
       // We want to manually paint the image now. Get a handle to
       // the underlying Graphics object.
       Graphics g = getGraphics();

       // getGraphics() returns null while the panel is not displayable, so nothing is drawn then.
       // This drawing is not kept, and the next paint() replaces it.
       if (g != null) {
        // Make sure that we only draw in the most recent visible region.
        Rectangle r = getVisibleRect();
        // Limits the drawing to the visible part of the panel.
        g.setClip(r);
        
        g.setColor(((SVSquare)dataSets.elementAt(record)).getColor());
        
        // *** CASE 1 Catalog Object ****
        
        // Get the coordinates of the object and adjust for the magnification 
        // factor.
        int x = mag*(((SVSquare)dataSets.elementAt(record)).getX() - TopLeftX );
        int y = mag*(((SVSquare)dataSets.elementAt(record)).getY() - TopLeftY);
        
        // Draw the point, adjusting the coordinates for the magnification.
        g.fillRect(x,y,1,1);

        g.drawRect((x - DATABOX_LENGTH/2),
                   (y - DATABOX_LENGTH/2), 
                    DATABOX_LENGTH, DATABOX_LENGTH);
        

        g.drawLine(x-CROSSHAIR_LENGTH - CROSSHAIR_MARGIN, 
                   y, x-CROSSHAIR_MARGIN, y);
        
        g.drawLine(x+CROSSHAIR_MARGIN, 
                   y, x+CROSSHAIR_LENGTH+CROSSHAIR_MARGIN, y);
        
        g.drawLine(x, y-CROSSHAIR_LENGTH-CROSSHAIR_MARGIN, 
                   x, y-CROSSHAIR_MARGIN);
        
        g.drawLine(x, y+CROSSHAIR_MARGIN, 
                   x, y+CROSSHAIR_LENGTH+CROSSHAIR_MARGIN);
        

        // Remove the reference to the Graphics object.
        g.dispose();
      }
    }
  }


  //  MOUSELISTENER FUNCTIONS
  
  /**
   * mousePressed is called when the click occurs.  Look for the object that
   * was clicked on and tell the SkyPanel about it.
   * 
   * @param me  the mouse event.
   */
  public void mousePressed (MouseEvent me) {
    // Try each SVSquare object in our dataset, to see whether it was clicked. 
    // Move backwards so that the last drawn (topmost) object is found first.
    for (int i = sets_in_zoombox - 1 ; i >= 0; i--) {
      // Calculate the coordinates (gotten from the sky image to the
      // zoom image) of the object.
      int dataX = mag*(((SVSquare)dataSets.
                                  elementAt(zoom_rectangles[i])).getX() 
                                                                - TopLeftX );
      int dataY = mag*(((SVSquare)dataSets.
                                  elementAt(zoom_rectangles[i])).getY() 
                                                                - TopLeftY);
      // Be sure to get the coordinates of the left top corner, not
      // the center of the data box.
      Rectangle zoomDataRect = new Rectangle((dataX - DATABOX_LENGTH/2 - 1), 
                                             (dataY - DATABOX_LENGTH/2 - 1), 
                                             DATABOX_LENGTH, DATABOX_LENGTH);
  
      // The hit area is shifted one pixel up and left from the drawn box. For dataX=40 it covers
      // 34 to 43, while the box spans 35 to 45. The index passed on is the record's position in
      // dataSets, not in zoom_rectangles.
      if (zoomDataRect.contains(me.getX(),me.getY())){
        // This is the dataset that we have selected.
        skypanel.valueChanged(zoom_rectangles[i]);
        // Don't change the information on any other data set.
        break;
      }
    }
  }


  /* (non-Javadoc)
   * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
   */
  public void mouseReleased(MouseEvent me) {
  }

  /* (non-Javadoc)
   * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
   */
  public void mouseEntered(MouseEvent me) {
  }

  /* (non-Javadoc)
   * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
   */
  public void mouseExited(MouseEvent me){}

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent me) {
    }

    //  MOUSEMOTIONLISTENER FUNCTIONS

    public void mouseMoved (MouseEvent me) {}

    public void mouseDragged (MouseEvent me) {}
    

}
