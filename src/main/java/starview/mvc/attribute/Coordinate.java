package starview.mvc.attribute;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.StringTokenizer;

/**
 * position implements all methods related to Right Ascension and Declination
 * attributes including conversions, etc. The public API merely asks for values
 * in 4 forms double, float, string (decdegree) and string (dms). It is intended
 * that the constructor will resolve any legimate coordinate form into the
 * appropriate internal angular representation and that a get requests will
 * resolve the units. The resolution of single component strings carries an
 * assumption that you are trying indicate decdegrees.
 * 
 */

public class Coordinate {

	/**
	 * Every setAngle updates value and angle together. A null string leaves value null and angle
	 * empty.
	 */
	Double value = null;

	String angle = null;

	boolean debug = false;

	public Coordinate(String s) throws NumberFormatException {
		setAngle(s);
	}

	public Coordinate(Float v) throws ParseException {
		setAngle(v);
	}

	public Coordinate(float v) throws ParseException {
		setAngle(v);
	}

	public Coordinate(Double v) throws ParseException {
		setAngle(v);
	}

	public Coordinate(double v) throws ParseException {
		setAngle(v);
	}

	/**
	 * sets object's angular coordinate from angle in degrees
	 * 
	 * @param v
	 *            double value of degrees
	 * @throws ParseException
	 */
	public void setAngle(Double v) throws ParseException {
		value = v;
		angle = angleToString(value);
	}

	/**
	 * sets object's angular coordinate from angle in degrees
	 * 
	 * @param v
	 *            double value of degrees
	 * @throws ParseException
	 */
	public void setAngle(double v) throws ParseException {
		value = new Double(v);
		angle = angleToString(value);
	}

	/**
	 * sets object's angular coordinate from angle in degrees
	 * 
	 * @param v
	 *            float value of degrees
	 * @throws ParseException
	 */
	public void setAngle(Float v) throws ParseException {
		value = new Double(v.doubleValue());
		angle = angleToString(value);
	}

	/**
	 * sets object's angular coordinate from angle in degrees
	 * 
	 * @param v
	 *            float value of degrees
	 * @throws ParseException
	 */
	public void setAngle(float v) throws ParseException {
		value = new Double(v);
		angle = angleToString(value);
	}

	/**
	 * sets object's angular coordinate from angle in String dd:mm:ss.sss String
	 * dd.dddddd
	 * 
	 * @param s
	 *            string angular measure in decdeg or dms
	 * @throws NumberFormatException
	 */
	public void setAngle(String s) throws NumberFormatException {
		// The text is stored verbatim, so toString returns the caller's form rather than a
		// normalised one.
		if (s != null) {
			value = stringToAngle(s);
			angle = s;
		} else {
			angle = new String("");
			value = null;
		}
	}

	/* ====================================================================== */

	/**
	 * this is close. works for some strings
	 * 
	 * @throws NumberFormatException
	 */

	Double stringToAngle(String s) throws NumberFormatException {

		double degrees; // final answer
		String firstValue = null; // first token decimal degree or h or deg
		String secondValue = null;// second token minutes of arc
		String thirdValue = null; // third token seconds of arc

		StringTokenizer st = new StringTokenizer(s, " :hdms"); // parse all
																// supported
																// forms
		boolean negative = false; // coordinate is negative

		firstValue = st.nextToken();

		if (debug)
			System.out.println(firstValue);

		// check for negative h or deg value
		if (firstValue.startsWith("-"))
			negative = true;

		if (st.countTokens() > 0) { // multicomponent string

			if (st.hasMoreTokens()) {
				secondValue = st.nextToken();
				if (debug)
					System.out.println(secondValue);
			}
			if (st.hasMoreTokens()) {
				thirdValue = st.nextToken();
				if (debug)
					System.out.println(thirdValue);
			}

			double decDegFirst = Math.abs(new Double(firstValue).doubleValue());
			double decDegSecond = 0.0;
			double decDegThird = 0.0;

			if (secondValue != null)
				decDegSecond = Double.parseDouble(secondValue);
			if (thirdValue != null)
				decDegThird = Double.parseDouble(thirdValue);

			degrees = decDegFirst;
			degrees += decDegSecond / 60.0;
			degrees += decDegThird / 3600.0;
			if (negative)
				degrees *= -1.0;
		} else {
			if (debug)
				System.out.println("Single " + s);
			// A single token is scaled by its unit letter: "30m" gives 0.5 and "45s" gives 0.0125.
			// Hours and degrees are both taken unscaled, parsed at Float precision.
			if (s.endsWith(new String("m")))
				degrees = new Float(firstValue).doubleValue() / 60.0;
			else if (s.endsWith(new String("s")))
				degrees = new Float(firstValue).doubleValue() / 3600.0;
			else
				degrees = new Float(firstValue).doubleValue(); // value
																		// is
																		// h
																		// or
																		// degree
		}
		return new Double(degrees);
	}

