/*
 * Sends the policy code and data map passed to set as two parameters and reads the reply into
 * NXToyValidatePolicyResult. onPreExec reads both fields only when it runs, so without set the
 * code goes out as 0 and the data as null. The map is held by reference, so changes made to it
 * after set and before execution are what get sent.
 */
package kr.co.callalin.toy.api.request;

import java.util.Map;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyValidatePolicyResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Checks a policy (e.g. 2502, settlement fund) with its data.
 */
public class NXToyValidatePolicyRequest extends NXToyRequest {

    private int code;
    private Map<String, Object> data;

    public NXToyValidatePolicyRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyValidatePolicyResult.class;
    }

    @Override
    public boolean onPreExec() {
        addParam("code", code);
        addParam("data", data);
        return true;
    }

    public void set(int code, Map<String, Object> data) {
        this.code = code;
        this.data = data;
    }
}
