/*
 * Sends the group number given to setGroup() as the only param and reads the reply as an
 * NXToyPlateInfoResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyPlateInfoResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Gets the plate (button menu) of a group.
 */
public class NXToyGetPlateInfoRequest extends NXToyRequest {

    private int group;

    public NXToyGetPlateInfoRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyPlateInfoResult.class;
    }

    @Override
    public boolean onPreExec() {
        // group is an int field, so if setGroup() was never called the request still sends group 0
        // rather than leaving the param out.
        addParam("group", group);
        return true;
    }

    public void setGroup(int group) {
        this.group = group;
    }
}
