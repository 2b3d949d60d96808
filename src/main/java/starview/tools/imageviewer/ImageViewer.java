package starview.tools.imageviewer;

import java.io.IOException;
import java.net.URL;

/**
 * SKELETON until the preview issue: a window showing a GIF or JPEG image.
 */
public class ImageViewer {

    public ImageViewer(URL url) throws IOException {
    }
}
