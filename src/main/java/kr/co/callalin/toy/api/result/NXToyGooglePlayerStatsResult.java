/*
 * Extends NXToyResult with a ResultSet that wraps one NXToyGooglePlayerStats object under
 * googlePlayerStats.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyGooglePlayerStats;

public class NXToyGooglePlayerStatsResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        /**
         * Null until assigned, so callers reading result.googlePlayerStats must check it even
         * though result itself is always built.
         */
        public NXToyGooglePlayerStats googlePlayerStats;
    }

    public ResultSet result = new ResultSet();

    public NXToyGooglePlayerStatsResult() {
    }

    public NXToyGooglePlayerStatsResult(int code, String message) {
        super(code, message);
    }

    public NXToyGooglePlayerStatsResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
