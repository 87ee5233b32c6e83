// Stands in for the vivo account server (com.account.client.Constants URLs, base from the
// "tsdk.account.url" system property) on 127.0.0.1. It serves the partner open token request
// (fields by GET query, multipart or form POST), checks the "s" signature with Wave and issues a
// partnerOpenid/openToken computed from the appId, openid and token it receives. answerStat lets a
// test make it answer another stat (e.g. 441, token invalid). Answers are gzipped unless the
// client asks for identity.
package stubs;

import com.account.client.Md5Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vivo.md5.Wave;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class AccountServer {
    public static volatile int answerStat = 200;
    public static volatile Map<String, String> lastFields;
    private static HttpServer server;

    public static synchronized String start() throws IOException {
        if (server == null) {
            // a base already set to 127.0.0.1:PORT (e.g. a port the build reserved) is kept, so
            // Constants read before this start still point here
            String preset = System.getProperty("tsdk.account.url", "");
            int port = preset.startsWith("http://127.0.0.1:") ? Integer.parseInt(preset.substring(17)) : 0;
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/v2/partner/opentoken", AccountServer::openToken);
            server.start();
            System.setProperty("tsdk.account.url", "http://127.0.0.1:" + server.getAddress().getPort());
        }
        return System.getProperty("tsdk.account.url");
    }

    public static String partnerOpenidOf(String appId, String openid) {
        return Md5Utils.md5(appId + ":" + openid).substring(8, 24);
    }

    public static String openTokenOf(String appId, String openid, String token) {
        return Md5Utils.md5(partnerOpenidOf(appId, openid) + ":" + token);
    }

    private static void openToken(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(readAll(ex.getRequestBody()), "UTF-8");
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new HashMap<String, String>();
        String signed;
        if ("GET".equals(ex.getRequestMethod())) {
            parseForm(query, fields);
            String unsigned = query == null || query.lastIndexOf("&s=") < 0 ? "" : query.substring(0, query.lastIndexOf("&s="));
            signed = Wave.b(null, "http://127.0.0.1:" + server.getAddress().getPort() + ex.getRequestURI().getRawPath() + "?" + unsigned);
        } else {
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), fields);
            } else {
                parseForm(body, fields);
            }
            Map<String, String> values = new HashMap<String, String>(fields);
            values.remove("s");
            signed = Wave.b(null, new ArrayList<String>(values.values()));
        }
        lastFields = fields;
        JSONObject answer = new JSONObject();
        try {
            int stat = signed.equals(fields.get("s")) ? answerStat : 400;
            answer.put("stat", stat);
            if (stat == 200) {
                JSONObject data = new JSONObject();
                data.put("partnerOpenid", partnerOpenidOf(fields.get("appId"), fields.get("openid")));
                data.put("openToken", openTokenOf(fields.get("appId"), fields.get("openid"), fields.get("token")));
                answer.put("data", data);
                answer.put("msg", "success");
            } else {
                answer.put("msg", stat == 400 ? "sign error" : stat == 441 ? "token invalid" : "server error");
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] out = answer.toString().getBytes("UTF-8");
        String encoding = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (encoding == null || !encoding.contains("identity")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(zipped);
            gz.write(out);
            gz.close();
            out = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static void parseForm(String text, Map<String, String> fields) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void parseMultipart(String body, String boundary, Map<String, String> fields) throws IOException {
        for (String part : body.split("--" + boundary)) {
            int nameAt = part.indexOf("name=\"");
            int bodyAt = part.indexOf("\r\n\r\n");
            if (nameAt < 0 || bodyAt < 0) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(bodyAt + 4, part.lastIndexOf("\r\n"));
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }
}
