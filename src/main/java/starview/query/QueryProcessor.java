/*
 * Turns a list of form attributes into a request to a query server over HTTP, gets SQL text back,
 * runs it through a Database and loads the fetched rows into an SVModel. buildQuery writes one
 * parameter per attribute and hands coordinate attributes to addCoord, which folds them into one
 * range parameter when the radius attribute is reached. beginSearch builds the query, or takes the
 * text it is given, then executes it and loads the first records. nextRecord and prevRecord move
 * the model's cursor, fetching one more row when it is on the last record. The stop flag, set by
 * stop and exit, is checked between the steps of beginSearch.
 */
package starview.query;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import starview.HTTPDocument;
import starview.environment.SVEnvironment;
import starview.environment.SVProperties;
import starview.form.CustomResultsView;
import starview.mvc.SVModel;
import starview.mvc.attribute.Attribute;
import starview.mvc.attribute.Coordinate;
import starview.mvc.attribute.CoordinateBox;
import starview.session.MessageHandler;
import starview.util.Tools;

/**
 * Builds a query through the quick query server, executes it against the
 * database and feeds the fetched records into the model.
 */

public class QueryProcessor {
	/**
	 * When true, the built command and the served query text are printed.
	 */
	private boolean debug = true;
	private String queryText;
	private Database db;
	private SVModel model;
	/**
	 * A reused buffer: it is emptied before each fetch and its contents are handed to
	 * model.addRecord.
	 */
	private Vector dbData;
	private boolean stop = false;
	private CustomResultsView crv;

	private QueryProcessor(){
		System.out.println("QP dummy constructor");
	}

	public QueryProcessor(CustomResultsView crv) {
		model = crv.getMainModel();
		this.crv = crv;
		// The connection is opened from the same results view that supplies the model and the
		// archive ID.
		makeDbConnection();
		dbData = new Vector();
	}

	public void setModel(SVModel model) {
		this.model=model;
	}

	public String getQueryText() {
		return queryText;
	}

