/*
 * Reports a share action outcome: result holds a post id string and an int app number, while the
 * three constructors pass status code, message and detail to NXToyResult.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyShareResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyShareResult() {
        super();
    }

    public NXToyShareResult(int _code, String _message) {
        super(_code, _message);
    }

    public NXToyShareResult(int _code, String _message, String _detail) {
        super(_code, _message, _detail);
    }

    public class ResultSet extends NXClassInfo {
        public String postId;
        public int shareAppNo;
    }
}
