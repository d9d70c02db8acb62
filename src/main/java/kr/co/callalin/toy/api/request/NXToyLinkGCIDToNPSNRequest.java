/*
 * Links a game-center ID to the current account by sending it as "gcId", and leaves the param out
 * when it is null. On code 0 the session takes the returned npToken, switches to the game-center
 * login type and stores the ID that was sent. onPreExec never rejects the request, so callers
 * should call setGcId first.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyLinkGCIDToNPSNResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

public class NXToyLinkGCIDToNPSNRequest extends NXToyRequest {

    private String kGCID = "gcId";

    private String gcId;


    public NXToyLinkGCIDToNPSNRequest(NXToySession session, NXToyRequestType type,
                                      NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyLinkGCIDToNPSNResult.class;
    }

    @Override
    public boolean onPreExec() {

        if (gcId != null) {
            addParam(kGCID, gcId);
        }


        return true;
    }

    @Override
    protected void onPostExec(NXToyResult result) {
        // Only the token, type and gcId change on success, and the session's npsn is left as it
        // was. On failure the session is not touched.
        if (result.errorCode == 0) {
            NXToyLinkGCIDToNPSNResult.ResultSet resultSet = ((NXToyLinkGCIDToNPSNResult) result).result;
            toySession.setNPToken(resultSet.npToken);
            toySession.setType(NPAccount.LoginTypeGameCenter);
            toySession.setGcId(gcId);
        }
        super.onPostExec(result);
    }

    public void setGcId(String gcId) {
        this.gcId = gcId;
    }

}
