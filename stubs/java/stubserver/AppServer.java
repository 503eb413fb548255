package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * STAND-IN for the app's two servers, which can't be had here: the API server (BaseApi.F_DOMAIN_CURRENT,
 * under /) and the H5 site (Env.H5, under /h5/), on one port of 127.0.0.1. Its state lives in memory,
 * seeded from data.json beside this file; every reply is computed from that state and the request.
 * Start it alone with: mvn -q compile exec:java [-Dexec.args=PORT]
 */
public class AppServer {

    private static final Logger LOG = Logger.getLogger("stubserver");
    /** The title of the H5 login page, which Network.http looks for. */
    private static final String LOGIN_TITLE = "<title>示例 - 登录</title>";

    private final SecureRandom fRandom = new SecureRandom();
    private final JSONObject fData;
    private final Map<String, JSONObject> fUsers = new HashMap<>();
    private final Map<String, JSONObject> fProducts = new HashMap<>();
    private final Map<String, String> fTokens = new HashMap<>();
    private final Map<String, String> fSessions = new HashMap<>();
    private final Map<String, String> fSentCodes = new HashMap<>();
    private ServerSocket fServer;
    private Thread fAccept;

    public AppServer(JSONObject data) throws JSONException {
        fData = data;
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            fUsers.put(users.getJSONObject(i).getString("fId"), users.getJSONObject(i));
        }
        JSONArray products = data.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            fProducts.put(products.getJSONObject(i).getString("fId"), products.getJSONObject(i));
        }
    }

    /** The seed data that ships beside this class. */
    public static JSONObject defaultData() throws IOException, JSONException {
        return new JSONObject(new String(resource("data.json"), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        AppServer server = new AppServer(defaultData());
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API_HOST=" + server.apiHost());
        System.out.println("H5_HOST=" + server.h5Host());
    }

    public void start(int port) throws IOException {
        fServer = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        fAccept = new Thread(() -> {
            while (!fServer.isClosed()) {
                try {
                    Socket socket = fServer.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "stubserver");
        fAccept.start();
    }

    public void stop() throws IOException {
        fServer.close();
        try {
            fAccept.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public String apiHost() {
        return "http://127.0.0.1:" + fServer.getLocalPort() + "/";
    }

    public String h5Host() {
        return apiHost() + "h5/";
    }

    /** One HTTP/1.1 request a connection, answered and closed. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            Exchange exchange = new Exchange(new BufferedInputStream(s.getInputStream()));
            try {
                handle(exchange);
            } catch (Exception e) {
                LOG.warning("request failed: " + e);
                exchange.send(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
            exchange.writeTo(s.getOutputStream());
        } catch (IOException e) {
            LOG.warning("connection failed: " + e);
        }
    }

    /** The code last "sent" by SMS to the phone, or null. */
    public synchronized String sentCode(String phone) {
        return fSentCodes.get(phone);
    }

    /** The user with that phone, or null. */
    public synchronized JSONObject user(String phone) {
        for (JSONObject user : fUsers.values()) {
            if (phone.equals(user.optString("fCellphone"))) {
                return user;
            }
        }
        return null;
    }

    private synchronized void handle(Exchange exchange) throws Exception {
        String path = exchange.fPath;
        String query = exchange.fQuery;
        String body = exchange.fBody;
        String sign = exchange.fHeaders.get("sign");
        String[] parts = path.split("/");
        String last = parts[parts.length - 1];
        if (path.equals("/h5/Account/ajaxLogin")) {
            ajaxLogin(exchange, form(body));
        } else if (path.equals("/h5/Account/index")) {
            String fId = fSessions.get(cookie(exchange.fHeaders.get("cookie")));
            String page = fId == null
                    ? "<html><head>" + LOGIN_TITLE + "</head><body>请登录</body></html>"
                    : "<html><head><title>我的账户</title></head><body>" + fUsers.get(fId).getString("fCellphone") + "</body></html>";
            exchange.send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/mnw-war/static/")) {
            exchange.send(200, "image/png", resource(last));
        } else if (path.equals("/mnw-war/api/SettingInfor/getAppStartPage")) {
            JSONObject data = new JSONObject();
            if (fData.has("startImage")) {
                data.put("f3xImgUrl", staticUrl(fData.getString("startImage")));
            }
            exchange.json(ok(data));
        } else if (path.equals("/mnw-war/webapp/setting/setting-info/get-banner")) {
            exchange.json(fData.has("banners") ? ok(banners()) : error(500, "暂无广告"));
        } else if (path.equals("/mnw-war/api/project/getRecommendProjects")) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < fData.getJSONArray("products").length(); i++) {
                JSONObject product = fData.getJSONArray("products").getJSONObject(i);
                if (product.optBoolean("recommended")) {
                    list.put(product(product));
                }
            }
            exchange.json(ok(list));
        } else if (path.equals("/mnw-war/api/project/getAllProject")) {
            exchange.json(ok(new JSONObject().put("allPjList", allProjects())));
        } else if (path.startsWith("/mnw-war/api/userAccount/")) {
            exchange.json(userAccount(parts, decode(body)));
        } else if (path.startsWith("/mnw-war/api/")) {
            String params = "POST".equals(exchange.fMethod) ? body : query;
            JSONObject user = signedUser(params, sign);
            exchange.json(user == null ? error(401, "签名错误或未登录") : account(last, user, decode(params)));
        } else {
            exchange.send(404, "text/plain", new byte[0]);
        }
    }

    private void ajaxLogin(Exchange exchange, Map<String, String> form) throws Exception {
        JSONObject user = user(String.valueOf(form.get("username")));
        JSONObject reply = new JSONObject();
        if (user == null || !user.getString("password").equals(form.get("pwd"))) {
            reply.put("success", false).put("msg", "用户名或密码错误");
        } else {
            String fId = user.getString("fId");
            String token = randomHex(16);
            String session = randomHex(13);
            fTokens.put(fId, token);
            fSessions.put(session, fId);
            exchange.fSetCookie = "PHPSESSID=" + session + "; path=/";
            reply.put("success", true).put("data", new JSONObject().put("fToken", token).put("fUid", fId));
        }
        exchange.json(reply);
    }

    private JSONObject userAccount(String[] parts, JSONObject params) throws Exception {
        String method = parts.length > 4 ? parts[4] : "";
        String phone = parts.length > 5 ? parts[5] : "";
        JSONObject data = new JSONObject();
        switch (method) {
            case "sendRegVcode":
                if (user(phone) != null) {
                    return reply("10011", "该手机号已注册", data);
                }
                String code = String.format("%06d", fRandom.nextInt(1000000));
                fSentCodes.put(phone, code);
                LOG.info("SMS to " + phone + ": 验证码 " + code);
                return reply("0", "发送成功", data);
            case "checkRegVCode":
                boolean right = parts.length > 6 && parts[6].equals(fSentCodes.get(phone));
                return reply(right ? "0" : "10012", right ? "" : "验证码错误", data);
            case "register":
                String cellphone = params.optString("fCellphone");
                if (user(cellphone) != null) {
                    return reply("10011", "该手机号已注册", data);
                }
                if (!params.optString("phoneIdentCode").equals(fSentCodes.get(cellphone))) {
                    return reply("10012", "验证码错误", data);
                }
                fSentCodes.remove(cellphone);
                String fId = String.valueOf(1001 + fUsers.size());
                JSONObject user = new JSONObject().put("fId", fId).put("fCellphone", cellphone)
                        .put("password", params.optString("fPasswd")).put("fRealName", "")
                        .put("clientID", params.optString("clientID")).put("availableAsset", 0)
                        .put("virtualAsset", 0).put("couponCount", 0).put("holdings", new JSONArray());
                fUsers.put(fId, user);
                return reply("0", "注册成功", data.put("fId", fId));
            default:
                return error(404, "未知接口");
        }
    }

    /** The user whose fId the params name, when sign is theirs under their current token. */
    private JSONObject signedUser(String params, String sign) throws Exception {
        if (params == null || sign == null) {
            return null;
        }
        JSONObject decoded = decode(params);
        String fId = decoded.optString("fId");
        String token = fTokens.get(fId);
        if (token == null || (decoded.has("fToken") && !token.equals(decoded.getString("fToken")))) {
            return null;
        }
        String md5 = digest("MD5", params + "key=" + token).toUpperCase();
        return sign.equals(digest("SHA-1", params + md5)) ? fUsers.get(fId) : null;
    }

    private JSONObject account(String action, JSONObject user, JSONObject params) throws Exception {
        long[] wallet = sums(user, "wallet");
        long[] fixed = sums(user, "fix");
        long available = user.getLong("availableAsset");
        long totalAsset = available + wallet[0] + fixed[0];
        long previousProfit = wallet[1] + fixed[1];
        JSONObject data = new JSONObject();
        switch (action) {
            case "getUserAccountInfo":
                data.put("totalAsset", totalAsset).put("availableAsset", available)
                        .put("totalProfit", wallet[2] + fixed[2]).put("previousProfit", previousProfit)
                        .put("walletTotalAsset", wallet[0]).put("walletPreviousProfit", wallet[1]).put("walletTotalProfit", wallet[2])
                        .put("walletAssetPercent", share(wallet[0], totalAsset)).put("walletPreviousPercent", share(wallet[1], previousProfit))
                        .put("fixedTotalAsset", fixed[0]).put("fixedPreviousProfit", fixed[1]).put("fixedTotalProfit", fixed[2])
                        .put("fixAssetPercent", share(fixed[0], totalAsset)).put("fixPreviousPercent", share(fixed[1], previousProfit))
                        .put("virtualAsset", user.getLong("virtualAsset")).put("couponCount", user.getLong("couponCount"));
                break;
            case "getUserBaseInfo":
                data.put("fRealName", user.getString("fRealName")).put("fCellphone", user.getString("fCellphone"));
                break;
            case "myWalletAccount":
                BigDecimal weighted = BigDecimal.ZERO;
                for (JSONObject holding : holdings(user, "wallet")) {
                    weighted = weighted.add(new BigDecimal(fProducts.get(holding.getString("product")).getString("fAnnualBaseInterest"))
                            .multiply(BigDecimal.valueOf(holding.getLong("amount"))));
                }
                BigDecimal average = wallet[0] == 0 ? BigDecimal.ZERO : weighted.divide(BigDecimal.valueOf(wallet[0]), 2, BigDecimal.ROUND_HALF_UP);
                data.put("totalAsset", fen(wallet[0])).put("previousProfit", fen(wallet[1])).put("totalProfit", fen(wallet[2]))
                        .put("averageInterest", average.setScale(2) + "%");
                break;
            case "getWalletInvestHistory":
                int page = Math.max(1, params.optInt("page", 1));
                int rows = Math.max(1, params.optInt("rows", 20));
                JSONArray list = new JSONArray();
                List<JSONObject> all = holdings(user, "wallet");
                for (int i = (page - 1) * rows; i < Math.min(all.size(), page * rows); i++) {
                    JSONObject holding = all.get(i);
                    JSONObject product = fProducts.get(holding.getString("product"));
                    list.put(new JSONObject().put("fName", product.getString("fName")).put("assetAmount", fen(holding.getLong("amount")))
                            .put("interest", product.getString("fAnnualBaseInterest") + "%").put("fPreviousProfit", fen(holding.getLong("previousProfit"))));
                }
                data.put("total", all.size()).put("rows", list);
                break;
            default:
                return error(404, "未知接口");
        }
        return ok(data);
    }

    private List<JSONObject> holdings(JSONObject user, String kind) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray holdings = user.getJSONArray("holdings");
        for (int i = 0; i < holdings.length(); i++) {
            JSONObject product = fProducts.get(holdings.getJSONObject(i).getString("product"));
            if (kind.equals(product.getString("kind"))) {
                list.add(holdings.getJSONObject(i));
            }
        }
        return list;
    }

    /** Amount, previous profit and total profit of the user's holdings of that kind, in fen. */
    private long[] sums(JSONObject user, String kind) throws JSONException {
        long[] sums = new long[3];
        for (JSONObject holding : holdings(user, kind)) {
            sums[0] += holding.getLong("amount");
            sums[1] += holding.getLong("previousProfit");
            sums[2] += holding.getLong("totalProfit");
        }
        return sums;
    }

    /** part of whole in hundredths of a percent. */
    private static long share(long part, long whole) {
        return whole == 0 ? 0 : part * 10000 / whole;
    }

    private static String fen(long fen) {
        return new DecimalFormat("#,##0.00").format(BigDecimal.valueOf(fen, 2));
    }

    private JSONObject allProjects() throws JSONException {
        JSONObject all = new JSONObject();
        String[][] keys = {{"novice", "noviceProject"}, {"virtual", "virtualProject"}, {"wallet", "walletProject"}, {"fix", "fixProject"}};
        JSONArray products = fData.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            for (String[] key : keys) {
                if (key[0].equals(products.getJSONObject(i).getString("kind"))) {
                    // A kind with no products is left out of the reply.
                    if (!all.has(key[1])) {
                        all.put(key[1], new JSONArray());
                    }
                    all.getJSONArray(key[1]).put(product(products.getJSONObject(i)));
                }
            }
        }
        return all;
    }

    /** A copy of the product with fInvestable: 1 not yet open, 2 on sale, 3 sold out. */
    private static JSONObject product(JSONObject product) throws JSONException {
        JSONObject copy = new JSONObject(product.toString());
        int investable = System.currentTimeMillis() < product.getLong("startInvestLine") ? 1
                : product.getLong("fAlreadyFinancingAmount") >= product.getLong("fFinancingAmount") ? 3 : 2;
        return copy.put("fInvestable", investable);
    }

    private JSONArray banners() throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray banners = fData.getJSONArray("banners");
        for (int i = 0; i < banners.length(); i++) {
            JSONObject banner = banners.getJSONObject(i);
            list.put(new JSONObject().put("url", staticUrl(banner.getString("image")))
                    .put("adUrl", h5Host() + banner.getString("adUrl"))
                    .put("shareTitle", banner.getString("shareTitle")).put("shareDesc", banner.getString("shareDesc"))
                    .put("sharePicUrl", staticUrl(banner.getString("shareImage")))
                    .put("shareUrl", h5Host() + banner.getString("shareUrl"))
                    .put("shareSmsContent", banner.getString("shareSmsContent")));
        }
        return list;
    }

    private String staticUrl(String name) {
        return apiHost() + "mnw-war/static/" + name;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 0).put("data", data);
    }

    /** A userAccount reply: the code as a string, a msg and a data object. */
    private static JSONObject reply(String code, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data);
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    /** The JSON object that SettingApi sends as URL-safe Base64. */
    private static JSONObject decode(String params) throws JSONException {
        if (params == null || params.isEmpty()) {
            return new JSONObject();
        }
        return new JSONObject(new String(Base64.getUrlDecoder().decode(params), StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                form.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String cookie(String header) {
        if (header != null) {
            for (String pair : header.split(";")) {
                if (pair.trim().startsWith("PHPSESSID=")) {
                    return pair.trim().substring("PHPSESSID=".length());
                }
            }
        }
        return "";
    }

    private String randomHex(int bytes) {
        byte[] random = new byte[bytes];
        fRandom.nextBytes(random);
        return hex(random);
    }

    private static String digest(String algorithm, String text) throws NoSuchAlgorithmException {
        return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = AppServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("no such file: " + name);
            }
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A request as read off the socket, and the reply to write back. */
    private static class Exchange {
        final Map<String, String> fHeaders = new HashMap<>();
        String fMethod;
        String fPath;
        String fQuery;
        String fBody;
        String fSetCookie;
        private int fStatus;
        private String fType;
        private byte[] fReply;

        Exchange(InputStream in) throws IOException {
            String[] request = line(in).split(" ");
            fMethod = request[0];
            int q = request[1].indexOf('?');
            fPath = q < 0 ? request[1] : request[1].substring(0, q);
            fQuery = q < 0 ? null : request[1].substring(q + 1);
            for (String header; !(header = line(in)).isEmpty(); ) {
                int colon = header.indexOf(':');
                fHeaders.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
            }
            byte[] body = new byte[Integer.parseInt(fHeaders.getOrDefault("content-length", "0"))];
            for (int read = 0, n; read < body.length && (n = in.read(body, read, body.length - read)) > 0; read += n) {
            }
            fBody = new String(body, StandardCharsets.UTF_8);
        }

        private static String line(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int c; (c = in.read()) >= 0 && c != '\n'; ) {
                if (c != '\r') {
                    out.write(c);
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }

        void json(JSONObject json) {
            send(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        void send(int status, String type, byte[] body) {
            fStatus = status;
            fType = type;
            fReply = body;
        }

        void writeTo(OutputStream out) throws IOException {
            StringBuilder head = new StringBuilder("HTTP/1.1 " + fStatus + (fStatus == 200 ? " OK" : " Error") + "\r\n");
            head.append("Content-Type: ").append(fType).append("\r\n");
            head.append("Content-Length: ").append(fReply.length).append("\r\n");
            if (fSetCookie != null) {
                head.append("Set-Cookie: ").append(fSetCookie).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(fReply);
            out.flush();
        }
    }
}
