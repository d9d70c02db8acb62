/*
 * Adds no params, so only the session headers that exec() sets are sent. The decrypted reply is
 * built as an NXToyOnPushResult and passed to the listener.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyOnPushResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Turns push messages on for the session's user.
 */
public class NXToyOnPushRequest extends NXToyRequest {

    public NXToyOnPushRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyOnPushResult.class;
    }
}
