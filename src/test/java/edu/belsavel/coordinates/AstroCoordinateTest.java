package edu.belsavel.coordinates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** The precession tool: its command line, precession between equinoxes and its RA ranges. */
public class AstroCoordinateTest {

    @Test
    public void commandLinePrecessesAndReportsBadInput() throws Exception {
        assertEquals("02:42:40.71,-00:00:47.81 J2000\n+02:40:07.08,-00:13:31.64 B1950\n",
                     run("02:42:40.71", "-00:00:47.81", "J2000", "B1950"));
        assertTrue(run("1", "2").contains("Usage cmd ra dec eq1 eq2"));
        assertTrue(run("25", "10", "J2000", "B1950").contains("setRA value 25 (in hours of time) out of range (0..24)"));
        assertTrue(run("2", "3", "J2000", "X1950").contains("Mallformed Equinox X1950"));
    }

    @Test
    public void precessesBetweenEquinoxes() throws Exception {
        // NGC 1068 and 3C 273 against their published positions, within an arc second
        AstroCoordinate ngc1068 = new AstroCoordinate("02:42:40.71", "-00:00:47.81", "J2000", true);
        near(2 + 40 / 60.0 + 7.1 / 3600, -(13 / 60.0 + 31 / 3600.0), ngc1068, "B1950", 15, 1);
        AstroCoordinate c3c273 = new AstroCoordinate("12:26:33.246", "+02:19:43.29", "B1950", true);
        near(12 + 29 / 60.0 + 6.70 / 3600, 2 + 3 / 60.0 + 8.6 / 3600, c3c273, "J2000", 15, 1);
        // RA in degrees, there and back
        AstroCoordinate etaCar = new AstroCoordinate("161.26477", "-59.68444", "J2000", false);
        AstroCoordinate there = new AstroCoordinate(etaCar.getRA("J2050").toDouble().toString(),
            etaCar.getDec("J2050").toDouble().toString(), "J2050", false);
        assertTrue(Math.abs(there.getDec().doubleValue() + 59.68444) > 0.2);
        near(161.26477, -59.68444, there, "J2000", 1, 0.1);
    }

    @Test
    public void raIsCheckedAgainstItsUnit() throws Exception {
        AstroCoordinate c = new AstroCoordinate();
        c.setRA("23.9", true);
        c.setRA("359", false);
        try {
            c.setRA("25", true);
            fail("25 hours");
        } catch (CoordinateException e) {
        }
        try {
            c.setRA("361", false);
            fail("361 degrees");
        } catch (CoordinateException e) {
        }
    }

    /** The position precessed to the equinox is within tol arc seconds of ra (hours or degrees: unit) and dec. */
    private static void near(double ra, double dec, AstroCoordinate c, String equinox, double unit, double tol)
            throws Exception {
        double dRa = (c.getRA(equinox).doubleValue() - ra) * unit * 3600 * Math.cos(Math.toRadians(dec));
        double dDec = (c.getDec(equinox).doubleValue() - dec) * 3600;
        assertTrue(dRa + "\" " + dDec + "\"", Math.abs(dRa) < tol && Math.abs(dDec) < tol);
    }

    private static String run(String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = AstroCoordinate.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.getInputStream().transferTo(out);
        p.waitFor();
        return out.toString();
    }
}
