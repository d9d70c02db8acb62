// Stand-in for the MAP analytics server that nxsignal (NxAdapterSignal) talks to, on 127.0.0.1.
// POST api/create_sig {"api_key", "nexon_device_id"} answers {"sig"}: a signature computed from
// the two and kept. POST api/raw {"nxa", "nxenv", "e": [events], "nxv": 1} keeps each event whose
// "signature" it issued and answers {"received": n}; a batch without a known signature gets 401,
// a malformed one 400. While unavailable(true) every request gets 503; while unanswered(true) every
// request is closed without an answer. start() starts it once and clears the kept events; the
// signatures it issued stay good until stop().
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SignalServer {

    private static HttpServer server;
    private static final Set<String> signatures = new HashSet<>();
    private static final List<JSONObject> events = new ArrayList<>();
    private static volatile boolean unavailable;
    private static volatile boolean unanswered;
    private static int requests;

    private SignalServer() {
    }

    /** Starts the server (once) on 127.0.0.1 and clears the kept events; returns its URL. */
    public static synchronized String start() {
        if (server == null) {
            server = LocalHttpServer.start("/", SignalServer::handle);
        }
        events.clear();
        unavailable = false;
        unanswered = false;
        return url();
    }

    /** The base URL, ending with "/", as the SDK's setting takes it. */
    public static synchronized String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            signatures.clear();
        }
    }

    /** While set, every request is answered 503 Service Unavailable. */
    public static void unavailable(boolean value) {
        unavailable = value;
    }

    /** While set, every request is closed without an answer (as when the network is down). */
    public static void unanswered(boolean value) {
        unanswered = value;
    }

    /** The events kept so far, in the order received. */
    public static synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /** The number of requests answered so far. */
    public static synchronized int requests() {
        return requests;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status;
        JSONObject answer = new JSONObject();
        try {
            synchronized (SignalServer.class) {
                requests++;
            }
            if (unanswered) {
                exchange.close();
                return;
            }
            String path = exchange.getRequestURI().getPath();
            if (unavailable) {
                status = 503;
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
            } else if (path.equals("/api/create_sig")) {
                status = createSignature(new JSONObject(read(exchange.getRequestBody())), answer);
            } else if (path.equals("/api/raw")) {
                status = receive(new JSONObject(read(exchange.getRequestBody())), answer);
            } else {
                status = 404;
            }
        } catch (JSONException e) {
            status = 400;
        }
        if (status != 200) {
            try {
                answer.put("error", status);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static synchronized int createSignature(JSONObject body, JSONObject answer) throws JSONException {
        String deviceId = body.optString("nexon_device_id", "");
        if (deviceId.isEmpty()) {
            return 400;
        }
        String signature = sha256(body.optString("api_key", "") + ":" + deviceId);
        signatures.add(signature);
        answer.put("sig", signature);
        return 200;
    }

    private static synchronized int receive(JSONObject body, JSONObject answer) throws JSONException {
        if (body.getInt("nxv") != 1 || body.getString("nxa").isEmpty()) {
            return 400;
        }
        JSONArray batch = body.getJSONArray("e");
        for (int i = 0; i < batch.length(); i++) {
            if (!signatures.contains(batch.getJSONObject(i).optString("signature"))) {
                return 401;
            }
        }
        for (int i = 0; i < batch.length(); i++) {
            JSONObject event = batch.getJSONObject(i);
            event.put("nxa", body.getString("nxa"));
            event.put("nxenv", body.getString("nxenv"));
            events.add(event);
        }
        answer.put("received", batch.length());
        return 200;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
