/*
 * Sends a gcId and the device uuid, and reads the reply as an NXToyRecoverUserWithGcidResult. On
 * errorCode 0, onPostExec copies npsn, npToken, npaCode and memType from the reply into the
 * session before the base class localizes the text and calls the listener.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyRecoverUserWithGcidResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Recovers a Game Center account that is being withdrawn and logs it in.
 */
public class NXToyRecoverUserWithGcidRequest extends NXToyRequest {

    private String gcId;
    private String uuid;

    public NXToyRecoverUserWithGcidRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
        // The uuid is read once at construction, and every exec() of this object sends that value.
        uuid = tools.getPlatformInfo().getUuid();
    }

    @Override
    protected Class getResultClass() {
        return NXToyRecoverUserWithGcidResult.class;
    }

    @Override
    public boolean onPreExec() {
        if (gcId != null) {
            // A null gcId leaves the param out rather than sending null.
            addParam("gcId", gcId);
        }
        addParam("uuid", uuid);
        return true;
    }

    @Override
    protected void onPostExec(NXToyResult result) {
        // The session changes only on success, and the cast relies on the result being built from
        // getResultClass().
        if (result.errorCode == 0) {
            NXToyRecoverUserWithGcidResult.ResultSet resultSet = ((NXToyRecoverUserWithGcidResult) result).result;
            toySession.setNpsn(resultSet.npSN);
            toySession.setNPToken(resultSet.npToken);
            toySession.setNpaCode(resultSet.npaCode);
            toySession.setType(resultSet.memType);
            // gcId is taken from this request, not from the reply, so the session records the id
            // that was sent.
            toySession.setGcId(gcId);
        }
        // super is called last, so the listener sees the session after the update.
        super.onPostExec(result);
    }

    public void setGcId(String gcId) {
        this.gcId = gcId;
    }
}
