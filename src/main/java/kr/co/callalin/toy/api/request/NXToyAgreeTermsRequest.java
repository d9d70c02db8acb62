/*
 * Sends the terms given to set as the terms parameter. On success, any npToken returned is stored
 * in the session before the base onPostExec runs.
 */
package kr.co.callalin.toy.api.request;

import java.util.List;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyAgreeTermResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.model.NXToyTerm;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Agrees to the given terms (their termID and isAgree are sent). A new npToken in the answer replaces the session's.
 */
public class NXToyAgreeTermsRequest extends NXToyRequest {

    private List<NXToyTerm> terms;

    public NXToyAgreeTermsRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyAgreeTermResult.class;
    }

    @Override
    public boolean onPreExec() {
        // The field is read at execution time, so set must be called before the request runs.
        addParam("terms", terms);
        return true;
    }

    @Override
    protected void onPostExec(NXToyResult result) {
        // Needs both errorCode 0 and a non-null token; otherwise the session keeps its current
        // token.
        if (result.errorCode == 0 && ((NXToyAgreeTermResult) result).result.npToken != null) {
            toySession.setNPToken(((NXToyAgreeTermResult) result).result.npToken);
        }
        // The base onPostExec runs only after the new token has been stored.
        super.onPostExec(result);
    }

    public void set(List<NXToyTerm> terms) {
        this.terms = terms;
    }
}
