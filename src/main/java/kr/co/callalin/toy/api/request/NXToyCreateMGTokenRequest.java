package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyCreateMGTokenResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Creates a migration code for moving the session's account to another device.
 */
public class NXToyCreateMGTokenRequest extends NXToyRequest {

    public NXToyCreateMGTokenRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyCreateMGTokenResult.class;
    }
}
