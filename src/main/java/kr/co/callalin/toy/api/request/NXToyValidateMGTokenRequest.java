/*
 * Sends the mgToken passed to set as the request's only parameter and reads the reply into
 * NXToyValidateMGTokenResult. Call set before execution: onPreExec reads the field only at that
 * point, so without set it passes a null mgToken to addParam.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyValidateMGTokenResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Checks that a migration code is valid.
 */
public class NXToyValidateMGTokenRequest extends NXToyRequest {

    private String mgToken;

    public NXToyValidateMGTokenRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyValidateMGTokenResult.class;
    }

    @Override
    public boolean onPreExec() {
        addParam("mgToken", mgToken);
        return true;
    }

    public void set(String mgToken) {
        this.mgToken = mgToken;
    }
}
