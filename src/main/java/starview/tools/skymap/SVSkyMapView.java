package starview.tools.skymap;

import javax.swing.JPanel;

/**
 * The sky map view of a results form. A form holds a reference to one; the map itself is not part
 * of this program's jobs.
 */
public class SVSkyMapView extends JPanel {
}
