/*
 * Holds a right ascension, declination and equinox, and returns the position precessed to another
 * equinox on request. The setters range-check and store the raw values, and setEquinox seeds the
 * precessed fields with them, so RA and dec must be set before the equinox. getRA(String) and
 * getDec(String) check that all three are present, call precess when the requested equinox differs
 * from the cached one, and return the cached result. precess turns the position into a unit vector
 * and rotates it through J2000 using matrices from astRotMatrix.
 */
package edu.belsavel.coordinates;

import java.text.ParseException;

import starview.mvc.attribute.Coordinate;

/**
 * Astronomical coordinate with precession between equinoxes.
 */

public class AstroCoordinate {

  /**
   * Input position as given; RA is in hours when raIsHours is true, otherwise in degrees.
   */
  Coordinate RA;
  Coordinate dec;
  Equinox equinox;
  boolean raIsHours;

  /**
   * Cache of the last precession result and its equinox; both equinox-taking getters read it, so
   * one precess call serves RA and dec.
   */
  Coordinate precessedRA;
  Coordinate precessedDec;
  Equinox precessedEquinox;

  public AstroCoordinate () {
  }

  public AstroCoordinate (String ra, String dec, String equinox, boolean raIsHours) 
  throws CoordinateException {
    setRA(ra, raIsHours);
    setDec(dec);
    setEquinox(equinox);
  }

  public void setRA(String RA, boolean raIsHours) throws CoordinateException {
    setRA(new Coordinate(RA), raIsHours);    
  }

  /**
   * An out-of-range value also clears any stored RA, so later equinox lookups fail in checkCoord
   * with "RA not set" instead of using a stale value.
   */
  public void setRA(Coordinate RA, boolean raIsHours) throws CoordinateException {
    if (raIsHours) {
      if (RA.doubleValue() <0 || RA.doubleValue() > 24) {
        this.RA = null;
        throw new CoordinateException (
            "setRA value " + RA + " (in hours of time) out of range (0..24)");
      }
    } else {
      if (RA.doubleValue() <0 || RA.doubleValue() > 360) {
        this.RA = null;
        throw new CoordinateException (
            "setRA value " + RA + " (in degrees of time) out of range (0..360)");
      }
    }
    this.raIsHours = raIsHours;
    this.RA = RA;
  }

  public Coordinate getRA() {
    return RA;
  }

  public Coordinate getRA(String equinox) throws CoordinateException {
    checkCoord();    
    if (!precessedEquinox.equals(equinox)) {
      precess (new Equinox (equinox));
    }
    return precessedRA;
  }

  public void setDec(String dec) throws CoordinateException {
    setDec(new Coordinate(dec));    
  }

  public void setDec(Coordinate dec) throws CoordinateException {
    if (dec.doubleValue() < -90 || dec.doubleValue() > 90) {
      this.dec = null;
      throw new CoordinateException (
          "setDec value " + dec + " out of range (-90..90)");
    }
    this.dec = dec;
  }

  public Coordinate getDec() {
    return dec;
  }
  
  public Coordinate getDec(String equinox) throws CoordinateException {
    checkCoord();
    if (!precessedEquinox.equals(equinox)) {
      precess (new Equinox (equinox));
    }
    return precessedDec;
  }

  public void setEquinox (String equinox) throws CoordinateException {
    setEquinox (new Equinox (equinox));
  }
  
  /**
   * Resets the cache to the unprecessed input; RA and dec are copied as they are now, so values
   * set afterwards are not in the cache.
   */
  public void setEquinox (Equinox equinox) throws CoordinateException {
    this.equinox = equinox;
    this.precessedEquinox = this.equinox;
    this.precessedRA  = this.RA;
    this.precessedDec = this.dec;
  }

  public String getEquinox() {
    return equinox.toString();
  }

  private void checkCoord() throws CoordinateException {
    if (equinox == null) {
      throw new CoordinateException ("Equinox not set");
    }
    if (RA == null) {
      throw new CoordinateException ("RA not set");
    }
    if (dec == null) {
      throw new CoordinateException ("Declination not set");
    }
  }

