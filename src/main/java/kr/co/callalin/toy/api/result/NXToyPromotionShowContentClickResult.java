/*
 * Wraps the outcome of a promotion content click as NXToyResult status plus two strings, meta and
 * pid, inside an eagerly created result holder.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyPromotionShowContentClickResult extends NXToyResult {
    /**
     * ResultSet is an inner, non-static class, so each holder keeps a reference to this outer
     * object.
     */
    public ResultSet result = new ResultSet();
    public class ResultSet extends NXClassInfo {
        public String meta;
        public String pid;
    }

    public NXToyPromotionShowContentClickResult() {
        super();
    }

    public NXToyPromotionShowContentClickResult(int _code, String _message) {
        super(_code, _message);
    }

    public NXToyPromotionShowContentClickResult(int _code, String _message, String _detail) {
        super(_code, _message, _detail);
    }

}
