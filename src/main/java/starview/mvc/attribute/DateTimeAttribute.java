package starview.mvc.attribute;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

import starview.browser.database.DDLRecord;
import starview.session.MessageHandler;

/**
 * <p>Title: starview</p>
 * <p>Description: This attribute models a date/time attribute.</p>
 */
public class DateTimeAttribute extends Attribute
{
	/**
	 * Number of digits kept after the last '.' when a value is shown.
	 */
	final static int PRECISION = 1;

	int formatIndex;
	String dateForm;
	String startDate = new String();
	String stopDate = new String();
	TimeZone tz = TimeZone.getTimeZone("GMT");
	Calendar cal = Calendar.getInstance(tz);
	/**
	 * Format used in every generated query value, down to milliseconds.
	 */
	SimpleDateFormat queryFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	// Add new date formats here
	SimpleDateFormat[] formats = {
			new SimpleDateFormat("yy-MM-dd hh:mm:ss.SSS aa"), //1
			new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS"), // 2
			new SimpleDateFormat("yy-MM-dd hh:mm:ss aa"), // 3
			new SimpleDateFormat("yy-MM-dd HH:mm:ss"), // 4
			new SimpleDateFormat("yy-MM-dd hh:mm aa"), //5
			new SimpleDateFormat("yy-MM-dd HH:mm"), //6
			new SimpleDateFormat("yy-MM-dd hh aa"), //7
			new SimpleDateFormat("yy-MM-dd HH"), //8
			new SimpleDateFormat("yy-MM-dd"), //9
			new SimpleDateFormat("MM/dd/yy hh:mm:ss.SSS aa"), //10
			new SimpleDateFormat("MM/dd/yy HH:mm:ss.SSS"), //11
			new SimpleDateFormat("MM/dd/yy hh:mm:ss aa"), //12
			new SimpleDateFormat("MM/dd/yy HH:mm:ss"), //13
			new SimpleDateFormat("MM/dd/yy hh:mm aa"), //14
			new SimpleDateFormat("MM/dd/yy HH:mm"), //15
			new SimpleDateFormat("MM/dd/yy hh aa"), //16
			new SimpleDateFormat("MM/dd/yy HH"), //17
			new SimpleDateFormat("MM/dd/yy"), //18
			new SimpleDateFormat("MMM-dd-yy hh:mm:ss.SSS aa"), //19
			new SimpleDateFormat("MMM-dd-yy HH:mm:ss.SSS"), //20
			new SimpleDateFormat("MMM-dd-yy hh:mm:ss aa"), //21
			new SimpleDateFormat("MMM-dd-yy HH:mm:ss"), //22
			new SimpleDateFormat("MMM-dd-yy hh:mm aa"), //23
			new SimpleDateFormat("MMM-dd-yy HH:mm"), //24
			new SimpleDateFormat("MMM-dd-yy hh aa"), //25
			new SimpleDateFormat("MMM-dd-yy HH"), //26
			new SimpleDateFormat("MMM-dd-yy"), //27
			new SimpleDateFormat("MMM dd, yy hh:mm:ss.SSS aa"), //28
			new SimpleDateFormat("MMM dd, yy HH:mm:ss.SSS"), //29
			new SimpleDateFormat("MMM dd, yy hh:mm:ss aa"), //30
			new SimpleDateFormat("MMM dd, yy HH:mm:ss"), //31
			new SimpleDateFormat("MMM dd, yy hh:mm aa"), //32
			new SimpleDateFormat("MMM dd, yy HH:mm"), //33
			new SimpleDateFormat("MMM dd, yy hh aa"), //34
			new SimpleDateFormat("MMM dd, yy HH"), //35
			new SimpleDateFormat("MMM dd, yy"), //36
			new SimpleDateFormat("MMM dd yy hh:mm:ss.SSS aa"), //37
			new SimpleDateFormat("MMM dd yy HH:mm:ss.SSS"), //38
			new SimpleDateFormat("MMM dd yy hh:mm:ss aa"), //39
			new SimpleDateFormat("MMM dd yy HH:mm:ss"), //40
			new SimpleDateFormat("MMM dd yy hh:mm aa"), //41
			new SimpleDateFormat("MMM dd yy HH:mm"), //42
			new SimpleDateFormat("MMM dd yy hh aa"), //43
			new SimpleDateFormat("MMM dd yy HH"), //44
			new SimpleDateFormat("MMM dd yy"), //45
			new SimpleDateFormat("dd MMM, yy hh:mm:ss.SSS aa"), //46
			new SimpleDateFormat("dd MMM, yy HH:mm:ss.SSS"), //47
			new SimpleDateFormat("dd MMM, yy hh:mm:ss aa"), //48
			new SimpleDateFormat("dd MMM, yy HH:mm:ss"), //49
			new SimpleDateFormat("dd MMM, yy hh:mm aa"), //50
			new SimpleDateFormat("dd MMM, yy HH:mm"), //51
			new SimpleDateFormat("dd MMM, yy hh aa"), //52
			new SimpleDateFormat("dd MMM, yy HH"), //53
			new SimpleDateFormat("dd MMM, yy"), //54
			new SimpleDateFormat("dd MMM yy hh:mm:ss.SSS aa"), //55
			new SimpleDateFormat("dd MMM yy HH:mm:ss.SSS"), //56
			new SimpleDateFormat("dd MMM yy hh:mm:ss aa"), //57
			new SimpleDateFormat("dd MMM yy HH:mm:ss"), //58
			new SimpleDateFormat("dd MMM yy hh:mm aa"), //59
			new SimpleDateFormat("dd MMM yy HH:mm"), //60
			new SimpleDateFormat("dd MMM yy hh aa"), //61
			new SimpleDateFormat("dd MMM yy HH"), //62
			new SimpleDateFormat("dd MMM yy"), //63
			new SimpleDateFormat("dd-MMM-yy hh:mm:ss.SSS aa"), //64
			new SimpleDateFormat("dd-MMM-yy HH:mm:ss.SSS"), //65
			new SimpleDateFormat("dd-MMM-yy hh:mm:ss aa"), //66
			new SimpleDateFormat("dd-MMM-yy HH:mm:ss"), //67
			new SimpleDateFormat("dd-MMM-yy hh:mm aa"), //68
			new SimpleDateFormat("dd-MMM-yy HH:mm"), //69
			new SimpleDateFormat("dd-MMM-yy hh aa"), //70
			new SimpleDateFormat("dd-MMM-yy HH"), //71
			new SimpleDateFormat("dd-MMM-yy"), //72
	};

