/*
 * Extends NXToyResult with a ResultSet holding a billingTransactions list of
 * NXToyBillingTransaction, null until assigned, and adds a constructor that also carries a
 * requestTag.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyBillingTransaction;

public class NXToyBillingResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        public List<NXToyBillingTransaction> billingTransactions;
    }

    public ResultSet result = new ResultSet();

    public NXToyBillingResult() {
    }

    public NXToyBillingResult(int code, String message) {
        super(code, message);
    }

    public NXToyBillingResult(int code, String message, String detail) {
        super(code, message, detail);
    }

    /**
     * Hands requestTag to NXToyResult's four-argument constructor together with code, message and
     * detail, instead of assigning it here.
     */
    public NXToyBillingResult(int code, String message, String detail, int requestTag) {
        super(code, message, detail, requestTag);
    }
}
