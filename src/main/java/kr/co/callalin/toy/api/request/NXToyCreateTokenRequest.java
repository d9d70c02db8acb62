package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyCreateTokenResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Issues a new npToken for the session's npsn (after 5002, token expired) and keeps it in the session.
 */
public class NXToyCreateTokenRequest extends NXToyRequest {

    public NXToyCreateTokenRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyCreateTokenResult.class;
    }

    @Override
    protected void onPostExec(NXToyResult result) {
        if (result.errorCode == 0) {
            toySession.setNPToken(((NXToyCreateTokenResult) result).result.npToken);
        }
        super.onPostExec(result);
    }
}
