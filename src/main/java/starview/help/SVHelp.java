package starview.help;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.help.CSH;
import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.help.JHelp;
import javax.help.TextHelpModel;
import javax.help.event.HelpSetListener;

import starview.environment.ArchiveInfo;
import starview.environment.SVEnvironment;
import starview.session.MessageHandler;
import starview.ui.SVJButtonIcon;

/**
 *
 * SVHelp is an abstraction to the JavaHelp package.  
 * 
 * @see javax.help
 */



public class SVHelp extends 
    JHelp implements ActionListener, HelpSetListener
{
        
    /**
     * The singleton is built during class initialization, so the helpset and broker are loaded on
     * first use of any static member; enableHelp relies on hb being set by then.
     */
    private static SVHelp svHelp = new SVHelp();
    private static HistoryHelper hh;
    private static HelpSet hs;
    private static DefaultHelpBroker hb;
    private static String helpIcon = new String("/javax/help/plaf/basic/images/onItem.gif");
    private static String historicHelpIcon = new String("/javax/help/plaf/basic/images/help.gif");

    private boolean ignoreNow = false;
    
    private static Hashtable historyHash = new Hashtable();

    private static Object lastAction;

    private SVHelp(){
	// If the primary helpset URL is malformed or unparsable, the stack trace is printed and an
	// empty helpset takes its place, so the archive helpsets and the help calls still work.
	try {
	    //first load primary svhelpset

	    hs = new HelpSet( 
			     null,
			     new URL(SVEnvironment.getUsedProps().getProperty("program.helpset")) 
			      );
	    hb = new DefaultHelpBroker(hs);
	    hb.setCurrentID("index"); 
	}        
	catch ( MalformedURLException mue ) {
	    mue.printStackTrace();
	}
	catch ( HelpSetException hse ) {
	    hse.printStackTrace();
	}  
	if (hb == null)
	    hb = new DefaultHelpBroker(hs = new HelpSet());
	
	//load archive helpsets
		
	Enumeration archives = ArchiveInfo.getLoadedArchiveIDs().elements();
	while (archives.hasMoreElements()){
	    String  archiveID = (String) archives.nextElement();
		System.out.println(
				  "Loading helpset for "+archiveID);

		String hsUrl = 
		    SVEnvironment.getUsedProps().getProperty(archiveID+".helpset");
	
		// What if no helpset specified for current archive
		if (hsUrl == null || hsUrl.equals("")){

		} else {
		    try{
			HelpSet hs2 = new HelpSet(
				  null,
				  new URL(hsUrl) );
			hs.add(hs2);
			
		    }
		    catch (MalformedURLException mue){
			System.out.println(
					   "Cannot load helpset for "+archiveID);
		    }
		    catch ( HelpSetException hse ) {
			System.out.println(
					   "Cannot parse helpset for "+archiveID);
		    }
		    catch ( Exception e ) {
			System.out.println(
					   "Helpset for "+archiveID+" was not found and will not be displayed");
		    }
		    catch( Error e )
		    {
			System.out.println("Helpset for "+archiveID+" was not found and will not be displayed");
		    }
		}
	}
	
      	// Created last; the historic-help buttons register this listener, so it must exist before
      	// they are requested.
      	hh = new HistoryHelper();

    }
    
    private SVHelp(HelpSet hs){
        
	
    }
    
    private SVHelp(TextHelpModel model){
        
	
    }
    
    public static SVHelp getHelp(){
	// svHelp is set during class initialization, so this branch only runs if that assignment was
	// skipped.
	if (svHelp == null){ 
	    svHelp = new SVHelp();
	}
	return svHelp;
    }
    
    public static void showHelp(){
	System.out.println("SHowing help....we hope");
	getHelp();
	hb.setDisplayed(true);
    }
    /*
     * SVHelp manages its own unique help broker,
     * which isn't accessible to the calling
     * programs / classes. So, any help references
     * used in the program must be manually added
     * into the SVHelp unique helpset. It sucks, but it works.
     */
    
    public static void enableHelp(Component comp, String id)
    {
        //find out exactly what callers mean by ID
        //for now, do nothing if no help topic ID 
        // or component is null

        if (comp == null) return;
        
        // A null topic ID is ignored; a null component returns before anything is registered.
        if (id != null) {
            hb.enableHelp(comp, id, hs);	
        }	
    }   
    
    public static void enableHelp(MenuItem comp, String id)
    {
        //find out exactly what callers mean by ID
        //for now, do nothing if no help topic ID 
        // or component is null

        if (comp == null) return;
        
        if (id != null) {
            hb.enableHelp(comp, id, hs);	
        }	
    } 
    
    public static void enableHelpOnButton(Component comp, String id)
    {
        //find out exactly what callers mean by ID
        //for now, do nothing if no help topic ID 
        // or component is null

        if (comp == null) return;
        
        if (id != null) {
            hb.enableHelpOnButton(comp, id, hs);	
        }	
    }   
    
    public static void enableHelpOnButton(MenuItem comp, String id)
    {
        //find out exactly what callers mean by ID
        //for now, do nothing if no help topic ID 
        // or component is null

        if (comp == null) return;
        
        if (id != null) {
            hb.enableHelpOnButton(comp, id, hs);	
        }	
    } 
    
    public static void enableHelp(Component comp, String id, String 
    historyID)
    {
        //find out exactly what callers mean by ID
        //for now, do nothing if no help topic ID 
        // or component is null

        if (comp == null) return;
        
        // The history ID is stored before the topic is enabled, so fireHelpHistoryEvent recognises
        // the component even when id is null.
        if (historyID != null) {
            addHistoryHelp(comp, historyID);
        }
        
        if (id != null) {
            hb.enableHelp(comp, id, hs);	
        }	
    }   
    
    public static void enableHelp(MenuItem comp, String id, String historyID)
    {
        //find out exactly what callers mean by ID
        //for now, do nothing if no help topic ID 
        // or component is null

        if (comp == null) return;
        
        if (historyID != null) {
            addHistoryHelp(comp, historyID);
        }
        
        if (id != null) {
            hb.enableHelp(comp, id, hs);	
        }	
    } 
    
    public static void enableHelpOnButton(Component comp, String id, String historyID)
    {
        //find out exactly what callers mean by ID
        //for now, do nothing if no help topic ID 
        // or component is null

        if (comp == null) return;
        
        if (historyID != null) {
            addHistoryHelp(comp, historyID);
        }
        
        if (id != null) {
            hb.enableHelpOnButton(comp, id, hs);	
        }	
    }   
    
    public static void enableHelpOnButton(MenuItem comp, String id, String historyID)
    {
        //find out exactly what callers mean by ID
        //for now, do nothing if no help topic ID 
        // or component is null

        if (comp == null) return;
        
        if (historyID != null) {
            addHistoryHelp(comp, historyID);
        }
        
        if (id != null) {
            hb.enableHelpOnButton(comp, id, hs);	
        }	
    } 
    
    public static void fireHelpHistoryEvent(Object c){    
        
        // Only components registered with a history ID become the last action; anything else
        // leaves the previous one in place.
        if (c == null || !historyHash.containsKey(c)) return;
        lastAction = c;
        System.out.println("LastAction"+lastAction);
        return;
    }    
    
    public static void getHistoricHelp(){
        
       
        // With no recorded action the broker keeps its current topic, "index" at startup.
        if ((lastAction == null) || (!historyHash.containsKey(lastAction)))
	    {
            // do nothing for now
        }
        else {
            
            System.out.println("History help index is "+historyHash.get(lastAction));
                        
            // Keys are the registered component objects, compared by their own equals.
            hb.setCurrentID((String) historyHash.get(lastAction));
	}
        
        showHelp();
    }
    
    
    public static void addHelpSet(HelpSet newhs){
	// Forces the primary helpset to load before merging a new one into it.
	getHelp(); //load standard helpsets
	hs.add(newhs);
        
    }
    
   
    public static SVJButtonIcon getHelpButton(){
	SVJButtonIcon button = new SVJButtonIcon(helpIcon,helpIcon, "Get Context Sensitive Help", null, "  Help  ");
	button.addActionListener(SVHelp.getHelp());
	return button;
    }
    
    public static SVJButtonIcon getSmallHelpButton(){
	
	SVJButtonIcon button = new SVJButtonIcon(helpIcon,helpIcon, "Get Context Sensitive Help",null,null);
	button.addActionListener(SVHelp.getHelp());
	return button;

    }
    
    //note: this button brings up "historic help" instead of current helpset
    
    public static SVJButtonIcon getHistoricHelpButton(){
	
	SVJButtonIcon button = new SVJButtonIcon(historicHelpIcon, historicHelpIcon, "Get Context Sensitive Help", null, "  Help  ");
	button.addActionListener(hh);
	return button;
    }
    
    public static SVJButtonIcon getSmallHistoricHelpButton(){
	
	SVJButtonIcon button = new SVJButtonIcon(historicHelpIcon, historicHelpIcon, "Get Context Sensitive Help", null, null);
	button.addActionListener(hh);
	return button;
    }
    
    
    private class HistoryHelper implements ActionListener 
    {
	
	public HistoryHelper(){            
	}
	
	public void actionPerformed(ActionEvent e){
                        
            SVHelp.getHistoricHelp();
        }    
    }
    
    
    /*
     * Note:  SVHelp manages ITS OWN HelpBroker
     * externally used HelpSets are NOT automatically
     * cross referenced into SVHelp's helpset
     * so, the history tag must be defined in the external helpset
     * for the program to work
     */
    
    private static void addHistoryHelp(Object comp, String historyID){
        
        // A second registration of the same component replaces its earlier history ID.
        historyHash.put(comp, historyID);        
    }    
    
    
    public void actionPerformed(ActionEvent e){
	
          //display popup telling the user about help mode
	SVJButtonIcon source = (SVJButtonIcon) e.getSource();
	// The explanation dialog is shown only on the first click on any help button this instance
	// listens to; ignoreNow is never reset.
	if (!ignoreNow ){// user has clicked on help button for first time, give them a little popup
	    
	    Object[] opts = new String[1];
	    opts[0] = "OK";
	    
	    Object ignoreString = new String(
		 "This button allows you to get \"context sensitive help\" information\n"+
	         "about StarView. Clicking on the Help button puts StarView into\n"+
		 "\"Help Mode.\" In this mode, the next item you click on will display \n"+
		 "help information pertaining to that item in the help browser. To simply\n"+
		 "launch the help browser, select the \"Help Browser\" item found under the\n"+
		 "\"Help\" menu in the upper right hand corner of the main StarView window.");
	    
	    MessageHandler.postOptionsDialogWithIgnore(ignoreString, opts, "helpInformation");
	}    
        
	//now put helpbroker in "track events" mode so user can select an item
	ignoreNow = true;
        
        // The button's listener is swapped for a tracking one and clicked again, so the next
        // component the user clicks shows its topic. After this the button no longer routes
        // through this method.
        source.removeActionListener(SVHelp.getHelp());
        source.addActionListener(new CSH.DisplayHelpAfterTracking(hb));
        
        source.doClick();
    }
    
    
    
}