	/**
	 * Create a new DateTimeAttribute.
	 * @param ddl DDL defination.
	 */
	public DateTimeAttribute(DDLRecord ddl)
	{
		super(ddl);
	}	

	/**
	 * Split the qualification into the constraints; the default delimiter
	 * is a ';'.  The results are stored in the qualList.
	 * @param qual Qualification string (a DDL archive definition).
	 */
	protected void parseQualification(String qual)
	{
		qualList.removeAllElements();
		StringTokenizer st = new StringTokenizer(qual, ";");
		while (st.hasMoreTokens())
			qualList.addElement(st.nextToken().trim());
	}

	/**
	 * Given an input constraint value, decide if the type implied by the
	 * constraint agrees with the real data type of the attribute.
	 * @param qualValue The value of the qualification after the
	 * operator and before the ;.
	 * @return Boolean true or false as to whether the qualValue implies
	 * the correct type of data.
	 * Note: This may be better done by a regular expression.  
	 * For example, a regex like ^[=<>!]
	 */
	public boolean verifyConstraint(String qualValue)
	{
		// Two-character operators are tested before their one-character prefixes, so ">=" is not
		// taken as ">".
		String dateString;
		Date date = null;
		if (qualValue.startsWith("="))
		{
			dateString = qualValue.substring(1);
			date = createDateTime(dateString.trim());
			if (date != null)
			{
				// A value given to the millisecond matches exactly; less precise input becomes an
				// interval covering every instant it names.
				if (dateForm.equals(("DhmsS")))
					queryFormQualList.addElement("@@ =\""
							+ queryFormat.format(date) + "\"");
				// expand the date range to cover the entered data
				else
				{
					expandDateTime(date);
					queryFormQualList
							.addElement("AND(@@ >=\"" + startDate + "\")(@@ <=\""
									+ stopDate + "\")");
				}
			}
		}
		else if (qualValue.startsWith("!="))
		{
			dateString = qualValue.substring(2);
			date = createDateTime(dateString.trim());
			if (date != null)
			{
				if (dateForm.equals("DhmsS"))
					queryFormQualList.addElement("@@!=\""
							+ queryFormat.format(date) + "\"");
				else
				{
					expandDateTime(date);
					// "Not equal" to a coarse value means outside the whole interval it names.
					queryFormQualList.addElement("OR(@@ <\"" + startDate
							+ "\")(@@ >\"" + stopDate + "\")");
				}
			}
		}
		else if (qualValue.startsWith(">="))
		{
			dateString = qualValue.substring(2);
			date = createDateTime(dateString.trim());
			if (date != null)
				queryFormQualList.addElement("@@ >=\""
						+ queryFormat.format(date) + "\"");
		}
		else if (qualValue.startsWith(">"))
		{
			dateString = qualValue.substring(1);
			date = createDateTime(dateString.trim());
			if (date != null)
				queryFormQualList.addElement("@@ >\""
						+ queryFormat.format(date) + "\"");
		}
		else if (qualValue.startsWith("<="))
		{
			dateString = qualValue.substring(2);
			date = createDateTime(dateString.trim());
			if (date != null)
				queryFormQualList.addElement("@@ <= \""
						+ queryFormat.format(date) + "\"");
		}
		else if (qualValue.startsWith("<"))
		{
			dateString = qualValue.substring(1);
			date = createDateTime(dateString.trim());
			if (date != null)
				queryFormQualList.addElement("@@ <\""
						+ queryFormat.format(date) + "\"");
		}
		else
		{
			int pos;
			if ((pos = qualValue.indexOf("..")) != -1)
			{
				// This is a range in format: date..date.
				dateString = qualValue.substring(0, pos);
				String dateString2 = qualValue.substring(pos + 2);
				date = createDateTime(dateString.trim());
				String firstForm = dateForm;
				Date date2 = createDateTime(dateString2.trim());
				if (date != null && date2 != null)
				{
					// order dates min to max
					if (date.after(date2))
					{
						Date tempdate = date;
						date = date2;
						date2 = tempdate;
						// the upper end is now the first date, so its precision widens it
						dateForm = firstForm;
					}
					if (dateForm.equals("DhmsS"))
						queryFormQualList.addElement("AND (@@ >=\""
								+ queryFormat.format(date) + "\")(@@ <=\""
								+ queryFormat.format(date2) + "\")");
					else
					{
						// Only the upper end is widened, so "2001-01-01..2001-01-02" runs through
						// 23:59:59.999 of the second day.
						expandDateTime(date2);
						queryFormQualList.addElement("AND (@@ >=\""
								+ queryFormat.format(date) + "\")(@@ <=\""
								+ stopDate + "\")");
					}
				}
				else
					date = null;
			}
			else
			{
				// default is a date range or equality
				date = createDateTime(qualValue.trim());
				if (date != null)
				{
					if (dateForm.equals("DhmsS"))
						queryFormQualList.addElement("@@ =\""
								+ queryFormat.format(date) + "\"");
					else
					{
						expandDateTime(date);
						queryFormQualList.addElement("AND (@@ >=\""
								+ startDate + "\")(@@ <=\"" + stopDate + "\")");
					}
				}
			}
		}
		// False when any date failed to parse; the user has already been shown a dialog by then.
		if (date == null)
			return false;
		else
			return true;
	}

