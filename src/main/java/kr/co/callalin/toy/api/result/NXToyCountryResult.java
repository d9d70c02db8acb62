/*
 * Extends NXToyResult with a ResultSet that holds both a country string and an int countryCode.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyCountryResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        public String country;
        /**
         * Primitive, so it reads 0 until assigned, while country reads null.
         */
        public int countryCode;
    }

    public ResultSet result = new ResultSet();

    public NXToyCountryResult() {
    }

    public NXToyCountryResult(int code, String message) {
        super(code, message);
    }

    public NXToyCountryResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
