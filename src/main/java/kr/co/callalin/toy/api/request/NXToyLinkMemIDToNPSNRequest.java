/*
 * Sends memType, memID and memToken as stored by set(). It has no getResultClass override, so the
 * reply is read as the base NXToyResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Links an SNS account (memType, memID and its token) to the session's npsn.
 */
public class NXToyLinkMemIDToNPSNRequest extends NXToyRequest {

    private int memType;
    private String memID;
    private String memToken;

    public NXToyLinkMemIDToNPSNRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    public boolean onPreExec() {
        // Nothing is checked here, so fields that were never set go out as 0 for memType and null
        // for memID and memToken.
        addParam("memType", memType);
        addParam("memID", memID);
        addParam("memToken", memToken);
        return true;
    }

    public void set(int memType, String memID, String memToken) {
        this.memType = memType;
        this.memID = memID;
        this.memToken = memToken;
    }
}
