/*
 * Stand-in for the tool bus of the outside viewing tools (VTT, SpecView). At this stage no tool
 * is on the bus: every tool reports as not available. shutdown ends the program.
 */
package edu.belsavel.toolinterface;

import java.beans.PropertyChangeListener;
import java.util.Hashtable;

public class ToolInterfaceLoader {

    private static Hashtable listeners = new Hashtable();

    public static boolean isAvailable(String toolId) {
	return false;
    }

    public static PropertyChangeListener getListener(String toolId) {
	return (PropertyChangeListener) listeners.get(toolId);
    }

    public static void registerListener(String toolId, PropertyChangeListener listener) {
	listeners.put(toolId, listener);
    }

    public static void shutdown(int status) {
	System.exit(status);
    }
}