	/**
	 * Sets startDate to the instant given and stopDate to the last millisecond the entered
	 * precision covers. For "Dh" at 13:00 the stop is 13:59:59.999.
	 */
	private void expandDateTime(Date date)
	{
		cal.setTime(date);
		startDate = queryFormat.format(date);
		System.out.println(">>>> dateForm is " + dateForm);
		if (dateForm.equals("DhmsS"))
		{
			stopDate = queryFormat.format(date);
		}
		else if (dateForm.equals("Dhms"))
		{
			cal.add(Calendar.MILLISECOND, 999);
			Date tempDate = cal.getTime();
			stopDate = queryFormat.format(tempDate);
		}
		else if (dateForm.equals("Dhm"))
		{
			cal.add(Calendar.SECOND, 59);
			cal.add(Calendar.MILLISECOND, 999);
			Date tempDate = cal.getTime();
			stopDate = queryFormat.format(tempDate);
		}
		else if (dateForm.equals("Dh"))
		{
			cal.add(Calendar.MINUTE, 59);
			cal.add(Calendar.SECOND, 59);
			cal.add(Calendar.MILLISECOND, 999);
			Date tempDate = cal.getTime();
			stopDate = queryFormat.format(tempDate);
		}
		else
		{
			// Whole-day input: the stop is 23:59:59.999 of the same day.
			cal.add(Calendar.HOUR, 23);
			cal.add(Calendar.MINUTE, 59);
			cal.add(Calendar.SECOND, 59);
			cal.add(Calendar.MILLISECOND, 999);
			Date tempDate = cal.getTime();
			stopDate = queryFormat.format(tempDate);
		}
	}

