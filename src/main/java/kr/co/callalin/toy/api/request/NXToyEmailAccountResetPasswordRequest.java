/*
 * Sends the userID given to set. It uses the base result type, because getResultClass is not
 * overridden.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Asks the server to send a password reset to an e-mail account.
 */
public class NXToyEmailAccountResetPasswordRequest extends NXToyRequest {

    private String userID;

    public NXToyEmailAccountResetPasswordRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    public boolean onPreExec() {
        // Read at execution time, so set has to be called first.
        addParam("userID", userID);
        return true;
    }

    public void set(String userID) {
        this.userID = userID;
    }
}
