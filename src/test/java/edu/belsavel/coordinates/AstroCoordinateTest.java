/*
 * Tests precession in two ways: running AstroCoordinate's main in a child JVM and comparing what
 * it prints, and making coordinates with RA in degrees in this JVM.
 */
package edu.belsavel.coordinates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;

import starview.TestSupport;

/** The precession tool: its command line, and RA in degrees. */
public class AstroCoordinateTest {

    @Test
    public void commandLinePrecessesAndReportsBadInput() throws Exception {
        // The J2000 position comes back unchanged on the first line and precessed to B1950 on the
        // second.
        assertEquals("02:42:40.71,-00:00:47.81 J2000\n+02:40:07.08,-00:13:31.64 B1950\n",
                     run("02:42:40.71", "-00:00:47.81", "J2000", "B1950"));
        assertTrue(run("1", "2").contains("Usage cmd ra dec eq1 eq2"));
        assertTrue(run("25", "10", "J2000", "B1950").contains("setRA value 25 (in hours of time) out of range (0..24)"));
        assertTrue(run("2", "3", "J2000", "X1950").contains("Mallformed Equinox X1950"));
    }

    @Test
    public void raInDegreesPrecessesThereAndBackAndStopsAt360() throws Exception {
        AstroCoordinate etaCar = new AstroCoordinate("161.26477", "-59.68444", "J2000", false);
        AstroCoordinate there = new AstroCoordinate(etaCar.getRA("J2050").toDouble().toString(),
            etaCar.getDec("J2050").toDouble().toString(), "J2050", false);
        // The 50-year step must move Dec by more than 0.2 degrees, so the round trip below is not
        // passed trivially.
        assertTrue(Math.abs(there.getDec().doubleValue() + 59.68444) > 0.2);
        // The RA difference is scaled by cos(dec) to make it an on-sky distance in arcseconds,
        // comparable with the Dec difference.
        double dRa = (there.getRA("J2000").doubleValue() - 161.26477) * 3600 * Math.cos(Math.toRadians(-59.68444));
        double dDec = (there.getDec("J2000").doubleValue() + 59.68444) * 3600;
        assertTrue(dRa + "\" " + dDec + "\"", Math.abs(dRa) < 0.1 && Math.abs(dDec) < 0.1);
        // 359 degrees is accepted, and 361 must throw CoordinateException.
        there.setRA("359", false);
        try {
            there.setRA("361", false);
            fail("361 degrees");
        } catch (CoordinateException e) {
        }
    }

    private static String run(String... args) throws Exception {
        // The child runs with target as its folder, and only its standard output is returned.
        Process p = TestSupport.childJvm(new File("target"), AstroCoordinate.class.getName(), args).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.getInputStream().transferTo(out);
        p.waitFor();
        return out.toString();
    }
}
