/*
 * Sends an optional term id and reads the reply as an NXToyTermResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyTermResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Gets the terms to agree to, or one term when a term id is set.
 */
public class NXToyGetTermsRequest extends NXToyRequest {

    /**
     * -1 marks "no id set", so a fresh request goes out without termID.
     */
    private int termID = -1;

    public NXToyGetTermsRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyTermResult.class;
    }

    @Override
    public boolean onPreExec() {
        // Only positive ids are sent. Both 0 and the default -1 leave termID out, so the request
        // falls back to the form with no id.
        if (termID > 0) {
            addParam("termID", termID);
        }
        return true;
    }

    public void setTermID(int termID) {
        this.termID = termID;
    }
}
