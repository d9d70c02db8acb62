/*
 * Adds no params, so only the session headers that exec() sets are sent. The decrypted reply is
 * built as an NXToyOffPushResult and passed to the listener.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyOffPushResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Turns push messages off for the session's user.
 */
public class NXToyOffPushRequest extends NXToyRequest {

    public NXToyOffPushRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyOffPushResult.class;
    }
}