	/**
	 * Returns true only when the server answers with text starting with "SELECT". Any Throwable,
	 * such as a missing or non-numeric port property, returns false with no dialog.
	 */
	public boolean buildQuery(Vector attributeList){
		try {
			int port;
			StringBuffer cgiUrl = new StringBuffer();
			StringBuffer cgiCmd = new StringBuffer();
			SVProperties usedProps = SVEnvironment.getUsedProps();
			// Server settings are read from keys prefixed by the archive ID, such as
			// "<id>.quick.host".
			String host = usedProps.getProperty(crv.getArchiveID()+".quick.host");
			port=Integer.parseInt(usedProps.getProperty(crv.getArchiveID()+".quick.port"));
			cgiUrl.append(usedProps.getProperty(crv.getArchiveID()+".quick.cmd"));
			Attribute attr;
			String type;
			Enumeration attrEnum = attributeList.elements();
			boolean asked=false;
			String queryQualifier;
			while (attrEnum.hasMoreElements()){
				attr = (Attribute)attrEnum.nextElement();
				type= attr.getLogicalType();
				// Coordinate attributes write nothing here; addCoord finds them through the field
				// name of the radius attribute.
				if (type.equals("ra") ||
				type.equals("decl") ||
				type.equals("glatitude") ||
				type.equals("glongitude") ||
				type.equals("elatitude") ||
				type.equals("elongitude")){
					//Coordinates are added together when the radius attribute is reached
					System.out.println(">>> RA or Dec ignored, will be done when we get RADUIS");
				}
				else if (type.equals("radius")) {   // radius
					// asked is passed by value, so it is set here as well; addCoord's own change
					// to it is lost.
					addCoord(attr, attributeList, cgiCmd, asked);
					asked = true;
				}
				else if (!(type.equals(""))) {
					// Only the first parameter written goes without a leading "&". For a field
					// "mag" of type "float" with qualifier ">5" the text is "mag=float" followed
					// by the encoded ",>5".
					if (!asked){
						asked = true;
					}
					else {
						cgiCmd.append("&");
					}
					cgiCmd.append(attr.getQueryFieldName());
					cgiCmd.append("=");
					cgiCmd.append(attr.getDataType());
					cgiCmd.append(HTTPDocument.encode(","));
					queryQualifier = attr.getQueryFormattedQualification();
					cgiCmd.append(HTTPDocument.encode(queryQualifier));
				}
			}
			// These flags always get a leading "&", even when no parameter was written before
			// them.
			if(crv.getQualifyForm().getScienceOnly()) {
				cgiCmd.append("&scienceOnly=true");
			}
			if(crv.getQualifyForm().getOrQuery()){
				cgiCmd.append("&qualifyWithOr=true");
			}
			if(debug)System.out.println(cgiCmd.toString());

			HTTPDocument httpDoc=new HTTPDocument(host, port, cgiUrl.toString(),cgiCmd.toString());
			if (httpDoc.getString()){
				queryText = httpDoc.getServedData();
				if(debug)System.out.println(queryText);

				if (queryText.startsWith("SELECT")){
					return true;
				}
				else{
					System.out.println("QP: queryText: "+queryText);
					MessageHandler.postWarningDialog("Error getting results from query server.");
					return false;
				}
			}
			else {
				System.out.println("QP: httpDoc.getString() ERROR");
				// On a transport failure queryText is null. A non-SELECT reply is still kept in
				// queryText.
				queryText = null;
				MessageHandler.postWarningDialog("Query server appears to be down.\n Notify helpdesk@query.example");
				return false;
			}
		}
		catch (Throwable t){
			return false;
		}
	}

/**
 * Called from the buildQuery method. addCoord adds the ra, radius, decl constraint
 * to the query command. The field name of the <code>radius</code> attribute names
 * the two fields of the ra and dec input boxes.
 * Uses the CoordinateBox class to compute the ranges.
 */
  public void addCoord(Attribute attr, Vector attrList, StringBuffer cgiCmd, boolean asked) {
    String field = attr.getFieldName();
    String fieldOne=null;
    String fieldTwo=null;
    String qualifier = attr.getQualification();
    //Tokenize to get the 2 fields
    // The field name lists two fields in parentheses, e.g. "(ra,dec)"; after the loop fieldOne
    // holds the last token and fieldTwo the one before it, so a name with three or more tokens
    // uses only the last two.
    StringTokenizer st = new StringTokenizer(field, "(,)");
    // For the field name "(ra,dec)" this gives fieldOne "dec" and fieldTwo "ra".
    while(st.hasMoreTokens()){
      fieldTwo=fieldOne;
      fieldOne = st.nextToken();
    }
    Attribute attrOne=null;
    Attribute attrTwo=null;
    Attribute ra=null;
    Attribute dec=null;
    boolean RAisFirst=false;
    boolean gotDec=false;
    Attribute nextattr;
    Enumeration attrEnum = attrList.elements();
    /*
    * Get the first and second attribute
    */
    while (attrEnum.hasMoreElements()) {
      nextattr = (Attribute)attrEnum.nextElement();
      // Attributes are matched by field name; if several match, the last one in the list wins.
      if(nextattr.getFieldName().equals(fieldOne)){
	attrOne=nextattr;
      }//if
      if(nextattr.getFieldName().equals(fieldTwo)){
	attrTwo = nextattr;
      }//if
      // RAisFirst is true when an attribute of logical type "ra" comes before any "decl". It sets
      // the column order in the output; longitude types never set it.
      if (!gotDec && nextattr.getLogicalType().equals("ra"))RAisFirst=true;
      if (nextattr.getLogicalType().equals("decl"))gotDec=true;
    }//while

    if(attrOne==null || attrTwo==null){
      MessageHandler.postErrorDialog("Error: RA or dec associated with Radius missing");
      return;
    }
    /*
    * Get the qualifier
    */
    if (qualifier == null) {
      // A missing radius becomes "0.0".
      qualifier = new String("0.0");
    }
    /*
    * figure out which field is the ra and which is the dec
    */
    String firstLogicalType = attrOne.getLogicalType();
    // If the first attribute is not of a longitude-like type, it is taken as the dec and the other
    // one as the ra.
    if (firstLogicalType.equals("ra") ||
	firstLogicalType.equals("elongitude") ||
	firstLogicalType.equals("glongitude")){
      ra=attrOne;
      dec=attrTwo;
    }else{
      dec=attrOne;
      ra=attrTwo;
    }
    /*
    * format the query with ranges
    */
    boolean haveCoords = true;
    String ras = ra.getQualification();
    String decs = dec.getQualification();
    String output = new String("");
    // If either qualifier is empty, no ranges are built and the empty placeholders below are
    // written.
    if ((ras==null) || (ras.equals("")) || (decs==null) || (decs.equals(""))) haveCoords=false;
    if(haveCoords){
      // Several positions may be given, for example "10,20" for RA with "5,6" for Dec; they are
      // paired by position.
      StringTokenizer stRA = new StringTokenizer(ras, ",;&|");
      StringTokenizer stDec = new StringTokenizer(decs, ",;&|");

      boolean raIsHours;
      //If the attribute is an ra and the preference says decimal hours of time
      //or hms then this is ra in units of time
      String raFormat = SVEnvironment.getUsedProps().getProperty("ra.format");
      if(ra.getLogicalType().equals("ra") &&
        (raFormat.equals("hms") ||
         raFormat.equals("decimal hours of time"))
         ) raIsHours = true;
      else raIsHours = false;

      //Scale the conversion by 15 if the ra is hours but not degrees
      double raScale =1;
      // Hours are turned into degrees, so an RA range of 1.0 to 1.1 hours becomes 15.0 to 16.5.
      if(raIsHours) raScale=15;

      System.out.println("@@@@@@RA is "+ra.getLogicalType()+" "+raIsHours+" and scaled by "+raScale);
      String raString;
      String decString;

      //Make sure there are the same number of RA and Dec entries.
      if (stRA.countTokens()!=stDec.countTokens() && stRA.countTokens()>0){
	MessageHandler.postErrorDialog("Missmatch in Coodinate qualifiers\nMake sure there are as many RA\nentries as Declination");
	return;
      }
      // The text starts as "coord.<dec>.<ra>=coord,<first>,<second>", and each position then adds
      // an encoded ";>lo,<hi,>lo,<hi".
      output += "coord."+dec.getQueryFieldName()+"."+ra.getQueryFieldName();
      output+="=coord,";
      if(RAisFirst){
        output+=ra.getQueryFieldName()+","+dec.getQueryFieldName();
      }
      else{
        output+=dec.getQueryFieldName()+","+ra.getQueryFieldName();
      }

      // If the counts differ, pairs stop at the shorter list.
      while(stRA.hasMoreTokens() && stDec.hasMoreTokens()) {
        raString =stRA.nextToken();
        decString = stDec.nextToken();
	Vector raRange;
        Vector decRange;
	try {
	  // If CoordinateBox fails, the loop stops and haveCoords is false, so the placeholder branch
	  // runs and the ranges built so far are dropped.
	  CoordinateBox box = new CoordinateBox(raString, raIsHours, decString, qualifier);
	  raRange = box.getRaRange();
	  decRange = box.getDecRange();
	}catch(Exception e){
	  MessageHandler.postErrorDialog("Coordinates faild to converge");
	  haveCoords=false;
	  break;
	}
	if(RAisFirst){
	  // Only the RA bounds are multiplied by raScale; the Dec bounds are used as they are.
	  output += HTTPDocument.encode(";>"+(((Coordinate)raRange.elementAt(0)).toFloat()).floatValue()*raScale+",<"
				   +((Coordinate)raRange.elementAt(1)).toFloat().floatValue()*raScale);
	  output += HTTPDocument.encode(",>"+((Coordinate)decRange.elementAt(0)).toFloat()
				   +",<"+((Coordinate)decRange.elementAt(1)).toFloat());
	  // A four-element RA range holds two RA intervals, each written with the same Dec interval.
	  if(raRange.size()==4){
	    output += HTTPDocument.encode(";>"+((Coordinate)raRange.elementAt(2)).toFloat().floatValue()*raScale+",<"
				    +((Coordinate)raRange.elementAt(3)).toFloat().floatValue()*raScale);
	    output += HTTPDocument.encode(",>"+((Coordinate)decRange.elementAt(0)).toFloat()
					    +",<"+((Coordinate)decRange.elementAt(1)).toFloat());
	  }
	}
	else {
	  output += HTTPDocument.encode(";>"+((Coordinate)decRange.elementAt(0)).toFloat()+",<"
				   +((Coordinate)decRange.elementAt(1)).toFloat());
	  output += HTTPDocument.encode(",>"+((Coordinate)raRange.elementAt(0)).toFloat().floatValue()*raScale
				   +",<"+((Coordinate)raRange.elementAt(1)).toFloat().floatValue()*raScale);
	  if(raRange.size()==4){
	    output += HTTPDocument.encode(";>"+((Coordinate)decRange.elementAt(0)).toFloat()
				     +",<"+((Coordinate)decRange.elementAt(1)).toFloat());
	    output += HTTPDocument.encode(",>"+((Coordinate)raRange.elementAt(2)).toFloat().floatValue()*raScale
				     +",<"+((Coordinate)raRange.elementAt(3)).toFloat().floatValue()*raScale);
	  }
	}
      }
      // This only changes the local copy of asked, so the caller does not see it.
      if (!asked){
	cgiCmd.append("?");
	asked = true;
      }
      System.out.println(output);
	if(haveCoords) cgiCmd.append("&"+output);
    }
    // Writes empty constraints for both fields. Both use the ra attribute's data type.
    if(!haveCoords){
      System.out.println("No Coords");
      if (!asked){
        cgiCmd.append("?");
        asked = true;
      }
      if(RAisFirst){
        cgiCmd.append("&"+ra.getQueryFieldName()+"="+ra.getDataType()+HTTPDocument.encode(","));
        cgiCmd.append("&"+dec.getQueryFieldName()+"="+ra.getDataType()+HTTPDocument.encode(","));
      }
      else {
        cgiCmd.append("&"+dec.getQueryFieldName()+"="+ra.getDataType()+HTTPDocument.encode(","));
        cgiCmd.append("&"+ra.getQueryFieldName()+"="+ra.getDataType()+HTTPDocument.encode(","));
      }
    }
  }

