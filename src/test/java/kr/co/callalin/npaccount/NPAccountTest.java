/*
 * Exercises NPAccount through GameHost.call, the entry the game uses, and checks replies against
 * ToyServer's in-memory accounts, tokens, requests and policies. Each test starts a fresh host and
 * stops it after. call waits with awaitAgreeing and parses the reply, code and npsn pull errorCode
 * and result.npSN, and email drives the type 4 login form by typing and tapping. Stored values are
 * read back through host.get, such as loadLoginType, which reads -1 after a logout or a failed
 * sign-in.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import standin.server.ToyServer;
import standins.GameHost;

/** NPAccount's jobs as the game reaches them (NPAccountForUnity), answered by the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NPAccountTest {

    private GameHost host;

    @Before
    public void setUp() {
        host = GameHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private JsonObject call(String method, String args, String callbackID) {
        host.call(method, args, callbackID);
        return JsonParser.parseString(host.awaitAgreeing(callbackID).json()).getAsJsonObject();
    }

    private static int code(JsonObject reply) {
        return reply.get("errorCode").getAsInt();
    }

    /**
     * Reads result.npSN as a long; a reply without result fails here with an exception, so it
     * suits only replies expected to succeed.
     */
    private static long npsn(JsonObject reply) {
        return reply.getAsJsonObject("result").get("npSN").getAsLong();
    }

    /**
     * Login type 4 opens a form: the address and password go into the fields labelled E-mail and
     * Password, OK is tapped, then the reply for callbackID is awaited.
     */
    private JsonObject email(String callbackID, String address, String password) {
        host.call("login", "[4]", callbackID);
        host.type("E-mail", address);
        host.type("Password", password);
        host.tap("OK");
        return JsonParser.parseString(host.awaitAgreeing(callbackID).json()).getAsJsonObject();
    }

    @Test
    public void guestSignInUserInfoAndLoginType() {
        JsonObject login = call("login", "[9999]", "l");
        assertEquals(0, code(login));
        ToyServer.Account account = ToyServer.state().accounts.get(npsn(login));
        // The guest account on the server must carry the UUID the client reports through loadUUID,
        // and the client must have stored the server's client ID.
        assertEquals(host.get("loadUUID"), account.uuid);
        assertTrue(NPAccount.getInstance().isGlobal());
        assertEquals(ToyServer.state().clientId, NPCommonPrefCtl.getInstance().getServiceClientId());

        JsonObject info = call("getUserInfo", "[]", "i");
        assertEquals(npsn(login), info.getAsJsonObject("result").get("npsn").getAsLong());
        assertEquals(9999, info.getAsJsonObject("result").getAsJsonObject("npsnUserInfo").get("memType").getAsInt());

        // getLoginType gets an empty argument string and its reply is awaited with a null callback
        // ID, so the raw message text is matched instead of parsed JSON.
        host.call("getLoginType", "", "t");
        assertTrue(host.await(null).message.contains("\"loginType\":9999"));
        assertEquals("9999", host.get("loadLoginType"));
    }

    @Test
    public void emailSignUpSignInAndWrongPassword() {
        JsonObject signUp = email("a", "user@example.com", "secret");
        assertEquals(0, code(signUp));
        // A first sign-in with a new address creates the account, which the reply marks with
        // isNewUser 1.
        assertEquals(1, signUp.getAsJsonObject("result").get("isNewUser").getAsInt());
        assertEquals(0, code(call("logout", "[]", "o")));

        // A wrong password must fail with 2001 and leave the stored login type at -1; the correct
        // password then returns the npSN the sign-up created.
        assertEquals(2001, code(email("b", "user@example.com", "wrong")));
        assertEquals("-1", host.get("loadLoginType"));
        JsonObject login = email("c", "user@example.com", "secret");
        assertEquals(npsn(signUp), npsn(login));
        assertEquals("4", host.get("loadLoginType"));
    }

    @Test
    public void gcidSignInWithThePlayGamesPlayer() {
        assertEquals("true", host.get("isEnableGamePlatform"));
        JsonObject login = call("login", "[9998]", "g");
        assertEquals(0, code(login));
        // The server keeps a gcId beginning with g, and a second 9998 login returns the same npSN,
        // so both logins land in one account.
        assertTrue(ToyServer.state().accounts.get(npsn(login)).gcId.startsWith("g"));
        assertEquals("9998", host.get("loadLoginType"));
        assertEquals(npsn(login), npsn(call("login", "[9998]", "h")));

        NXToySessionManager sessions = NXToySessionManager.getInstance(host.activity);
        // Backing up and restoring the session must keep the npaCode the server gave this account.
        sessions.backupToLastSession();
        sessions.restoreLastSession();
        assertEquals(ToyServer.state().accounts.get(npsn(login)).npaCode, sessions.getSession().getNpaCode());
    }

    @Test
    public void logoutAndInitAccount() {
        call("login", "[9999]", "l");
        int tokens = ToyServer.state().tokens.size();
        assertEquals(0, code(call("logout", "[]", "o")));
        // Logout must remove exactly one token from the server's token set.
        assertEquals(tokens - 1, ToyServer.state().tokens.size());
        assertEquals("-1", host.get("loadLoginType"));

        call("login", "[9999]", "m");
        // initAccount also clears the stored login type back to -1.
        host.call("initAccount", "", "");
        assertEquals("-1", host.get("loadLoginType"));
    }

    @Test
    public void callsBeforeLoginAreRefused() {
        // With no session, both getUserInfo and logout answer 5001.
        assertEquals(5001, code(call("getUserInfo", "[]", "i")));
        assertEquals(5001, code(call("logout", "[]", "o")));
    }

    @Test
    public void expiredTokenIsRenewedThroughNPWork() {
        String token = call("login", "[9999]", "l").getAsJsonObject("result").get("npToken").getAsString();
        // After the server expires every token, getUserInfo must still return 0 with a new
        // npToken, and the server must have seen /CreateNPToken.
        ToyServer.expireTokens();
        JsonObject info = call("getUserInfo", "[]", "i");
        assertEquals(0, code(info));
        assertNotEquals(token, info.getAsJsonObject("result").get("npToken").getAsString());
        assertTrue(ToyServer.state().requests.contains("/CreateNPToken"));
    }

    @Test
    public void countryAndLocale() {
        // The country code is accepted as a number or as a string; 82 must read back as KR and 81
        // as JP.
        host.call("setCountry", "[82]", "");
        assertEquals("82", host.get("loadCountry"));
        assertEquals("KR", host.get("getCountryLetterCode"));
        host.call("setCountry", "[\"81\"]", "");
        assertEquals("81", host.get("loadCountry"));
        assertEquals("JP", host.get("getCountryLetterCode"));
        host.call("setLocale", "[3]", "");
        assertEquals("3", host.get("loadLocale"));
    }

    @Test
    public void options() {
        // The options JSON is a string inside the argument array; an option not given, such as
        // googleSignInInsteadOfGcidLogin, must read false from getOptions.
        host.call("setOptions", "[\"{\\\"useMemberships\\\":[9999,4],\\\"skipPushAgree\\\":true}\"]", "");
        JsonObject options = JsonParser.parseString(host.get("getOptions")).getAsJsonObject();
        assertEquals("[9999,4]", options.get("useMemberships").toString());
        assertTrue(options.get("skipPushAgree").getAsBoolean());
        assertFalse(options.get("googleSignInInsteadOfGcidLogin").getAsBoolean());
    }

    @Test
    public void recoverUserBeingWithdrawn() {
        long npsn = npsn(call("login", "[9999]", "l"));
        // An account marked withdrawing on the server makes the next login fail with 1301;
        // recoverUser then returns the same npSN and clears the mark.
        ToyServer.state().accounts.get(npsn).withdrawing = true;
        assertEquals(1301, code(call("login", "[9999]", "m")));
        JsonObject recover = call("recoverUser", "[]", "r");
        assertEquals(npsn, npsn(recover));
        assertFalse(ToyServer.state().accounts.get(npsn).withdrawing);
    }

    @Test
    public void resolveAlreadyLoginedUserBothForms() {
        long emailNpsn = npsn(email("a", "user@example.com", "secret"));
        call("logout", "[]", "o");
        call("login", "[9999]", "g");
        // An e-mail sign-in while a guest session is active answers 1202;
        // resolveAlreadyLoginedUser with no argument then returns the e-mail account.
        assertEquals(1202, code(email("b", "user@example.com", "secret")));
        assertEquals(emailNpsn, npsn(call("resolveAlreadyLoginedUser", "[]", "r")));

        call("logout", "[]", "p");
        call("login", "[9999]", "h");
        int tokens = ToyServer.state().tokens.size();
        assertEquals(1202, code(email("c", "user@example.com", "secret")));
        // With [true] the switch also lands in the e-mail account, the server's token count stays
        // the same, and the login type becomes 4.
        assertEquals(emailNpsn, npsn(call("resolveAlreadyLoginedUser", "[true]", "s")));
        assertEquals(tokens, ToyServer.state().tokens.size());
        assertEquals("4", host.get("loadLoginType"));
    }

    @Test
    public void registeredResultListenerHearsSignIns() {
        host.call("registerResultListener", "[]", "reg");
        long npsn = npsn(call("login", "[9999]", "l"));
        // The listener registered under reg receives the login's result as well, with the same
        // npSN.
        assertEquals(npsn, npsn(JsonParser.parseString(host.await("reg").json()).getAsJsonObject()));

        host.call("unregisterResultListener", "[]", "unreg");
        call("login", "[9999]", "m");
        // After unregisterResultListener, the second login must add no reply for reg, so exactly
        // one message ends in $reg.
        assertEquals(1, host.replies.stream().filter(r -> r.message.endsWith("$reg")).count());
    }

    @Test
    public void policiesAndTerms() {
        call("login", "[9999]", "l");
        JsonObject policy = call("getPolicy", "[\"terms\"]", "p").getAsJsonObject("result").getAsJsonArray("policy").get(0).getAsJsonObject();
        // Before agreeing, the terms policy reports code 2505 and isTermsAgree 0; agreeing to term
        // 4 stores it on the account and turns isTermsAgree to 1.
        assertEquals(2505, policy.get("code").getAsInt());
        assertEquals(0, policy.get("isTermsAgree").getAsInt());

        assertEquals(0, code(call("agree", "[[{\"termID\":4,\"isAgree\":1}]]", "a")));
        assertTrue(ToyServer.state().accounts.values().iterator().next().agreedTerms.contains(4));
        policy = call("getPolicy", "[\"terms\"]", "q").getAsJsonObject("result").getAsJsonArray("policy").get(0).getAsJsonObject();
        assertEquals(1, policy.get("isTermsAgree").getAsInt());

        // Validating 2502 with a yyyyMM value must answer 2504 in result.code, and getPolicy with
        // 7 must fail with 10005.
        JsonObject validate = call("validatePolicy", "[2502,{\"yyyyMM\":\"200001\"}]", "v");
        assertEquals(2504, validate.getAsJsonObject("result").get("code").getAsInt());
        assertEquals(10005, code(call("getPolicy", "[7]", "w")));
    }

    @Test
    public void jsonUtilWritesJSONObjectNumbersAsGiven() throws Exception {
        // 9007199254740993 is 2^53 + 1, which a double cannot hold, so the exact digits come back
        // only if the number is never turned into a double on the way to the string.
        assertEquals("{\"id\":9007199254740993}", NXJsonUtil.toJsonString(new JSONObject("{\"id\":9007199254740993}")));
    }

    @Test
    public void requestPermissionsAnswersOnRequestPermissionsResult() {
        host.call("requestPermissions", "[[\"android.permission.CAMERA\"],7,\"The camera takes your photo.\"]", "p");
        // The request carries code 7; the result is passed in by hand and must reach the callback
        // as OnRequestPermissionsResult, with requestCode, permissions and grantResults in that
        // order.
        assertEquals(7, shadowOf(host.activity).getLastRequestedPermission().requestCode);
        NPAccountForUnity.getInstance(host.activity).onRequestPermissionsResult(host.activity, 7, new String[]{"android.permission.CAMERA"}, new int[]{0});
        GameHost.Reply reply = host.await("p");
        assertEquals("OnRequestPermissionsResult", reply.method);
        assertTrue(reply.json().startsWith("{\"requestCode\":7,\"permissions\":[\"android.permission.CAMERA\"],\"grantResults\":[0]"));

        // Once the permission is granted, a new request with an empty rationale must still answer,
        // with code 8.
        shadowOf(host.activity).grantPermissions("android.permission.CAMERA");
        host.call("requestPermissions", "[[\"android.permission.CAMERA\"],8,\"\"]", "q");
        assertTrue(host.await("q").json().contains("\"requestCode\":8"));
    }

    @Test
    public void onActivityResultReachesItsCallbackOnce() {
        int[] calls = new int[1];
        // The callback adds each resultCode it gets; two results for 42 must leave the sum at
        // RESULT_OK, so only the first is delivered.
        NPActivityResultManager.getInstance().registerActivityResultCallback(42, (requestCode, resultCode, data) -> calls[0] += resultCode);
        NPAccountForUnity unity = NPAccountForUnity.getInstance(host.activity);
        unity.onActivityResult(host.activity, 42, Activity.RESULT_OK, new Intent());
        unity.onActivityResult(host.activity, 42, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, calls[0]);
    }
}
