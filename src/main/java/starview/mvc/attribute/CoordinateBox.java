/*
 * Turns a sky position into search bounds. An RA and a Dec, each given as one coordinate or as an
 * "a..b" span, plus a search radius, become Dec limits clamped to ±90 and one or two RA intervals
 * that wrap at 0 and the RA maximum. Each setter validates and stores its value, then rebuilds
 * raRange and decRange through setCoordinateBox once the other two values are set. The range
 * getters refuse until that rebuild has run.
 */
package starview.mvc.attribute;

import java.text.ParseException;
import java.util.Vector;

public class CoordinateBox
{

  /**
   * Centre values start at -999, and every check treats a value at or below -998 as unset.
   */
  Coordinate ra = null;
  /**
   * True means RA is in hours (0 to 24), false in degrees (0 to 360); hours also divides the RA
   * half-width by 15.
   */
  boolean RAIsHours = true;
  String raField = null;
  Coordinate dec = null;
  String decField = null;
  Coordinate radius = null;
  String radiusField = null;
  final double radperdeg = Math.PI / 180D; //radians per degree
  final double radperhours = radperdeg / 15D;
  /**
   * Each setter clears this and setCoordinateBox sets it last, so the range getters only hand out
   * ranges built from the current values.
   */
  boolean updated = false;
  boolean debug = false;
  /**
   * Holds Coordinate bounds as lower/upper pairs: two entries, or four when the RA interval wraps
   * past zero.
   */
  Vector raRange;
  Vector decRange;

  public CoordinateBox(String raString, String decString, String radiusString) throws Exception
  {
    this(raString, true, decString, radiusString);
  }

