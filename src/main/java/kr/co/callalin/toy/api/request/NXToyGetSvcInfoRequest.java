/*
 * Sends no params of its own, only the session headers from exec(). The decrypted reply is built
 * as an NXToyServiceInfoResult for the listener.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyServiceInfoResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Gets the service's settings.
 */
public class NXToyGetSvcInfoRequest extends NXToyRequest {

    public NXToyGetSvcInfoRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyServiceInfoResult.class;
    }
}
