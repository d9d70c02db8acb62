package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyNPSNsResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Gets the npsns of this device's accounts and of the SNS accounts linked to them.
 */
public class NXToyGetNPSNsRequest extends NXToyRequest {

    private String uuid;

    public NXToyGetNPSNsRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
        uuid = tools.getPlatformInfo().getUuid();
    }

    @Override
    protected Class getResultClass() {
        return NXToyNPSNsResult.class;
    }

    @Override
    public boolean onPreExec() {
        addParam("uuid", uuid);
        return true;
    }
}
