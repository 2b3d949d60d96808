/*
 * Stand-in for the archive's mail server (SMTPHost): a small SMTP sink on a localhost port. Each
 * message it receives is written, envelope (MAIL FROM, RCPT TO) and then the data as sent, to a
 * file mail-N.txt in its folder. Nothing is delivered anywhere.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Listens on a localhost port, handles each connection as an SMTP session on its own thread, and
 * saves every finished DATA section with the envelope lines before it to a new numbered file in
 * the folder.
 */
public class MailSink {

    static File folder;
    static int count;

    static void start(int port, File dir) throws IOException {
        folder = dir;
        folder.mkdirs();
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> session(s)).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "mail sink");
        t.setDaemon(true);
        t.start();
        System.out.println("mail sink on port " + port + ", writing to " + folder);
    }

    static void session(Socket s) {
        try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
            StringBuilder envelope = new StringBuilder();
            out.print("220 localhost stand-in mail sink\r\n");
            out.flush();
            String line;
            while ((line = in.readLine()) != null) {
                String cmd = line.toUpperCase();
                if (cmd.startsWith("MAIL FROM:") || cmd.startsWith("RCPT TO:")) {
                    envelope.append(line).append('\n');
                    out.print("250 OK\r\n");
                } else if (cmd.equals("DATA")) {
                    out.print("354 End data with <CR><LF>.<CR><LF>\r\n");
                    out.flush();
                    StringBuilder data = new StringBuilder();
                    while ((line = in.readLine()) != null && !line.equals("."))
                        data.append(line.startsWith(".") ? line.substring(1) : line).append('\n');
                    save(envelope + "\n" + data);
                    envelope.setLength(0);
                    out.print("250 OK queued\r\n");
                } else if (cmd.equals("QUIT")) {
                    out.print("221 Bye\r\n");
                    return;
                } else if (cmd.startsWith("HELO") || cmd.startsWith("EHLO") || cmd.equals("NOOP")) {
                    out.print("250 localhost\r\n");
                } else if (cmd.equals("RSET")) {
                    envelope.setLength(0);
                    out.print("250 OK\r\n");
                } else {
                    out.print("502 Command not implemented\r\n");
                }
                out.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static synchronized void save(String message) throws IOException {
        File f;
        do f = new File(folder, "mail-" + (++count) + ".txt"); while (f.exists());
        File tmp = new File(folder, f.getName() + ".part");
        Files.writeString(tmp.toPath(), message);
        tmp.renameTo(f);
    }
}
