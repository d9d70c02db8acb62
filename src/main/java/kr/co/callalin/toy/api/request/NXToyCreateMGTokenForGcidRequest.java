package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyCreateMGTokenForGcidResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Creates a migration code for moving the session's account to a Game Center device.
 */
public class NXToyCreateMGTokenForGcidRequest extends NXToyRequest {

    public NXToyCreateMGTokenForGcidRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyCreateMGTokenForGcidResult.class;
    }
}
