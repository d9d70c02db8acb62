package kr.co.callalin.mdev.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request over HttpURLConnection. exec() blocks until the answer is read, so callers run
 * it off the main thread; the delegate hears each chunk, then the answer or the error. tag is the
 * caller's number for the request, kept as given.
 */
public class NXHttpURLRequest {
	private static final int TIMEOUT_MS = 30000;

	private final String method;
	private final NXHttpURLRequestDelegate delegate;
	private final String url;
	private final int tag;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public NXHttpURLRequest(String method, NXHttpURLRequestDelegate delegate, String url, int tag) {
		this.method = method;
		this.delegate = delegate;
		this.url = url;
		this.tag = tag;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public void exec() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}

			NXHttpURLRequestResult result = new NXHttpURLRequestResult();
			result.httpStatus = connection.getResponseCode();
			result.bErr = result.httpStatus >= 400;
			if (result.bErr) {
				result.errmsg = connection.getResponseMessage();
			}

			InputStream in = result.bErr ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] chunk = new byte[4096];
				for (int n; (n = in.read(chunk)) > 0; ) {
					body.write(chunk, 0, n);
					delegate.onDataReceive(chunk, n, body.size());
				}
				in.close();
			}
			result.bytes = body.toByteArray();
			delegate.onComplete(result);
		} catch (Exception e) {
			delegate.onError(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
