package starview.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static starview.TestSupport.*;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import starview.environment.SVEnvironment;
import starview.form.CustomResultsView;
import starview.ui.FormManager;

/** The parameters QueryProcessor sends the quick query service, caught by a recording server. */
public class QueryStringTest {

    static CustomResultsView crv;
    static List<String> sent = new ArrayList<>();

    @BeforeClass
    public static void openQuickForm() throws Exception {
        crv = openForm(start(), "Quick Search");
        HttpServer recorder = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        recorder.createContext("/", ex -> {
            sent.add(URLDecoder.decode(ex.getRequestURI().getRawQuery(), "UTF-8"));
            byte[] body = "SELECT 1".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        recorder.start();
        SVEnvironment.getUsedProps().setProperty("belsavel.quick.port", "" + recorder.getAddress().getPort());
    }

    static String query(String... fieldValues) throws Exception {
        onEdt(() -> { crv.getQualifyForm().clearQualifications(); return null; });
        for (int i = 0; i < fieldValues.length; i += 2) qualify(crv, fieldValues[i], fieldValues[i + 1]);
        sent.clear();
        assertEquals("SELECT 1", crv.getQuery());
        return sent.get(0);
    }

    @Test
    public void eachAttributeKindSendsItsTypeAndQualification() throws Exception {
        String q = query("target", "ngc*", "exptime", "100..200", "program_id", ">5", "obs_date", "99-09-05");
        assertTrue(q, q.contains("belsavel..observations.target=string,NGC*"));
        assertTrue(q, q.contains("&belsavel..observations.exptime=numeric,100..200"));
        assertTrue(q, q.contains("&belsavel..observations.program_id=numeric,>5"));
        assertTrue(q, q.contains("&belsavel..observations.obs_date=datetime,"
                                 + "AND (@@ >=\"1999-09-05 00:00:00.000\")(@@ <=\"1999-09-05 23:59:59.999\")"));
        assertTrue(q, q.contains("&belsavel..observations.ra=numeric,&belsavel..observations.decl=numeric,&"));
        assertTrue(q, q.contains("belsavel..observations.dataset=string,&"));
        assertTrue(q, !q.contains("scienceOnly") && !q.contains("qualifyWithOr"));
    }

    @Test
    public void coordinatesGoAsOneBoxInDegrees() throws Exception {
        String q = query("ra", "01:00:00", "decl", "+10:00:00", "(ra,decl)", "1");
        assertTrue(q, q.contains("coord.belsavel..observations.decl.belsavel..observations.ra=coord,"
                                 + "belsavel..observations.ra,belsavel..observations.decl;>"));
        String box = q.substring(q.indexOf(";>") + 2);
        String[] limits = box.split(",[<>]");
        assertEquals(14.0, Double.parseDouble(limits[0]), 0.1);
        assertEquals(16.0, Double.parseDouble(limits[1]), 0.1);
        assertEquals(9.0, Double.parseDouble(limits[2]), 1e-3);
        assertEquals(11.0, Double.parseDouble(limits[3].replaceAll("[^0-9.].*", "")), 1e-3);
    }

    @Test
    public void aBoxAcrossZeroHoursSendsTwoIntervals() throws Exception {
        String q = query("ra", "23:59:00", "decl", "-15:00:00", "(ra,decl)", "1");
        assertEquals(q, 3, q.split(";>").length);
    }

    @Test
    public void scienceOnlyAndOrLogicAreSent() throws Exception {
        onEdt(() -> {
            button(crv.getQualifyForm(), "Science Only").doClick();
            button(crv.getQualifyForm(), "OR Logic").doClick();
            return null;
        });
        try {
            String q = query("target", "M31");
            assertTrue(q, q.endsWith("&scienceOnly=true&qualifyWithOr=true"));
        } finally {
            onEdt(() -> {
                button(crv.getQualifyForm(), "Science Only").doClick();
                button(crv.getQualifyForm(), "OR Logic").doClick();
                return null;
            });
        }
    }
}
