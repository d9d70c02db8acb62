/*
 * Extends NXToyResult with a ResultSet whose bannerList of NXToyBanner starts null, so an
 * unassigned list and an empty one are different states.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyBanner;

public class NXToyBannerListResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        public List<NXToyBanner> bannerList;
    }

    /**
     * It is initialized before each constructor body finishes, including the error-code
     * constructors.
     */
    public ResultSet result = new ResultSet();

    public NXToyBannerListResult() {
    }

    public NXToyBannerListResult(int code, String message) {
        super(code, message);
    }

    public NXToyBannerListResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
