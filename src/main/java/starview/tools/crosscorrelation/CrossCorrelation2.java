package starview.tools.crosscorrelation;

import java.util.Vector;

/**
 * SKELETON until the cross qualify issue: the Cross Qualify window.
 */
public class CrossCorrelation2 {

    public static CrossCorrelation2 getCrossCorrelation2() { return null; }

    public static boolean exists() { return false; }

    public static void refreshLists() { }

    public static Vector fixRAVector(Vector v) { return v; }
}
