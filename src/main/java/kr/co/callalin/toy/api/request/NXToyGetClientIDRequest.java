/*
 * Adds no parameters and only chooses NXToyClientIDResult as the class the base request parses the
 * answer into.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyClientIDResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Gets the service's client id.
 */
public class NXToyGetClientIDRequest extends NXToyRequest {

    public NXToyGetClientIDRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyClientIDResult.class;
    }
}
