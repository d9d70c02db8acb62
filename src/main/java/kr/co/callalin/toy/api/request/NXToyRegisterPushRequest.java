/*
 * Sends the token given to setPushToken() as pushToken. With no result class override, the reply
 * is the base NXToyResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Registers the device's push token for the session's user.
 */
public class NXToyRegisterPushRequest extends NXToyRequest {

    private String pushToken;

    public NXToyRegisterPushRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    public boolean onPreExec() {
        // There is no null check, so a token that was never set goes out as null.
        addParam("pushToken", pushToken);
        return true;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