	/* ======================================================================= */

	/**
	 * simple toString of dms assum abs value v is angular dec degrees coords for
	 * this position
	 * 
	 * @param v
	 *            angular measure in degrees in range + polar # south
	 * @return dms as string sign xx:xx:xx.xxx
	 */
	String angleToString(Double v) throws ParseException {

		boolean negative = false;
		double val = v;
		NumberFormat fl = NumberFormat.getInstance();
		NumberFormat in = NumberFormat.getInstance();
		// At most three integer digits are kept, so parts of 1000 or more lose their leading
		// digits. The decimal separator follows the default locale.
		fl.setMaximumIntegerDigits(3);
		fl.setMinimumIntegerDigits(2);
		fl.setMaximumFractionDigits(2);
		fl.setMaximumFractionDigits(2);
		in.setMaximumFractionDigits(0);
		in.setMaximumFractionDigits(0);
		in.setMaximumIntegerDigits(3);
		in.setMinimumIntegerDigits(2);
		in.setParseIntegerOnly(true);
		StringBuffer all = new StringBuffer();
		if (v < 0)
			negative = true;
		if (negative) {
			all.append("-");
		} else
			all.append("+");

		val = Math.abs(val);
		int h = in.parse(in.format(val)).intValue();
		val -= h;
		val = val * 60;
		int m = in.parse(in.format(val)).intValue();
		val -= m;
		while (m < 0) {
			m += 60;
			h--;
		}
		while (m >= 60) {
			m -= 60;
			h++;
		}
		double s = 60.0 * val;
		s = fl.parse(fl.format(s)).doubleValue();
		while (s < 0.0) {
			s += 60.0;
			m--;
		}
		while (s >= 60.0) {
			s -= 60.0;
			m++;
		}
		while (m < 0) {
			m += 60;
			h--;
		}
		while (m >= 60) {
			m -= 60;
			h++;
		}
		all.append(new StringBuffer().append(in.format(h)).append(":").append(in.format(m))
				.append(":").append(fl.format(s)).toString());
		return all.toString();
	}

	/**
	 * returns the angular coordinate as a double always returns to degrees form
	 * 
	 * @return double angle measure in degrees
	 */
	public Double toDouble() {
		return value;
	}

	/**
	 * returns the angular coordinate as a float always returns to degrees form
	 * 
	 * @return Float angle measure in degrees
	 */
	public Float toFloat() {
		return new Float(value.floatValue());
	}

	/**
	 * returns the angular coordinate as a single compound string always returns
	 * the orginal string
	 * 
	 * @return java.lang.String orginal inputted string
	 */
	public String toString() {
		return angle;
	}

	/**
	 * returns the angular coordinate as decimal degrees form in a single
	 * centered string always returns to dd:mm:ss.ss
	 * 
	 * @return java.lang.String angle measure to arc second precision in dms
	 */
	public String toSegidecimal() {
		// Any failure, including a null value, yields an empty string.
		try {
			return angleToString(value);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * returns the angular measure as a float always returns to degrees form
	 * 
	 * @return float angle measure in degrees
	 */
	public float floatValue() {
		// A null value throws NullPointerException here, while doubleValue throws
		// NumberFormatException.
		return value.floatValue();
	}

	/**
	 * returns the angular measure as a double always returns to degrees form
	 * 
	 * @return double angle measure in degrees
	 * @throws NumberFormatException
	 */
	public double doubleValue() throws NumberFormatException {
		if (value == null)
			throw new NumberFormatException("Coordinate value not defined");
		else
			return value.doubleValue();
	}

	/**
	 * Prints sample conversions. The first line reads "-05:30:36 -5.51" and the third "30m 0.5".
	 */
	public static void main(String args[]) {

		try {
			Coordinate a = new Coordinate(new Float(-5.51));
			Coordinate b = new Coordinate(new String("-10:30:45.23"));
			Coordinate c = new Coordinate(new String("30m"));
			System.out.println(new StringBuffer().append("").append(a).append(" ").append(a.toFloat()).toString());
			System.out.println(new StringBuffer().append("").append(b).append(" ").append(b.toFloat()).toString());
			System.out.println(new StringBuffer().append("").append(c).append(" ").append(c.toFloat()).toString());

			c.setAngle("0:30:55");
			System.out.println(new StringBuffer().append("").append(c).append(" ").append(c.toFloat()).toString());

			c.setAngle(23.55);
			System.out.println(new StringBuffer().append("").append(c).append(" ").append(c.toFloat()).toString());

		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

}
