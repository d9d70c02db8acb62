/*
 * Sends a request with no params of its own, so only the session headers set in exec() go out. The
 * decrypted reply is built as an NXToyCustomerServiceInfoResult before the listener gets it.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyCustomerServiceInfoResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Gets the game's information and the customer service menu.
 */
public class NXToyGetCustomerServiceInfoRequest extends NXToyRequest {

    public NXToyGetCustomerServiceInfoRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyCustomerServiceInfoResult.class;
    }
}
