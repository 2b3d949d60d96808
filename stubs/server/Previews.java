/*
 * Stand-in for the archive's preview services. /previewcheck?name=A,B (belsavel.previewcheck.url)
 * answers the XML PreviewParser reads, from the catalog's belsavel.previews rows (datasets without
 * a row are left out). /preview/<dataset>.gif and .fits (the format its row names) is a GIF picture
 * drawn for the dataset (an image, or the plot of a spectrum): the FITS previews are only named
 * so, as the tools that would read FITS are stood in for and only list what they are sent.
 * /dss?ra=H:M:S&dec=D:M:S (dss.url) is a picture of the sky at that position, in the same way.
 * The overlay region files (belsavel.overlay.url) are the files stubs/archive/overlay/v3region.*.
 */
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Builds its answers from the catalog. check returns one previewdata element per matching dataset,
 * adding the overlay, preview and reference parts only where those columns are not null. preview
 * and dss both reply with a 240 by 180 GIF made by gif, either a spectrum curve or shaded discs.
 */
public class Previews {

    static final String QUERY = "SELECT o.dataset, o.target, o.ra, o.decl, o.instrument, p.v_ra,"
        + " p.v_dec, p.equinox, p.observatory, p.fov, p.pa, p.aperture_name, p.preview_type,"
        + " p.preview_format, p.reference FROM belsavel.previews p JOIN belsavel.observations o"
        + " USING (dataset) WHERE o.dataset = ANY (?) ORDER BY o.dataset";

    static String base() {
        return "http://localhost:" + ArchiveServer.vars.get("PORT");
    }

    static void check(HttpExchange ex) throws IOException {
        String names = "";
        for (String[] p : ArchiveServer.params(ex)) if (p[0].equals("name")) names = p[1];
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<previewinfo>\n");
        try (Connection c = ArchiveServer.catalog(); PreparedStatement st = c.prepareStatement(QUERY)) {
            // The list is upper-cased and split at commas, with the spaces around them dropped, so
            // "a, b" asks for datasets A and B; an empty name gives one empty string, which
            // matches no row.
            st.setArray(1, c.createArrayOf("varchar", names.trim().toUpperCase().split("\\s*,\\s*")));
            ResultSet r = st.executeQuery();
            while (r.next()) {
                String fov = r.getString("fov"), type = r.getString("preview_type");
                String ref = r.getString("reference");
                xml.append("<previewdata><datasetname>").append(r.getString("dataset")).append("</datasetname>")
                    .append("<dss><coordinate>").append(el("ra", r.getString("ra"))).append(el("dec", r.getString("decl")))
                    .append(el("vra", r.getString("v_ra"))).append(el("vdec", r.getString("v_dec")))
                    .append("</coordinate>").append(el("equinox", r.getString("equinox"))).append("</dss>");
                if (fov != null)
                    xml.append("<overlay>").append(el("observatory", r.getString("observatory")))
                        .append(el("fov", fov)).append(el("instrument", r.getString("instrument")))
                        .append(el("pa", r.getString("pa")))
                        .append(el("overlayHref", base() + "/overlay/v3region." + fov))
                        .append(el("apertureName", r.getString("aperture_name"))).append("</overlay>");
                if (type != null) {
                    String format = r.getString("preview_format");
                    xml.append("<preview>").append(el("previewType", type)).append(el("previewFormat", format))
                        .append(el("previewHref", base() + "/preview/" + r.getString("dataset") + "."
                                   + format.toLowerCase())).append("</preview>");
                }
                if (ref != null) xml.append(el("references", base() + "/" + ref));
                xml.append("</previewdata>\n");
            }
        } catch (SQLException e) {
            e.printStackTrace();
            ArchiveServer.reply(ex, 500, "preview check: " + e);
            return;
        }
        xml.append("</previewinfo>\n");
        ArchiveServer.reply(ex, 200, "text/xml", xml.toString().getBytes(StandardCharsets.UTF_8), 0);
    }

    static String el(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
    }

    /** /preview/<dataset>.gif or .fits, for a dataset whose preview has that format. */
    static void preview(HttpExchange ex) throws IOException {
        Matcher m = Pattern.compile("/preview/(\\w+)\\.(gif|fits)").matcher(ex.getRequestURI().getPath());
        if (m.matches()) {
            try (Connection c = ArchiveServer.catalog(); PreparedStatement st = c.prepareStatement(QUERY)) {
                st.setArray(1, c.createArrayOf("varchar", new String[] { m.group(1).toUpperCase() }));
                ResultSet r = st.executeQuery();
                if (r.next() && m.group(2).equalsIgnoreCase(r.getString("preview_format"))) {
                    boolean spectrum = r.getString("preview_type").equals("SP");
                    String title = r.getString("dataset") + " " + r.getString("target") + " " + r.getString("instrument");
                    ArchiveServer.reply(ex, 200, "image/gif", gif(title, spectrum), 0);
                    return;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        ArchiveServer.reply(ex, 404, "no preview " + ex.getRequestURI().getPath());
    }

    /** The DSS: a picture of the sky at the given (sexagesimal) position. */
    static void dss(HttpExchange ex) throws IOException {
        String ra = "", dec = "";
        for (String[] p : ArchiveServer.params(ex)) {
            if (p[0].equals("ra")) ra = p[1].trim();
            if (p[0].equals("dec")) dec = p[1].trim();
        }
        if (!ra.matches("[-+]?\\d+:\\d+:[\\d.]+") || !dec.matches("[-+]?\\d+:\\d+:[\\d.]+")) {
            ArchiveServer.reply(ex, 400, "ra and dec must be H:M:S and D:M:S");
            return;
        }
        ArchiveServer.reply(ex, 200, "image/gif", gif("DSS " + ra + " " + dec, false), 0);
    }

    static byte[] gif(String title, boolean spectrum) throws IOException {
        BufferedImage img = new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, 240, 180);
        g.setColor(Color.WHITE);
        if (spectrum)
            for (int x = 10; x < 230; x++)
                g.drawLine(x, 120 - (int) (30 * Math.exp(-Math.pow((x - 110) / 6.0, 2))) - x / 20,
                           x + 1, 120 - (int) (30 * Math.exp(-Math.pow((x - 109) / 6.0, 2))) - x / 20);
        else
            for (int r = 40; r > 0; r -= 8) {
                g.setColor(new Color(255 - 5 * r, 255 - 5 * r, 255 - 3 * r));
                g.fillOval(120 - r, 95 - r, 2 * r, 2 * r);
            }
        g.setColor(Color.YELLOW);
        g.drawString(title, 8, 170);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "gif", out);
        return out.toByteArray();
    }
}
