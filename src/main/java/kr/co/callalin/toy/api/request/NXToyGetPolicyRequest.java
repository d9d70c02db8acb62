/*
 * Sends the policy type given to setType() and reads the reply as an NXToyPolicyResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyPolicyResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Gets the policies of a type ("terms") that apply to the session's user.
 */
public class NXToyGetPolicyRequest extends NXToyRequest {

    private String policyType;

    public NXToyGetPolicyRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyPolicyResult.class;
    }

    @Override
    public boolean onPreExec() {
        // The param key is "type" although the field is policyType. If setType() was never called,
        // a null is put in the map, because there is no check here.
        addParam("type", policyType);
        return true;
    }

    public void setType(String policyType) {
        this.policyType = policyType;
    }
}
