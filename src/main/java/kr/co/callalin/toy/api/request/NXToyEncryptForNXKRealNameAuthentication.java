/*
 * Sends no parameters of its own and relies on the session and type passed to the constructor. Its
 * answer is parsed as NXToyNXKEncryptResult, the same result type as the sign-up encryption
 * request.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyNXKEncryptResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Encrypts the session's user for the Nexon real-name authentication page.
 */
public class NXToyEncryptForNXKRealNameAuthentication extends NXToyRequest {

    public NXToyEncryptForNXKRealNameAuthentication(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyNXKEncryptResult.class;
    }
}
