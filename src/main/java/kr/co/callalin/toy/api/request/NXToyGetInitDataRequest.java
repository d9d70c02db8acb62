/*
 * Adds no params, so only the session headers that exec() sets are sent. The decrypted reply is
 * built as an NXToyInitDataResult and passed on to the listener.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyInitDataResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Gets the service's settings and its ending banner.
 */
public class NXToyGetInitDataRequest extends NXToyRequest {

    public NXToyGetInitDataRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyInitDataResult.class;
    }
}
