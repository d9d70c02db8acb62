/*
 * Wraps a service info response whose result is an NXToyServiceInfo subclass, so callers read
 * those fields directly from result; the constructors only forward status to NXToyResult.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.toy.api.result.model.NXToyServiceInfo;

public class NXToyServiceInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyServiceInfoResult() {
        super();
    }

    public NXToyServiceInfoResult(int _code, String _message) {
        super(_code, _message);
    }

    public NXToyServiceInfoResult(int _code, String _message, String _detail) {
        super(_code, _message, _detail);
    }

    public class ResultSet extends NXToyServiceInfo {

    }
}
