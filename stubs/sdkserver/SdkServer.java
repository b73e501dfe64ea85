package sdkserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * A stand-in for the SDK's backend, for tests and the example: a plain HTTP server, in-process on
 * loopback (primary line 127.0.0.1:18080, BL line 127.0.0.1:18081, one shared state), that answers
 * the server protocol of the SDK. Every reply is computed from the request and from what the server
 * keeps in memory: accounts (session token, uid2, linked accounts, nickname, birthday, deletion,
 * devices, migration code, the guest account of each device), mailed email codes, web tokens,
 * orders and products. It also takes the log store's posts (logstores/{logstore}/track) and serves
 * the pages the SDK opens. Tests drive it through start() and the few hooks below.
 */
public class SdkServer {
    public static final int PORT = 18080;
    public static final int BL_PORT = 18081;
    private static final long DAY = 24 * 3600;
    private static final Gson GSON = new Gson();
    private static SdkServer instance;

    /** Parsed leniently, so names and single-quoted strings need no escaping here. */
    private static final String SETTINGS = "{APP_CONFIG:{GEETEST_ENABLE:false,GEETEST_ID:'',APP_GL:'en',"
            + "AGREEMENT_USER_AGE_CHECK:false,AGREEMENT_VERSION:{USER_AGREEMENT:1,CREDIT_INVESTIGATION:1},"
            + "ACCOUNT_RETRIEVAL:{FIRST_LOGIN_POPUP:false,PAGE_URL:'http://127.0.0.1:18080/recovery'},"
            + "SHARE:{Facebook:{Enabled:true},Twitter:{Enabled:true},Instagram:{Enabled:true}},"
            + "SURVEY_POPUP_TYPE:'Webview',RECHARGE_LIMIT:{Enable:true},AUTO_LOGIN_URL:['127.0.0.1']},"
            + "STORE_CONFIG:{AI_HELP:{Mode:'robot',DisplayType:'WebView',Enable:'1',AppKey:'local-app-key',"
            + "Domain:'127.0.0.1',AppId:'local-app-id'},LOGIN:{SORT:['device','taltator']},GUEST_CREATE_METHOD:0,"
            + "SAMSUNG_SANDBOX_MODE:true,CUSTOMER_TYPE:2,CUSTOMER_SERVICE_URL:'http://127.0.0.1:18080/help',"
            + "CUSTOMER_EMAIL:'support@example.com'},"
            + "DETECTION_ADDRESS:{ENABLE:false,ENABLE_MANUAL:true,ADDRESS:['http://127.0.0.1:18080/ping']}}";

    private static final String PRODUCTS = "["
            + "{ID:'gem_60',StoreProductID:'com.example.gem60',GameProductID:'gem_60',Name:'60 Gems',"
            + "Desc:'A pouch of 60 gems',Price:0.99,OriginalPrice:0.99,DiscountPrice:0.99,DiscountRate:'0',"
            + "CurrencyCode:'USD',PriceEndAt:0,IsDiscount:false,DiscountProductSwitch:false},"
            + "{ID:'gem_300',StoreProductID:'com.example.gem300',GameProductID:'gem_300',Name:'300 Gems',"
            + "Desc:'A chest of 300 gems',Price:4.99,OriginalPrice:5.99,DiscountPrice:4.99,DiscountRate:'17',"
            + "CurrencyCode:'USD',PriceEndAt:4102444800,IsDiscount:true,DiscountProductSwitch:true},"
            + "{ID:'monthly_card',StoreProductID:'com.example.monthly',GameProductID:'monthly_card',"
            + "Name:'Monthly card',Desc:'Daily gems for 30 days',Price:9.99,OriginalPrice:9.99,DiscountPrice:9.99,"
            + "DiscountRate:'0',CurrencyCode:'USD',PriceEndAt:0,IsDiscount:false,DiscountProductSwitch:false}]";

