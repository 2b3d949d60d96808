package starview.tools.skymap;

import java.awt.Color;

/**
 * One dataset plotted on the sky map: its pixel position, colour and box size.
 */
public class SVSquare {
    private int x;
    private int y;
    private Color color;
    private int sideLength;

    /**
     * Values are kept as given. A zero or negative sideLength is not checked.
     */
    public SVSquare(int x, int y, Color color, int sideLength) {
	this.x = x;
	this.y = y;
	this.color = color;
	this.sideLength = sideLength;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public Color getColor() { return color; }

    public int getSideLength() { return sideLength; }
}
