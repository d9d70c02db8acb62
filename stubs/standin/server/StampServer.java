// Stand-in for the store ("stamp") server that com.callalin.platform.store.billing.api calls
// (sdk/v1/enter, issue, purchase, consume, finish, cancel, restore and api/v1/verify). It runs on
// 127.0.0.1, keeps the entered clients and the transactions in memory, and answers each call from
// that state: a transaction goes Issued -> Purchased -> Consumed -> Verified -> Finished, or Canceled.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StampServer {

    public static final int ISSUED = 10, PURCHASED = 20, CONSUMED = 30, VERIFIED = 40, FINISHED = 50, CANCELED = 93;

    /** One transaction ("stamp") as the server keeps it. */
    public static final class Transaction {
        public String stampId, stampToken, userId, productId, clientId, ticket;
        public String gameMeta, servicePayload, stampPayload, purchaseData, cancelType, description;
        public int state;
        /** The api calls that changed this transaction, in order. */
        public final List<String> history = new ArrayList<>();
    }

    private static HttpServer server;
    private static final Set<String> clients = new HashSet<>();
    private static final List<Transaction> transactions = new ArrayList<>();

    private StampServer() {
    }

    /** Starts the server (once) and returns its base URL. */
    public static synchronized String start() {
        if (server != null) {
            return url();
        }
        server = LocalHttpServer.start("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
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
        clients.clear();
        transactions.clear();
    }

    /** A copy of the transactions kept so far, oldest first. */
    public static synchronized List<Transaction> transactions() {
        return new ArrayList<>(transactions);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = decode(exchange.getRequestURI().getRawQuery());
        params.putAll(decode(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        int status = 200;
        JSONObject body;
        try {
            synchronized (StampServer.class) {
                body = call(path, params, exchange.getRequestHeaders().getFirst("X-Toy-Ticket"));
            }
        } catch (Refusal r) {
            status = r.status;
            body = r.body;
        } catch (JSONException e) {
            status = 500;
            body = new JSONObject();
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static JSONObject call(String path, Map<String, String> p, String ticket) throws JSONException, Refusal {
        switch (path) {
            case "/sdk/v1/enter": {
                String clientId = required(p, "client_id");
                clients.add(clientId);
                return new JSONObject().put("client_id", clientId).put("market_type", required(p, "market_type"));
            }
            case "/sdk/v1/issue": {
                String clientId = p.get("client_id");
                if (!clients.contains(clientId)) {
                    throw new Refusal(403, 4030, "client_not_entered", "client " + clientId + " has not entered");
                }
                Transaction t = new Transaction();
                t.stampId = "stamp-" + (transactions.size() + 1);
                t.userId = required(p, "user_id");
                t.productId = required(p, "product_id");
                t.clientId = clientId;
                t.ticket = ticket;
                t.gameMeta = fromBase64(p.get("game_meta"));
                t.servicePayload = fromBase64(p.get("service_payload"));
                t.stampPayload = fromBase64(p.get("stamp_payload"));
                transactions.add(t);
                return move(t, ISSUED, "issue");
            }
            case "/sdk/v1/purchase": {
                Transaction t = byStampId(p, ISSUED);
                JSONObject purchase = new JSONObject(required(p, "purchase_data"));
                if (!t.productId.equals(purchase.optString("productId")) || !t.stampId.equals(purchase.optString("developerPayload"))) {
                    throw new Refusal(400, 4002, "purchase_mismatch", "purchase data is not for " + t.stampId);
                }
                t.purchaseData = purchase.toString();
                t.stampToken = "token-" + t.stampId + "-" + Integer.toHexString(purchase.optString("purchaseToken").hashCode());
                return move(t, PURCHASED, "purchase");
            }
            case "/sdk/v1/consume": {
                required(p, "consume_type");
                return move(byStampId(p, PURCHASED), CONSUMED, "consume");
            }
            case "/api/v1/verify": {
                Transaction t = byStampToken(p, CONSUMED);
                if (!t.productId.equals(p.get("product_id"))) {
                    throw new Refusal(400, 4002, "product_mismatch", "stamp " + t.stampId + " is not for " + p.get("product_id"));
                }
                return move(t, VERIFIED, "verify");
            }
            case "/sdk/v1/finish":
                return move(byStampToken(p, VERIFIED), FINISHED, "finish");
            case "/sdk/v1/cancel": {
                Transaction t = byStampId(p, -1);
                if (t.state == FINISHED || t.state == CANCELED) {
                    throw new Refusal(409, 4090, "invalid_state", "stamp " + t.stampId + " is in state " + t.state);
                }
                t.cancelType = p.get("cancel_type");
                t.description = p.get("description");
                return move(t, CANCELED, "cancel");
            }
            case "/sdk/v1/restore": {
                String userId = required(p, "user_id");
                JSONArray list = new JSONArray();
                for (Transaction t : transactions) {
                    if (t.userId.equals(userId) && t.state != FINISHED && t.state != CANCELED) {
                        list.put(json(t));
                    }
                }
                return new JSONObject().put("transactions", list);
            }
            default:
                throw new Refusal(404, 4040, "not_found", "no api " + path);
        }
    }

    private static JSONObject move(Transaction t, int state, String api) throws JSONException {
        t.state = state;
        t.history.add(api);
        return json(t);
    }

    private static JSONObject json(Transaction t) throws JSONException {
        return new JSONObject().put("stamp_id", t.stampId).put("stamp_token", t.stampToken == null ? "" : t.stampToken)
                .put("product_id", t.productId).put("state", t.state)
                .put("service_payload", t.servicePayload == null ? "{}" : t.servicePayload);
    }

    private static Transaction byStampId(Map<String, String> p, int state) throws Refusal {
        String stampId = required(p, "stamp_id");
        for (Transaction t : transactions) {
            if (t.stampId.equals(stampId)) {
                return inState(t, state);
            }
        }
        throw new Refusal(404, 4041, "stamp_not_found", "no stamp " + stampId);
    }

    private static Transaction byStampToken(Map<String, String> p, int state) throws Refusal {
        String stampToken = required(p, "stamp_token");
        for (Transaction t : transactions) {
            if (stampToken.equals(t.stampToken)) {
                return inState(t, state);
            }
        }
        throw new Refusal(404, 4041, "stamp_not_found", "no stamp token " + stampToken);
    }

    private static Transaction inState(Transaction t, int state) throws Refusal {
        if (state != -1 && t.state != state) {
            throw new Refusal(409, 4090, "invalid_state", "stamp " + t.stampId + " is in state " + t.state);
        }
        return t;
    }

    private static String required(Map<String, String> p, String name) throws Refusal {
        String value = p.get(name);
        if (value == null || value.isEmpty()) {
            throw new Refusal(400, 4001, "invalid_request", name + " is required");
        }
        return value;
    }

    private static String fromBase64(String value) {
        return value == null ? null : new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> map = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }

    /** An api call refused with an error answer {error_code, error, error_description}. */
    @SuppressWarnings("serial")
    private static final class Refusal extends Exception {
        final int status;
        final JSONObject body = new JSONObject();

        Refusal(int status, int code, String error, String description) {
            this.status = status;
            try {
                body.put("error_code", code).put("error", error).put("error_description", description);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
