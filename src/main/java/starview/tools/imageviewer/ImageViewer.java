package starview.tools.imageviewer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * A window showing the GIF or JPEG image at a URL. A URL that cannot be read, or that holds no
 * such image, throws IOException and shows nothing.
 */
public class ImageViewer extends JFrame {

    public ImageViewer(URL url) throws IOException {
	super("Image Viewer: " + url);
	// ImageIO returns null when no installed reader can decode the data. That case is turned into
	// an IOException.
	BufferedImage image = ImageIO.read(url);
	if (image == null) throw new IOException("Not a GIF or JPEG image: " + url);
	getContentPane().add(new JScrollPane(new JLabel(new ImageIcon(image))));
	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	pack();
	// A null parent centres the window on the screen.
	setLocationRelativeTo(null);
	setVisible(true);
    }
}
