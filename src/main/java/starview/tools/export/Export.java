package starview.tools.export;

/**
 * SKELETON until the export issue: writes the active form's results to a file.
 */
public class Export {

    public Export() {
    }
}
