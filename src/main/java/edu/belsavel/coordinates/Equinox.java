/*
 * Parses an equinox such as B1950, J2000 or a bare number into a numeric date and a Julian flag,
 * keeping the original text for toString.
 */
package edu.belsavel.coordinates;

public class Equinox {
  private String equinox;
  /**
   * A bare number keeps this default, so it counts as Julian.
   */
  private boolean isJulian = true;
  private Double date;

  public Equinox (String equinox) throws CoordinateException {
    checkEquinox(equinox.trim());
    this.equinox = equinox;
  }

  public boolean isJulian () { return isJulian; }
  public double getDate ()  { return date; }
  
  public String toString() { return equinox; }

  /**
   * Compares dates only, so B2000 equals J2000.
   */
  public boolean equals (Equinox e) {
    if (date.doubleValue() == e.getDate()) return true;
    else return false;
  }

  private void checkEquinox (String equinox) throws CoordinateException {
    try {

      if (equinox.startsWith("B") || equinox.startsWith("b")) {
        isJulian = false;
        date = new Double (equinox.substring(1));
      } else if (equinox.startsWith("J") || equinox.startsWith("j")) {
        isJulian = true;
        date = new Double (equinox.substring(1));
      } else {
        date = new Double (equinox);
      }
    } catch (Exception e) {
      // Also covers a lone prefix such as "B", whose empty remainder fails to parse.
      throw new CoordinateException ("Mallformed Equinox "+equinox);
    }
  }

}
