/*
 * Sends only the memType given to set(); without set() it goes out as 0. The reply is read as the
 * base NXToyResult, since getResultClass is not overridden.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Unlinks the session's SNS account of a memType.
 */
public class NXToyUnlinkMemIDToNPSNRequest extends NXToyRequest {

    private int memType;

    public NXToyUnlinkMemIDToNPSNRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    public boolean onPreExec() {
        addParam("memType", memType);
        return true;
    }

    public void set(int memType) {
        this.memType = memType;
    }
}
