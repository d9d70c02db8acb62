/*
 * Sends the banner group, banner number and click area given to set(), and reads the reply as an
 * NXToyBannerClickResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyBannerClickResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Counts a click on a banner (clickArea 0 image, 1 button).
 */
public class NXToyIncrBannerClickCountRequest extends NXToyRequest {

    private String groupCode;
    private int bannerSn;
    private int clickArea;

    public NXToyIncrBannerClickCountRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyBannerClickResult.class;
    }

    @Override
    public boolean onPreExec() {
        // All three values are sent every time, with no checks. If set() was never called,
        // groupCode goes out as null and bannerSn and clickArea go out as 0.
        addParam("groupCode", groupCode);
        addParam("bannerSn", bannerSn);
        addParam("clickArea", clickArea);
        return true;
    }

    /**
     * Stores the values that onPreExec() later sends, so call it before exec() or execAsync().
     */
    public void set(String groupCode, int bannerSn, int clickArea) {
        this.groupCode = groupCode;
        this.bannerSn = bannerSn;
        this.clickArea = clickArea;
    }
}
