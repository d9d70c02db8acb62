/*
 * Stand-in for the platform ("toy") server and its page server, which can't be had here.
 * It reads what NXToyRequest sends: POST /<request type> with the session headers (npsn, nptoken,
 * svcID, uuid, locale, country) and a body of JSON params encrypted as NXToyRequestFactory.makeCrypt
 * picks (none, the common key, or the key derived from the npsn header), and answers
 * {errorCode, errorText, errorDetail, result} encrypted the same way (plain for the types whose
 * response the client does not decrypt). Accounts, tokens, terms, policies, plates, banners, push
 * registrations, coupons and migration codes live in memory; every answer is computed from them and
 * the request. The page server's pages (/notice, /faq, /help, /forum, /term/<id>, /term/text/<id>) and the banners' images
 * (/banner/<sn>.png) are served too.
 * Binds 127.0.0.1 on an ephemeral port.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class ToyServer {

    /** The common AES key, shared with NXToyRequestFactory.commonAESKey. */
    public static final String COMMON_AES_KEY = "B06586239BE3C8F7BAF27E7DBF393F05";

    static final int GUEST = 9999, GCID = 9998, EMAIL = 4;

    /** Types sent without encryption. */
    static final Set<String> NONE = set("GetEmailUserInfo");
    /** Types encrypted with the common key whose response goes back plain. */
    static final Set<String> PLAIN_RESPONSE = set("GetTerms", "GetInitData", "IncrBannerClickCount", "EnterToy");
    /** Types encrypted with the key derived from the npsn header; they need a valid token. */
    static final Set<String> SESSION = set("AgreeTerms", "Logout", "UnregisterSVC", "GetUserInfo", "CreateNPToken",
            "EncryptForNXKRealNameAuthentication", "PutCouponPin", "GetNPSNs", "CreateMGToken", "CreateMGTokenForGcid",
            "SNSConnect", "SNSConnectWithFacebook", "SNSConnectWithTwitter", "SNSConnectWithGPlus", "SNSDisconnect",
            "SNSDisconnectWithFacebook", "SNSDisconnectWithTwitter", "SNSDisconnectWithGPlus", "LinkPaidGoogleAccount",
            "CheckPaidGoogleAccount", "OnPush", "OffPush", "GetPolicy", "ValidatePolicy", "LinkGCIDToNPSN");

    /** One account of the service. */
    public static class Account {
        public long npsn;
        public int memType;
        public String userID;
        public String passwd;
        public String uuid;
        public String gcId;
        public String umKey;
        public String npaCode;
        public String adid;
        public boolean withdrawing;
        /** An NX.com account that must verify its real name: its sign-in answers 2012 (with a session). */
        public boolean needsRealName;
        public int pushAgree;
        public String paidGoogleAccount;
        public int passwordResets;
        public final Set<Integer> agreedTerms = new HashSet<>();
        public final Map<Integer, String> links = new HashMap<>();
    }

    /** A term of use: methods lists the screens ("app", "baseplate") that show it. */
    public static class Term {
        public int termID;
        public String title;
        public String contents;
        public int isOptional;
        public String type;
        public List<String> methods;

        Term(int termID, String title, int isOptional, String type, String... methods) {
            this.termID = termID;
            this.title = title;
            this.contents = title + " - full text";
            this.isOptional = isOptional;
            this.type = type;
            this.methods = Arrays.asList(methods);
        }
    }

    /** Everything the server keeps; tests may read and change it. */
    public static class State {
        public final Map<Long, Account> accounts = new LinkedHashMap<>();
        public final Map<String, Long> tokens = new HashMap<>();
        public final Set<String> expiredTokens = new HashSet<>();
        public final Map<String, Long> migrationCodes = new HashMap<>();
        public final Map<Long, String> pushRegistrations = new HashMap<>();
        public final Map<String, String> coupons = new HashMap<>();
        public final Set<String> usedCoupons = new HashSet<>();
        public final List<Term> terms = new ArrayList<>();
        /** policy code -> type and its term ids */
        public final Map<Integer, Object[]> policies = new LinkedHashMap<>();
        /** plate group -> {title, items} */
        public final Map<Integer, Map<String, Object>> plates = new LinkedHashMap<>();
        /** banner group -> banners */
        public final Map<Integer, List<Map<String, Object>>> banners = new LinkedHashMap<>();
        /** banner sn -> clicks per click area */
        public final Map<Integer, int[]> bannerClicks = new HashMap<>();
        public final List<Map<String, Object>> promotions = new ArrayList<>();
        public final List<Map<String, Object>> maintenance = new ArrayList<>();
        public final List<String> requests = new ArrayList<>();
        public Map<String, Object> endBanner;
        public String title = "Toy Stand-in Game";
        public String clientId = "toy-standin-client";
        public int nxkATL = 0;
        long nextNpsn = 1000001;

        State() {
            terms.add(new Term(1, "Terms of Service", -1, "tos", "app", "baseplate"));
            terms.add(new Term(2, "Privacy Policy", -1, "privacy", "app", "baseplate"));
            terms.add(new Term(3, "Push Notifications", 1, "push,toast", "app"));
            terms.add(new Term(4, "Phone Number Collection", 1, "phone", "policy"));
            policies.put(2505, new Object[]{"terms", Arrays.asList(4)});
            plates.put(1, map("title", "Menu", "items", Arrays.asList(
                    map("code", "notice", "title", "Notice", "meta", map()),
                    map("code", "faq", "title", "FAQ", "meta", map()),
                    map("code", "url", "title", "Homepage", "meta", map("url", "https://example.com/")))));
            plates.put(0, map("title", "Settings", "items", Arrays.asList(map("code", "notice", "title", "Notice", "meta", map()),
                    map("code", "faq", "title", "FAQ", "meta", map()), map("code", "terms", "title", "Terms", "meta", map()),
                    map("code", "account", "title", "Account", "meta", map()), map("code", "gameinfo", "title", "Game Info", "meta", map()),
                    map("code", "cc", "title", "Help Center", "meta", map()), map("code", "url", "title", "Homepage", "meta", map("url", "https://example.com/", "query", "from=plate")),
                    map("code", "url_extern", "title", "Browser", "meta", map("url", "https://example.com/")),
                    map("code", "meta_js", "title", "Shop", "meta", map("action", "open_shop")), map("code", "forum", "title", "Forum", "meta", map("forumId", 12)),
                    map("code", "today", "title", "Today", "meta", map()),
                    map("code", "push_sms", "title", "Push", "meta", map("push_label", "Push notices", "phone_label", "SMS notices")),
                    map("code", "game_data_migration_backup", "title", "Data backup", "meta", map()),
                    map("code", "game_data_migration_restore", "title", "Data restore", "meta", map()))));
            banners.put(1, new ArrayList<>(Arrays.asList(
                    banner(101, 0, "https://example.com/event", "", "Event"),
                    banner(102, 1, "", "item=gem", "Get"))));
            endBanner = banner(201, 1, "", "shop=ending", "Visit shop");
            banners.put(0, new ArrayList<>(Arrays.asList(endBanner)));
            promotions.add(map("pid", "promo-1", "imgURL", "", "meta", "{}"));
            coupons.put("COUPON-1234", "100 gems");
        }
    }

    private static HttpServer server;
    private static State state = new State();
    private static final SecureRandom random = new SecureRandom();
    private static final Gson gson = new Gson();

    private ToyServer() {
    }

    /** Starts the server (once) on 127.0.0.1 with fresh state; returns its URL. */
    public static synchronized String start() {
        if (server == null) {
            server = LocalHttpServer.start("/", ToyServer::handle);
        }
        state = new State();
        return url();
    }

    public static synchronized String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static State state() {
        return state;
    }

    /** Marks every token issued so far as expired. */
    public static synchronized void expireTokens() {
        state.expiredTokens.addAll(state.tokens.keySet());
    }

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] answer;
            synchronized (ToyServer.class) {
                state.requests.add(path);
                answer = "GET".equals(exchange.getRequestMethod()) ? page(exchange) : api(exchange, path.substring(1));
            }
            int status = answer == null ? 404 : 200;
            if (answer == null) {
                answer = "not found".getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(400, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    // ---- page server ----

    private static byte[] page(HttpExchange exchange) throws Exception {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String body;
        if (parts.length == 2 && parts[1].equals("notice")) {
            body = "<h1>Notice</h1><p>" + state.title + " notices for " + exchange.getRequestURI().getQuery() + "</p>";
        } else if (parts.length == 2 && (parts[1].equals("help") || parts[1].equals("forum"))) {
            body = "<h1>" + parts[1] + "</h1><p>" + state.title + " " + parts[1] + " for " + exchange.getRequestURI().getQuery() + "</p>";
        } else if (parts.length == 2 && parts[1].equals("faq")) {
            body = "<h1>FAQ</h1><p>" + state.title + " questions for " + exchange.getRequestURI().getQuery() + "</p>";
        } else if (parts.length >= 3 && parts[1].equals("term")) {
            Term term = term(Integer.parseInt(parts[parts.length - 1]));
            if (term == null) {
                return null;
            }
            if (parts.length == 4 && parts[2].equals("text")) {
                return term.contents.getBytes(StandardCharsets.UTF_8);
            }
            body = "<h1>" + term.title + "</h1><p>" + term.contents + "</p>";
        } else if (parts.length == 3 && parts[1].equals("banner")) {
            // a banner's image: a solid PNG whose colour follows the banner's sn
            BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(new Color(Integer.parseInt(parts[2].replace(".png", "")) * 0x3A5F17 & 0xFFFFFF));
            g.fillRect(0, 0, 320, 200);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            return out.toByteArray();
        } else {
            return null;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        return ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // ---- API ----

    private static byte[] api(HttpExchange exchange, String type) throws Exception {
        String npsnHeader = exchange.getRequestHeaders().getFirst("npsn");
        byte[] key = NONE.contains(type) ? null
                : SESSION.contains(type) ? sessionKey(npsnHeader == null ? 0 : Long.parseLong(npsnHeader)) : hex(COMMON_AES_KEY);
        byte[] raw = read(exchange.getRequestBody());
        JsonObject p = JsonParser.parseString(new String(key == null ? raw : aes(Cipher.DECRYPT_MODE, key, raw),
                StandardCharsets.UTF_8)).getAsJsonObject();
        Request r = new Request(type, exchange, p);

        Map<String, Object> answer;
        if (SESSION.contains(type) && r.account() == null) {
            answer = error(5001, "invalid session");
        } else if (SESSION.contains(type) && !type.equals("CreateNPToken") && !r.tokenValid()) {
            answer = error(5002, "npToken expired");
        } else {
            answer = dispatch(r);
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        return key == null || PLAIN_RESPONSE.contains(type) ? out : aes(Cipher.ENCRYPT_MODE, key, out);
    }

    private static Map<String, Object> dispatch(Request r) throws Exception {
        String type = r.type;
        if (type.startsWith("Login") && !type.equals("LoginWithGCID")) {
            return login(r, false);
        }
        if (type.startsWith("GetNpsn") || type.equals("GetNPSN")) {
            Account a = r.findByCredentials();
            if (a == null) {
                return error(2002, "no such account");
            }
            if (r.getInt("memType") != GUEST && !a.passwd.equals(r.get("passwd"))) {
                return error(2001, "wrong password");
            }
            return ok("npsn", a.npsn);
        }
        if (type.startsWith("SNSConnect")) {
            String memID = r.get("memID");
            for (Account other : state.accounts.values()) {
                if (other != r.account() && memID.equals(other.links.get(r.getInt("memType")))) {
                    return error(2005, "already linked to another account");
                }
            }
            r.account().links.put(r.getInt("memType"), memID);
            return ok();
        }
        if (type.startsWith("SNSDisconnect")) {
            return r.account().links.remove(r.getInt("memType")) == null ? error(2006, "not linked") : ok();
        }
        Account a = r.account();
        switch (type) {
            case "LoginWithGCID":
            case "RecoverUserWithGcid": {
                Account g = r.byGcId(r.get("gcId"));
                if (g == null && type.equals("LoginWithGCID")) {
                    g = newAccount(GCID, null, null, r.get("uuid"));
                    g.gcId = r.get("gcId");
                }
                if (g == null) {
                    return error(2002, "no such account");
                }
                if (type.equals("RecoverUserWithGcid")) {
                    g.withdrawing = false;
                } else if (g.withdrawing) {
                    return withdrawing(g);
                }
                return ok("npSN", g.npsn, "npToken", issueToken(g), "npaCode", g.npaCode, "memType", g.memType,
                        "withdrawExpiresIn", 0, "termsAgree", termsFor(g, "app"));
            }
            case "RecoverUser":
                return login(r, true);
            case "EmailAccountSignUp": {
                if (r.byUserID(EMAIL, r.get("userID")) != null) {
                    return error(2004, "already registered");
                }
                if (a != null && a.memType == GUEST) {
                    return loginResult(linkGuest(a, EMAIL, r), 0, 1);
                }
                Account e = newAccount(EMAIL, r.get("userID"), r.get("passwd"), r.get("uuid"));
                return loginResult(e, 1, 0);
            }
            case "CheckEmailAccountRegistered":
                return ok("isRegistered", r.byUserID(EMAIL, r.get("userID")) == null ? 0 : 1);
            case "EmailAccountResetPassword": {
                Account e = r.byUserID(EMAIL, r.get("userID"));
                if (e == null) {
                    return error(2002, "no such account");
                }
                e.passwordResets++;
                return ok();
            }
            case "GetEmailUserInfo":
            case "GetUserInfo":
                if (a == null || !r.tokenValid()) {
                    return error(5002, "npToken expired");
                }
                if (r.has("adid")) {
                    a.adid = r.get("adid");
                }
                return ok("npsnUserInfo", map("memType", a.memType, "npsn", a.npsn, "memID", a.userID,
                        "email", a.memType == EMAIL ? a.userID : null, "gcid", a.gcId, "thirdPartyToken", r.get("memToken")),
                        "pushAgree", a.pushAgree, "npaCode", a.npaCode, "doToast", false);
            case "GetNexonSN": {
                Account n = r.byUserID(1, r.get("userID"));
                if (n == null) {
                    n = newAccount(1, r.get("userID"), r.get("passwd"), r.get("uuid"));
                } else if (!n.passwd.equals(r.get("passwd"))) {
                    return error(2001, "wrong password");
                }
                return ok("nexonSN", 5_000_000_000L + n.npsn, "memSNUuid", r.get("uuid"));
            }
            case "IsNewGCID": {
                Account g = r.byGcId(r.get("gcId"));
                return ok("npSN", g == null ? 0 : g.npsn);
            }
            case "LinkGCIDToNPSN": {
                Account g = r.byGcId(r.get("gcId"));
                if (g != null && g != a) {
                    return error(2005, "already linked to another account");
                }
                a.gcId = r.get("gcId");
                return ok("gcid", a.gcId, "npSN", a.npsn, "npToken", r.header("nptoken"), "termsAgree", termsFor(a, "app"));
            }
            case "Logout":
                state.tokens.remove(r.header("nptoken"));
                return ok();
            case "UnregisterSVC":
                a.withdrawing = true;
                state.tokens.values().removeIf(n -> n == a.npsn);
                return ok();
            case "CreateNPToken":
                if (!Long.valueOf(a.npsn).equals(state.tokens.get(r.header("nptoken")))) {
                    return error(5001, "invalid session");
                }
                return ok("npToken", issueToken(a));
            case "RegisterPush":
                state.pushRegistrations.put(r.npsn(), r.get("pushToken"));
                return ok();
            case "UnregisterPush":
                return state.pushRegistrations.remove(r.npsn()) == null ? error(2006, "not registered") : ok();
            case "OnPush":
            case "OffPush":
                a.pushAgree = type.equals("OnPush") ? 1 : 0;
                return ok("createdAt", now(), "status", a.pushAgree == 1 ? "on" : "off");
            case "GetSvcInfo":
                return ok("nxkATL", state.nxkATL);
            case "GetInitData":
                return ok("nxkATL", state.nxkATL, "endBannerInfo", state.endBanner);
            case "GetClientID":
                return ok("client_id", state.clientId);
            case "GetCountry": {
                String country = r.header("country");
                return ok("country", country, "countryCode", callingCode(country));
            }
            case "GetGameInfo":
                return ok(gameInfo());
            case "GetSvcInfoForCS": {
                Map<String, Object> info = gameInfo();
                info.put("items", Arrays.asList(map("code", "question", "title", "Question", "type", "url", "meta", "https://example.com/help"),
                        map("code", "faq", "title", "FAQ", "type", "sdk", "meta", ""), map("code", "notice", "title", "Notice", "type", "sdk", "meta", ""),
                        map("code", "term", "title", "Terms of Service", "type", "sdk", "meta", "1")));
                return ok(info);
            }
            case "GetTermsList":
                return ok("terms", termsFor(a, r.has("termsMethod") ? r.get("termsMethod") : "app"));
            case "GetTerms": {
                int termID = r.has("termID") ? r.getInt("termID") : 0;
                if (termID > 0) {
                    Term t = term(termID);
                    return t == null ? error(4004, "no such term") : ok("terms", Arrays.asList(termView(t, a)));
                }
                return ok("terms", termsFor(a, "app"));
            }
            case "AgreeTerms":
                for (JsonElement t : r.params.getAsJsonArray("terms")) {
                    JsonObject term = t.getAsJsonObject();
                    if (term.get("isAgree").getAsInt() == 1) {
                        a.agreedTerms.add(term.get("termID").getAsInt());
                    } else {
                        a.agreedTerms.remove(term.get("termID").getAsInt());
                    }
                }
                return ok("agreeAt", now(), "npToken", r.header("nptoken"));
            case "GetPolicy": {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<Integer, Object[]> e : state.policies.entrySet()) {
                    if (e.getValue()[0].equals(r.get("type"))) {
                        List<Object> terms = new ArrayList<>();
                        boolean agreed = true;
                        for (Object id : (List<?>) e.getValue()[1]) {
                            terms.add(termView(term((Integer) id), a));
                            agreed &= a.agreedTerms.contains(id);
                        }
                        list.add(map("code", e.getKey(), "isTermsAgree", agreed ? 1 : 0, "terms", terms));
                    }
                }
                return ok("policy", list);
            }
            case "ValidatePolicy": {
                if (r.getInt("code") != 2502) {
                    return ok("code", 2500);
                }
                String yyyyMM = r.params.getAsJsonObject("data").get("yyyyMM").getAsString();
                Calendar now = Calendar.getInstance();
                int months = (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1)
                        - (Integer.parseInt(yyyyMM.substring(0, 4)) * 12 + Integer.parseInt(yyyyMM.substring(4)));
                return ok("code", months < 20 * 12 ? 2503 : 2504);
            }
            case "GetBannerList": {
                List<Map<String, Object>> list = state.banners.get(r.getInt("groupCode"));
                return ok("bannerList", list == null ? new ArrayList<>() : list);
            }
            case "IncrBannerClickCount":
                for (List<Map<String, Object>> group : state.banners.values()) {
                    for (Map<String, Object> banner : group) {
                        if (banner.get("sn").equals(r.getInt("bannerSn"))) {
                            state.bannerClicks.computeIfAbsent(r.getInt("bannerSn"), k -> new int[2])[r.getInt("clickArea")]++;
                            return ok("landInfo", banner.get("landInfo"));
                        }
                    }
                }
                return error(4004, "no such banner");
            case "GetPromotion":
                return ok("bannerList", state.promotions);
            case "GetPlateInfo": {
                Map<String, Object> plate = state.plates.get(r.getInt("group"));
                return plate == null ? error(4004, "no such plate") : ok(new HashMap<>(plate));
            }
            case "EnterToy":
                return ok("basePlate", basePlates(), "country", r.header("country"), "endBanner", state.endBanner,
                        "maintenance", state.maintenance, "service", map("title", state.title, "client_id", state.clientId),
                        "termsAgree", termsFor(a, "app"), "validateToken", map("isValid", r.tokenValid() ? 1 : 0),
                        "isPrivacyConsigned", a != null && a.agreedTerms.contains(2) ? 1 : 0);
            case "PutCouponPin": {
                String pin = r.get("cpPin");
                if (!state.coupons.containsKey(pin)) {
                    return error(3001, "no such coupon");
                }
                if (!state.usedCoupons.add(pin)) {
                    return error(3002, "coupon already used");
                }
                return ok("cpInfo", map("pin", pin, "name", state.coupons.get(pin)), "cpToken", newToken());
            }
            case "GetNPSNs": {
                List<Long> npsns = new ArrayList<>();
                Map<String, List<Long>> links = new HashMap<>();
                for (Account o : state.accounts.values()) {
                    if (o.uuid != null && o.uuid.equals(r.get("uuid"))) {
                        npsns.add(o.npsn);
                        for (Integer memType : o.links.keySet()) {
                            links.computeIfAbsent(String.valueOf(memType), k -> new ArrayList<>()).add(o.npsn);
                        }
                    }
                }
                return ok("npSNs", npsns, "linkWithSNS", links);
            }
            case "CreateMGToken":
            case "CreateMGTokenForGcid": {
                String code = type.equals("CreateMGTokenForGcid") ? newToken().substring(0, 16).toUpperCase(Locale.ENGLISH)
                        : Long.toString(Math.abs(random.nextLong()) % 2_821_109_907_456L, 36).toUpperCase(Locale.ENGLISH);
                state.migrationCodes.put(code, a.npsn);
                return ok("mgToken", code);
            }
            case "ValidateMGToken":
            case "ValidateMGTokenForGcid":
                return state.migrationCodes.containsKey(r.get("mgToken")) ? ok() : error(6001, "invalid migration code");
            case "GetMigrationInfo": {
                Long stored = state.migrationCodes.get(r.get("mgToken"));
                if (stored == null) {
                    return error(6001, "invalid migration code");
                }
                Account s = state.accounts.get(stored);
                return ok("stored", map("npsn", s.npsn, "memType", s.memType),
                        "current", a == null ? null : map("npsn", a.npsn, "memType", a.memType));
            }
            case "Migration":
            case "MigrationForGcid": {
                Long stored = state.migrationCodes.remove(r.get("mgToken"));
                if (stored == null) {
                    return error(6001, "invalid migration code");
                }
                Account s = state.accounts.get(stored);
                if (type.equals("Migration")) {
                    s.uuid = r.get("uuid");
                } else {
                    s.gcId = r.get("gcId");
                }
                return ok("npsn", s.npsn, "npToken", issueToken(s));
            }
            case "EncryptForJoinNXKWithGPlus":
                return ok("encrypt", hexOf(aes(Cipher.ENCRYPT_MODE, hex(COMMON_AES_KEY),
                        (r.get("email") + "|" + r.get("nickName")).getBytes(StandardCharsets.UTF_8))));
            case "EncryptForNXKRealNameAuthentication":
                return ok("encrypt", hexOf(aes(Cipher.ENCRYPT_MODE, hex(COMMON_AES_KEY),
                        (a.npsn + "|" + a.umKey).getBytes(StandardCharsets.UTF_8))));
            case "LinkPaidGoogleAccount":
                a.paidGoogleAccount = r.get("accountId");
                return ok();
            case "CheckPaidGoogleAccount":
                return r.get("accountId").equals(a.paidGoogleAccount) ? ok() : error(7001, "paid account not linked");
            default:
                return error(4000, "unknown request " + type);
        }
    }

    /**
     * Login and RecoverUser. A guest logs in by uuid. Other accounts log in by memType and userID:
     * an e-mail account must have signed up; others are created on their first login, and a guest
     * session (npsn header not 0) is linked to them instead. The password must match.
     */
    private static Map<String, Object> login(Request r, boolean recover) {
        int memType = r.getInt("memType");
        Account a = r.findByCredentials();
        int resultType = 0;
        if (a == null) {
            Account guest = r.account();
            if (recover || memType == EMAIL) {
                return error(2002, "no such account");
            } else if (memType != GUEST && guest != null && guest.memType == GUEST) {
                a = linkGuest(guest, memType, r);
                resultType = 1;
            } else {
                a = newAccount(memType, r.get("userID"), r.get("passwd"), r.get("uuid"));
                return loginResult(a, 1, 0);
            }
        } else if (memType != GUEST && !a.passwd.equals(r.get("passwd"))) {
            return error(2001, "wrong password");
        } else if (r.account() != null && r.account() != a && r.account().memType == GUEST && memType != GUEST) {
            return error(1202, "npsn already used by another account");
        }
        if (recover) {
            a.withdrawing = false;
        } else if (a.withdrawing) {
            return withdrawing(a);
        }
        Map<String, Object> answer = loginResult(a, 0, resultType);
        if (a.needsRealName) {
            answer.put("errorCode", 2012);
            answer.put("errorText", "real-name verification needed");
        }
        return answer;
    }

    /** A guest session's account becomes the sign-in of memType that the request names (a link). */
    private static Account linkGuest(Account guest, int memType, Request r) {
        guest.memType = memType;
        guest.userID = r.get("userID");
        guest.passwd = r.get("passwd");
        return guest;
    }

    private static Map<String, Object> loginResult(Account a, int isNewUser, int loginResultType) {
        return ok("isNewUser", isNewUser, "loginResultType", loginResultType, "npSN", a.npsn, "npToken", issueToken(a),
                "umKey", a.umKey, "termsAgree", termsFor(a, "app"), "withdrawExpiresIn", 0);
    }

    private static Map<String, Object> withdrawing(Account a) {
        Map<String, Object> answer = error(1301, "account is being withdrawn");
        answer.put("result", map("npSN", a.npsn, "withdrawExpiresIn", 14 * 24 * 3600));
        return answer;
    }

    private static Account newAccount(int memType, String userID, String passwd, String uuid) {
        Account a = new Account();
        a.npsn = state.nextNpsn++;
        a.memType = memType;
        a.userID = userID;
        a.passwd = passwd;
        a.uuid = uuid;
        a.umKey = newToken();
        a.npaCode = "NPA" + a.npsn;
        state.accounts.put(a.npsn, a);
        return a;
    }

    private static String issueToken(Account a) {
        String token = newToken();
        state.tokens.put(token, a.npsn);
        return token;
    }

    /** One request: its type, headers and decrypted params. */
    static final class Request {
        final String type;
        final HttpExchange exchange;
        final JsonObject params;

        Request(String type, HttpExchange exchange, JsonObject params) {
            this.type = type;
            this.exchange = exchange;
            this.params = params;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        long npsn() {
            return header("npsn") == null ? 0 : Long.parseLong(header("npsn"));
        }

        Account account() {
            return state.accounts.get(npsn());
        }

        boolean tokenValid() {
            String token = header("nptoken");
            return token != null && Long.valueOf(npsn()).equals(state.tokens.get(token)) && !state.expiredTokens.contains(token);
        }

        boolean has(String key) {
            return params.has(key) && !params.get(key).isJsonNull();
        }

        String get(String key) {
            return has(key) ? params.get(key).getAsString() : null;
        }

        int getInt(String key) {
            return params.get(key).getAsInt();
        }

        Account findByCredentials() {
            int memType = getInt("memType");
            if (memType == GUEST) {
                for (Account a : state.accounts.values()) {
                    if (a.memType == GUEST && a.uuid.equals(get("uuid"))) {
                        return a;
                    }
                }
                return null;
            }
            return byUserID(memType, get("userID"));
        }

        Account byUserID(int memType, String userID) {
            for (Account a : state.accounts.values()) {
                if (a.memType == memType && a.userID != null && a.userID.equals(userID)) {
                    return a;
                }
            }
            return null;
        }

        Account byGcId(String gcId) {
            for (Account a : state.accounts.values()) {
                if (gcId != null && gcId.equals(a.gcId)) {
                    return a;
                }
            }
            return null;
        }
    }

    // ---- answers ----

    private static Map<String, Object> ok(Object... resultPairs) {
        return ok(map(resultPairs));
    }

    private static Map<String, Object> ok(Map<String, Object> result) {
        return map("errorCode", 0, "errorText", "", "errorDetail", "", "result", result);
    }

    private static Map<String, Object> error(int code, String text) {
        return map("errorCode", code, "errorText", text, "errorDetail", "", "result", map());
    }

    private static Map<String, Object> gameInfo() {
        return map("company", "Stand-in Games", "companyNo", "000-00-00000", "grbField", Arrays.asList("violence"),
                "grbRating", 12, "tel", "000-0000-0000", "title", state.title);
    }

    private static List<Object> basePlates() {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, Map<String, Object>> e : state.plates.entrySet()) {
            Map<String, Object> plate = new HashMap<>(e.getValue());
            plate.put("group", e.getKey());
            list.add(plate);
        }
        return list;
    }

    private static Term term(int termID) {
        for (Term t : state.terms) {
            if (t.termID == termID) {
                return t;
            }
        }
        return null;
    }

    private static Map<String, Object> termView(Term t, Account a) {
        return map("termID", t.termID, "title", t.title, "contents", t.contents, "isOptional", t.isOptional,
                "type", t.type, "isAgree", a != null && a.agreedTerms.contains(t.termID) ? 1 : 0);
    }

    private static List<Object> termsFor(Account a, String method) {
        List<Object> list = new ArrayList<>();
        for (Term t : state.terms) {
            if (t.methods.contains(method)) {
                list.add(termView(t, a));
            }
        }
        return list;
    }

    private static Map<String, Object> banner(int sn, int landType, String landURL, String landInfo, String buttonText) {
        return map("sn", sn, "landType", landType, "landURL", landURL, "landInfo", landInfo,
                "imgURL", server == null ? "" : url() + "/banner/" + sn + ".png",
                "imgLandType", landType, "imgLandURL", landURL, "imgLandInfo", landInfo, "buttonText", buttonText);
    }

    private static int callingCode(String country) {
        String[] codes = {"KR", "82", "JP", "81", "CN", "86", "TW", "886", "US", "1", "GB", "44", "DE", "49", "FR", "33"};
        for (int i = 0; i < codes.length; i += 2) {
            if (codes[i].equals(country)) {
                return Integer.parseInt(codes[i + 1]);
            }
        }
        return 0;
    }

    // ---- helpers ----

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hexOf(bytes);
    }

    /** The session key as the client derives it: AES(key = digits 3.., data = digits 4..) of the zero-padded npsn. */
    static byte[] sessionKey(long npsn) throws Exception {
        String digits = String.format(Locale.ENGLISH, "%019d", npsn);
        return aes(Cipher.ENCRYPT_MODE, digits.substring(3).getBytes(StandardCharsets.UTF_8),
                digits.substring(4).getBytes(StandardCharsets.UTF_8));
    }

    static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    static byte[] hex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    static String hexOf(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ENGLISH, "%02x", b));
        }
        return sb.toString();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }
}
