/*
 * Builds requests with NXToyRequestFactory and runs them straight against ToyServer, outside
 * GameHost. Setup stores the server's URL in both URL settings before loadServerURLs reads them,
 * then gives a fresh session service ID 1001. run returns whatever the listener has stored by the
 * time exec returns, so it relies on the listener being called within exec.
 */
package kr.co.callalin.toy.app;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.callalin.toy.api.request.NXToyEmailAccountSignUpRequest;
import kr.co.callalin.toy.api.request.NXToyLoginRequest;
import kr.co.callalin.toy.api.request.NXToyRequest;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyUserInfoResult;
import kr.co.callalin.toy.session.NXToySession;
import standin.server.ToyServer;
import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class NXToyRequestFactoryTest {

    private NXToySession session;

    @Before
    public void setUp() {
        String url = ToyServer.start();
        StandIns.setting(NXToyRequestType.META_SERVER_URL, url);
        StandIns.setting(NXToyRequestType.META_PAGE_SERVER_URL, url);
        NXToyRequestType.loadServerURLs(RuntimeEnvironment.getApplication());
        session = new NXToySession();
        session.setServiceId("1001");
    }

    private NXToyResult run(NXToyRequest request) {
        final NXToyResult[] result = new NXToyResult[1];
        // If the listener has not been called when exec returns, run returns null.
        request.setListener(r -> result[0] = r);
        request.exec();
        return result[0];
    }

    private NXToyLoginResult login(NXToyRequestType type, String id, String pw, int loginType) {
        NXToyLoginRequest request = (NXToyLoginRequest) NXToyRequestFactory.createRequest(type, session);
        // Sets the ID, password and login type; the fourth argument is passed as null.
        request.set(id, pw, loginType, null);
        return (NXToyLoginResult) run(request);
    }

    @Test
    public void guestLoginThenUserInfo() {
        NXToyLoginResult result = login(NXToyRequestType.LoginWithGuest, "", "", 9999);
        assertEquals(0, result.errorCode);
        assertEquals(result.result.npSN, session.getNpsn());
        assertEquals(result.result.npToken, session.getNptoken());
        assertEquals(9999, session.getType());
        // The server stores "SS" as the guest account's uuid.
        assertEquals("SS", ToyServer.state().accounts.get(session.getNpsn()).uuid);
        // A second guest login from the same session returns the same npSN.
        assertEquals(result.result.npSN, login(NXToyRequestType.LoginWithGuest, "", "", 9999).result.npSN);

        NXToyUserInfoResult info = (NXToyUserInfoResult) run(NXToyRequestFactory.createRequest(NXToyRequestType.GetUserInfo, session));
        assertEquals(0, info.errorCode);
        assertEquals(session.getNpsn(), info.result.npsnUserInfo.npsn);
        assertEquals(9999, info.result.npsnUserInfo.memType);
        // The user info's npaCode and npToken must match the server's account and the current
        // session.
        assertEquals(ToyServer.state().accounts.get(session.getNpsn()).npaCode, info.result.npaCode);
        assertEquals(session.getNptoken(), info.result.npToken);
    }

    @Test
    public void wrongPasswordFailsAndLeavesTheSession() {
        // Signing up on a copy of the session keeps the test's own session signed out.
        NXToyEmailAccountSignUpRequest signUp = (NXToyEmailAccountSignUpRequest) NXToyRequestFactory.createRequest(NXToyRequestType.EmailAccountSignUp, session.copy());
        signUp.set("user@example.com", "secret");
        assertEquals(0, run(signUp).errorCode);

        // A wrong password gives 2001 and leaves the session's npsn at 0; the correct password
        // then signs in and sets the account ID.
        assertEquals(2001, login(NXToyRequestType.LoginWithEmail, "user@example.com", "wrong", 4).errorCode);
        assertEquals(0, session.getNpsn());
        assertEquals(0, login(NXToyRequestType.LoginWithEmail, "user@example.com", "secret", 4).errorCode);
        assertEquals("user@example.com", session.getAccountId());
    }
}
