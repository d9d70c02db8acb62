package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyEnterResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Enters the service: its settings, plates, ending banner, maintenance and the session's terms.
 */
public class NXToyEnterRequest extends NXToyRequest {

    public NXToyEnterRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyEnterResult.class;
    }
}
