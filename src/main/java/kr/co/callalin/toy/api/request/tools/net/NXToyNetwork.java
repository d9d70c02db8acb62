package kr.co.callalin.toy.api.request.tools.net;

import java.util.Map;

/**
 * Sends one request body with its headers and hands the response body to the listener, on the
 * calling thread.
 */
public interface NXToyNetwork {

    interface Listener {
        void onComplete(byte[] data);

        void onError(int errorCode, String errorDetail);
    }

    void send(Map<String, String> headers, byte[] body, Listener listener);
}