    /** "code type message": every code the SDK shows, plus the ones only this server sends. */
    private static final String[] ERRORS = {
            "900 pop The server reply could not be read.", "100130 pop Your session has expired. Please log in again.",
            "100131 pop Your account was logged in elsewhere. Please log in again.",
            "100133 pop The account does not exist.", "100141 pop The request could not be verified. Please log in again.",
            "100160 toast The birthday has already been set.",
            "100161 toast The birthday is not valid or is later than today.",
            "100180 pop The link does not exist or was already removed.",
            "100190 toast Verification failed. Please check and try again.",
            "100213 pop This login method cannot be unlinked: the account needs at least one.",
            "100220 pop Login failed. Please try again later.",
            "100232 pop The account is not scheduled for deletion, so it cannot be restored.",
            "100233 pop This account is scheduled for deletion.", "100235 pop Account deletion is not available.",
            "100236 pop This login method is not enabled.", "100311 pop The security check failed. Please try again.",
            "100401 pop Your login has expired. Please log in again.", "100403 pop Access denied. Please log in again.",
            "100404 pop Network error. Please check your connection.",
            "100600 toast Nothing to share: the text and the image are both empty.", "100601 pop The game ID is not valid.",
            "100610 none The service is busy; trying the backup line.",
            "100700 pop Login is restricted during the closed test.", "100801 pop The survey could not be loaded.",
            "100802 pop The survey was not found.", "100900 pop This account has been suspended.",
            "100902 pop This device has been suspended.", "101234 pop The linked email account is scheduled for deletion.",
            "101235 pop This account and its email account are scheduled for deletion.",
            "101600 pop Setting a birthday is not available.", "101601 none Login was cancelled.",
            "101602 pop The network test is not available.", "101603 pop Customer support is not available.",
            "101604 none Email binding was cancelled.", "101606 toast The game services request failed.",
            "101607 toast Please sign in to game services.", "101608 toast Game services are not available.",
            "110200 pop Please confirm the account before logging in.",
            "110210 pop Please confirm the account link before logging in.", "200110 pop The product was not found.",
            "200111 pop The order was not found.", "200112 pop The purchase is not completed.",
            "200220 pop The purchase failed.",
            "200240 pop Billing is not available on this device.", "200250 pop Billing is not set up correctly.",
            "200260 pop Billing error. Please try again.", "200270 pop This billing feature is not supported.",
            "200280 pop You already own this item.", "200290 pop You do not own this item.",
            "200300 pop This item is not available.", "200310 pop The billing service was disconnected.",
            "200321 pop Network error during the purchase.", "200330 pop The billing service is unavailable.",
            "200340 toast The purchase was cancelled.", "200350 pop Product information was not found.",
            "200360 pop The billing service could not be started.", "200390 pop The purchase could not be completed.",
            "200430 pop The billing check failed.", "200440 pop The billing check failed.",
            "200500 toast The payment was cancelled.", "200501 pop Please update the store app.",
            "200502 pop Store error. Please try again.", "200503 pop You already own this item.",
            "200504 pop The store is busy with another payment.", "200505 pop This item does not exist.",
            "200506 pop Please check the purchase in the store inbox.", "200507 pop This item group does not exist.",
            "200508 pop The network is not available.", "200509 pop A connection error happened.",
            "200510 pop The store timed out.", "200511 pop The store could not be reached.",
            "200512 pop No local price exists for this item.", "200513 pop The store is not available in this country.",
            "200514 pop The store session is not valid.", "200515 pop The store could not be started.",
            "200516 pop The store could not be reached.", "200517 pop No product information was returned.",
            "200518 pop The payment could not be started.", "200519 pop This purchase type is not supported.",
            "300100 toast The image could not be read.", "300101 toast No app can share this content.",
            "300102 toast The app to share with is not installed.", "300103 toast Sharing was cancelled.",
            "301000 toast Notifications are turned off.", "400131 toast The nickname format is not valid.",
            "400132 pop No email is linked to this account.", "400133 pop This unlink operation is not supported.",
            "400134 pop The link does not exist or was already removed.",
            "400135 toast The nickname contains words that are not allowed.",
            "400136 toast The nickname is under review. Please try again later.",
            "400137 pop This game services account is linked to another account.",
            "400138 pop The game services link failed.", "400200 pop This account is already linked to another user.",
            "400201 pop This user already has a linked account of that kind.", "400202 pop This account is already linked.",
            "400210 toast Please enter a valid email address.",
            "400400 pop Account migration failed. Please contact support.",
    };
    private static final List<String> BANNED = Arrays.asList("fuck", "shit", "bitch", "idiot");
    private static final List<String> EU_LANGS = Arrays.asList("bg", "cs", "da", "de", "el", "es", "et", "fi",
            "fr", "ga", "hr", "hu", "it", "lt", "lv", "mt", "nl", "pl", "pt", "ro", "sk", "sl", "sv");

