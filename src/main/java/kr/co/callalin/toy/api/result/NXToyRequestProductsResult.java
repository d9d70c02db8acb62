/*
 * Holds a product list response as NXToyBillingProduct items in result, and offers one extra
 * constructor that forwards a request tag to NXToyResult.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyBillingProduct;

public class NXToyRequestProductsResult extends NXToyResult {
    public class ResultSet extends NXClassInfo {
        public List<NXToyBillingProduct> products;
    }
    public ResultSet result = new ResultSet();

    public NXToyRequestProductsResult() {
        super();
    }

    public NXToyRequestProductsResult(int _code, String _message) {
        super(_code, _message);
    }

    public NXToyRequestProductsResult(int _code, String _message, String _detail) {
        super(_code, _message, _detail);
    }

    /**
     * Hands the tag to the four-argument super constructor, so NXToyResult decides where it is
     * stored.
     */
    public NXToyRequestProductsResult(int _code, String _message, String _detail, int _requestTag) {
        super(_code, _message, _detail, _requestTag);
    }
}
