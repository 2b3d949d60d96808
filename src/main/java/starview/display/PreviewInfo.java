/*
 * Caches preview metadata for datasets in a static table keyed by a check URL built from a URL
 * template with the dataset name substituted. getPreviewInfo batches any uncached names into one
 * server request, parses the XML reply with a SAX parser whose PreviewParser handler fills the
 * shared cache, and then reads entries back in input order. Each instance holds one key/value
 * table. The constructor derives per-category flags from that table, and every getter returns its
 * value only when its category flag is set, otherwise null.
 */
package starview.display;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import starview.tools.urlformatter.URLFormatter;

/**
 * 
 * This class just holds the preview information for a dataset.  
 * Hold and retrieve data from here
 * 
 *
 */
public class PreviewInfo {


    /**
     * Shared cache from formatted check URL to PreviewInfo, filled by PreviewParser and read back
     * by getPreviewInfo.
     */
    private static Hashtable previewHash = new Hashtable();
    private String previewCheckUrl;
    private boolean dss = false;
    private boolean overlay = false;
    private boolean preview = false;
    private boolean fitsPreview = false;
    private boolean references = false;
    private boolean vCoords = false;

    // Empty in the default instance, which has no preview information.
    private Hashtable hash = new Hashtable();


    /**
     * The DSS flag is set only when every one of these keys has a non-empty value.
     */
    private final String[] dssKeys       = 
    { "ra",
      "dec",
      "vra",
      "vdec",
      "equinox"
    };


    private final String[] overlayKeys   = 
    { "observatory",
      "fov",
      "instrument",
      "pa",
      "overlayHref",
      "apertureName"
    };


    private final String[] previewKeys   = 
    { "previewType",
      "previewFormat",
      "previewHref"
    };


    private final String[] fitsPreviewKeys   = 
    { "fitsPreviewType",
      "fitsPreviewFormat",
      "fitsPreviewHref"
    };


    private final String[] referencesKeys   = 
    { "references"
    };


    /**
     * Shared by the constructor and getPreviewInfo; each use overwrites DATASETNAME just before
     * formatting, so the result depends on the most recent put.
     */
    private static Hashtable formatTable = new Hashtable();

    /**
     * Fallback for lookups that find nothing: every flag false, empty table, null check URL.
     */
    private PreviewInfo () {} ;


    /**
     * Every key in the dss, overlay, preview and references lists must be present in previewHash,
     * because each get result is dereferenced directly.
     */
    public PreviewInfo(String previewCheckUrl, String datasetnames, Hashtable previewHash) {

	formatTable.put("DATASETNAME",datasetnames);
	this.previewCheckUrl=URLFormatter.format(previewCheckUrl, formatTable);

	hash=previewHash;
	dss = true;


	for (int i=0;i<dssKeys.length; i++) {
	    // Unlike the loops below, this one does not stop early, so every DSS key is looked up even
	    // after an empty value is found.
	    dss &= !hash.get(dssKeys[i]).equals("");
	}
	
	overlay = true;
	
	// The loop condition includes the flag, so checking stops at the first empty value.
	for (int i=0; overlay & (i< overlayKeys.length); i++) {
	    overlay &= !hash.get(overlayKeys[i]).equals("");
	}
	
	
	preview = true;
	for (int i=0; preview & (i< previewKeys.length); i++) {
	    preview &= !hash.get(previewKeys[i]).equals("");
	}
	
	references = true;
	for (int i=0; references & ( i < referencesKeys.length); i++) {
	    references &= !hash.get(referencesKeys[i]).equals("");
	}
    }
    private static void parseInfo(String previewCheckUrl){

    }

	
    /**
     * Passing false means only cached entries are returned and the server is never contacted.
     */
    public static PreviewInfo getPreviewInfo(String previewUrlString, 
					     String datasetname) {
	return getPreviewInfo(previewUrlString, datasetname, false);
    }

    /**
     * Wraps the single name in a list; a null or empty result gives the default instance, so
     * callers get an object whose has methods all return false.
     */
    public static PreviewInfo getPreviewInfo(String previewUrlString, 
					     String datasetname, boolean getFromServer) {

	Vector datasetList = new Vector();
	datasetList.add(datasetname);
	Vector ret = getPreviewInfo(previewUrlString, datasetList, getFromServer);
	    
	if ( (ret != null) && (ret.size() >0)) {
	    return (PreviewInfo)ret.elementAt(0);
	} 
	else {
	    return new PreviewInfo();
	}
    }