    private final List<HttpServer> servers = new ArrayList<>();
    private final Random random = new Random();
    private volatile boolean primaryDown;
    private Map<String, Integer> failures;
    private Map<String, Account> accounts;   // uid -> account
    private Map<String, String> links;       // "type:openId" -> uid
    private Map<String, String> guests;      // device id -> uid of its guest account
    private Map<Long, String> legacy;        // uid2 -> token2 of old accounts
    private Map<String, String> emailCodes;  // email -> last code mailed
    private Map<String, String[]> emailAuth; // third_uid -> {email, third_token}
    private Map<String, String> webTokens;   // web token -> uid
    private Map<String, String> pgsTokens;   // PGS local token -> player id
    private Map<String, JsonObject> orders;  // OrderNo -> order
    private JsonArray products;
    private List<JsonObject> logs;
    private List<JsonObject> reports;
    private JsonObject settings;
    private long seq;

    /** One account: session, profile, linked accounts (type -> {openId, name}) and devices. */
    private static class Account {
        String uid, token, device, transCode = "", birth = "", nickname = "";
        long uid2, destroyAt;
        final Map<String, String[]> keys = new LinkedHashMap<>();
        final List<JsonObject> devices = new ArrayList<>();
    }

    /** An error reply with this code. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    /** Starts both lines once; later calls return the running server. */
    public static synchronized SdkServer start() {
        if (instance == null) {
            SdkServer s = new SdkServer();
            s.reset();
            try {
                s.listen(PORT, true);
                s.listen(BL_PORT, false);
            } catch (IOException e) {
                s.stop();
                throw new IllegalStateException("SdkServer cannot listen", e);
            }
            // Started from a daemon thread, so the dispatcher threads are daemons and never keep the JVM alive.
            Thread t = new Thread(() -> s.servers.forEach(HttpServer::start));
            t.setDaemon(true);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            instance = s;
        }
        return instance;
    }

