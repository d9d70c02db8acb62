/*
 * Extends NXToyResult with a ResultSet holding an npToken string and a long npsn.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyMigrationForGcidResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        ResultSet() {
        }

        public String npToken;

        /**
         * Spelled npsn in lower case here, not npSN as in the login results, so anything that
         * matches fields by name treats these as different fields.
         */
        public long npsn;
    }

    public ResultSet result = new ResultSet();

    public NXToyMigrationForGcidResult() {
    }

    public NXToyMigrationForGcidResult(int code, String message) {
        super(code, message);
    }

    public NXToyMigrationForGcidResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
