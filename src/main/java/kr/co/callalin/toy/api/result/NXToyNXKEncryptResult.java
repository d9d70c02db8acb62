/*
 * Extends NXToyResult with a ResultSet holding one encrypt string, which is null until assigned.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyNXKEncryptResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        public String encrypt;
    }

    /**
     * Created by the initializer for every constructor, so result is never null after
     * construction.
     */
    public ResultSet result = new ResultSet();

    public NXToyNXKEncryptResult() {
    }

    public NXToyNXKEncryptResult(int code, String message) {
        super(code, message);
    }

    public NXToyNXKEncryptResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