	/**
	 * Fetches one record by default and builds the query through the server.
	 */
	public boolean beginSearch(Vector attrList) {
		return beginSearch(attrList,1,null);
	}
	
	public boolean beginSearch(Vector attrList, int recordsToFetch) {
		return beginSearch(attrList,recordsToFetch,null);
	}

	public boolean beginSearch(Vector attrList, String queryText) {
		return beginSearch(attrList,1,queryText);
	}

	/**
	 * A null or empty queryText means the query is built through the server. Given text is used as
	 * is, and the model is then not cleared.
	 */
	public boolean beginSearch(Vector attrList, int recordsToFetch,String queryText) {
		stop = false;
		try {
			boolean status=true;
			String resolvedQueryText;
			
			if (queryText==null || queryText.length()==0) {
				if (buildQuery(attrList)) {
					// The model is cleared only after a query was built; if building fails, the
					// old data stays.
					model.clearData();
				}
				else {
					status=false;
				}
			}
			else {
				this.queryText=queryText;
			}
			if (status) {
				// The database name in the query text is resolved for the current archive.
				resolvedQueryText=Tools.replaceDBName(this.queryText, crv.getArchiveID());
				// A stop request is checked between the slow steps, and false is returned.
				if(stop)return false;
				if(!db.executeQuery(resolvedQueryText))return false;
				dbData.removeAllElements();
				if(stop)return false;
				status=db.initalData(recordsToFetch, dbData);
				if(stop)return false;
				// With no rows, the status from initalData is returned and the cursor is not
				// moved.
				if(dbData.size()>0){
					model.addRecord(dbData);
				}//if
				else {
					return status;
				}
			}//if status
            
			// This also runs when building the query failed, moving any old data back to record 0
			// while still returning false.
			if (model.getDataSize()!=0){
				System.out.println("THERE IS DATA IN THE MODEL");
				model.setCurrentRecord(0);
			}//if 
			return status;
		}
		catch (Throwable t) {return false;}
		
	}

