/*
 * Sends the email and nickName given to set as two parameters and parses the answer as
 * NXToyNXKEncryptResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyNXKEncryptResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Encrypts a Google+ user's e-mail and nickname for the Nexon sign-up page.
 */
public class NXToyEncryptForJoinNXKWithGPlus extends NXToyRequest {

    private String email;
    private String nickName;

    public NXToyEncryptForJoinNXKWithGPlus(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyNXKEncryptResult.class;
    }

    @Override
    public boolean onPreExec() {
        // Both fields come from a single set call, and both are read here, so that call must come
        // before execution.
        addParam("email", email);
        addParam("nickName", nickName);
        return true;
    }

    public void set(String email, String nickName) {
        this.email = email;
        this.nickName = nickName;
    }
}