    public static Vector getPreviewInfo(String previewUrlString, 
					Vector datasetnames) {
	return getPreviewInfo(previewUrlString, datasetnames, false);

    }



    /**
     * Returns null on a bad URL or an IO or SAX failure; otherwise returns cached entries for the
     * given names, fetching missing ones first when getFromServer is true.
     */
    public static Vector getPreviewInfo(String previewUrlString, 
					Vector datasetnames, boolean getFromServer) {
	
	Enumeration enumeration = datasetnames.elements();
	
	String thisCheckUrl;


	String datasetnamestring = new String();

	// Only get data that is not in hash

	while(enumeration.hasMoreElements()) {
	    String dsn = (String) enumeration.nextElement();
	    if( ( dsn != null )) {

		formatTable.put("DATASETNAME", dsn);
		
		// Cached names are skipped; for names "a" and "b" with only "b" cached, the string becomes
		// "a," and the trailing comma is removed below.
		if(!previewHash.containsKey(URLFormatter.format(previewUrlString, formatTable))) {
		    datasetnamestring = datasetnamestring + dsn + "," ;
		}
	    }
	}
	// If Getting from server & we have something to get
	if ( getFromServer && !datasetnamestring.equals("")) {

	    // Get rid of last comma
	    datasetnamestring = datasetnamestring.substring(0,datasetnamestring.length() -1) ;
	    // The comma-joined names are substituted together, so one request covers all missing
	    // datasets.
	    formatTable.put("DATASETNAME",  datasetnamestring);
	    String formattedUrlString = URLFormatter.format(previewUrlString, formatTable);

	    // Now get from server 
	    System.out.println("Getting preview info from ");
	    System.out.println(formattedUrlString);

	    URL previewUrl;
	    try {
		previewUrl = new URL(formattedUrlString);
	    } catch ( Exception e) {
		
		// A formatted string that cannot form a URL ends the call with null before any parsing.
		return null;
	    }

	    try {

		// Get a SAX Parser from the SAX Parser Factory
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Documents are parsed without DTD validation.
		factory.setValidating(false);
		// Do not resolve external entities from the downloaded document
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		
		// Events handled by the PreviewParser, which fills previewHash
		parser.parse(previewUrl.openStream(),
			     new PreviewParser(previewHash, previewUrlString, datasetnames));
		
	    } catch (FileNotFoundException e) {
		System.out.println("PreviewInfo Exception - File Not Found");
		return null;
	    } catch (IOException e) {
		System.out.println("PreviewInfo Exception - IO exception");
		

		return null;
	    } catch (SAXException e) {
		System.out.println("PreviewInfo Exception - SAX excpetion");
		
		return null;
	    } catch ( ParserConfigurationException e) {
		// This case falls through to the cache lookup, unlike the failures above that return null.
		System.out.println("PreviewInfo Exception - Parser Configuration ");
		
		// do Nothing as we may have the data already
	    } catch (Exception e) {
		e.printStackTrace();
	    }	   
	}

	// At this point we should have all the data in the hashtable
	// just extract from hashtable & return
	
	enumeration = datasetnames.elements();
	Vector ret = new Vector();

	while(enumeration.hasMoreElements()) {
	    datasetnamestring = (String) enumeration.nextElement();
	    if(datasetnamestring != null) {
		// Cleared so that only the current dataset name is substituted.
		formatTable.clear();
		formatTable.put("DATASETNAME", datasetnamestring);
		thisCheckUrl = URLFormatter.format(previewUrlString, formatTable);
		// Names with no cache entry are skipped, so the result can be shorter than the input, and
		// its order follows the input list.
		if(previewHash.containsKey(thisCheckUrl)) {
		    ret.add(previewHash.get(thisCheckUrl));
		}
	    }
	} 

	return ret;
	
    }
    
    public boolean hasDSS() {
	return dss;
    }

    public boolean hasOverlay() {
	return overlay;
    }

    public boolean hasPreview() {
	return preview;
    }

    public boolean hasFitsPreview() {
	return fitsPreview;
    }

    public boolean hasReferences() {
	return references;
    }


    public String getPreviewCheckUrl() {
	return previewCheckUrl;
    }



    /**
     * Read straight from the table with no flag check.
     */
    public String getDatasetName() {
	return (String) hash.get("datasetname");
    }

