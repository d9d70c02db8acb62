package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyMigrationResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Moves the account of a migration code to this device. The caller takes npsn and npToken into the session.
 */
public class NXToyMigrationRequest extends NXToyRequest {

    private String mgToken;
    private String uuid;

    public NXToyMigrationRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
        uuid = tools.getPlatformInfo().getUuid();
    }

    @Override
    protected Class getResultClass() {
        return NXToyMigrationResult.class;
    }

    @Override
    public boolean onPreExec() {
        addParam("mgToken", mgToken);
        addParam("uuid", uuid);
        return true;
    }

    public void set(String mgToken) {
        this.mgToken = mgToken;
    }
}
