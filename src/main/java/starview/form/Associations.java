package starview.form;

import java.util.Hashtable;
import java.util.Vector;

import starview.mvc.attribute.Attribute;

/**
 *    Maintains a list of associated fields for the Selector Forms.
 *    <p>
 *    A field is deemed associated to another if it is based upon a specific
 *    field in the ddl.
 */

public class Associations extends Hashtable {

/** Constructor */
Associations() {
  super();
}

/**
 *    Accesses the vector of associated fields for one field name.
 *
 *    @ param  field  String for a field name
 *    @ return Vector of fields associated to that field.
 */
Vector getAssociatedFields(String field) {
  // Returns null when the field has no associations. Otherwise it returns the stored Vector
  // itself.
  return((Vector)get(field));
}

/**
 *    Adds an association.
 *
 *    @ param  attr  Attribute potentially 'dependant' upon another attribute.
 */
void addAssociation(Attribute attr) {
  // Index 11 of the DDL info is taken as the associated field and index 2 as this field's own
  // name.
  String assoc = (String)attr.getDDLRecord().getDDLInfo().elementAt(11);
  String element = (String)attr.getDDLRecord().getDDLInfo().elementAt(2);
  addAssociation(element, assoc);
}

/**
 *      Only adds an association if it doesn't already exist <br>
 *      and if the entry isn't null, empty or equal to the field.
 *
 *    @ param field     One field
 *    @ param entry     The 'dependant' field.
 */
void addAssociation(String field, String entry) {

  Vector currentAssociation;

  if(entry == null || entry.length() == 0 || entry.equals(field))
    return;
  // Entries are keyed by the dependant entry, and the value lists every field naming it.
  // addAssociation("a","b") then ("c","b") gives b -> [a, c].
  currentAssociation = getAssociatedFields(entry);
  if(null == currentAssociation) 
    currentAssociation = new Vector();

  if(!currentAssociation.contains(field))
    currentAssociation.add(field);

  put(entry, currentAssociation);
}
}
