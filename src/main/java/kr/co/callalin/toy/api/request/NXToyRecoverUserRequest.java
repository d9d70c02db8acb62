/*
 * Sends the id, password, login type and the uuid read at construction, and reads the reply as an
 * NXToyLoginResult, the same type a login uses. On errorCode 0 it writes npsn, npToken and umKey
 * into the session, then lets the base class localize the text and notify the listener.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Recovers an account that is being withdrawn (1301) and logs it in, as a login does.
 */
public class NXToyRecoverUserRequest extends NXToyRequest {

    private String id;
    private String pw;
    private String uuid;
    /**
     * This stays -1 until set() runs, and onPreExec() sends it as memType either way.
     */
    private int loginType = -1;

    public NXToyRecoverUserRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
        uuid = tools.getPlatformInfo().getUuid();
    }

    @Override
    protected Class getResultClass() {
        return NXToyLoginResult.class;
    }

    @Override
    public boolean onPreExec() {
        // Only the guest type leaves userID out. Every other value, including the unset -1, sends
        // it, even when id is null.
        if (loginType != NPAccount.LoginTypeGuest) {
            addParam("userID", id);
        }
        addParam("passwd", pw);
        addParam("uuid", uuid);
        addParam("memType", loginType);
        return true;
    }

    @Override
    protected void onPostExec(NXToyResult result) {
        if (result.errorCode == 0) {
            NXToyLoginResult.ResultSet resultSet = ((NXToyLoginResult) result).result;
            toySession.setNpsn(resultSet.npSN);
            toySession.setNPToken(resultSet.npToken);
            toySession.setUMKey(resultSet.umKey);
            // The session type is the loginType that was sent, not a value from the reply, unlike
            // the gcId recover request, which takes memType from the reply.
            toySession.setType(loginType);
        }
        // super runs after the session is updated, so the listener already sees the recovered
        // login.
        super.onPostExec(result);
    }

    public void set(String id, String pw, int loginType) {
        this.id = id;
        this.pw = pw;
        this.loginType = loginType;
    }
}
