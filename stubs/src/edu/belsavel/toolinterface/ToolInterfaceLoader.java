/*
 * Stand-in for the tool bus of the outside viewing tools. The tools on it are the stand-ins of
 * VTT ("vtt", edu.belsavel.vtt.VTT) and SpecView ("spv", edu.belsavel.specview.SpecView); a tool
 * is available when its program can be loaded and neither the system property nor StarView's
 * setting toolinterface.<id> is "off". A tool's program starts on the first getListener; other
 * listeners (StarView's "sv") are registered. shutdown ends the program.
 */
package edu.belsavel.toolinterface;

import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import starview.environment.SVEnvironment;

public class ToolInterfaceLoader {

    private static Hashtable listeners = new Hashtable();
    private static Hashtable tools = new Hashtable();
    static {
	tools.put("vtt", "edu.belsavel.vtt.VTT");
	tools.put("spv", "edu.belsavel.specview.SpecView");
    }

    public static boolean isAvailable(String toolId) {
	String key = "toolinterface." + toolId;
	String setting = System.getProperty(key, SVEnvironment.getUsedProps().getProperty(key, "on"));
	if (setting.equals("off") || !tools.containsKey(toolId)) return false;
	try {
	    Class.forName((String) tools.get(toolId));
	    return true;
	} catch (ClassNotFoundException e) {
	    return false;
	}
    }

    public static synchronized PropertyChangeListener getListener(String toolId) {
	if (listeners.get(toolId) == null && isAvailable(toolId)) {
	    try {
		listeners.put(toolId, Class.forName((String) tools.get(toolId)).getDeclaredConstructor().newInstance());
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	return (PropertyChangeListener) listeners.get(toolId);
    }

    public static void registerListener(String toolId, PropertyChangeListener listener) {
	listeners.put(toolId, listener);
    }

    public static void shutdown(int status) {
	System.exit(status);
    }
}
