/*
 * Stand-in for the LEGO ID sign-in service, which can't be had here: its accounts and sign-in
 * sessions, kept in memory, and its partner-token server on 127.0.0.1 (ephemeral port).
 * The sign-in SDK stand-in (com.alnolin.android.sdk) signs users in and out here: the first sign-in
 * of a user name makes the account (its PublicUserId derived from the name), later ones need the
 * same password; each sign-in gives a new session, which the SDK keeps as the cookie
 * "LegoIdSession=<session>". GET <url><experience>.json with that cookie answers 200
 * {"Token": <partner token>}, the token derived from the user and the experience; without a live
 * session it answers 401.
 */
package standin.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class LegoServer {

    public static final String PATH = "/account/v1/partnertoken/";
    public static final String COOKIE = "LegoIdSession";

    /** One LEGO ID account; tests may fill in the profile. */
    public static class Account {
        public String userName;
        public String password;
        public String publicUserId;
        public String email = "";
        public String gender = "";
        public String avatar = "";
        public int age;
        public long dateOfBirth;
    }

    /** Everything the service keeps; tests may read and change it. */
    public static class State {
        public final Map<String, Account> accounts = new LinkedHashMap<>();
        /** session -> user name */
        public final Map<String, String> sessions = new HashMap<>();
        public final List<String> requests = new ArrayList<>();
    }

    private static HttpServer server;
    private static State state = new State();
    private static final SecureRandom random = new SecureRandom();

    private LegoServer() {
    }

    /** Starts the token server (once) with fresh state; returns the partner-token URL (ends with "/"). */
    public static synchronized String start() {
        if (server == null) {
            server = LocalHttpServer.start(PATH, LegoServer::handle);
        }
        state = new State();
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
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

    /** A new session for the user, or null for a wrong password. */
    public static synchronized String signIn(String userName, String password) {
        Account a = state.accounts.get(userName);
        if (a == null) {
            a = new Account();
            a.userName = userName;
            a.password = password;
            a.publicUserId = UUID.nameUUIDFromBytes(userName.getBytes(StandardCharsets.UTF_8)).toString();
            state.accounts.put(userName, a);
        } else if (!a.password.equals(password)) {
            return null;
        }
        String session = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        state.sessions.put(session, userName);
        return session;
    }

    /** Ends the session; false when it was not live. */
    public static synchronized boolean signOut(String session) {
        return state.sessions.remove(session) != null;
    }

    /** The current-user JSON for the session: {"Data": {"Authenticated": false}} without a live one. */
    public static synchronized String currentUser(String session) {
        Account a = account(session);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("Authenticated", a != null);
        if (a != null) {
            data.put("PublicUserId", a.publicUserId);
            data.put("Email", a.email);
            data.put("Gender", a.gender);
            data.put("Avatar", a.avatar);
            data.put("UserName", a.userName);
            data.put("Age", a.age);
            data.put("DateOfBirth", "/Date(" + a.dateOfBirth + ")/");
        }
        return new Gson().toJson(java.util.Collections.singletonMap("Data", data));
    }

    private static Account account(String session) {
        String userName = session == null ? null : state.sessions.get(session);
        return userName == null ? null : state.accounts.get(userName);
    }

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            byte[] answer;
            int status;
            synchronized (LegoServer.class) {
                state.requests.add(path);
                String session = null;
                for (String cookie : (cookies == null ? "" : cookies).split(";\\s*")) {
                    if (cookie.startsWith(COOKIE + "=")) {
                        session = cookie.substring(COOKIE.length() + 1);
                    }
                }
                Account a = account(session);
                if (a == null || !path.endsWith(".json")) {
                    status = 401;
                    answer = "{\"Message\":\"not signed in\"}".getBytes(StandardCharsets.UTF_8);
                } else {
                    String experience = path.substring(PATH.length(), path.length() - ".json".length());
                    status = 200;
                    answer = ("{\"Token\":\"" + token(a, experience) + "\"}").getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** The partner token of a user for an experience: the same each time. */
    public static String token(Account a, String experience) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((a.publicUserId + "|" + experience).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
