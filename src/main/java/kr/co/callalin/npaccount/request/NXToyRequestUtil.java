/*
 * Builds typed API request objects through the request factory and attaches a network logger that
 * drops elapsed-time reports. The logger writes each event to the debug log as the path and the
 * message separated by a space. The two overloads differ only in where the session comes from: a
 * session manager's current session, or a session passed in directly.
 */
package kr.co.callalin.npaccount.request;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.request.NXToyRequest;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.tools.net.logger.NXToyNetworkLogger;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.session.NXToySession;

public class NXToyRequestUtil {

    public static <T extends NXToyRequest> T create(NXToyRequestType type, NXToySessionManager manager) {
        // The cast is unchecked, so if T does not match the object the factory builds for this
        // type, the ClassCastException surfaces at the caller's assignment.
        return (T) NXToyRequestFactory.createRequest(type, manager.getSession(), new NXToyNetworkLogger() {
            @Override
            public void sendElapsedTime(String name, long elapsedTime) {

            }

            @Override
            public void sendEvent(String path, String message) {
                NXLog.debug(path + " " + message);

            }
        });
    }

    public static <T extends NXToyRequest> T create(NXToyRequestType type, NXToySession session) {
        return (T) NXToyRequestFactory.createRequest(type, session, new NXToyNetworkLogger() {
            @Override
            public void sendElapsedTime(String name, long elapsedTime) {

            }

            @Override
            public void sendEvent(String path, String message) {
                NXLog.debug(path + " " + message);

            }
        });
    }
}
