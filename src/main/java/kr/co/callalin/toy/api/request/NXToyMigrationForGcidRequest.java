package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyMigrationForGcidResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Moves the account of a migration code to this Game Center id. The caller takes npsn and npToken into the session.
 */
public class NXToyMigrationForGcidRequest extends NXToyRequest {

    private String mgToken;
    private String gcId;

    public NXToyMigrationForGcidRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyMigrationForGcidResult.class;
    }

    @Override
    public boolean onPreExec() {
        addParam("mgToken", mgToken);
        if (gcId != null) {
            addParam("gcId", gcId);
        }
        return true;
    }

    public void setMGToken(String mgToken) {
        this.mgToken = mgToken;
    }

    public void setGcId(String gcId) {
        this.gcId = gcId;
    }
}
