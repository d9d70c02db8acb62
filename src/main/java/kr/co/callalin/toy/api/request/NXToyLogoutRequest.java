/*
 * Adds no params and keeps the base NXToyResult, so the request carries only the npsn, nptoken and
 * other session headers that exec() sets.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Ends the session's token on the server.
 */
public class NXToyLogoutRequest extends NXToyRequest {

    public NXToyLogoutRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }
}
