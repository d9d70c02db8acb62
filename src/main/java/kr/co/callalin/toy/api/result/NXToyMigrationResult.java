/*
 * Extends NXToyResult with a ResultSet holding an npToken string and a long npsn.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyMigrationResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        ResultSet() {
        }

        public String npToken;

        /**
         * Reads 0 until assigned, while npToken reads null.
         */
        public long npsn;
    }

    public ResultSet result = new ResultSet();

    public NXToyMigrationResult() {
    }

    public NXToyMigrationResult(int code, String message) {
        super(code, message);
    }

    public NXToyMigrationResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
