package kr.co.callalin.toy.api.request.tools.net.logger;

/**
 * Receives the network layer's timings and events.
 */
public interface NXToyNetworkLogger {

    void sendElapsedTime(String name, long elapsedTime);

    void sendEvent(String path, String message);
}
