/*
 * Carries a plate-info response: a title and a list of NXToyPlateInfo items inside result, with
 * the status fields handed to NXToyResult by each constructor.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyPlateInfo;

public class NXToyPlateInfoResult extends NXToyResult {
    public class ResultSet extends NXClassInfo {
        /**
         * Null until assigned; the initializer creates only the holder, not the list.
         */
        public List<NXToyPlateInfo> items;
        public String title;
    }
    public ResultSet result = new ResultSet();

    public NXToyPlateInfoResult() {
        super();
    }

    public NXToyPlateInfoResult(int _code, String _message) {
        super(_code, _message);
    }

    public NXToyPlateInfoResult(int _code, String _message, String _detail) {
        super(_code, _message, _detail);
    }
}
