/*
 * Sends no params of its own, only the session headers from exec(). The decrypted reply is built
 * as an NXToyGameInfoResult and handed to the listener.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyGameInfoResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Gets the game's information (company, rating).
 */
public class NXToyGetGameInfoRequest extends NXToyRequest {

    public NXToyGetGameInfoRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyGameInfoResult.class;
    }
}
