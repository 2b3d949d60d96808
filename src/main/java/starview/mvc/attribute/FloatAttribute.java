package starview.mvc.attribute;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;

import starview.browser.database.DDLRecord;
import starview.environment.SVEnvironment;

/**
 * <p>Title: starview</p>
 * <p>Description: This attribute represents a float attribute.</p>
 */

public class FloatAttribute extends NumericAttribute implements PropertyChangeListener
{
  /**
   * Digits kept after the decimal point, read from the "float.precision" property.
   */
  protected int precision;

  /**
   * Create a new FloatAttribute.
   * @param ddl The DDL definition.
   */
	public FloatAttribute(DDLRecord ddl)
	{
    super(ddl);
    init();
	}

  /**
   * Registers for changes so a new precision setting applies without rebuilding the attribute.
   */
  protected void init()
  {
    setProperty("float.precision");
    getProperties();
    SVEnvironment.addPropChangeListener("float.precision", this);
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
    if(modelData != null && !modelData.equals("")) {
      return fixPrecision(Double.parseDouble(modelData));
    }
    else {
      return modelData;
    }
  }


  /**
   * Return a string representation of a float modeldata.
   * @param value
   * @retrun The value parsed to the current precision.
   */
  protected String fixPrecision(double value)
  {
    // Plain digits, no exponent; Infinity, NaN and numbers with no '.' are kept whole.
    String temp = Double.isInfinite(value) || Double.isNaN(value) ? Double.toString(value)
        : new BigDecimal(Double.toString(value)).toPlainString();
    int index = temp.lastIndexOf('.') + 1;
    int end = (index == 0 || (index + precision) > temp.length()) ? temp.length() : index + precision;
    return temp.substring(0, end);
  }

  /**
   * Verify that the value is a valid float.
   * @param value The value to test.
   * @return Boolean that is true if the value is a float, 
   * false if it is not.
   */
  protected boolean checkType(String value)
  {
    boolean validQual = true;
    try
    {
      Float.valueOf(value).floatValue();
    }
    catch (NumberFormatException nfe)
    {
      validQual = false;
    }
    return validQual;
  }

  /**
   * Method to implement PropertyChangeListener interface.
   */
  public void propertyChange(PropertyChangeEvent evt)
  {
    getProperties();
  }

  /**
   * Grab any properties from the environment that are needed for
   * this object.
   */
  protected void getProperties()
  {
    // Throws NumberFormatException when the property is missing or not an integer.
    precision = Integer.parseInt(usedProps.getProperty("float.precision"));
  }
}
