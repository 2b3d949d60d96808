/*
 * Stand-in for the archive's web services (the prefs server, the form server, the quick query
 * service and the rest). One small HTTP server on a localhost port: it serves the files under
 * stubs/archive/, with @NAME@ in text files replaced by this run's settings (PORT, SMTP_PORT,
 * DB, PGPORT, HOME, MAIL, VERSION_LATEST), and hands the service paths to their handlers. It also
 * starts the mail sink (MailSink) on SMTP_PORT, writing to MAIL (default HOME/mail).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ArchiveServer {

    static File archiveDir;
    static Map<String, String> vars = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        archiveDir = new File(setting("SV_ARCHIVE", "stubs/archive"));
        vars.put("PORT", setting("SV_PORT", "18080"));
        vars.put("SMTP_PORT", setting("SV_SMTP_PORT", "18025"));
        vars.put("DB", setting("SV_DB", "starview"));
        vars.put("PGPORT", setting("PGPORT", "5432"));
        vars.put("HOME", setting("SV_HOME", new File("target/home").getAbsolutePath()));
        vars.put("MAIL", setting("SV_MAIL", new File(vars.get("HOME"), "mail").getPath()));
        vars.put("VERSION_LATEST", setting("SV_VERSION_LATEST", "7.11"));
        HttpServer server = HttpServer.create(
            new InetSocketAddress("localhost", Integer.parseInt(vars.get("PORT"))), 50);
        server.createContext("/", ArchiveServer::serveFile);
        server.createContext("/quick", QuickQuery::handle);
        server.createContext("/forms", FormServer::handle);
        server.createContext("/simbad", Resolver::handle);
        server.createContext("/ned", Resolver::handle);
        server.createContext("/previewcheck", Previews::check);
        server.createContext("/preview/", Previews::preview);
        server.createContext("/dss", Previews::dss);
        server.createContext("/update/", ex -> serveFrom(ex, new File("target/stubs/update"), "/update/"));
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        MailSink.start(Integer.parseInt(vars.get("SMTP_PORT")), new File(vars.get("MAIL")));
        System.out.println("archive server on port " + vars.get("PORT"));
    }

    static String setting(String name, String def) {
        String v = System.getenv(name);
        return v == null || v.isEmpty() ? def : v;
    }

    /** A connection to the catalog database of this run. */
    static Connection catalog() throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://localhost:" + vars.get("PGPORT") + "/"
            + vars.get("DB"), vars.get("DB"), vars.get("DB"));
    }

    /** The query string's parameters in their order, decoded; a name may come more than once. */
    static List<String[]> params(HttpExchange ex) {
        List<String[]> list = new ArrayList<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return list;
        for (String part : q.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String name = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            list.add(new String[] { URLDecoder.decode(name, StandardCharsets.UTF_8),
                                    URLDecoder.decode(value, StandardCharsets.UTF_8) });
        }
        return list;
    }

    static String substitute(String text) {
        for (Map.Entry<String, String> e : vars.entrySet())
            text = text.replace("@" + e.getKey() + "@", e.getValue());
        return text;
    }

    static void reply(HttpExchange ex, int status, String type, byte[] body, long lastModified)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (lastModified > 0) {
            SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            ex.getResponseHeaders().set("Last-Modified", f.format(new Date(lastModified)));
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void reply(HttpExchange ex, int status, String text) throws IOException {
        reply(ex, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), 0);
    }

    static boolean isText(String name) {
        return name.matches(".*\\.(properties|prefs|txt|xml|hs|jhm|html|dat|sql)$");
    }

    static String type(String name) {
        if (name.endsWith(".html")) return "text/html";
        if (name.endsWith(".xml") || name.endsWith(".hs") || name.endsWith(".jhm")) return "text/xml";
        if (name.endsWith(".gif")) return "image/gif";
        if (isText(name)) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    static void serveFile(HttpExchange ex) throws IOException {
        serveFrom(ex, archiveDir, "/");
    }

    static void serveFrom(HttpExchange ex, File dir, String prefix) throws IOException {
        String path = ex.getRequestURI().getPath().substring(prefix.length() - 1);
        File f = new File(dir, path).getCanonicalFile();
        if (!f.getPath().startsWith(dir.getCanonicalPath()) || !f.isFile()) {
            reply(ex, 404, "not found: " + path);
            return;
        }
        byte[] body = Files.readAllBytes(f.toPath());
        if (isText(f.getName())) {
            String text = substitute(new String(body, StandardCharsets.UTF_8));
            // A properties file asked for with ?key=value gets that setting in place of its own.
            if (f.getName().endsWith(".properties"))
                for (String[] p : params(ex))
                    text = text.replaceAll("(?m)^" + java.util.regex.Pattern.quote(p[0]) + "=.*$", "")
                        + "\n" + p[0] + "=" + p[1] + "\n";
            body = text.getBytes(StandardCharsets.UTF_8);
        }
        reply(ex, 200, type(f.getName()), body, f.lastModified());
    }
}
