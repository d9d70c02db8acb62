/*
 * Extends NXToyResult with a ResultSet of company, companyNo, tel and title strings, a grbField
 * list of strings and an int grbRating.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyGameInfoResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        public String company;
        public String companyNo;
        public List<String> grbField;
        /**
         * Primitive, so it reads 0 when unassigned, while grbField above reads null.
         */
        public int grbRating;
        public String tel;
        public String title;
    }

    public ResultSet result = new ResultSet();

    public NXToyGameInfoResult() {
    }

    public NXToyGameInfoResult(int code, String message) {
        super(code, message);
    }

    public NXToyGameInfoResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
