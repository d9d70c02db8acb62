/*
 * Adds no params and keeps the base NXToyResult, so the request carries only the session headers
 * that exec() sets.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Removes the device's push registration.
 */
public class NXToyUnregisterPushRequest extends NXToyRequest {

    public NXToyUnregisterPushRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }
}
