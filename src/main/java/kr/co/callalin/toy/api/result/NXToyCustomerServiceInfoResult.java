/*
 * Extends NXToyResult with a ResultSet of company, companyNo, tel and title strings, a grbField
 * list of strings, an int grbRating and a list of NXToyCustomerServiceItemInfo items.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyCustomerServiceItemInfo;

public class NXToyCustomerServiceInfoResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        public String company;
        public String companyNo;
        public List<String> grbField;
        /**
         * Reads 0 until assigned, while the reference fields beside it read null.
         */
        public int grbRating;
        /**
         * Null until assigned rather than an empty list, so callers that iterate it need a null
         * check.
         */
        public List<NXToyCustomerServiceItemInfo> items;
        public String tel;
        public String title;
    }

    public ResultSet result = new ResultSet();

    public NXToyCustomerServiceInfoResult() {
    }

    public NXToyCustomerServiceInfoResult(int code, String message) {
        super(code, message);
    }

    public NXToyCustomerServiceInfoResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
