/*
 * Stand-in for the archive's form server (belsavel.formserver). /forms/index.xml is the menu
 * index FormServerParser reads (the file stubs/archive/forms/index.xml). /forms/<name>.crv is
 * built on each request from the description stubs/archive/forms/<name>.form and the catalog's
 * data dictionary rows, as the Java-serialized Vector CustomResultsView.initFromFormInfo reads
 * (form version 7): version, width, height, the attributes' DDL rows, the qualify table order,
 * the attribute table settings, the archive id, then per view its type, position and view info.
 *
 * A description has one line per item ('#' starts a comment; fields are table.field):
 *   size W H                        the form's width and height
 *   label X Y text...               an SVLabel
 *   field X Y table.field COLUMNS   an SVTextFieldView (label from the dictionary)
 *   area X Y table.field COLUMNS ROWS               an SVTextAreaView
 *   list X Y table.field ROWS                       an SVListView
 *   table X Y W H table.field:WIDTH ...             an SVTableView
 *   link X Y URL field=linked,... text...           an SVLink: pushes the selected records' fields
 *                                  into the same or other named fields of the form at URL
 *                                  (@PORT@ etc. replaced) and searches it, for every record
 * A field whose logical type is ra or decl brings the local radius attribute followed by the RA
 * and then the Dec attribute into the attribute list (the order initFromFormInfo expects).
 */
