package starview.help;

/**
 * This interface is used for the purposes of "context-sensitive trackable history help"
 * If an object wants to be the instigator of a recallable help topic of the form
 * "You've already done this step, here's how you did it" must implement this interface
 */

public interface SVHelpListener { 
    
    /** 
     * Returns the javaHelp id for the topic of the last action
     * thi should be the same id used to identify the context-sensitive help
     */ 
     
    public String lastActionHelp(); 
    
    /** 
     * Returns the javaHelp id for the topic are currently
     * in the context of.  If a user hits the help button
     * while a method is implementing this, the class will
     * display the default help topic.  
     */ 
    
    public String contextHelp();          
}
