/*
 * Logs in with a gcId and the device uuid, and reads the reply as an NXToyLoginWithGCIDResult. On
 * errorCode 0, onPostExec copies npsn, npToken, npaCode and memType from the reply into the shared
 * session before the base class localizes the text and calls the listener.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyLoginWithGCIDResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Logs in with a Game Center id. Success makes it the session's user.
 */
public class NXToyLoginWithGCIDRequest extends NXToyRequest {

    private String gcId;
    private String uuid;

    public NXToyLoginWithGCIDRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
        // The uuid is read once here, so this param keeps the value from construction, while the
        // uuid header in exec() is read again on each run.
        uuid = tools.getPlatformInfo().getUuid();
    }

    @Override
    protected Class getResultClass() {
        return NXToyLoginWithGCIDResult.class;
    }

    @Override
    public boolean onPreExec() {
        // A null gcId leaves the param out instead of sending it.
        if (gcId != null) {
            addParam("gcId", gcId);
        }
        addParam("uuid", uuid);
        return true;
    }

    @Override
    protected void onPostExec(NXToyResult result) {
        // The session changes only on success. The cast relies on the result having been built
        // from getResultClass().
        if (result.errorCode == 0) {
            NXToyLoginWithGCIDResult.ResultSet resultSet = ((NXToyLoginWithGCIDResult) result).result;
            toySession.setNpsn(resultSet.npSN);
            toySession.setNPToken(resultSet.npToken);
            toySession.setNpaCode(resultSet.npaCode);
            toySession.setType(resultSet.memType);
            // gcId comes from this request's field, not from the reply, so the session keeps the
            // id that was sent.
            toySession.setGcId(gcId);
        }
        // super runs last, so by the time the listener is called the session already holds the new
        // login.
        super.onPostExec(result);
    }

    public void setGcId(String gcId) {
        this.gcId = gcId;
    }
}
