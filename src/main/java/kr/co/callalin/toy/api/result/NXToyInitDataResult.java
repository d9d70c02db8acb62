/*
 * Extends NXToyResult with a ResultSet that subclasses NXToyServiceInfo, so it carries that
 * class's members plus an endBannerInfo banner.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.toy.api.result.model.NXToyBanner;
import kr.co.callalin.toy.api.result.model.NXToyServiceInfo;

public class NXToyInitDataResult extends NXToyResult {

    /**
     * Derives from NXToyServiceInfo instead of NXClassInfo, which is why NXClassInfo is not
     * imported here.
     */
    public class ResultSet extends NXToyServiceInfo{
        public NXToyBanner endBannerInfo;
    }

    public ResultSet result = new ResultSet();

    public NXToyInitDataResult() {
    }

    public NXToyInitDataResult(int code, String message) {
        super(code, message);
    }

    public NXToyInitDataResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
