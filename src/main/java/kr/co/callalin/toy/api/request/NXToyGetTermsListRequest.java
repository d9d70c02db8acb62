/*
 * Sends the optional termsMethod param and reads the reply as an NXToyTermsListResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyTermsListResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Gets the list of terms shown by a screen (termsMethod "app" or "baseplate").
 */
public class NXToyGetTermsListRequest extends NXToyRequest {

    private String termsMethod;

    public NXToyGetTermsListRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyTermsListResult.class;
    }

    @Override
    public boolean onPreExec() {
        // With no termsMethod set, the param is left out entirely, rather than put in as null the
        // way the unchecked requests here do. This gives the server a request without that key.
        if (termsMethod != null) {
            addParam("termsMethod", termsMethod);
        }
        return true;
    }

    public void setTermsMethod(String termsMethod) {
        this.termsMethod = termsMethod;
    }
}
