/*
 * Extends NXToyResult with a ResultSet that wraps one NXToyLeaderboardScore named score.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyLeaderboardScore;

public class NXToyLeaderboardScoreResult extends NXToyResult {

    public class ResultSet extends NXClassInfo{
        /**
         * Null until assigned; result itself is created by the field initializer for every
         * constructor, so only this inner reference needs a null check.
         */
        public NXToyLeaderboardScore score;
    }

    public ResultSet result = new ResultSet();

    public NXToyLeaderboardScoreResult() {
    }

    public NXToyLeaderboardScoreResult(int code, String message) {
        super(code, message);
    }

    public NXToyLeaderboardScoreResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