  /**
   * Precesses the stored position to the given equinox, going through J2000.
   */
  private void precess(Equinox equinox) {
    if (equinox.equals(this.equinox)) {
      this.precessedRA = this.RA;
      this.precessedDec = this.dec;
      this.precessedEquinox = equinox;
    }
    
    //  Convert the spherical coordinates to rectangular coordinates
    // 
    double ra = Math.toRadians(RA.doubleValue());
    // toRadians read the value as degrees, so for hours multiplying by 15 gives the same angle,
    // e.g. 6 h becomes pi/2, which is 90 degrees.
    if (this.raIsHours) ra *= 15;
    double dec = Math.toRadians(this.dec.doubleValue());
    double[] r0 = new double[3];
    double[] r1 = new double[3];
    
    r0[0] = Math.cos(ra) * Math.cos(dec);
    r0[1] = Math.sin(ra) * Math.cos(dec);
    r0[2] = Math.sin(dec);

    //  precess this position to J2000 if it was not that equinox
    //
    if (this.equinox.getDate() != 2000) {
      double[][] p =  astRotMatrix (this.equinox);
      r1[0] = p[0][0] * r0[0] + p[0][1] * r0[1] + p[0][2] * r0[2];
      r1[1] = p[1][0] * r0[0] + p[1][1] * r0[1] + p[1][2] * r0[2];
      r1[2] = p[2][0] * r0[0] + p[2][1] * r0[1] + p[2][2] * r0[2];

      // r1 holds the product so every row reads the unchanged r0; copying back feeds the next
      // step.
      r0[0] = r1[0];
      r0[1] = r1[1];
      r0[2] = r1[2];
    }
    
    //  precess the resulting J2000 position to the target equinox if it is not J2000
    //
    if (equinox.getDate() != 2000) {
      double[][]  p =  astRotMatrix (equinox);
      // Indices are swapped to use the transpose, the inverse of this rotation, taking the vector
      // from J2000 to the target.
      r1[0] = p[0][0] * r0[0] + p[1][0] * r0[1] + p[2][0] * r0[2];
      r1[1] = p[0][1] * r0[0] + p[1][1] * r0[1] + p[2][1] * r0[2];
      r1[2] = p[0][2] * r0[0] + p[1][2] * r0[1] + p[2][2] * r0[2];
      
      r0[0] = r1[0];
      r0[1] = r1[1];
      r0[2] = r1[2];
    }
    
    //  Convert rectangular coordinates back, depending on units 

    ra  = Math.toDegrees(Math.atan2(r0[1], r0[0]));
    dec = Math.toDegrees(Math.asin(r0[2]));
    // atan2 returns -180..180, so e.g. -90 becomes 270 degrees, then 18 in hours.
    if (ra < 0) ra += 360;
    if (raIsHours) ra /= 15;
    try{
      precessedRA  = new Coordinate(ra);
      precessedDec = new Coordinate (dec);
      // Set only after both values are built; if construction fails the stack trace is printed and
      // the equinox is not recorded.
      precessedEquinox = equinox;
    }
    catch (ParseException e) {
      e.printStackTrace();
    }
  }

  private static double[][] astRotMatrix (Equinox equinox) {
    double p[][] = new double[3][3];
    
    double  zeta, theta, z;
    double  czeta, szeta, cz, sz, ct, st;
    double T; 
    
    // T counts centuries from 2000 using only the numeric date: 1950 gives T = -0.5 and zeta about
    // -0.3203 degrees, while 2000 gives zero angles and the identity matrix.
    T = (equinox.getDate() - 2000.0) / 100;

    //
    // astronomical Almanac expressions for
    // new precession model
    
    zeta =  0.6406161*T + 0.0000839*T*T + 0.0000050*T*T*T;
    z =     0.6406161*T + 0.0003041*T*T + 0.0000051*T*T*T;
    theta = 0.5567530*T - 0.0001185*T*T - 0.0000116*T*T*T;
    
    // convert to radians
    //
    zeta  = Math.toRadians(zeta);
    z     = Math.toRadians(z);
    theta = Math.toRadians(theta);

    czeta = Math.cos(zeta);  szeta = Math.sin(zeta);
    cz = Math.cos(z);    sz = Math.sin(z);
    // Elements are filled column by column; precess multiplies by rows for one direction and by
    // columns for the other.
    ct = Math.cos(theta); st = Math.sin(theta);
    
    // Compute elements of 3D rotation matrix
    
    p[0][0] =  czeta * cz * ct - szeta * sz;
    p[1][0] = -1 * szeta * cz * ct - czeta * sz;
    p[2][0] = -1 * cz * st;
    
    p[0][1] =  czeta * sz * ct + szeta * cz;
	  p[1][1] = -1 * szeta * sz * ct + czeta * cz;
	  p[2][1] = -1 * sz * st;
	  
	  p[0][2] = czeta * st;
	  p[1][2] = -1 * szeta * st;
	  p[2][2] = ct;
	  
	  return(p);
  }

  /**
   * Command-line check taking RA (read as hours), dec, source and target equinox; prints the input
   * position, then the precessed one.
   */
  public static void main (String[] args) { 
    if (args.length < 4) {
      System.err.println( "Usage cmd ra dec eq1 eq2");
      System.exit(1);
    }
    try {
      Coordinate ra = new Coordinate (args[0]);
      Coordinate dec = new Coordinate (args[1]);
      Equinox eq1 = new Equinox (args[2]);
      Equinox eq2 = new Equinox (args[3]);
      AstroCoordinate c = new AstroCoordinate (ra.toString(),dec.toString(),eq1.toString(),true);
      System.out.println(c.getRA()+","+c.getDec()+" "+c.getEquinox());
      System.out.println(c.getRA(eq2.toString())+","+c.getDec(eq2.toString())+" "+eq2);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