	public void stop()
	{
		// The flag is set before the database is told to stop, so beginSearch sees it as soon as
		// the database call returns.
		stop=true;
		db.stop();
	}
	
	public boolean isMoreServerData() {
		return db.isMoreData();
	}

/**
 * fetch next record from database
 *
 * @return boolean - whether query was successful
 */	 
	public boolean nextRecord(){
		try	{
			boolean status=false;

			// Records already in the model are stepped through without a database call. At the
			// last one, a single row is fetched and appended, and the cursor moves onto it.
			// Returns false when no more rows come back or on any Throwable.
			if(model.getCurrentRecord() < model.getLastRecord()) {
				model.setCurrentRecord(model.getCurrentRecord() + 1);
				status=true;
			}
			else {
				dbData.removeAllElements();
				if((status=db.moreData(1,dbData))== true) {
					model.addRecord(dbData);
					model.setCurrentRecord(model.getCurrentRecord() + 1);
				}
			}
			return status;
		}
		catch (Throwable t) {return false;}  		  
	}
	public boolean prevRecord(){
		// Bounds are left to the model; at record 0 this asks for -1.
		return(model.setCurrentRecord(model.getCurrentRecord() - 1));		
	}

	public void makeDbConnection() {
			System.out.println(" qp: making default db connection");
			db = new Database(crv);
	}

	public void closeDBConnection() {
		db.close();
	}

	public void exit() {
		// Once the model is null, later beginSearch and nextRecord calls fail inside their try
		// blocks and return false.
		model=null;
		stop();
		db.close();
  }
}
