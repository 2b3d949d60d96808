/*
 * Stand-in for the BrowserLauncher library (the old edu.stanford.ejalbert API that StarView
 * calls). It hands the URL to the program named by $BROWSER, else to xdg-open.
 */
package edu.stanford.ejalbert;

import java.io.IOException;

public class BrowserLauncher {

    public static void openURL(String url) throws IOException {
	String browser = System.getenv("BROWSER");
	// Same command on every platform, unlike the library, which picks its launch method by
	// operating system.
	String[] cmd = (browser != null && !browser.equals(""))
	    ? new String[] { browser, url } : new String[] { "xdg-open", url };
	try {
	    Process p = new ProcessBuilder(cmd).inheritIO().start();
	    // A launcher that is still running after a few seconds is taken to have opened the page.
	    if (p.waitFor(5, java.util.concurrent.TimeUnit.SECONDS) && p.exitValue() != 0)
		throw new IOException(cmd[0] + " could not open " + url);
	} catch (InterruptedException e) {
	    throw new IOException(e.getMessage());
	}
    }
}
