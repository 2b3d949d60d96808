/*
 * Stand-in for the name resolvers SIMBAD and NED (simbad.url, ned.url in the program defaults).
 * Both look the asked name (parameter "object"; case and spaces do not matter) up in
 * stubs/archive/objects.txt and answer in plain java.util.Properties text: name, ra and dec
 * (J2000, degrees) and equinox, or error=not found for other names.
 */
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Resolver {

    static void handle(HttpExchange ex) throws IOException {
        String asked = "";
        for (String[] p : ArchiveServer.params(ex))
            if (p[0].equals("object")) asked = p[1];
        String answer = "error=not found\n";
        for (String line : Files.readAllLines(new File(ArchiveServer.archiveDir, "objects.txt").toPath())) {
            String[] f = line.split("\\|");
            if (line.startsWith("#") || f.length != 3) continue;
            if (key(f[0]).equals(key(asked)) && !asked.isBlank())
                answer = "name=" + f[0].trim() + "\nra=" + f[1].trim() + "\ndec=" + f[2].trim() + "\nequinox=J2000\n";
        }
        System.out.println("resolver " + ex.getRequestURI() + " -> " + answer.replace('\n', ' '));
        ArchiveServer.reply(ex, 200, answer);
    }

    static String key(String name) {
        return name.replaceAll("\\s+", "").toUpperCase();
    }
}