import com.sun.net.httpserver.HttpExchange;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormServer {

    static final String ARCHIVE = "belsavel";
    static final Integer FORM_VERSION = 7;
    static final Integer RIGHT = 4, LEFT = 2; // javax.swing.SwingConstants
    static final Integer LABEL_WIDTH = 110;

    /** The one query that reads the data dictionary (all 15 columns, DDLRecord's order). */
    static final String DDL_QUERY = "SELECT dbname, tblname, name, label, datatype, logicaltype,"
        + " displaysize, constraints, (definition).txt, searchcase, units, associated, qualifiable,"
        + " prefixlength, keyword FROM belsavel.ddl WHERE dbname = ? AND tblname = ? AND name = ?";

    static void handle(HttpExchange ex) throws IOException {
        Matcher m = Pattern.compile("/forms/([A-Za-z0-9_-]+)\\.crv").matcher(ex.getRequestURI().getPath());
        if (!m.matches()) {
            ArchiveServer.serveFile(ex);
            return;
        }
        File description = new File(ArchiveServer.archiveDir, "forms/" + m.group(1) + ".form");
        if (!description.isFile()) {
            ArchiveServer.reply(ex, 404, "no form " + m.group(1));
            return;
        }
        byte[] body;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(formInfo(Files.readAllLines(description.toPath())));
            }
            body = bytes.toByteArray();
        } catch (SQLException | RuntimeException e) {
            e.printStackTrace();
            ArchiveServer.reply(ex, 500, "form " + m.group(1) + ": " + e);
            return;
        }
        ArchiveServer.reply(ex, 200, "application/octet-stream", body, 0);
    }

    static Vector<Object> formInfo(List<String> lines) throws SQLException {
        Vector<Vector<String>> attrs = new Vector<>(); // DDL rows, in the form's attribute order
        List<String> names = new ArrayList<>();        // table.field of each ("" for the radius)
        Vector<Object> views = new Vector<>();
        int width = 600, height = 400;
        try (Connection c = ArchiveServer.catalog()) {
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] w = line.split("\\s+");
                if (w[0].equals("size")) {
                    width = Integer.parseInt(w[1]);
                    height = Integer.parseInt(w[2]);
                    continue;
                }
                Vector<Object> info = new Vector<>();
                if (w[0].equals("label")) {
                    info.add(line.split("\\s+", 4)[3]);
                    views.addAll(Arrays.asList("SVLabel", point(w), info));
                } else if (w[0].equals("link")) {
                    Hashtable<String, String> mapping = new Hashtable<>();
                    for (String pair : w[4].split(",")) mapping.put(pair.split("=")[0], pair.split("=")[1]);
                    info.add(line.split("\\s+", 6)[5]);
                    info.add(new Vector<Object>(List.of(mapping, ArchiveServer.substitute(w[3]), "All Records", "")));
                    views.addAll(Arrays.asList("SVLink", point(w), info));
                } else if (w[0].equals("table")) {
                    Vector<Vector<Integer>> columns = new Vector<>();
                    for (int i = 5; i < w.length; i++) {
                        String[] fw = w[i].split(":");
                        columns.add(new Vector<>(List.of(attr(c, fw[0], attrs, names), Integer.valueOf(fw[1]))));
                    }
                    info.addAll(List.of(Integer.valueOf(w[3]), Integer.valueOf(w[4]), columns));
                    views.addAll(Arrays.asList("SVTableView", point(w), info));
                } else {
                    int index = attr(c, w[3], attrs, names);
                    String label = attrs.get(index).get(3).isEmpty() ? attrs.get(index).get(2) : attrs.get(index).get(3);
                    info.add(index);
                    info.add(label);
                    if (w[0].equals("field")) {
                        info.addAll(List.of(LABEL_WIDTH, RIGHT, Integer.valueOf(w[4]), LEFT));
                        views.addAll(Arrays.asList("SVTextFieldView", point(w), info));
                    } else if (w[0].equals("area")) {
                        info.addAll(List.of(LABEL_WIDTH, RIGHT, Integer.valueOf(w[4]), Integer.valueOf(w[5]), Boolean.TRUE));
                        views.addAll(Arrays.asList("SVTextAreaView", point(w), info));
                    } else if (w[0].equals("list")) {
                        info.add(Integer.valueOf(w[4]));
                        views.addAll(Arrays.asList("SVListView", point(w), info));
                    } else {
                        throw new IllegalArgumentException("unknown item: " + line);
                    }
                }
            }
        }
        Vector<Object> formInfo = new Vector<>();
        formInfo.add(FORM_VERSION);
        formInfo.add(width);
        formInfo.add(height);
        formInfo.add(attrs);
        formInfo.add(new Hashtable<Integer, Integer>()); // qualify table order: rows as listed
        Vector<Vector<Object>> tableSettings = new Vector<>(); // attribute table: [field, width]
        for (Vector<String> a : attrs)
            if (!a.get(0).equals("local")) tableSettings.add(new Vector<>(List.of(a.get(2), 100)));
        formInfo.add(tableSettings);
        formInfo.add(ARCHIVE);
        formInfo.addAll(views);
        return formInfo;
    }

    static Point point(String[] w) {
        return new Point(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
    }

    /** The index of table.field in the attribute list, adding it (RA/Dec with their radius). */
    static int attr(Connection c, String ref, Vector<Vector<String>> attrs, List<String> names)
            throws SQLException {
        int known = names.indexOf(ref);
        if (known >= 0) return known;
        String[] tf = ref.split("\\.");
        if (tf.length != 2) throw new IllegalArgumentException("not table.field: " + ref);
        Vector<String> row = ddl(c, tf[0], tf[1]);
        String type = row.get(5);
        if (type.equals("ra") || type.equals("decl")) {
            Vector<String> partner = ddl(c, tf[0], row.get(11));
            Vector<String> ra = type.equals("ra") ? row : partner, dec = type.equals("ra") ? partner : row;
            // As RadiusAttribute.addAssociatedRaDec names it: "(ra,dec)".
            String pair = "(" + ra.get(2) + "," + dec.get(2) + ")";
            attrs.add(new Vector<>(List.of("local", "starview", pair, "Radius (degrees)", "float", "radius",
                "5", "", "Search Radius (Degrees)", "", "", pair, "true", "0", "")));
            names.add("");
            attrs.add(ra);
            names.add(tf[0] + "." + ra.get(2));
            attrs.add(dec);
            names.add(tf[0] + "." + dec.get(2));
            return names.indexOf(ref);
        }
        attrs.add(row);
        names.add(ref);
        return attrs.size() - 1;
    }

    static Vector<String> ddl(Connection c, String table, String field) throws SQLException {
        try (PreparedStatement s = c.prepareStatement(DDL_QUERY)) {
            s.setString(1, ARCHIVE);
            s.setString(2, table);
            s.setString(3, field);
            try (ResultSet r = s.executeQuery()) {
                if (!r.next()) throw new IllegalArgumentException("no dictionary row for " + table + "." + field);
                Vector<String> row = new Vector<>();
                for (int i = 1; i <= 15; i++) row.add(r.getString(i));
                return row;
            }
        }
    }
}
