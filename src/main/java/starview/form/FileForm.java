/*
 * Reads the columns of a tab-separated file, which the user picks in a file chooser, and exposes
 * them through the form interface. readFile turns the file into one vector of values per column.
 * The constructor then labels each column with that vector's string form and keeps the labels in
 * attrs, in column order. getAttributeIndex finds a label's position, and getAllAttrData returns
 * the column at that position. If the dialog is cancelled or the file cannot be read, attrs stays
 * empty.
 */
package starview.form;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;

import starview.session.MessageHandler;
import starview.tools.filechooser.SVFileChooser;

public class FileForm implements FormInterface
{
    /**
     * Column labels, kept at the same positions as the columns in results.
     */
    Vector attrs = new Vector();
    Vector results = new Vector();
    String fileName;

    public FileForm(Component parent)
    {
	JFileChooser chooser = new SVFileChooser();
	chooser.setMultiSelectionEnabled(false);
	chooser.showOpenDialog(parent);
	File selectedFile = chooser.getSelectedFile();

	// Cancelling leaves attrs empty and fileName null.
	if(selectedFile == null)
	    return;

	fileName = selectedFile.getName();

	// this is the vector of vectors, where each vector
	// is a cross qualifier column.
	results = readFile(selectedFile);

	// readFile has already shown an error dialog, so results stays null here.
	if(results == null) {
	    fileName = null;
	    return;
	}

	// results now contains a vector of 
	// vectors.  each column
	// corresonds to one vector in the 
	// results vector.

	// use the string form of such a vector
	// as its label for lookup

	Enumeration enumeration = results.elements();
	while(enumeration.hasMoreElements()) {
	    Vector res = (Vector)enumeration.nextElement();
	    // Vector.toString gives "[a, b]" for a column holding a and b. Two columns with equal
	    // values therefore get equal labels, and lookups find only the first.
	    String label = res.toString();
	    attrs.add(label);
	}
    }

    /**
     * Returns every label, whatever name is given.
     */
    public Vector getAttributes(String attrName)
    {
	return(attrs);
    }

    public Vector getAttributes(String attrName, String logicalType)
    {
	return(null);
    }

    public Vector getAllAttributes()
    {
	return(attrs);
    }

    public Vector getAllNonLocalAttributes()
    {
	return(attrs);
    }

    public Vector getAllNonLocalFieldLables()
    {
	return(attrs);
    }

    public int getAttributeIndex(String attrName)
    {
	// Matches the label string exactly and returns -1 when it is absent.
	return(attrs.indexOf(attrName));
    }

    public int getAttributeIndex(String attrName, String logicalType)
    {
	return(-1);
    }

    public boolean pushQualification(String attrName, String attrValue)
    {
	return(false);
    }

    public boolean pushQualification(String attrName, Vector attrValue)
    {
	return(false);
    }

    public boolean pushQualification(String attrName, String attrValue, String logicalType)
    {
	return(false);
    }

    public Vector getAllData()
    {
	return(null);
    }

    public String getAttrData(String attrName)
    {
	return(null);
    }

    public Vector getAllAttrData(String attrName)
    {
	System.out.println("attrname is " + attrName);
	System.out.println("Class is " + attrName.getClass());
	int index = getAttributeIndex(attrName);
	
	// The name must be one of the labels; an unknown name gives index -1, which elementAt rejects
	// with an exception.
	Vector ret = (Vector)results.elementAt(index);

	return(ret);
    }

    private Vector readFile(File file)
    {
	// this is the vector of vectors, where each vector
	// is a cross qualifier column.
	Vector ccValues = new Vector();

	// The reader is closed on every exit, including the early return on a format error.
	try (BufferedReader reader = new BufferedReader(new FileReader(file))) {

	    int nvectors = 0;
	    String line = null;
	    String next = null;
	    Vector[] columnVector = null;
	    StringTokenizer st;
	    int i;

	    // this pre-processes the line so that the bahavior of
	    // the string tokenizer is sane.

	    // read first line, set columnVector length; blank lines hold no values and are skipped
	    while( (line = reader.readLine()) != null && line.length() == 0);
	    // The first non-blank line fixes the column count, and its values also become the first
	    // entries of each column, so it is data and not a header.
	    if( line != null) {
		// StringTokenizer skips empty fields, so each empty field is padded to a space: a trailing
		// or leading tab gets a space beside it, and each "\t\t" becomes "\t \t". For "a\t\tb\t"
		// this gives "a\t \tb\t ", which has four tokens.
		if(line.charAt(line.length()-1) == '\t')
		    line += " ";
		if(line.charAt(0) == '\t')
		    line = " " + line;
		int lastIndexOf;
		// Scans again from the end after each replacement, so a run like three tabs becomes "\t \t
		// \t".
		while((lastIndexOf = line.lastIndexOf("\t\t")) != -1) {
		    StringBuffer buf = new StringBuffer(line);
		    buf.replace(lastIndexOf, lastIndexOf+2, "\t \t");
		    line = buf.toString();
		}

		st = new StringTokenizer(line, "\t");
		nvectors = st.countTokens();

		columnVector = new Vector[nvectors];
	  
		for(i=0; i < nvectors; i++) {
		    columnVector[i] = new Vector();
		    ccValues.addElement(columnVector[i]);

		    next = st.nextToken();
		    if(next == null) {
			next = new String("");
		    } else {
			next = next.trim();
		    }
		    // Trimmed blank cells are not stored, so columns can end up with different lengths and
		    // no longer line up by row.
		    if(next.length() > 0)
			columnVector[i].addElement(next);
		}
	    }

	    // now loop on the rest of the file

	    while( (line = reader.readLine()) != null) {
		if(line.length() == 0)
		    continue;
		if(line.charAt(line.length()-1) == '\t')
		    line += " ";
		if(line.charAt(0) == '\t')
		    line = " " + line;
		int lastIndexOf;
		while((lastIndexOf = line.lastIndexOf("\t\t")) != -1) {
		    StringBuffer buf = new StringBuffer(line);
		    buf.replace(lastIndexOf, lastIndexOf+2, "\t \t");
		    line = buf.toString();
		}
		st = new StringTokenizer(line, "\t");
		// Any later line with a different field count stops the whole read.
		if(st.countTokens() != nvectors) {
		    MessageHandler.postErrorDialog("Cross Qualification File format error:\n" +
						"Inconsistant number of "+
						"fields per line");
		    return(null);
		}
		for(i=0; i < nvectors; i++) {
		    next = st.nextToken();

		    if(next == null) {
			next = new String("");
		    } else {
			next = next.trim();
		    }

		    if(next.length() > 0)
			columnVector[i].addElement(next);
		}
	    }

	} catch (Exception exp) {
	    // Any exception during reading or parsing ends here and yields null.
	    MessageHandler.postErrorDialog("Error While Reading Cross Qualification File");
	    return(null);
	}
	
	return(ccValues);
    }

    public String toString() {
	// Gives "File: null" when no file was loaded.
	return("File: " + fileName);
    }
}
