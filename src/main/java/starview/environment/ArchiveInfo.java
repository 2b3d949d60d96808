package starview.environment;

import java.util.Properties;
import java.util.Vector;

/**    
  *    <pre>
  *    ArchiveInfo -- contains methods that return info for a 
  *    particular archive.  Archive info is derived
  *    from starview.properties.
  *    </pre>
  */ 
public class ArchiveInfo
{
    /**
     * Read once when the class is first used; every check below goes through this reference.
     */
    private static Properties usedProps = SVEnvironment.getUsedProps();

    // all of the properties related to retrieval codes
    private static String[] retrievalProps = { ".retrieval.jarfile", ".retrieval.main",
				     ".retrieval.tab" } ;

    // all of the properties related to the archive customizer
    private static String[] ddlProps = {".ddl.name", ".ddl.server", ".ddl.port",
					".ddl.user", ".ddl.password", ".ddl.proxy",
				        ".ddl.query", ".numberOfTrees"};

    // all of the properties related to the archive description file
    private static String[] previewProps = { ".preview.url" };

    /**
     * Filled by the first call to getLoadedArchiveIDs and returned unchanged afterwards, so later
     * changes to archive properties are not picked up.
     */
    private static Vector loadedArchives;
    
    private ArchiveInfo()
    {
    }

    /**
     *
     * indicates if the archive has the required properties for
     * retrieval classloading
     *
     * @param archiveID archive name, like "msss"
     *
     * @return true if the archive has the requisite props	 
     *
     *
     */
    public static boolean hasRetrieval(String archiveID) 
    {
	// Every listed suffix must be set; the first missing or empty one ends the check with false.
	for(int i=0; i < retrievalProps.length; i++) {
	    if(!testProp(archiveID+retrievalProps[i]))
		return(false);
	}

	return(true);
    }


    /**
     *
     * indicates if the archive has the required properties to 
     * be able to run with a customizer
     *
     * @param archiveID archive name "msss" or "gloss"
     *
     * @return true is archive can run with a customizer
     *
     *
     */
    public static boolean hasCustomizer(String archiveID) 
    {
	// All eight suffixes, including password and proxy, must be non-empty; for "msss" that means
	// msss.ddl.name through msss.numberOfTrees.
	for(int i=0; i < ddlProps.length; i++) {
	    if(!testProp(archiveID+ddlProps[i]))
		return(false);
	}

	return(true);
    }

    /**
     *
     * indicates if the archive has the required properties to 
     * be able to run with a preview
     *
     * @param archiveID archive name "msss" or "gloss"
     *
     * @return true is archive can run with a description file
     *
     *
     */
    public static boolean hasPreview(String archiveID) 
    {
	for(int i=0; i < previewProps.length; i++) {
	    if(!testProp(archiveID + previewProps[i]))
		return(false);
	}

	return(true);
    }

    /**
     * makes sure the property exists, and isn't set to ""
     *
     * <p> a value of "false" also counts as set
     *
     */
     private static boolean testProp(String property)
    {
	String p = usedProps.getProperty(property);
	if (p == null)
	    return (false);
	if (p.equals(""))
	    return (false);
	return (true);
    }

     /**
      * returns a vector of the archiveIDs for the archives that
      * need to be loaded
      *
      */
     public static Vector getLoadedArchiveIDs()
     {
	 if(loadedArchives != null)
	     return(loadedArchives);

	 loadedArchives = new Vector();
	 // archive.count must parse as an int or a NumberFormatException is thrown. With a count of 3
	 // the ids come from archive0.id, archive1.id and archive2.id.
	 int nArchives = Integer.parseInt(usedProps.getProperty("archive.count"));
	 for(int i=0; i < nArchives; i++) {
	     String id = usedProps.getProperty("archive"+i+".id");
	     String load = usedProps.getProperty(id+".load");
	     System.out.println("testing "+id+" is "+load);
	     // Only the exact string "false" skips an archive; "FALSE" or "no" still loads it.
	     if(!load.equals("false"))
		 loadedArchives.add(id);
	 }
	 return(loadedArchives);
     }
}
