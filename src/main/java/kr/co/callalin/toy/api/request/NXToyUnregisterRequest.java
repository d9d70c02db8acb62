/*
 * Adds no params and no result override, so only the session headers from exec() go out and the
 * reply is a plain NXToyResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Withdraws the session's user from the service.
 */
public class NXToyUnregisterRequest extends NXToyRequest {

    public NXToyUnregisterRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }
}
