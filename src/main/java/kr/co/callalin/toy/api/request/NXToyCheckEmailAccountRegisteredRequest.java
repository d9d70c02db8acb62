/*
 * Sends the userID given to set as its only parameter and parses the answer as
 * NXToyCheckEmailAccountRegisteredResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyCheckEmailAccountRegisteredResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Asks whether an e-mail account exists (isRegistered 1).
 */
public class NXToyCheckEmailAccountRegisteredRequest extends NXToyRequest {

    private String userID;

    public NXToyCheckEmailAccountRegisteredRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyCheckEmailAccountRegisteredResult.class;
    }

    @Override
    public boolean onPreExec() {
        // The field is read here, so set must come before execution.
        addParam("userID", userID);
        return true;
    }

    public void set(String userID) {
        this.userID = userID;
    }
}
