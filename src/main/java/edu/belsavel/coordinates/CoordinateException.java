/*
 * Checked exception for invalid or missing coordinate and equinox values.
 */
package edu.belsavel.coordinates;

public class CoordinateException extends Exception {

  public CoordinateException() {
  }

  public CoordinateException(String st) {
    super(st);
  }
}