    public void stop() {
        synchronized (SdkServer.class) {
            for (HttpServer h : servers) {
                h.stop(0);
            }
            servers.clear();
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** Forgets all accounts, codes, tokens, orders, logs, reports and switches; restores settings and products. */
    public synchronized void reset() {
        primaryDown = false;
        failures = new HashMap<>();
        accounts = new HashMap<>();
        links = new HashMap<>();
        guests = new HashMap<>();
        legacy = new HashMap<>();
        emailCodes = new HashMap<>();
        emailAuth = new HashMap<>();
        webTokens = new HashMap<>();
        pgsTokens = new HashMap<>();
        orders = new LinkedHashMap<>();
        products = JsonParser.parseString(PRODUCTS).getAsJsonArray();
        logs = new ArrayList<>();
        reports = new ArrayList<>();
        settings = JsonParser.parseString(SETTINGS).getAsJsonObject();
    }

    /** The last 6-digit code mailed to this address, or null. */
    public synchronized String lastEmailCode(String email) {
        return emailCodes.get(email.trim().toLowerCase());
    }

    /** Registers an old account that user/token-migrate and the recovery page accept. */
    public synchronized void registerLegacy(long uid2, String token2) {
        legacy.put(uid2, token2);
    }

    /** While true, the primary line answers every API call with 100610, so the SDK retries on BL. */
    public void setPrimaryDown(boolean down) {
        primaryDown = down;
    }

    /** The primary line answers this path (e.g. "user/link") with this code; 0 clears it. */
    public synchronized void failPath(String path, int code) {
        path = path.replaceFirst("^/+", "");
        if (code == 0) {
            failures.remove(path);
        } else {
            failures.put(path, code);
        }
    }

    /** The logs the log store received, oldest first. */
    public synchronized List<JsonObject> logs() {
        return new ArrayList<>(logs);
    }

    /** The user/network-report bodies received, with the sender's UID and the report ID added. */
    public synchronized List<JsonObject> networkReports() {
        return new ArrayList<>(reports);
    }

    /** A one-time web token for user/webtoken-login, as the recovery page hands out. */
    public synchronized String issueWebToken(String uid) {
        String token = newToken();
        webTokens.put(token, uid);
        return token;
    }

    /** The live settings app/settings serves; tests may change them. */
    public JsonObject settings() {
        return settings;
    }

    private void listen(int port, boolean primary) throws IOException {
        HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        h.createContext("/", ex -> handle(ex, primary));
        servers.add(h);
    }

    private void handle(HttpExchange ex, boolean primary) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String base = "http://127.0.0.1:" + ex.getLocalAddress().getPort() + "/";
        String type = "application/json";
        String out;
        int status = 200;
        try {
            if (path.equals("ping")) {
                type = "text/plain";
                out = "ok";
            } else if (ex.getRequestMethod().equals("GET")) {
                type = "text/html";
                out = page(path, query(ex.getRequestURI().getRawQuery()));
            } else if (path.startsWith("logstores/") && path.endsWith("/track")) {
                track(body);
                type = "text/plain";
                out = "";
            } else {
                out = answer(path, ex.getRequestHeaders().getFirst("Authorization"), body, primary, base);
            }
            if (out == null) {
                status = 404;
                type = "text/plain";
                out = "not found: " + path;
            }
        } catch (RuntimeException e) {
            status = 500;
            type = "text/plain";
            out = String.valueOf(e);
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
        ex.close();
    }

    /** The JSON envelope {Code, Msg, Data} of an API call; null for an unknown path. */
    private synchronized String answer(String path, String auth, String body, boolean primary, String base) {
        int code = 200;
        JsonElement data;
        try {
            if (primary && (primaryDown || failures.containsKey(path))) {
                throw new Fail(primaryDown ? 100610 : failures.get(path));
            }
            JsonObject h = auth == null ? new JsonObject() : JsonParser.parseString(auth).getAsJsonObject();
            check(md5(s(h, "UID") + s(h, "Token") + s(h, "Time") + body).equals(s(h, "Sign")), 100141);
            JsonObject b = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            data = endpoint(path, h, b, base);
            if (data == null) {
                return null;
            }
        } catch (Fail f) {
            code = f.code;
            data = JsonNull.INSTANCE;
        }
        return o("Code", code, "Msg", code == 200 ? "OK" : message(code), "Data", data).toString();
    }

    private JsonElement endpoint(String path, JsonObject h, JsonObject b, String base) {
        Account a;
        JsonElement none = JsonNull.INSTANCE;
        switch (path) {
            case "app/settings":
                return settings.deepCopy();
            case "app/error-codes": {
                JsonArray list = new JsonArray();
                for (String e : ERRORS) {
                    String[] p = e.split(" ", 3);
                    list.add(o("Code", p[0], "Codemessage", p[2], "Type", p[1]));
                }
                return o("List", list);
            }
            case "app/european-union":
                return o("EuropeUnion", EU_LANGS.contains(s(h, "Lang").split("[-_]")[0].toLowerCase()));
            case "app/check-text": {
                String raw = s(b, "Text");
                String masked = mask(raw);
                return o("Safe", masked.equals(raw), "RawInput", raw, "FilteredText", masked);
            }
            case "taltator/send-code": {
                String email = s(b, "Email").trim().toLowerCase();
                check(email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), 400210);
                emailCodes.put(email, String.format("%06d", random.nextInt(1000000)));
                return none;
            }
            case "taltator/auth": {
                String email = s(b, "Email").trim().toLowerCase();
                check(s(b, "Code").trim().equals(emailCodes.get(email)), 100190);
                String id = "tp" + md5(email).substring(0, 12);
                String token = newToken();
                emailAuth.put(id, new String[]{email, token});
                return o("third_uid", id, "third_token", token, "third_user", email);
            }
            case "user/login": {
                JsonElement g = b.get("Geetest");
                boolean passed = g != null && g.isJsonObject() && !s(g.getAsJsonObject(), "PassToken").isEmpty();
                check(passed || !settings.getAsJsonObject("APP_CONFIG").get("GEETEST_ENABLE").getAsBoolean(), 100311);
                String type = s(b, "Type");
                String openId = s(b, "OpenID");
                String uid;
                if (type.equals("device")) {
                    check(!openId.isEmpty(), 100190);
                    uid = guests.get(openId);
                    if (uid == null) {
                        a = newAccount();
                        a.device = openId;
                        guests.put(openId, uid = a.uid);
                    }
                } else if (type.equals("transcode")) {
                    // OpenID = the account's uid, Token = its migration code (used up).
                    a = accounts.get(openId);
                    check(a != null && !a.transCode.isEmpty() && a.transCode.equalsIgnoreCase(s(b, "Token").trim()), 100190);
                    a.transCode = "";
                    uid = a.uid;
                } else {
                    String[] third = third(type, openId, s(b, "Token"));
                    uid = links.get(type + ":" + third[0]);
                    if (uid == null) {
                        a = newAccount();
                        link(a, type, third);
                        uid = a.uid;
                    }
                }
                return login(accounts.get(uid), h);
            }
            case "user/webtoken-login": {
                String uid = webTokens.remove(s(b, "Token"));
                check(uid != null && accounts.containsKey(uid), 100190);
                return login(accounts.get(uid), h);
            }
            case "user/quick-login":
                a = session(h);
                touch(a, h);
                return detail(a);
            case "user/detail":
                return detail(session(h));
            case "user/link":
            case "user/pgs-link": {
                a = session(h);
                String type = s(b, "Type");
                String[] third = third(type, s(b, "OpenID"), s(b, "Token"));
                String owner = links.get(type + ":" + third[0]);
                if (owner != null) {
                    throw new Fail(owner.equals(a.uid) ? 400202 : 400200);
                }
                check(!a.keys.containsKey(type), 400201);
                link(a, type, third);
                return none;
            }
            case "user/pgs-link-exist": {
                a = session(h);
                String[] third = third("pgs", "", s(b, "Token"));
                String owner = links.get("pgs:" + third[0]);
                if (owner != null) {
                    accounts.get(owner).keys.remove("pgs");
                }
                String[] old = a.keys.get("pgs");
                if (old != null) {
                    links.remove("pgs:" + old[0]);
                }
                link(a, "pgs", third);
                return none;
            }
            case "user/unlink": {
                a = session(h);
                String type = s(b, "Type");
                String openId = s(b, "OpenID");
                String[] key = a.keys.get(type);
                check(key != null && (openId.isEmpty() || openId.equals(key[0])), type.equals("taltator") ? 400132 : 400134);
                check(a.keys.size() > 1 || a.device != null, 100213);
                a.keys.remove(type);
                links.remove(type + ":" + key[0]);
                return none;
            }
            case "user/gen-transcode":
                a = session(h);
                a.transCode = randomCode(8);
                return o("ID", a.uid, "TransCode", a.transCode);
            case "user/destroy":
                a = session(h);
                if (a.destroyAt == 0) {
                    a.destroyAt = now() + 7 * DAY;
                }
                return o("DestroyAt", a.destroyAt);
            case "user/cancel-destroy":
                a = session(h);
                check(a.destroyAt != 0, 100232);
                a.destroyAt = 0;
                return none;
            case "user/set": {
                a = session(h);
                String value = s(b, "Value").trim();
                if (s(b, "Key").equals("Nickname")) {
                    check(!value.isEmpty() && value.length() <= 20, 400131);
                    check(mask(value).equals(value), 400135);
                    a.nickname = value;
                    return none;
                }
                int age = age(value);
                // An unconfirmed set only tells the monthly spending limit of that age (yen; 0 = none).
                if (!(b.has("Confirmed") && b.get("Confirmed").getAsBoolean())) {
                    return o("Age", age, "Limit", age < 16 ? 5000 : age < 20 ? 10000 : 0);
                }
                check(a.birth.isEmpty(), 100160);
                a.birth = value;
                return none;
            }
            case "user/survey": {
                a = session(h);
                String activity = s(b, "Activity");
                check(!activity.isEmpty(), 100802);
                return o("WjUrl", base + "survey?activity=" + enc(activity) + "&uid=" + a.uid + "&game=" + enc(s(b, "GameId")));
            }
            case "user/network-report":
                b.addProperty("UID", s(h, "UID"));
                b.addProperty("ID", String.valueOf(++seq));
                reports.add(b);
                return o("ID", s(b, "ID"));
            case "user/device-list": {
                JsonArray list = new JsonArray();
                session(h).devices.forEach(list::add);
                return o("List", list);
            }
            case "user/remove-device": {
                String id = s(b, "ID");
                session(h).devices.removeIf(d -> s(d, "ID").equals(id));
                return none;
            }
            case "user/pgs-oauth-code": {
                String code = s(b, "Code");
                check(!code.isEmpty(), 100190);
                String token = newToken();
                pgsTokens.put(token, "g" + md5(code).substring(0, 16));
                return o("PGSLocalToken", token);
            }
            case "user/pgs-detail": {
                String[] third = third("pgs", "", s(b, "Token"));
                String uid = links.get("pgs:" + third[0]);
                check(uid != null, 400134);
                JsonObject d = detail(accounts.get(uid));
                d.add("Taltator", o("ID", third[0], "Name", third[1]));
                return d;
            }
            case "taltator/gen-token": {
                a = session(h);
                // No URL: the account center, signed in.
                String url = s(b, "URL").isEmpty() ? base + "account?pid=" + enc(s(h, "PID")) : s(b, "URL");
                return o("LoginURL", url + (url.contains("?") ? "&" : "?") + "token=" + issueWebToken(a.uid)
                        + "&pid=" + enc(s(b, "AuthPID")));
            }
            case "taltator/get-account-center-url":
                return o("LoginURL", base + "account?pid=" + enc(s(h, "PID")));
            case "user/kmc-url":
                return o("Url", base + "kmc?uid=" + session(h).uid);
            case "user/token-migrate": {
                a = migrate(b.has("UID2") ? b.get("UID2").getAsLong() : 0, s(b, "Token2"));
                return o("UID4", a.uid, "Token4", a.token);
            }
            case "pay/create-order": {
                a = session(h);
                check(product(s(b, "ProductID")) != null, 200110);
                return order(a, b);
            }
            case "pay/verify": {
                a = session(h);
                JsonObject order = null;
                for (JsonObject x : orders.values()) {
                    if (md5(s(x, "OrderNo")).equals(s(b, "ObfuscatedProfileId")) && s(x, "UID").equals(a.uid)) {
                        order = x;
                    }
                }
                check(order != null && product(s(b, "Sku")) == product(s(order, "ProductID")), 200111);
                check(b.has("PurchaseState") && b.get("PurchaseState").getAsInt() == 1, 200112);
                // Verifying a paid order again answers it again (nothing is credited twice), so a
                // purchase whose consumption failed after verification can still be consumed.
                order.addProperty("Paid", true);
                return o("OrderNo", s(order, "OrderNo"), "ProductID", s(order, "ProductID"), "ExtraData", s(order, "ExtraData"));
            }
            case "pay/products": {
                List<String> ids = Arrays.asList(s(b, "ProductIDs").split("\\s*,\\s*"));
                JsonArray list = new JsonArray();
                for (JsonElement p : products) {
                    if (ids.contains("") || ids.stream().anyMatch(id -> matches(p.getAsJsonObject(), id))) {
                        list.add(p.deepCopy());
                    }
                }
                return o("List", list);
            }
            case "gmo/create-order": {
                JsonObject r = order(session(h), b);
                r.addProperty("PayUrl", base + "gmo/page?OrderNo=" + s(r, "OrderNo"));
                r.addProperty("CurrencyCode", "JPY");
                r.addProperty("PaymentPartner", "GMO");
                return r;
            }
            default:
                return null;
        }
    }

    /** The pages the SDK opens; null for an unknown one. */
    private synchronized String page(String path, Map<String, String> q) {
        switch (path) {
            case "recovery":
                return recovery(q);
            case "recovery/done":
                return html("Account recovered", "<p>Returning to the game.</p>");
            case "help":
                return html("Customer support", "<p>Write to <a href=\"mailto:support@example.com\">support@example.com</a>.</p>");
            case "survey":
                return html("Survey", "<p>Survey " + esc(q.get("activity")) + " for account " + esc(q.get("uid")) + "</p>");
            case "account":
                return html("Account center", "<p>Signed in: " + (webTokens.containsKey(q.get("token")) ? "yes" : "no") + "</p>");
            case "kmc":
                return html("Account", "<p>Account " + esc(q.get("uid")) + "</p>");
            case "gmo/page": {
                JsonObject x = orders.get(q.get("OrderNo"));
                if (x == null) {
                    return null;
                }
                String result = "/gmo/result?OrderNo=" + enc(s(x, "OrderNo")) + "&Code=";
                return html("Payment", "<p>" + esc(s(x, "ProductName")) + " " + esc(s(x, "Price")) + " JPY</p>"
                        + "<a id=\"pay\" href=\"" + result + "0\">Pay</a> <a id=\"cancel\" href=\"" + result + "200340\">Cancel</a>");
            }
            case "gmo/result": {
                JsonObject x = orders.get(q.get("OrderNo"));
                if (x == null) {
                    return null;
                }
                boolean paid = "0".equals(q.get("Code"));
                if (paid) {
                    x.addProperty("Paid", true);
                }
                return html(paid ? "Payment complete" : "Payment cancelled", "<p>Order " + esc(s(x, "OrderNo")) + "</p>");
            }
            default:
                // agreement/{type}: the text of an agreement the SDK shows (login, minors, pay agreements)
                return path.startsWith("agreement/") ? html("Agreement", "<p>The " + esc(path.substring(10)) + " agreement.</p>") : null;
        }
    }

    /**
     * Finds the account from an account ID and migration code, or from an old uid2/token, and hands
     * out a web token by going to recovery/done?token=…; otherwise shows the form.
     */
    private String recovery(Map<String, String> q) {
        String uid = q.getOrDefault("UID", "");
        String note = "";
        Account a = null;
        if (q.containsKey("uid2")) {
            try {
                a = migrate(Long.parseLong(q.get("uid2")), q.getOrDefault("token", ""));
            } catch (RuntimeException e) {
                note = "The old account was not found.";
            }
        } else if (!uid.isEmpty()) {
            a = accounts.get(uid);
            if (a == null || a.transCode.isEmpty() || !a.transCode.equalsIgnoreCase(q.getOrDefault("Code", "").trim())) {
                a = null;
                note = "The account ID or migration code is wrong.";
            } else {
                a.transCode = "";
            }
        }
        if (a != null) {
            String done = "/recovery/done?token=" + issueWebToken(a.uid);
            return html("Account recovery", "<p>Account " + a.uid + " found.</p><a id=\"done\" href=\"" + done
                    + "\">Continue</a><script>location.href='" + done + "';</script>");
        }
        return html("Account recovery", "<p>" + note + "</p><form action=\"/recovery\">Account ID <input name=\"UID\">"
                + " Migration code <input name=\"Code\"> <button>Recover</button></form>");
    }

    /** Keeps the log store's logs: each entry of __logs__, or the body itself. */
    private synchronized void track(String body) {
        JsonObject o = JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject();
        if (o.has("__logs__")) {
            for (JsonElement l : o.getAsJsonArray("__logs__")) {
                logs.add(l.getAsJsonObject());
            }
        } else {
            logs.add(o);
        }
    }

    private Account session(JsonObject h) {
        Account a = accounts.get(s(h, "UID"));
        check(a != null && a.token.equals(s(h, "Token")), 100130);
        return a;
    }

    private Account newAccount() {
        Account a = new Account();
        seq++;
        a.uid = String.valueOf(100000000L + seq);
        a.uid2 = 500000000L + seq;
        a.token = newToken();
        accounts.put(a.uid, a);
        return a;
    }

    /** The old account uid2/token2 as an account of its own, created on first use. */
    private Account migrate(long uid2, String token2) {
        check(!token2.isEmpty() && token2.equals(legacy.get(uid2)), 100190);
        for (Account a : accounts.values()) {
            if (a.uid2 == uid2) {
                return a;
            }
        }
        Account a = newAccount();
        a.uid2 = uid2;
        return a;
    }

    /** Checks a third account's credentials; gives {openId, display name}. */
    private String[] third(String type, String openId, String token) {
        if (type.equals("taltator")) {
            String[] e = emailAuth.get(openId);
            check(e != null && e[1].equals(token), 100190);
            return new String[]{openId, e[0]};
        }
        if (type.equals("pgs")) {
            String player = pgsTokens.get(token);
            check(player != null, 100190);
            return new String[]{player, player};
        }
        throw new Fail(100236);
    }

    private void link(Account a, String type, String[] third) {
        a.keys.put(type, third);
        links.put(type + ":" + third[0], a.uid);
    }

    private JsonObject login(Account a, JsonObject h) {
        touch(a, h);
        return o("UserInfo", o("ID", a.uid, "Token", a.token, "TransCode", a.transCode));
    }

    /** Records the header's device as used now. */
    private void touch(Account a, JsonObject h) {
        JsonObject device = null;
        for (JsonObject d : a.devices) {
            if (s(d, "DeviceID").equals(s(h, "DeviceID"))) {
                device = d;
            }
        }
        if (device == null) {
            device = o("ID", String.valueOf(++seq), "DeviceID", s(h, "DeviceID"), "Model", s(h, "Platform"));
            a.devices.add(device);
        }
        device.addProperty("LastLoginAt", now());
    }

    private JsonObject detail(Account a) {
        JsonArray keys = new JsonArray();
        for (Map.Entry<String, String[]> k : a.keys.entrySet()) {
            keys.add(o("Type", k.getKey(), "Name", k.getValue()[1]));
        }
        JsonObject d = o("UserInfo", o("ID", a.uid, "UID2", a.uid2, "Token", a.token, "TransCode", a.transCode,
                "Birth", a.birth, "Nickname", a.nickname), "ServerNowAt", now(), "Keys", keys, "TestAccount", false);
        String[] email = a.keys.get("taltator");
        if (email != null) {
            d.add("Taltator", o("ID", email[0], "Name", a.nickname.isEmpty() ? email[1] : a.nickname));
        }
        if (a.destroyAt > 0) {
            d.add("Destroy", o("DestroyAt", a.destroyAt));
        }
        return d;
    }

    /** Stores a new unpaid order made of the request body; gives {OrderNo, ProductID, ExtraData}. */
    private JsonObject order(Account a, JsonObject b) {
        JsonObject order = b.deepCopy();
        String no = "SO" + now() + (++seq);
        order.addProperty("OrderNo", no);
        order.addProperty("UID", a.uid);
        order.addProperty("Paid", false);
        orders.put(no, order);
        return o("OrderNo", no, "ProductID", s(b, "ProductID"), "ExtraData", s(b, "ExtraData"));
    }

    private JsonObject product(String id) {
        for (JsonElement p : products) {
            if (matches(p.getAsJsonObject(), id)) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean matches(JsonObject p, String id) {
        return !id.isEmpty() && (id.equals(s(p, "ID")) || id.equals(s(p, "StoreProductID")) || id.equals(s(p, "GameProductID")));
    }

    /** Whole years since a birthday given as yyyy, yyyyMM or yyyyMMdd (any separators). */
    private static int age(String value) {
        String d = value.replaceAll("\\D", "");
        try {
            LocalDate birth = LocalDate.of(Integer.parseInt(d.substring(0, 4)),
                    d.length() >= 6 ? Integer.parseInt(d.substring(4, 6)) : 1, d.length() >= 8 ? Integer.parseInt(d.substring(6, 8)) : 1);
            check(!birth.isAfter(LocalDate.now()), 100161);
            return Period.between(birth, LocalDate.now()).getYears();
        } catch (DateTimeException | IndexOutOfBoundsException e) {
            throw new Fail(100161);
        }
    }

    private static void check(boolean ok, int code) {
        if (!ok) {
            throw new Fail(code);
        }
    }

    private static String mask(String text) {
        for (String w : BANNED) {
            text = text.replaceAll("(?i)" + Pattern.quote(w), "*".repeat(w.length()));
        }
        return text;
    }

    private static String message(int code) {
        for (String e : ERRORS) {
            if (e.startsWith(code + " ")) {
                return e.split(" ", 3)[2];
            }
        }
        return "Error " + code;
    }

    private static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            r.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return r;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String randomCode(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
