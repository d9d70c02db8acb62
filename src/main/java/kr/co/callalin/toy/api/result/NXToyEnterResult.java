/*
 * Extends NXToyResult with a ResultSet that gathers several model objects at once: basePlate,
 * maintenance and termsAgree lists, a country string, an endBanner, a service, a validateToken and
 * an int isPrivacyConsigned. Only isPrivacyConsigned starts from a value other than Java's
 * default.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyBanner;
import kr.co.callalin.toy.api.result.model.NXToyBasePlate;
import kr.co.callalin.toy.api.result.model.NXToyMaintenance;
import kr.co.callalin.toy.api.result.model.NXToyService;
import kr.co.callalin.toy.api.result.model.NXToyTerm;
import kr.co.callalin.toy.api.result.model.NXToyValidateToken;

public class NXToyEnterResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        public List<NXToyBasePlate> basePlate;
        public String country;
        /**
         * A single NXToyBanner, not a list, and null until assigned.
         */
        public NXToyBanner endBanner;
        public List<NXToyMaintenance> maintenance;
        public NXToyService service;
        public List<NXToyTerm> termsAgree;
        public NXToyValidateToken validateToken;
        /**
         * Starts at -1 instead of Java's default 0, so a value that was never assigned stays
         * distinct from an assigned 0.
         */
        public int isPrivacyConsigned = -1;
    }

    public ResultSet result = new ResultSet();

    public NXToyEnterResult() {
    }

    public NXToyEnterResult(int code, String message) {
        super(code, message);
    }

    public NXToyEnterResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
