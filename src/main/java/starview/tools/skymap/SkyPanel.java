package starview.tools.skymap;

import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * The sky image with the zoom rectangle a ZoomPanel magnifies; a dataset clicked there becomes
 * the selected one and the panel's change listeners are told.
 */
public class SkyPanel extends JPanel {
    private Image image;
    private Rectangle zRectangle = new Rectangle();
    private int selected = -1;
    private EventListenerList listeners = new EventListenerList();

    public SkyPanel(Image image) {
	this.image = image;
    }

    public Image getImage() { return image; }

    public Rectangle getZRectangle() { return zRectangle; }

    public void setZRectangle(Rectangle r) { zRectangle = r; }

    public int getSelected() { return selected; }

    public void addChangeListener(ChangeListener l) {
	listeners.add(ChangeListener.class, l);
    }

    /** Called with the index of the dataset chosen on the map. */
    public void valueChanged(int record) {
	selected = record;
	ChangeListener[] ls = (ChangeListener[]) listeners.getListeners(ChangeListener.class);
	for (int i = 0; i < ls.length; i++)
	    ls[i].stateChanged(new ChangeEvent(this));
    }
}
