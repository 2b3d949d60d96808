/*
 * Stand-in for a StarView update installer: the archive serves it as the update jar. Run with
 * java -jar, it records in update-installed.txt, beside the jar, that it ran.
 */
import java.io.File;
import java.io.FileWriter;

public class Update {
    public static void main(String[] args) throws Exception {
        File jar = new File(Update.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (FileWriter w = new FileWriter(new File(jar.getParentFile(), "update-installed.txt"))) {
            w.write("StarView update installed " + new java.util.Date() + "\n");
        }
    }
}
