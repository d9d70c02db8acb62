/*
 * Pairs NXToyResult's status fields with a ResultSet carrying one adId string, which is null until
 * assigned.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyAdIdResult extends NXToyResult {

    public class ResultSet extends NXClassInfo{
        public String adId;
    }

    /**
     * ResultSet is a non-static inner class, so each instance is tied to this outer result and is
     * created for every constructor.
     */
    public ResultSet result = new ResultSet();

    public NXToyAdIdResult() {
    }

    public NXToyAdIdResult(int code, String message) {
        super(code, message);
    }

    public NXToyAdIdResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
