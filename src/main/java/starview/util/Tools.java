package starview.util;

import starview.environment.SVEnvironment;
import starview.environment.SVProperties;

/**
 * Tools.java<br>
 * Creates a series of static methods to do useful things.<br>
 *
 */
public class Tools{


    /**
     * Utility function executed by starview runtime execution of commands to replace the archive specific db name with the alias equivelant.
     * @param query The string to work on with the db_name replacement
     * @param archive The archive name for which the replacement will take place (e.g. STDADS)
     * @return the query with the aliased db names replaced
     **/
    static public String replaceDBName( String query, String archive ){
      boolean debug=false;

      if(debug) System.out.println( "Before replaceDBName:"+query);
      SVProperties USED_PROPS = SVEnvironment.getUsedProps();
      String alias_count = USED_PROPS.getProperty( archive + ".alias.count" );
      // Integer.decode also accepts hex and octal, so a count of "010" means 8. A missing property
      // throws here.
      int aliases = (Integer.decode( alias_count )).intValue();
      StringBuffer NewString = new StringBuffer( query );

        // Aliases are numbered from 1 up to and including the count.
        for( int aliasCount=1; aliasCount < aliases+1; aliasCount++ ){
          String dbname = USED_PROPS.getProperty( archive+".alias"+aliasCount+".name");
	  System.out.println( "dbName = "+dbname );
          String resolves_to = USED_PROPS.getProperty( archive+".alias"+aliasCount+".resolves.to");
	  System.out.println( "resolvesTo = "+resolves_to );
          // An alias that resolves to its own name is skipped.
          if(!dbname.equals( resolves_to )) {

            // Only names followed by ".." match. With alias db1 resolving to db2, "db1..tab"
            // becomes "db2..tab" and "db1.tab" stays unchanged. Any text ending in "db1.." matches
            // too, since this is a plain substring search.
            String theChange = dbname+"..";
            String replace_with = resolves_to+"..";

            int start=0;
            int len = theChange.length(); 

            // continue searching after each replacement so that a replacement
            // containing the token is not matched again
            while ( (start = NewString.toString().indexOf( theChange, start )) != -1 ) {
              NewString.replace( start, start + len, replace_with );
              start += replace_with.length();
             }
          }
         } //End the for loop
          if(debug) System.out.println( "After replaceDBName:"+NewString.toString());
          return NewString.toString();
    }
  }
