package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Links the Google account that paid to the session's npsn; it sends what the check sends.
 */
public class NXToyLinkPaidGoogleAccount extends NXToyCheckPaidGoogleAccountRequest {

    public NXToyLinkPaidGoogleAccount(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }
}
