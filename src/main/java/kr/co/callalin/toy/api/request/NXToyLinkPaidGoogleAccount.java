package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Links the Google account that paid to the session's npsn.
 */
public class NXToyLinkPaidGoogleAccount extends NXToyRequest {

    private String accountId;

    public NXToyLinkPaidGoogleAccount(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    public boolean onPreExec() {
        addParam("accountId", accountId);
        return true;
    }

    public void set(String accountId) {
        this.accountId = accountId;
    }
}
