/*
 * Builds rows from a dbrecords document as SAX events arrive. startElement begins a row vector for
 * each record and fresh text for each value, and characters adds text to workingString. endElement
 * adds that text to the row when a value ends, appends the row to data when a record ends, and
 * posts the collected text as an error dialog when an error ends.
 */
package starview.query;

import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

import starview.session.MessageHandler;

/** Collects the values of each record element of a dbrecords document
 * into rows of the given data vector and reports error elements.
 */
class DatabaseParser
    extends HandlerBase {

  Hashtable previewInfoHash;
  String unformattedURL;

  Vector data;

  Vector element;

  Hashtable hash;

  String workingString; // the text currently being collected

  public DatabaseParser(Vector data) {
    this.data = data;
  }

  public void startElement(String name, AttributeList attrs) throws
      SAXException {
    if (name.equals("dbrecords")) {
      return;
    }

    if (name.equals("error")) {
      return;
    }

    if (name.equals("record")) {
      System.out.println("New Record");
      element = new Vector();
      return;
    }

    if (name.equals("value")) {
      System.out.println("New Value");
      // Value text starts empty, so an empty value element adds an empty string rather than null.
      workingString = new String();
      return;
    }

  }

  public void endElement(String name) throws SAXException {
    if (name.equals("dbrecords")) {
      return;
    }

    // Posts the text gathered since the last value ended, because starting an error element does
    // not reset workingString.
    if (name.equals("error")) {
      MessageHandler.postErrorDialog(workingString);
      return;
    }

    if (name.equals("record")) {
      System.out.println("End Record");
      data.add(element);
      element = null;
      return;
    }

    if (name.equals("value")) {
      System.out.println("End Value");
      element.add(workingString);
      workingString = null;
      return;
    }

  }

  /**
   * A parser may deliver one text node in several pieces, so they are joined; after a value has
   * ended, the field is null and a new string begins.
   */
  public void characters(char[] buf, int offset, int len) throws SAXException {

    String s = new String(buf, offset, len);

    if (workingString != null) {
      workingString = workingString + s;
    }
    else {
      workingString = s;
    }
  }
}