	/**
	 * Parses with the first pattern in formats that accepts the text and records its precision in
	 * dateForm. Returns null and shows an error when none fit.
	 */
	private Date createDateTime(String dateTime)
	{
		Date date = null;
		ParsePosition pos = new ParsePosition(0);
		String formatString = null;
		boolean validFormat = false;
		// Loop through the possible formats until one succeeds
		formatIndex = 0;
		while (formatIndex < formats.length)
		{
			pos.setIndex(0);
			// Strict parsing rejects values such as month 13 instead of carrying them over.
			formats[formatIndex].setLenient(false);
			date = formats[formatIndex].parse(dateTime, pos);
			if (date == null)
				++formatIndex;
			else
			{
				validFormat = true;
				// Lower-casing lets "hh" match both the 12-hour and 24-hour patterns.
				formatString = formats[formatIndex].toPattern().toLowerCase();
				if (formatString.indexOf("hh:mm:ss.") != -1)
					dateForm = "DhmsS";
				else if (formatString.indexOf("hh:mm:ss") != -1)
					dateForm = "Dhms";
				else if (formatString.indexOf("hh:mm") != -1)
					dateForm = "Dhm";
				else if (formatString.indexOf("hh") != -1)
					dateForm = "Dh";
				else
					dateForm = "D";
				break;
			}
		}
		if (!validFormat)
		{
			String message = "The value " + dateTime
					+ " is not a valid date.\n"
					+ "Try specifying the date in a YYYY-MM-DD format.";
			MessageHandler.postErrorDialog(message);
		}
		System.out.println(">>> Setting dateForm to " + dateForm + " from formatString of " + formatString);
		return date;
	}

	/**
	 * Reformat a qualification string by converting it to upper case.
	 * @param qual qualification string.
	 * @return The reformatted qualification string.
	 */
	public String reformatQualification(String qual)
	{
		qual = qual.toUpperCase();
		return qual;
	}

	/**
	 * Returns a string representation of the modelData that will be
	 * used for displaying in a result page.
	 * @param modelData the value of the attribute as stored in the
	 * AttributeModel
	 * @return The modified modelData string.
	 */
	public String getFormattedValue(String modelData)
	{
		if (modelData != null && !modelData.equals(""))
			return fixPrecision(modelData);
		else
			return modelData;
	}

	/**
	 * Return a string representation of a date/time modeldata, keeping
	 * one digit after the last '.'.
	 * @param value
	 * @retrun The value cut to that precision.
	 */
	protected String fixPrecision(String value)
	{
		// Keeps PRECISION digits after the last '.'; "2001-01-01 10:00:00.123" becomes "2001-01-01
		// 10:00:00.1". With no '.', index is 0 and the value is kept whole.
		int index = value.lastIndexOf('.') + 1;
		int end = (index == 0 || (index + PRECISION) > value.length()) ? value.length() : index + PRECISION;
		return value.substring(0, end);
	}

	/**
	 * Returns a string indicating the data type of the attribute.
	 * @return The data type of the attribute.
	 */
	public String getDataType()
	{
		return "datetime";
	}
}
