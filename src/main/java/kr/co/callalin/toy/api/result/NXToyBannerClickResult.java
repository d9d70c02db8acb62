/*
 * Adds to NXToyResult a ResultSet with one landInfo string, which is null until something assigns
 * it.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyBannerClickResult extends NXToyResult {
    public class ResultSet extends NXClassInfo {
        public String landInfo;
    }

    /**
     * It is created eagerly and, as a non-static inner class instance, holds an implicit reference
     * to this outer result.
     */
    public ResultSet result = new ResultSet();

    public NXToyBannerClickResult() {
    }

    public NXToyBannerClickResult(int code, String message) {
        super(code, message);
    }

    public NXToyBannerClickResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
