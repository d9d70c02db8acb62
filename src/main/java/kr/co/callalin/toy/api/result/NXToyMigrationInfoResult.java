/*
 * Extends NXToyResult with a ResultSet holding two NXToyMigrationDataInfo objects, current and
 * stored.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyMigrationDataInfo;

public class NXToyMigrationInfoResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        /**
         * Package-private, so only this package can create a ResultSet, and other code uses the
         * one in result.
         */
        ResultSet() {
        }

        /**
         * This reference and stored both start null and are assigned independently, so either one
         * can be present without the other.
         */
        public NXToyMigrationDataInfo current;

        public NXToyMigrationDataInfo stored;
    }

    public ResultSet result = new ResultSet();

    public NXToyMigrationInfoResult() {
    }

    public NXToyMigrationInfoResult(int code, String message) {
        super(code, message);
    }

    public NXToyMigrationInfoResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
