/*
 * Extends NXToyResult with a ResultSet carrying one mgToken string, which is null until assigned.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyCreateMGTokenForGcidResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        /**
         * Package-private constructor, so only code in kr.co.callalin.toy.api.result can create a
         * ResultSet directly with new.
         */
        ResultSet() {
        }

        public String mgToken;
    }

    /**
     * Reaches the package-private ResultSet constructor from inside the enclosing class; as a
     * non-static inner class, each ResultSet is also bound to this outer instance.
     */
    public ResultSet result = new ResultSet();

    public NXToyCreateMGTokenForGcidResult() {
    }

    public NXToyCreateMGTokenForGcidResult(int code, String message) {
        super(code, message);
    }

    public NXToyCreateMGTokenForGcidResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
