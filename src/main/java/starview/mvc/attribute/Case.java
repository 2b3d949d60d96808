/*
 * Three shared constants for upper, lower and mixed case. Each wraps an int that toString turns
 * into its name, and any other int gives null.
 */
package starview.mvc.attribute;

/**
* class representing cases for ddl parsing
* 
*/
public class Case implements java.io.Serializable{
	static public final Case UPPER = new Case(0);
	static public final Case LOWER = new Case(1);
	static public final Case MIXED = new Case(2);
	private int value;

	public Case(int n) {
        	value = n;
	}
  	
  	public String toString(){
  		if (value == 0)
  			return "UPPER";
  		else if (value == 1)
  			return "LOWER";
  		else if (value == 2)
  			return "MIXED";
  		else return null;
  	}
}
