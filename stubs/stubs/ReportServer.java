// Stands in for the event report server (TrackUtils; URL from the "tsdk.report.url" system
// property) on 127.0.0.1. It records the fields of each POST (query string and form body,
// URL-decoded) and answers 200.
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportServer {

    public static final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    private static ServerSocket socket;

    public static synchronized String start() throws IOException {
        if (socket == null) {
            // a URL already set to 127.0.0.1:PORT (a port the build reserved) is kept
            String preset = System.getProperty("tsdk.report.url", "");
            int port = preset.startsWith("http://127.0.0.1:") ? Integer.parseInt(preset.substring(17, preset.indexOf('/', 17))) : 0;
            socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            Thread thread = new Thread(ReportServer::serve, "ReportServer");
            thread.setDaemon(true);
            thread.start();
            System.setProperty("tsdk.report.url", "http://127.0.0.1:" + socket.getLocalPort() + "/flyHeart");
        }
        return System.getProperty("tsdk.report.url");
    }

    private static void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                handle(client);
            } catch (IOException e) {
                // next connection
            }
        }
    }

    private static void handle(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String line = in.readLine();
        if (line == null) {
            return;
        }
        String method = line.substring(0, line.indexOf(' '));
        String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
        int length = 0;
        for (String header; (header = in.readLine()) != null && !header.isEmpty(); ) {
            if (header.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        char[] body = new char[length];
        for (int read = 0; read < length; ) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        String status = "405 Method Not Allowed";
        if ("POST".equals(method)) {
            Map<String, String> fields = new HashMap<>();
            int q = target.indexOf('?');
            addFields(fields, q < 0 ? "" : target.substring(q + 1));
            addFields(fields, new String(body));
            reports.add(fields);
            status = "200 OK";
        }
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private static void addFields(Map<String, String> fields, String query) throws IOException {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
