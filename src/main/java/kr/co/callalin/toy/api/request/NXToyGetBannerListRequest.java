/*
 * Sends groupCode as its only parameter and parses the answer as NXToyBannerListResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyBannerListResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Gets the banners of a group.
 */
public class NXToyGetBannerListRequest extends NXToyRequest {

    /**
     * Stays 0 until setGroupCode is called, and 0 is then sent as the group.
     */
    private int groupCode;

    public NXToyGetBannerListRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyBannerListResult.class;
    }

    @Override
    public boolean onPreExec() {
        addParam("groupCode", groupCode);
        return true;
    }

    public void setGroupCode(int groupCode) {
        this.groupCode = groupCode;
    }
}
