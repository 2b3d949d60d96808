package starview.tools.skymap;

import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * The sky image with the zoom rectangle a ZoomPanel magnifies; a dataset clicked there becomes
 * the selected one.
 */
public class SkyPanel extends JPanel {
    private Image image;
    /**
     * Empty until set. The same object is returned, so a caller changing it changes the panel's.
     */
    private Rectangle zRectangle = new Rectangle();
    /**
     * -1 while no dataset has been chosen.
     */
    private int selected = -1;

    public SkyPanel(Image image) {
	this.image = image;
    }

    public Image getImage() { return image; }

    public Rectangle getZRectangle() { return zRectangle; }

    /** Called with the index of the dataset chosen on the map. */
    public void valueChanged(int record) {
	selected = record;
    }
}
