package starview.tools.urlformatter;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Purpose:
 * 
 * This class provides URL formatting utilities such as
 * replacing %name% parameters in a specified URL string.
 * 
 * @ingroup starview_tools_urlformatter_group
 */
public class URLFormatter
{
/**
 * Format the specified unformatted URL value using the
 *  replacement values contained in the specified replacements
 *  Hashtable.
 *
 *
 * @param  unformattedURL   Unformatted URL value
 * @param  replacements     Hashtable containing the name value 
 *                          pairs to use to replace parameters
 *                          in the unformatted URL.
 *
 * @return                  the formatted URL
 *
 */
   public static String format(String unformattedURL, Hashtable replacements)
    {
	StringBuffer replacedURL = new StringBuffer(unformattedURL);
	Enumeration places = replacements.keys();
	while(places.hasMoreElements())
	    {
		String what = (String)places.nextElement();
		String newstuff = (String)replacements.get(what);
		// Only the first %name% occurrence of each key is replaced. The search uses
		// unformattedURL, which is reset after each replacement so its offsets match replacedURL.
		// Hashtable key order is unspecified, so a value that itself contains %other% may or may
		// not be expanded. Keys and values must be Strings.
		int loc = unformattedURL.indexOf("%" + what + "%");
		if (loc >= 0 )
		    {
			int size = what.length() + 2;
			replacedURL.replace(loc,loc+size,newstuff);
			unformattedURL = replacedURL.toString();
		    }
	    }
	return replacedURL.toString();
    }
}
