// Stand-in support: how each stand-in server listens, on 127.0.0.1 at a free port.
package standin.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

final class LocalHttpServer {

    private LocalHttpServer() {
    }

    /** A started server on 127.0.0.1 at a free port that answers the paths under path with handler. */
    static HttpServer start(String path, HttpHandler handler) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext(path, handler);
            server.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
