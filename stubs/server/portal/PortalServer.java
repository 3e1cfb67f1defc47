/*
 * Stand-in for the game portal server behind Constants' URLs (the real one can't be had): a small
 * HTTP server on 127.0.0.1, on the JDK's com.sun.net.httpserver. It reads the game configs per app
 * key from games.json and keeps accounts in memory: guest accounts by device key, Facebook tokens,
 * the tokens it issues, each account's character, push id and avatar. Its billing part answers
 * unpaid until setPaid(true).
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PortalServer {
    private static final Map<String, String> PAGES = new HashMap<String, String>();

    static {
        PAGES.put("/news/news+events", "Dashboard");
        PAGES.put("/categories/events_slider", "Events");
        PAGES.put("/categories/guide/vip", "VIP privileges");
        PAGES.put("/payments/payv", "Payment");
        PAGES.put("/IngameCoinEvents/index", "Extras");
        PAGES.put("/users/view", "Profile");
        PAGES.put("/users/show_popup_upgrade", "Account upgrade");
    }

    public static class Account {
        public String id;
        public String userName;
        public String avatarUrl = "";
        public String facebookToken;
        public String areaId;
        public String areaName;
        public String roleId;
        public String roleName;
        public String gcmId;
        public byte[] avatar;
    }

    private final JSONObject games;
    private final Map<String, Account> byDeviceKey = new HashMap<String, Account>();
    private final Map<String, Account> byFacebook = new HashMap<String, Account>();
    private final Map<String, Account> byToken = new HashMap<String, Account>();
    private HttpServer server;
    private int port;
    private int nextId = 1000;
    private int nextOrder = 1;
    private boolean paid;

    public PortalServer(File dataFile) throws IOException, JSONException {
        games = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Binds 127.0.0.1:port (0 for any free port) and returns the port.
     */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public synchronized void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + port + "/plf";
    }

    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    public synchronized Account getAccount(String token) {
        return byToken.get(token);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Object answer;
        try {
            answer = answer(exchange, body);
        } catch (Exception e) {
            answer = page("Error", e.toString());
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        String type = answer instanceof JSONObject ? "application/json" : answer instanceof byte[] ? "image/png" : "text/html; charset=utf-8";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (answer != null) {
                out.write(bytes);
            }
        }
    }

    private Object answer(HttpExchange exchange, byte[] body) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/avatars/")) {
            Account account = byId(path.substring("/avatars/".length()).replace(".png", ""));
            return account == null ? null : account.avatar;
        }
        if (!path.startsWith("/plf/")) {
            return null;
        }
        path = path.substring("/plf".length());
        JSONObject game = games.optJSONObject(String.valueOf(exchange.getRequestHeaders().getFirst("mobgame-appkey")));
        Account account = byToken.get(exchange.getRequestHeaders().getFirst("mobgame-token"));
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> form = contentType.startsWith("application/x-www-form-urlencoded") ? form(body) : new HashMap<String, String>();

        if (game == null) {
            return path.endsWith(".json") ? status(false, "Unknown app key") : page("Refused", "Unknown game");
        } else if (path.equals("/Oauthv2/getInfoBeforeAuthenv3.json")) {
            return status(true, null).put("data", config(game));
        } else if (path.equals("/users/index1")) {
            return page("Login", "<button onclick=\"mobgame.mobLoginGuest('{}')\">Play as guest</button>"
                    + "<button onclick=\"mobgame.mobLoginFacebook('{}')\">Login with Facebook</button>");
        } else if (path.equals("/users/reveiceMacAddress")) {
            String key = form.get("key");
            if (form.get("mac_address") == null || key == null || !key.matches("[0-9a-f]{40}")) {
                return page("Refused", "Invalid device key");
            }
            Account guest = byDeviceKey.get(key);
            if (guest == null) {
                guest = newAccount("Guest");
                byDeviceKey.put(key, guest);
            }
            return loginSuccess(guest);
        } else if (path.equals("/users/reveiceAccessTokenV2")) {
            String facebookToken = form.get("access_token");
            if (facebookToken == null) {
                return page("Refused", "No Facebook token");
            }
            Account user = byFacebook.get(facebookToken);
            if (user == null) {
                user = newAccount("Facebook user ");
                user.facebookToken = facebookToken;
                byFacebook.put(facebookToken, user);
            }
            return loginSuccess(user);
        } else if (path.equals("/users/closeWebview")) {
            return page("Closed", "");
        } else if (account == null) {
            return path.endsWith(".json") ? status(false, "Invalid token") : page("Refused", "Please login again");
        } else if (path.equals("/users/updateFromFacebookV2")) {
            String facebookToken = form.get("token");
            if (facebookToken == null || byFacebook.containsKey(facebookToken)) {
                return page("Refused", "This Facebook account can't be linked");
            }
            account.facebookToken = facebookToken;
            byFacebook.put(facebookToken, account);
            return loginSuccess(account);
        } else if (PAGES.containsKey(path)) {
            String state = form(exchange.getRequestURI().getRawQuery() == null ? new byte[0]
                    : exchange.getRequestURI().getRawQuery().getBytes(StandardCharsets.UTF_8)).get("state");
            String upgrade = path.equals("/users/show_popup_upgrade")
                    ? "<button onclick=\"mobgame.mobUpgradeFacebook('{}')\">Link Facebook</button>" : "";
            return page(PAGES.get(path), account.userName + (state == null ? "" : " (state " + state + ")") + upgrade);
        } else if (path.equals("/Oauthv2/getInfoAfterAuthenv3.json")) {
            JSONObject user = new JSONObject().put("account_id", account.id).put("user_name", account.userName)
                    .put("avatar_url", account.avatarUrl);
            return status(true, null).put("data", new JSONObject().put("user", user)
                    .put("show_account_popup", account.facebookToken == null)
                    .put("show_username", game.optBoolean("show_username")));
        } else if (path.equals("/Oauthv2/saveCharacter.json")) {
            account.areaId = form.get("area_id");
            account.areaName = form.get("area_name");
            account.roleId = form.get("role_id");
            account.roleName = form.get("role_name");
            return status(true, null);
        } else if (path.equals("/Oauthv2/saveGCM.json")) {
            account.gcmId = form.get("gcm_id");
            return status(account.gcmId != null, account.gcmId == null ? "No registration id" : null);
        } else if (path.equals("/Oauthv2/uploadAvatar.json")) {
            account.avatar = part(contentType, body, "User");
            if (account.avatar == null) {
                return status(false, "No image");
            }
            account.avatarUrl = "http://127.0.0.1:" + port + "/avatars/" + account.id + ".png";
            return status(true, null).put("url", account.avatarUrl);
        } else if (path.equals("/payments/paypalRetrieveReceipt.json")) {
            return payment(game, account, form.get("receipt"), form);
        } else if (path.equals("/payments/googleRetrieveReceipt.json")) {
            return payment(game, account, form.get("purchase_data"), form);
        }
        return null;
    }

    private JSONObject config(JSONObject game) throws JSONException {
        JSONObject config = new JSONObject(game.getJSONObject("config").toString());
        JSONArray closeUrls = config.getJSONArray("close_urls");
        for (int i = 0; i < closeUrls.length(); i++) {
            closeUrls.put(i, "http://127.0.0.1:" + port + closeUrls.getString(i));
        }
        return config;
    }

    private JSONObject payment(JSONObject game, Account account, String receipt, Map<String, String> form) throws JSONException {
        if (!paid) {
            return status(false, "The payment was not completed");
        }
        String product = new JSONObject(receipt).optString("productId");
        JSONObject products = game.getJSONObject("products");
        if (!products.has(product)) {
            return status(false, "Unknown product " + product);
        }
        JSONObject order = new JSONObject().put("user_id", account.id).put("order_id", "ORD" + nextOrder++)
                .put("order_product", product).put("order_info", receipt)
                .put("order_time", String.valueOf(System.currentTimeMillis() / 1000))
                .put("platform_price", String.valueOf(products.getInt(product)))
                .put("game_price", String.valueOf(products.getInt(product))).put("state", "completed")
                .put("game_role_id", form.get("role_id")).put("game_area_id", form.get("area_id"))
                .put("is_sandbox", "1");
        return status(true, null).put("data", order);
    }

    private Account newAccount(String namePrefix) {
        Account account = new Account();
        account.id = String.valueOf(nextId++);
        account.userName = namePrefix + account.id;
        return account;
    }

    private Account byId(String id) {
        for (Account account : byToken.values()) {
            if (account.id.equals(id)) {
                return account;
            }
        }
        return null;
    }

    // Issues a token and answers a page that hands it to the SDK.
    private String loginSuccess(Account account) throws JSONException {
        String token = UUID.randomUUID().toString();
        byToken.put(token, account);
        String json = new JSONObject().put("access_token", token).toString();
        return page("Welcome", account.userName + "<script>mobgame.mobLoginSuccess('" + json + "');</script>");
    }

    private static String page(String title, String content) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + content + "</p></body></html>";
    }

    private static JSONObject status(boolean status, String message) throws JSONException {
        JSONObject json = new JSONObject().put("status", status);
        return message == null ? json : json.put("message", message);
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    // The bytes of the multipart/form-data part with the given name, or null.
    private static byte[] part(String contentType, byte[] body, String name) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = "--" + contentType.substring(at + "boundary=".length());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd > 0 && part.substring(0, headersEnd).contains("name=\"" + name + "\"")) {
                String data = part.substring(headersEnd + 4);
                data = data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data;
                return data.isEmpty() ? null : data.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /**
     * Starts the stand-in: PortalServer [port [games.json]]; point the SDK at the printed base URL
     * with -Dmobgame.base_url.
     */
    public static void main(String[] args) throws Exception {
        PortalServer portal = new PortalServer(new File(args.length > 1 ? args[1] : "stubs/server/games.json"));
        portal.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Portal stand-in at " + portal.getBaseUrl());
    }
}
