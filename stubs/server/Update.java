/*
 * Stand-in for a StarView update installer: the archive serves it as the update jar. Run with
 * java -jar, it records in update-installed.txt, in the folder it runs in, that it ran.
 */
import java.io.FileWriter;
import java.io.IOException;

public class Update {
    public static void main(String[] args) throws IOException {
        try (FileWriter w = new FileWriter("update-installed.txt")) {
            w.write("StarView update installed " + new java.util.Date() + "\n");
        }
    }
}
