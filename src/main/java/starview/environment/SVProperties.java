package starview.environment;

import java.util.Properties;

/**    
  *    <p>
  *    A subclass of properties that protects
  *    against returning null from getProperty().
  *    </p>
  */                                                                  
public class SVProperties extends Properties
{

    /**
     * constructor
     */
    public SVProperties()
    {
    }

    /**
     * constructor taking a parent set of properties.
     * The given properties are not used.
     *
     * @param svp the parent properties
     */
    public SVProperties(SVProperties svp)
    {
    }

    /**
     *
     * if the property exists, return it, else return ""
     *
     * @param key the property key
     *
     * @return string the property value
     */
    public String getProperty(String key)
    {
	// A missing key gives "" rather than null, so callers cannot tell missing from empty.
	// Properties.getProperty(key, default) calls this method, so its default is never used either.
	String value = super.getProperty(key);
	if(value == null)
	    return("");
	return(value);
    }

}