    /**
     * Switches getRA and getDec to prefer the vra and vdec values.
     */
    public void useVCoords(boolean vCoords) {
	this.vCoords = vCoords;
    }


    /**
     * With vCoords set, vra is used unless it is null or empty, in which case ra is returned;
     * without DSS data the result is null.
     */
    public String getRA() {
	if(dss) {
	    if(vCoords) {
		String ra = (String)hash.get("vra");
		if((ra == null) || ra.equals("")) {
		    ra = (String)hash.get("ra");
		}
		return ra;
	    } else {
		
		return (String) hash.get("ra");
	    }
	} else {
	    return null;
	}
    }


    /**
     * Same selection as getRA, using vdec with dec as the fallback.
     */
    public String getDec() {
	if(dss) {
	    if(vCoords) {
		String dec = (String)hash.get("vdec");
		if((dec == null) || dec.equals("")) {
		    dec = (String)hash.get("dec");
		}
		return dec;
	    } else {

		return (String) hash.get("dec");
	    }
	} else {
	    return null;
	}
    }


    public String getVRA() {
	if(dss) {
		return (String)hash.get("vra");
	} else {
	    return null;
	}
    }

    public String getVDec() {
	if(dss) {
	    return (String)hash.get("vdec");
	} else {
	    return null;
	}

    }

    public String getEquinox() {
	if(dss) {	
		return (String)hash.get("equinox");
	} else {
	    return null;
	}
    }

    public String getObservatory() {
	if(overlay) {
		return (String)hash.get("observatory");
	} else {
	    return null;
	}
    }


    public String getFov() {
	if(overlay) {
	    // Trimmed, unlike most getters, which return the stored string as is.
	    return ((String)hash.get("fov")).trim();
	} else {
	    return null;
	}
    }

    public String getInstrument() {
	if(overlay) {
		return (String)hash.get("instrument");
	} else {
	    return null;
	}
    }

    public String getPa() {
	if(overlay) {
		return (String)hash.get("pa");
	} else {
	    return null;
	}
    }

    public String getOverlayHref() {
	if(overlay) {
		return (String)hash.get("overlayHref");
	} else {
	    return null;
	}
    }

    public String getApertureName() {
	if(overlay) {
	    return (String)hash.get("apertureName");
	}
	else {
	    return null;
	}
    }

    public String getPreviewType() {
	if(preview) {
		// Trimmed so surrounding whitespace in the stored value is dropped.
		return ((String)hash.get("previewType")).trim();
	} else {
	    return null;
	}
    }

    public String getPreviewFormat() {
	if(preview) {
		return (String)hash.get("previewFormat");
	} else {
	    return null;
	}
    }

    public String getPreviewHref() {
	if(preview) {
		return (String)hash.get("previewHref");
	} else {
	    return null;
	}    
    }

    /**
     * Depends on the fitsPreview flag, which the constructor leaves at its initial value.
     */
    public String getFitsPreviewType() {
	if(fitsPreview) {
		return ((String)hash.get("fitsPreviewType")).trim();
	} else {
	    return null;
	}
    }

    public String getFitsPreviewFormat() {
	if(fitsPreview) {
		return (String)hash.get("fitsPreviewFormat");
	} else {
	    return null;
	}
    }

    public String getFitsPreviewHref() {
	if(fitsPreview) {
		return (String)hash.get("fitsPreviewHref");
	} else {
	    return null;
	}    
    }


    public String getReferences() {
	if(references) {
	    return (String)hash.get("references");
	}  else {
	    return null;
	}
    }


    /**
     * Prints the check URL followed by one line each for the DSS, overlay and preview sections
     * whose flags are set; FITS preview and references are not included.
     */
    public String toString() {
	String ret = new String();
	ret = previewCheckUrl + System.getProperty("line.separator");
	if(hasDSS()) {
	    ret = ret + "DSS " + getRA() + " " + getDec() + " " + getEquinox() + System.getProperty("line.separator");
	}
	if(hasOverlay()) {
	    ret = ret + "Overlay " 
		+ getObservatory() + " " 
		+ getFov() + " "
		+ getInstrument() + " "
		+ getPa() + System.getProperty("line.separator");
	}

	if(hasPreview()) {
	    ret = ret + "Preview "  + " "
		+ getPreviewType() + " "
		+ getPreviewFormat() + " "
		+ getPreviewHref() + System.getProperty("line.separator");
	    
	}
	return ret;

    }

}
