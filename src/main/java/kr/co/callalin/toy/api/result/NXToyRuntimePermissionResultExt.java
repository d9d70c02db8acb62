/*
 * Reports a runtime permission request outcome: result carries the request code with arrays of
 * permission names and grant results, and the status fields go to NXToyResult.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyRuntimePermissionResultExt extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyRuntimePermissionResultExt() {
        super();
    }

    public NXToyRuntimePermissionResultExt(int _code, String _message) {
        super(_code, _message);
    }

    public NXToyRuntimePermissionResultExt(int _code, String _message, String _detail) {
        super(_code, _message, _detail);
    }

    /**
     * Calls the three-argument super constructor, then writes requestTag itself, so the tag is set
     * only after NXToyResult's constructor finishes.
     */
    public NXToyRuntimePermissionResultExt(int _code, String _message, String _detail, int _requestTag) {
        super(_code, _message, _detail);
        this.requestTag = _requestTag;
    }

    public class ResultSet extends NXClassInfo {
        public int requestCode;
        public String[] permissions;
        public int[] grantResults;
    }
}
