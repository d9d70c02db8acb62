/*
 * Makes one blocking POST per send call and reads the whole response into memory before calling
 * exactly one listener method. A logger set through setNetworkLogger is optional and receives the
 * elapsed time and failure events. Subclasses supply only the request type, which fixes the URL
 * path.
 */
package kr.co.callalin.toy.api.request.tools.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.tools.net.logger.NXToyNetworkLogger;

/**
 * POSTs the body to &lt;server URL&gt;/&lt;request type name&gt;. A connection failure answers 10004, an HTTP
 * status other than 200 answers 10003.
 */
public abstract class NXToyHttpNetwork implements NXToyNetwork {

    /**
     * Milliseconds, applied separately to connecting and to each blocking read, so a slow response
     * can take longer than 30 seconds in total.
     */
    private static final int TIMEOUT = 30000;

    protected final NXToyRequestType type;

    private NXToyNetworkLogger networkLogger;

    protected NXToyHttpNetwork(NXToyRequestType type) {
        this.type = type;
    }

    public void setNetworkLogger(NXToyNetworkLogger networkLogger) {
        this.networkLogger = networkLogger;
    }

    protected String getURL() {
        // The enum constant's name is used as the path segment, so a constant named X posts to the
        // server URL plus "/X", and renaming a constant changes the endpoint.
        return NXToyRequestType.getServerURL() + "/" + type.name();
    }

    @Override
    public void send(Map<String, String> headers, byte[] body, Listener listener) {
        String url = getURL();
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        byte[] response;
        int status;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // Caller headers are applied after the fixed Content-Type, so a header of that name
            // overrides it; entries with a null value are skipped.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            status = connection.getResponseCode();
            // For statuses of 400 and above the body is on the error stream, which can be null,
            // hence the check below.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buffer.write(chunk, 0, n);
                }
                in.close();
            }
            // The body is read for every status, but only a 200 response reaches onComplete.
            response = buffer.toByteArray();
        } catch (Exception e) {
            if (networkLogger != null) {
                networkLogger.sendEvent(url, "failed " + e);
            }
            listener.onError(10004, e.toString());
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // The time is measured from before the connection opens, so it covers connect, upload and
        // download, and it is logged for every status, including ones rejected below.
        if (networkLogger != null) {
            networkLogger.sendElapsedTime(type.name(), System.currentTimeMillis() - start);
        }
        if (status != HttpURLConnection.HTTP_OK) {
            if (networkLogger != null) {
                networkLogger.sendEvent(url, "status " + status);
            }
            listener.onError(10003, "http status " + status);
            return;
        }
        listener.onComplete(response);
    }
}
