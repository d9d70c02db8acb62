/*
 * Wraps a banner promotion response: result holds a list of NXToyBannerPromotion, and the three
 * constructors forward status code, message and detail to NXToyResult unchanged.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyBannerPromotion;

public class NXToyPromotionResult extends NXToyResult {
    public class ResultSet extends NXClassInfo {
        /**
         * Null until assigned; only the holder is created eagerly.
         */
        public List<NXToyBannerPromotion> bannerList;
    }
    public ResultSet result = new ResultSet();

    public NXToyPromotionResult() {
        super();
    }

    public NXToyPromotionResult(int _code, String _message) {
        super(_code, _message);
    }

    public NXToyPromotionResult(int _code, String _message, String _detail) {
        super(_code, _message, _detail);
    }

}
