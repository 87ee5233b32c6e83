// Stands in for the SDK platform server (ApiUrls): an HTTP server on 127.0.0.1 that reads the
// form/query parameters of each call, checks the request sign and answers in the platform's
// JSON format {"ret":1|0,"msg":...,"data":{...}}. As a billing stand-in it answers unpaid unless
// a test sets paid. Each endpoint is one case in dispatch and one short method.
package stubs;

import com.account.client.Md5Utils;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlatformServer {

    public static volatile boolean paid = false;
    /** When set, init answers ret 0 with this msg. */
    public static volatile String initFailMsg = null;
    /** The switches init answers for every product; tests may change them. */
    public static final Map<String, Object> switches = new LinkedHashMap<>();

    private static HttpServer server;
    private static String baseUrl;

    static {
        resetSwitches();
    }

    public static synchronized void resetSwitches() {
        switches.clear();
        switches.putAll(map("is_fan", 1, "is_user", 1, "is_suspension", 1, "is_recharge", 1, "is_package", 0,
                "is_customer", 1, "is_fb", 0, "is_google", 0, "is_screenshot", 0, "v_type", 0, "v_times", "",
                "v_url", "", "v_content", "0", "notice_show_type", 0, "onestorekey", "", "in_permission", "vivo",
                "is_debug", 1, "limit_level", "0"));
    }

    /**
     * Starts the server once and points ApiUrls (system property tsdk.base.url) at it; returns the base url.
     * A base already set to 127.0.0.1:PORT (a port the build reserved) is kept.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            String preset = System.getProperty("tsdk.base.url", "");
            int port = preset.startsWith("http://127.0.0.1:") ? Integer.parseInt(preset.substring(17)) : 0;
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", PlatformServer::handle);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("tsdk.base.url", baseUrl);
        }
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static String dispatch(String action, Map<String, String> p) {
        switch (action) {
            case "addInitialSwitch":
                return init(p);
            case "getOutImg":
                return outImg(p);
            case "uploaduserimg":
                return uploadUserImg(p);
            case "getuserimg":
                return userImg(p);
            case "addApiOrder":
                return addOrder(p);
            case "vivoApp":
                return vivoDelivery(p);
            case "getOrderStatus":
                return orderStatus(p);
            case "game_commodity":
                return commodities(p);
            case "getbackage":
                return gifts(p);
            case "getcode":
                return giftCode(p);
            case "noticeList":
                return notices(p);
            case "doActBang":
                return actBang(p);
            case "BingDingEmail_YZM":
            case "AppclearBindEmail_YZM":
                return emailCode(action, p);
            case "BingDingEmailCode":
            case "AppclearBindEmailCode":
                return emailVerify(action, p);
            case "doLoginServer":
                return login(p);
            case "OnekeyLoginServer":
                return deviceLogin(p);
            case "checkToken":
                return checkToken(p);
            case "AppLosePwdEmail_YZM":
                return sendResetCode(p);
            case "AppResetPwd":
                return resetPwd(p);
            default:
                return null;
        }
    }

    // ---- endpoints ----

    private static String init(Map<String, String> p) {
        String bad = check(p, "p_id", "channel_mark", "mobile_imei");
        if (bad != null) {
            return fail(bad);
        }
        if (initFailMsg != null) {
            return fail(initFailMsg);
        }
        Map<String, Object> data = new LinkedHashMap<>(switches);
        data.put("game_name", "game " + p.get("p_id"));
        data.put("is_fanurl", baseUrl + "/fans/" + p.get("p_id"));
        data.put("back_img", imageUrl(p));
        return ok(data);
    }

    private static String outImg(Map<String, String> p) {
        String bad = check(p, "p_id", "channel_mark");
        return bad != null ? fail(bad) : ok(map("back_img", imageUrl(p)));
    }

    private static String imageUrl(Map<String, String> p) {
        return baseUrl + "/img/bg_" + p.get("p_id") + "_" + p.get("channel_mark") + ".png";
    }

    // ---- orders and pay ----

    /** Orders created, by order_id: the request params plus the order answered. */
    public static final Map<String, Map<String, Object>> orders = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, Object>>());

    private static synchronized String addOrder(Map<String, String> p) {
        String bad = check(p, "p_id", "s_id", "uid", "role_id");
        if (bad != null) {
            return fail(bad);
        }
        // No product is the player's own top-up, chosen on the pay page; a given product must be known.
        Map<String, Object> item = check(p, "product_id") != null ? new HashMap<String, Object>() : null;
        for (Map<String, Object> c : commodityList(p.get("p_id"))) {
            if (c.get("product_id").equals(p.get("product_id"))) {
                item = c;
            }
        }
        if (item == null) {
            return fail("unknown product " + p.get("product_id"));
        }
        String orderId = "TR" + p.get("p_id") + "-" + (orders.size() + 1);
        Map<String, Object> order = map("order_id", orderId, "uid", p.get("uid"), "pid", Integer.parseInt(p.get("p_id")),
                "sid", Integer.parseInt(p.get("s_id")), "product_id", item.get("product_id"),
                "product_name", item.get("product_name"), "amount", item.get("amount"), "currency", item.get("currency"),
                "areaName", p.get("area_name"), "roleName", p.get("role_name"), "roleId", p.get("role_id"),
                "level", p.containsKey("level") ? Integer.parseInt(p.get("level")) : 0,
                "url", baseUrl + "/index.php?c=Mobile_Pay&a=pay&order_id=" + orderId);
        Map<String, Object> record = new LinkedHashMap<String, Object>(p);
        record.put("order", order);
        orders.put(orderId, record);
        return ok(order);
    }

    /** Delivery notice for a VIVO order: ret 1 only when the order exists and paid is set. */
    private static String vivoDelivery(Map<String, String> p) {
        String bad = check(p, "order_id", "goods_id", "cost");
        if (bad != null) {
            return fail(bad);
        }
        if (!orders.containsKey(p.get("order_id"))) {
            return fail("unknown order " + p.get("order_id"));
        }
        return paid ? ok(map("order_id", p.get("order_id"), "goods_id", p.get("goods_id"))) : fail("order not paid");
    }

    /** The pay result of a web order: ret 1 when paid, else ret 0. */
    private static String orderStatus(Map<String, String> p) {
        String bad = check(p, "order_id", "uid");
        if (bad != null) {
            return fail(bad);
        }
        if (!orders.containsKey(p.get("order_id"))) {
            return fail("unknown order " + p.get("order_id"));
        }
        orders.get(p.get("order_id")).put("result_submitted_by", p.get("uid"));
        return paid ? ok(map("order_id", p.get("order_id"), "status", 1)) : fail("order not paid");
    }

    private static String commodities(Map<String, String> p) {
        String bad = check(p, "p_id");
        return bad != null ? fail(bad) : ok(commodityList(p.get("p_id")));
    }

    /** A product's commodities: gem packs named after the product id. */
    private static List<Map<String, Object>> commodityList(String pid) {
        List<Map<String, Object>> list = new ArrayList<>();
        int[] gems = {60, 300, 980};
        String[] prices = {"0.99", "4.99", "14.99"};
        for (int i = 0; i < gems.length; i++) {
            list.add(map("product_id", pid + ".gem" + gems[i], "product_name", gems[i] + " gems",
                    "amount", prices[i], "currency", "USD"));
        }
        return list;
    }

    // role images: stored bytes served at their path, records (pic, status, remark) by the same path
    public static final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> imageRecords = new ConcurrentHashMap<>();

    private static String rolePic(Map<String, String> p) {
        return "/upload/images/" + p.get("p_id") + "/" + p.get("s_id") + "/" + p.get("p_id") + "_" + p.get("s_id")
                + "_" + p.get("role_id") + ".jpg";
    }

    /** Upload answers in "state" (what ApiHttpClient.uploadFile reads), not "ret". */
    private static String uploadUserImg(Map<String, String> p) {
        Map<String, String> fields = new HashMap<>(p);
        String file = fields.remove("pic");
        fields.remove("pic.filename");
        String bad = file == null || file.isEmpty() ? "missing pic" : check(fields, "uid", "role_id", "p_id", "s_id");
        if (bad != null) {
            return new Gson().toJson(map("state", 0, "msg", bad));
        }
        String pic = rolePic(p);
        images.put(pic, file.getBytes(StandardCharsets.ISO_8859_1));
        imageRecords.put(pic, map("pic", pic, "status", 1,
                "remark", "received " + p.get("pic.filename") + " (" + file.length() + " bytes) from " + p.get("uid")));
        return new Gson().toJson(map("state", 1, "msg", "success", "data", map("pic", pic, "status", 1)));
    }

    private static String userImg(Map<String, String> p) {
        String bad = check(p, "uid", "role_id", "p_id", "s_id");
        Map<String, Object> record = bad == null ? imageRecords.get(rolePic(p)) : null;
        return bad != null ? fail(bad) : record == null ? fail("no image for role " + p.get("role_id")) : ok(record);
    }

    // ---- gifts, notices, account binding ----

    /** One "uid:id" per gift code request. */
    public static final List<String> giftClaims = new CopyOnWriteArrayList<>();
    /** The bind and unbind mails: the last code sent, by "bind:" or "unbind:" and the email. */
    public static final Map<String, String> emailCodes = new ConcurrentHashMap<>();

    /** A product's gifts, each claimed once per uid; 100 of each. */
    private static List<Map<String, Object>> giftList(String pid, String uid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            String id = pid + "0" + i;
            list.add(map("id", id, "pack_name", "Gift pack " + i + " of game " + pid, "pack_contact", i * 100 + " gems",
                    "pack_use", "Enter the code in the game's gift page", "pack_method", "" + i,
                    "begin_times", "2024-01-01 00:00:00", "close_times", "2034-12-31 23:59:59",
                    "s_count", "" + (100 - Collections.frequency(giftClaimIds(), id)),
                    "re_status", giftClaims.contains(uid + ":" + id) ? "1" : "0"));
        }
        return list;
    }

    private static List<String> giftClaimIds() {
        List<String> ids = new ArrayList<>();
        for (String claim : new HashSet<>(giftClaims)) {
            ids.add(claim.substring(claim.indexOf(':') + 1));
        }
        return ids;
    }

    private static String gifts(Map<String, String> p) {
        String bad = check(p, "p_id", "uid");
        return bad != null ? fail(bad) : ok(giftList(p.get("p_id"), p.get("uid")));
    }

    /** A gift's code is the same for one uid every time it is asked for. */
    private static String giftCode(Map<String, String> p) {
        String bad = check(p, "p_id", "uid", "id");
        if (bad != null) {
            return fail(bad);
        }
        if (!Arrays.asList(p.get("p_id") + "01", p.get("p_id") + "02").contains(p.get("id"))) {
            return fail("unknown gift " + p.get("id"));
        }
        giftClaims.add(p.get("uid") + ":" + p.get("id"));
        return ok(map("code", md5(p.get("p_id") + ":" + p.get("uid") + ":" + p.get("id")).substring(0, 10)));
    }

    /** Two notices of the asked type, title and content URL-encoded as the platform sends them. */
    private static String notices(Map<String, String> p) {
        String bad = check(p, "p_id", "channel_mark", "type");
        if (bad != null) {
            return fail(bad);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            String title = "Notice " + i + " of game " + p.get("p_id") + " (type " + p.get("type") + ")";
            list.add(map("title", urlEncode(title), "content",
                    urlEncode("<b>" + title + "</b><br>for " + p.get("channel_mark"))));
        }
        return ok(list);
    }

    private static String urlEncode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Type 1 binds the guest account act to the name new_act and a password; its uid stays. */
    private static synchronized String actBang(Map<String, String> p) {
        String bad = check(p, "act", "new_act", "new_pwd", "confirm_pwd", "type", "p_id", "channel_mark");
        if (bad == null && !"1".equals(p.get("type"))) {
            bad = "unknown type " + p.get("type");
        } else if (bad == null && !accounts.containsKey(p.get("act"))) {
            bad = "unknown account " + p.get("act");
        } else if (bad == null && accounts.containsKey(p.get("new_act"))) {
            bad = "account " + p.get("new_act") + " exists";
        } else if (bad == null && !p.get("new_pwd").equals(p.get("confirm_pwd"))) {
            bad = "the two passwords differ";
        }
        if (bad != null) {
            return fail(bad);
        }
        Map<String, String> account = accounts.remove(p.get("act"));
        account.put("pwd", p.get("new_pwd"));
        accounts.put(p.get("new_act"), account);
        for (Map.Entry<String, String> device : devices.entrySet()) {
            if (device.getValue().equals(p.get("act"))) {
                device.setValue(p.get("new_act"));
            }
        }
        return loggedIn(p.get("new_act"));
    }

    private static String mailCode(boolean unbind, Map<String, String> p) {
        return md5(unbind + ":" + p.get("act") + ":" + p.get("email") + ":" + p.get("timestamp")).substring(0, 6);
    }

    /** Mails a bind code (the account has no email yet) or an unbind code (to its bound email). */
    private static synchronized String emailCode(String action, Map<String, String> p) {
        boolean unbind = action.startsWith("AppclearBindEmail");
        String bad = check(p, "act", "email");
        Map<String, String> account = accounts.get(p.get("act"));
        if (bad == null && account == null) {
            bad = "unknown account " + p.get("act");
        } else if (bad == null && (unbind ? !p.get("email").equals(account.get("email")) : account.get("email") != null)) {
            bad = unbind ? "email not bound to " + p.get("act") : "account already has an email";
        }
        if (bad != null) {
            return fail(bad);
        }
        emailCodes.put((unbind ? "unbind:" : "bind:") + p.get("email"), mailCode(unbind, p));
        return new Gson().toJson(map("ret", 1, "msg", "code sent to " + p.get("email")));
    }

    /** The code must be the last one mailed to the email for the same action. */
    private static synchronized String emailVerify(String action, Map<String, String> p) {
        boolean unbind = action.startsWith("AppclearBindEmail");
        String bad = check(p, "act", "email", "code");
        Map<String, String> account = accounts.get(p.get("act"));
        if (bad == null && (account == null || !emailCodes.remove((unbind ? "unbind:" : "bind:") + p.get("email"), p.get("code")))) {
            bad = "wrong code";
        }
        if (bad != null) {
            return fail(bad);
        }
        account.put("email", unbind ? null : p.get("email"));
        return new Gson().toJson(map("ret", 1, "msg", unbind ? "email unbound" : "email bound"));
    }

    // ---- accounts, login and password reset ----

    /** Accounts by name: pwd, uid, email, token (the last one issued). */
    public static final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    /** Guest account name by device id (mobile_imei). */
    public static final Map<String, String> devices = new LinkedHashMap<>();
    /** The mailbox: the last reset code sent, by account name. */
    public static final Map<String, String> resetCodes = new LinkedHashMap<>();

    public static synchronized Map<String, String> register(String act, String pwd, String email) {
        Map<String, String> account = new LinkedHashMap<>();
        account.put("pwd", pwd);
        account.put("uid", String.valueOf(10001 + accounts.size()));
        account.put("email", email);
        accounts.put(act, account);
        return account;
    }

    private static synchronized String loggedIn(String act) {
        Map<String, String> account = accounts.get(act);
        account.put("token", md5(account.get("uid") + ":" + System.nanoTime()).toLowerCase());
        return ok(map("uid", account.get("uid"), "account", act, "token", account.get("token")));
    }

    private static synchronized String login(Map<String, String> p) {
        String bad = check(p, "act", "pwd");
        if (bad != null) {
            return fail(bad);
        }
        Map<String, String> account = accounts.get(p.get("act"));
        return account != null && p.get("pwd").equals(account.get("pwd")) ? loggedIn(p.get("act")) : fail("account or password error");
    }

    private static synchronized String deviceLogin(Map<String, String> p) {
        String bad = check(p, "mobile_imei");
        if (bad != null) {
            return fail(bad);
        }
        String act = devices.get(p.get("mobile_imei"));
        if (act == null) {
            act = "guest_" + (10001 + accounts.size());
            register(act, null, null);
            devices.put(p.get("mobile_imei"), act);
        }
        return loggedIn(act);
    }

    private static synchronized String checkToken(Map<String, String> p) {
        String bad = check(p, "uid", "token");
        if (bad != null) {
            return fail(bad);
        }
        for (Map.Entry<String, Map<String, String>> e : accounts.entrySet()) {
            if (p.get("uid").equals(e.getValue().get("uid")) && p.get("token").equals(e.getValue().get("token"))) {
                return ok(map("uid", p.get("uid"), "account", e.getKey(), "token", p.get("token")));
            }
        }
        return fail("token invalid");
    }

    private static synchronized String sendResetCode(Map<String, String> p) {
        String bad = check(p, "act", "email");
        Map<String, String> account = accounts.get(p.get("act"));
        if (bad == null && (account == null || !p.get("email").equals(account.get("email")))) {
            bad = "account and email do not match";
        }
        if (bad != null) {
            return fail(bad);
        }
        resetCodes.put(p.get("act"), String.format("%06d", Long.parseLong(md5(p.get("act") + p.get("timestamp")).substring(0, 8), 16) % 1000000));
        return ok(map("email", p.get("email")));
    }

    private static synchronized String resetPwd(Map<String, String> p) {
        String bad = check(p, "act", "email", "code");
        if (bad == null && !p.get("code").equals(resetCodes.get(p.get("act")))) {
            bad = "code error";
        }
        if (bad != null) {
            return fail(bad);
        }
        resetCodes.remove(p.get("act"));
        String pwd = md5(p.get("code") + p.get("timestamp")).substring(0, 8).toLowerCase();
        accounts.get(p.get("act")).put("pwd", pwd);
        return ok(map("account", p.get("act"), "pwd", pwd));
    }

    // ---- plumbing ----

    /** Answers null when the sign is right and every named param is non-empty, else the reason. */
    private static String check(Map<String, String> p, String... required) {
        for (String key : required) {
            String v = p.get(key);
            if (v == null || v.isEmpty() || "null".equals(v)) {
                return "missing " + key;
            }
        }
        return signOk(p) ? null : "sign error";
    }

    /** The sign is the upper-case MD5 of the other body params sorted by key as k=v joined by &. */
    private static boolean signOk(Map<String, String> p) {
        TreeMap<String, String> signed = new TreeMap<>(p);
        signed.keySet().removeAll(Arrays.asList("c", "a", "v", "sign"));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append("=").append(e.getValue());
        }
        return md5(sb.toString().replaceAll(" ", "+")).equals(p.get("sign"));
    }

    public static String md5(String s) {
        return Md5Utils.md5(s).toUpperCase();
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private static String ok(Object data) {
        return new Gson().toJson(map("ret", 1, "msg", "success", "data", data));
    }

    private static String fail(String msg) {
        return new Gson().toJson(map("ret", 0, "msg", msg));
    }

    private static void handle(HttpExchange ex) throws IOException {
        byte[] image = images.get(ex.getRequestURI().getPath());
        if (image != null) {
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(200, image.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(image);
            }
            return;
        }
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        String answer = p.containsKey("a") ? dispatch(p.get("a"), p) : null;
        byte[] out = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer == null ? "text/plain" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String form, Map<String, String> p) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text parts go in as name=value; a file part as name=its bytes (ISO-8859-1) and name.filename. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = attr(head, "name");
            String file = attr(head, "filename");
            if (file != null) {
                p.put(name + ".filename", file);
                p.put(name, value);
            } else if (name != null) {
                p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String attr) {
        int i = head.indexOf(" " + attr + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + attr + "=\"");
        }
        return i < 0 ? null : head.substring(i + attr.length() + 3, head.indexOf('"', i + attr.length() + 3));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
