/*
 * Sends the migration code given to set() as the mgToken param and reads the reply as an
 * NXToyMigrationInfoResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyMigrationInfoResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Shows the account a migration code would bring (stored) beside the session's (current).
 */
public class NXToyGetMigrationInfoRequest extends NXToyRequest {

    private String mgToken;

    public NXToyGetMigrationInfoRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyMigrationInfoResult.class;
    }

    @Override
    public boolean onPreExec() {
        // set() must run before exec(). Until then mgToken is null, and addParam stores that null
        // in the map as it is, with no check.
        addParam("mgToken", mgToken);
        return true;
    }

    public void set(String mgToken) {
        this.mgToken = mgToken;
    }
}
