/*
 * Adds no params, so the request carries only the session headers that exec() sets. The decrypted
 * reply is built as an NXToyUserInfoResult and passed to the listener.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyUserInfoResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Gets the session's e-mail account information.
 */
public class NXToyGetEmailUserInfoRequest extends NXToyRequest {

    public NXToyGetEmailUserInfoRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyUserInfoResult.class;
    }
}