  /**
   * A span field skips setRA or setDec, so its centre stays -999 until setCoordinateBox derives it
   * from the span.
   */
  public CoordinateBox(String raString, boolean isHours, String decString, String radiusString) throws Exception
  {
    this.ra = new Coordinate(-999f);
    this.dec = new Coordinate(-999f);
    this.radius = new Coordinate(-999f);
    try
    {
      raField = raString;
      decField = decString;
      if (raField.lastIndexOf("..") == -1)
        setRA(raString, isHours);
      if (decField.lastIndexOf("..") == -1)
        setDec(decString);
      // setRA and setDec find the radius unset and defer, so setRadius builds the box only when
      // both centres are set; the next call then builds it in every case, span fields included.
      setRadius(radiusString);
      RAIsHours = isHours;
      setCoordinateBox();
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  public CoordinateBox(String ra, String dec) throws Exception
  {
    this(ra, dec, "0.0");
  }

  /**
   * Leaves every value unset and builds no ranges; the box appears only once RA, Dec and radius
   * have all been set.
   */
  public CoordinateBox() throws ParseException
  {
    ra = new Coordinate(-999f);
    dec = new Coordinate(-999f);
    radius = new Coordinate(-999f);
  }

  private void setCoordinateBox() throws ParseException
  {
    System.out.println((new StringBuffer(">>x> ")).append(raField).append(" ").append(raField.lastIndexOf("..")).toString());
    System.out.println((new StringBuffer(">>x> ")).append(decField).append(" ").append(decField.lastIndexOf("..")).toString());
    raRange = new Vector();
    decRange = new Vector();
    // Without a Dec span, the Dec half-width is simply the radius.
    double decHalfWidth = radius.doubleValue();
    // A ranged Dec sets the centre first, so the RA width below scales with that centre.
    if (decField.lastIndexOf("..") != -1)
    {
      Coordinate decOne = new Coordinate(decField.substring(0, decField.lastIndexOf("..")));
      Coordinate decTwo = new Coordinate(decField.substring(decField.lastIndexOf("..") + 2, decField.length()));
      // Example: "10..20" gives a half-width of (10-20)/2 = -5 and a centre of 10-(-5) = 15, and
      // the half-width then becomes 5.
      decHalfWidth = (decOne.doubleValue() - decTwo.doubleValue()) / 2D;
      dec.setAngle(decOne.doubleValue() - decHalfWidth);
      if (decHalfWidth < 0.0D)
        decHalfWidth *= -1D;
    }
    double cosDec = Math.cos(dec.doubleValue() * radperdeg);
    // RA degrees shrink toward the poles, so the radius is divided by cos(Dec): a radius of 1 at
    // Dec 60 gives 2, or 0.133 hours after the divide by 15. Near ±90 the width grows huge, and
    // the full-circle case below catches it.
    double raHalfWidth = radius.doubleValue() / cosDec;
    if (RAIsHours)
      raHalfWidth /= 15D;
    if (raField.lastIndexOf("..") != -1)
    {
      Coordinate raOne = new Coordinate(raField.substring(0, raField.lastIndexOf("..")));
      Coordinate raTwo = new Coordinate(raField.substring(raField.lastIndexOf("..") + 2, raField.length()));
      // An RA span replaces the radius-based width entirely.
      raHalfWidth = (raOne.doubleValue() - raTwo.doubleValue()) / 2D;
      ra.setAngle(raOne.doubleValue() - raHalfWidth);
      if (raHalfWidth < 0.0D)
        raHalfWidth *= -1D;
    }
    if (debug)
      System.out.println((new StringBuffer("")).append(cosDec).append(" ").append(raHalfWidth).append(" ").append(decHalfWidth).toString());
    // A half-width beyond half the circle covers all RA.
    if (raHalfWidth > getMaxRA() / 2D)
    {
      raRange.add(new Coordinate(0.0D));
      raRange.add(new Coordinate(getMaxRA()));
    } else
    if (ra.floatValue() + raHalfWidth > getMaxRA())
    {
      // Wraps past the top: in hours, centre 23.9 with half-width 0.2 gives 23.7..24 and 0..0.1.
      raRange.add(new Coordinate(ra.doubleValue() - raHalfWidth));
      raRange.add(new Coordinate(getMaxRA()));
      raRange.add(new Coordinate(0.0D));
      raRange.add(new Coordinate((ra.doubleValue() + raHalfWidth) - getMaxRA()));
    } else
    if (ra.floatValue() - raHalfWidth < 0.0D)
    {
      // Wraps below zero: centre 0.1 with half-width 0.2 gives 0..0.3 and 23.9..24, with the lower
      // interval first.
      raRange.add(new Coordinate(0.0D));
      raRange.add(new Coordinate(ra.doubleValue() + raHalfWidth));
      raRange.add(new Coordinate((ra.doubleValue() - raHalfWidth) + getMaxRA()));
      raRange.add(new Coordinate(getMaxRA()));
    } else
    {
      raRange.add(new Coordinate(ra.doubleValue() - raHalfWidth));
      raRange.add(new Coordinate(ra.doubleValue() + raHalfWidth));
    }
    // Dec limits are clamped at the poles: centre -89 with half-width 2 gives -90..-87.
    if (dec.floatValue() - decHalfWidth > -90D)
      decRange.add(new Coordinate(dec.doubleValue() - decHalfWidth));
    else
      decRange.add(new Coordinate(-90D));
    if (dec.floatValue() + decHalfWidth < 90D)
      decRange.add(new Coordinate(dec.doubleValue() + decHalfWidth));
    else
      decRange.add(new Coordinate(90D));
    updated = true;
  }

  public double getMaxRA()
  {
    if (RAIsHours)
      return 24D;
    else
      return 360D;
  }

  /**
   * Throws if any setter has run since the last setCoordinateBox.
   */
  public Vector getRaRange()
    throws Exception
  {
    if (updated)
      return raRange;
    else
      throw new Exception("raRange not currently valid");
  }

  public Vector getDecRange()
    throws Exception
  {
    if (updated)
      return decRange;
    else
      throw new Exception("decRange not currently valid");
  }

  public void setRA(String rast)
    throws Exception
  {
    Coordinate newra = new Coordinate(rast);
    // RA must lie in [0, getMaxRA()) in the current unit; a value out of range leaves every field
    // unchanged.
    if (newra.floatValue() >= 0D && newra.floatValue() < getMaxRA())
    {
      ra = newra;
      raField = rast;
      updated = false;
      // Rebuilds only once Dec and radius are both set, so the setters may be called in any order.
      if (dec.floatValue() > -998F && radius.floatValue() > -998F)
        setCoordinateBox();
    } else
    {
      throw new Exception("RA range not valid");
    }
  }

  public void setRA(String rast, boolean isHours)
    throws Exception
  {
    RAIsHours = isHours;
    setRA(rast);
  }

  public void setRAIsHours(boolean hours)
    throws Exception
  {
    if (hours == RAIsHours)
      return;
    // Rescales an RA that has been set, between hours and degrees; raRange stays as last built.
    if (ra.floatValue() > -1F)
      if (hours)
        ra.setAngle(ra.floatValue() / 15D);
      else
        ra.setAngle(ra.floatValue() * 15D);
    RAIsHours = hours;
  }

  public void setRAIsDegrees(boolean isDegrees)
    throws Exception
  {
    setRAIsHours(!isDegrees);
  }

  public void setDec(String decst)
    throws Exception
  {
    Coordinate newdec = new Coordinate(decst);
    if (newdec.floatValue() <= 90D && newdec.floatValue() >= -90D)
    {
      dec = newdec;
      decField = decst;
      updated = false;
      if (ra.floatValue() > -998F && radius.floatValue() > -998F)
        setCoordinateBox();
    } else
    {
      throw new Exception("Dec range not valid");
    }
  }

  public void setRadius(String radiusst)
    throws ParseException
  {
    Coordinate newradius = new Coordinate(radiusst);
    // A negative radius is stored as its absolute value.
    if (newradius.floatValue() >= 0D)
      radius = newradius;
    else
      radius = new Coordinate(newradius.floatValue() * -1D);
    updated = false;
    // This is the third setter that can trigger the build, once RA and Dec are both set.
    if (ra.floatValue() > -998D && dec.floatValue() > -998D)
      setCoordinateBox();
  }

  public Coordinate getRa()
    throws Exception
  {
    if (ra.floatValue() > -998F)
      return ra;
    else
      throw new Exception("Ra not initalized");
  }

  public Coordinate getDec()
    throws Exception
  {
    if (dec.floatValue() > -998F)
      return dec;
    else
      throw new Exception("Dec not initalized");
  }

  public Coordinate getRadius()
    throws Exception
  {
    if (radius.floatValue() > -998F)
      return radius;
    else
      throw new Exception("Radius not initalized");
  }

  public String toString()
  {
    // Four RA entries mark the wrapped case; raRange is read directly, so it must already have
    // been built.
    if (raRange.size() > 2)
      return (new StringBuffer("RA: ")).append(ra).append("(").append(ra.toDouble()).append(") Dec: ").append(dec).append("(").append(dec.toDouble()).append(") Range: ").append(radius).append("(").append(radius.toDouble()).append(")\nRA ranges from ").append(raRange.elementAt(0)).append(" to ").append(raRange.elementAt(1)).append(" AND from ").append(raRange.elementAt(2)).append(" to ").append(raRange.elementAt(3)).append("\nDec range from ").append(decRange.elementAt(0)).append(" to ").append(decRange.elementAt(1)).toString();
    else
      return (new StringBuffer("RA: ")).append(ra).append("(").append(ra.toDouble()).append(") Dec: ").append(dec).append("(").append(dec.toDouble()).append(") Range: ").append(radius).append("(").append(radius.toDouble()).append(")\nRA ranges from ").append(raRange.elementAt(0)).append(" to ").append(raRange.elementAt(1)).append("\nDec range from ").append(decRange.elementAt(0)).append(" to ").append(decRange.elementAt(1)).toString();
  }

  public static void main(String arg[])
  {
    try
    {
      // Runs the cases in turn: at Dec -90 the RA width covers the full circle, then wraps near
      // zero and near 24 hours follow.
      CoordinateBox x = new CoordinateBox("23:59:00", "-90:00:00", "1:00:00");
      System.out.println((new StringBuffer("")).append(x).append("\n").toString());
      x.setDec("-0:30:00");
      System.out.println((new StringBuffer("")).append(x).append("\n").toString());
      CoordinateBox bad = new CoordinateBox();
      bad.setRA("0:0:30");
      bad.setDec("-9");
      bad.setRadius("0:30");
      System.out.println((new StringBuffer("")).append(bad).append("\n").toString());
      bad.setRA("23:59:30");
      bad.setRadius("10m");
      System.out.println((new StringBuffer("")).append(bad).append("\n").toString());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
