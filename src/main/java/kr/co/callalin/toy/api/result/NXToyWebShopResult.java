/*
 * Wraps a web shop outcome: NXToyResult status from the constructors plus one meta string in an
 * eagerly created result holder.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyWebShopResult extends NXToyResult {
    public ResultSet result = new ResultSet();
    public class ResultSet extends NXClassInfo {
        public String meta;
    }

    public NXToyWebShopResult() {
        super();
    }

    public NXToyWebShopResult(int _code, String _message) {
        super(_code, _message);
    }

    public NXToyWebShopResult(int _code, String _message, String _detail) {
        super(_code, _message, _detail);
    }

}
