package starview;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A document fetched over HTTP from http://host:port/cmd with the given arguments as its query.
 */
public class HTTPDocument {

    private URL url;
    private String servedData;

    public HTTPDocument(String host, int port, String cmd, String args) throws IOException {
	// The arguments may come with a leading "?&", "?" or "&"; all of them are dropped.
	while (args != null && (args.startsWith("?") || args.startsWith("&")))
	    args = args.substring(1);
	if (!cmd.startsWith("/")) cmd = "/" + cmd;
	url = new URL("http", host, port, cmd + (args == null || args.equals("") ? "" : "?" + args));
    }

    /** Fetches the document; true when the server answered with a body. */
    public boolean getString() {
	try {
	    HttpURLConnection con = (HttpURLConnection) url.openConnection();
	    // Any status other than 200 counts as failure, and servedData keeps whatever it held
	    // before.
	    if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
	    InputStream in = con.getInputStream();
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    byte[] buf = new byte[4096];
	    // read returns -1 at end of stream, which ends the loop.
	    for (int n; (n = in.read(buf)) > 0; )
		out.write(buf, 0, n);
	    in.close();
	    // Always decoded as UTF-8, whatever charset the server declares.
	    servedData = out.toString("UTF-8");
	    return servedData.length() > 0;
	} catch (IOException e) {
	    // An I/O failure is only logged, and the caller sees false.
	    System.out.println("HTTPDocument: " + url + ": " + e);
	    return false;
	}
    }

    public String getServedData() {
	return servedData;
    }

    /** URL-encodes s; null gives "". */
    public static String encode(String s) {
	if (s == null) return "";
	try {
	    return URLEncoder.encode(s, "UTF-8");
	} catch (UnsupportedEncodingException e) {
	    return s;
	}
    }
}
