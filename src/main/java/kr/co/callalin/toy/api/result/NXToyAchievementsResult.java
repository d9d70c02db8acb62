/*
 * Pairs the code and message kept by NXToyResult with a ResultSet whose acheivements list of
 * NXToyAchievment stays null until something assigns it.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyAchievment;

public class NXToyAchievementsResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        public List<NXToyAchievment> acheivements;
    }

    /**
     * The field initializer runs for every constructor, the error-code ones included, so result is
     * never null right after construction.
     */
    public ResultSet result = new ResultSet();

    public NXToyAchievementsResult() {
    }

    public NXToyAchievementsResult(int code, String message) {
        super(code, message);
    }

    public NXToyAchievementsResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
