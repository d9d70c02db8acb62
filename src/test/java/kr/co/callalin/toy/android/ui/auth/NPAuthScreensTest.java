/*
 * Drives the sign-in picker, the terms screen and the account menu by tapping and typing into
 * their labelled views through GameHost. Results are checked in three places: the replies sent to
 * the game, the session held by NXToySessionManager and the accounts in ToyServer's shared state.
 * Each test first enables guest (9999), email (4) and 9998 sign-in through setOptions. The helpers
 * open the account menu under one callback ID after an earlier sign-in under another, so the
 * menu's outcome arrives on its own ID.
 */
package kr.co.callalin.toy.android.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.widget.TextView;

import com.callalin.npaccount.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;
import standin.server.ToyServer;
import standins.GameHost;

/** The sign-in picker and the account menu as the game opens them (NPAccountForUnity), on the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NPAuthScreensTest {

    private GameHost host;

    @Before
    public void setUp() {
        host = GameHost.start();
        // The options object is passed as a JSON string inside the argument array.
        host.call("setOptions", "[\"{\\\"useMemberships\\\":[9999,4,9998]}\"]", "o");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private JsonObject reply(String callbackID) {
        return JsonParser.parseString(host.await(callbackID).json()).getAsJsonObject();
    }

    private long npsn() {
        return NXToySessionManager.getInstance(host.activity).getSession().getNpsn();
    }

    /** Signs in as this device's Play Games player and opens "add device" in the account menu. */
    private void addDevice(String device, String callbackID) {
        // The ANDROID_ID written here is what separates device-a from device-b when a code moves a
        // session.
        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        host.call("login", "[9998]", "g" + callbackID);
        // The sign-in uses "g" plus the callback ID, so the menu's result can be awaited on the
        // bare callback ID.
        host.await("g" + callbackID);
        host.call("showAccountMenu", "[]", callbackID);
        // Gives the menu time to appear before its button is tapped.
        host.pass(300);
        host.tap("Add device");
    }

    /** Signs in as a guest and picks signIn under the account menu's "Link account"; returns the guest's npsn. */
    private long linkGuest(String signIn) {
        host.call("login", "[9999]", "g");
        host.awaitAgreeing("g");
        long guest = npsn();
        // The link result arrives on callback "m", which the tests wait for.
        host.call("showAccountMenu", "[]", "m");
        host.pass(300);
        host.tap("Link account");
        host.tap(signIn);
        return guest;
    }

    private void enterCode(String code) {
        host.tap("Enter code");
        // Splits a 16-character code into four 4-character fields: "AAAABBBBCCCCDDDD" goes in as
        // AAAA, BBBB, CCCC, DDDD; a shorter code throws.
        for (int i = 0; i < 4; i++) {
            host.type("Code " + (i + 1), code.substring(4 * i, 4 * i + 4));
        }
        host.tap("OK");
        host.pass(300);
    }

    @Test
    public void pickerSignsInAsGuestAfterAgreeingToTheTerms() {
        host.call("login", "[]", "p");
        host.tap("Guest");
        host.until(() -> host.shows("Terms of Service") && host.shows("Privacy Policy"));
        // No reply message ends with "$p" yet, so the sign-in has not answered before the terms
        // are agreed.
        assertTrue(host.replies.stream().noneMatch(r -> r.message.endsWith("$p")));
        host.tap(GameHost.AGREE_TERMS);
        JsonObject login = reply("p");
        assertEquals(0, login.get("errorCode").getAsInt());
        assertEquals(host.activity.getString(R.string.npres_loginsuccess), login.get("errorText").getAsString());
        long npsn = login.getAsJsonObject("result").get("npSN").getAsLong();
        assertEquals(9999, ToyServer.state().accounts.get(npsn).memType);
        // Agreeing stores all three terms, 1, 2 and 3, on the new guest account.
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), ToyServer.state().accounts.get(npsn).agreedTerms);
        assertEquals("9999", host.get("loadLoginType"));
    }

    @Test
    public void backWithRequiredTermsUntickedFailsTheSignIn() {
        host.call("login", "[9999]", "t");
        host.pass(500);
        host.back();
        JsonObject failed = reply("t");
        // Leaving the terms screen fails with 10006 tagged AgreeTerms; the account already exists
        // on the server but has no agreed terms.
        assertEquals(10006, failed.get("errorCode").getAsInt());
        assertEquals(NXToyRequestType.AgreeTerms.getCode(), failed.get("requestTag").getAsInt());
        assertTrue(ToyServer.state().accounts.values().iterator().next().agreedTerms.isEmpty());
    }

    @Test
    public void termsThatCannotBeFetchedCloseTheScreenWithTheFailure() {
        // A one-element array lets the listener lambda store its result.
        NXToyResult[] answer = new NXToyResult[1];
        NPAgreeTermsDialog terms = NPAgreeTermsDialog.newInstance(null);
        terms.setResultListener(result -> answer[0] = result);
        // The server is stopped before the dialog opens, so fetching the terms fails.
        ToyServer.stop();
        terms.show(host.activity.getFragmentManager(), NPAgreeTermsDialog.TAG);
        // Waits at most GameHost.TIMEOUT_MS; if no result arrives, answer[0] stays null and the
        // check below throws.
        for (long end = System.currentTimeMillis() + GameHost.TIMEOUT_MS; answer[0] == null && System.currentTimeMillis() < end; ) {
            host.pass(50);
        }
        assertNotEquals(0, answer[0].errorCode);
        assertNull(host.dialog());
    }

    @Test
    public void backOnThePickerCancels() {
        host.call("login", "[]", "p");
        host.back();
        JsonObject cancel = reply("p");
        // Backing out of the picker also gives 10006, tagged Login this time, and no account is
        // created.
        assertEquals(10006, cancel.get("errorCode").getAsInt());
        assertEquals(NXToyRequestType.Login.getCode(), cancel.get("requestTag").getAsInt());
        assertTrue(ToyServer.state().accounts.isEmpty());
    }

    @Test
    public void accountMenuChangesGuestToEmail() {
        long guest = linkGuest("E-mail");
        host.type("E-mail", "user@example.com");
        host.type("Password", "secret");
        host.tap("OK");
        JsonObject change = JsonParser.parseString(host.awaitAgreeing("m").json()).getAsJsonObject();
        assertEquals(0, change.get("errorCode").getAsInt());
        // Changing to email keeps the guest's npsn; loginResultType 1 and memType 4 show the
        // account itself was converted.
        assertEquals(guest, npsn());
        assertEquals(1, change.getAsJsonObject("result").get("loginResultType").getAsInt());
        assertEquals(4, ToyServer.state().accounts.get(npsn()).memType);
        assertEquals("user@example.com", ToyServer.state().accounts.get(npsn()).userID);
        assertEquals("4", host.get("loadLoginType"));
    }

    @Test
    public void accountMenuLinksGuestToGameCenter() {
        long guest = linkGuest("Game Center");
        assertEquals(0, reply("m").get("errorCode").getAsInt());
        assertEquals(guest, npsn());
        assertEquals("9998", host.get("loadLoginType"));
        // Linking stores the session's gcId on the guest account, and the server still holds just
        // that single account.
        assertEquals(NXToySessionManager.getInstance(host.activity).getSession().getGcId(), ToyServer.state().accounts.get(guest).gcId);
        assertEquals(1, ToyServer.state().accounts.size());
    }

    @Test
    public void deviceCodeMovesTheSession() {
        addDevice("device-a", "a");
        long first = npsn();
        host.tap("Send code");
        host.tap("iOS");
        host.pass(300);
        String code = ((TextView) host.top().findViewById(R.id.account_menu_receive_code_link_other_device)).getText().toString();
        // The code is shown with spaces, but the server keys it without them.
        assertTrue(ToyServer.state().migrationCodes.containsKey(code.replace(" ", "")));
        host.back();
        host.back();

        // initAccount resets before the second device signs in, so device-b gets a different npsn.
        host.call("initAccount", "[]", "i");
        addDevice("device-b", "b");
        assertTrue(npsn() != first);
        enterCode(code.replace(" ", ""));
        host.tap("OK");
        JsonObject moved = reply("b");
        assertEquals(0, moved.get("errorCode").getAsInt());
        // Entering the code answers the menu's callback "b" with MigrationForGcid, and the session
        // returns to the first npsn.
        assertEquals(NXToyRequestType.MigrationForGcid.getCode(), moved.get("requestTag").getAsInt());
        assertEquals(first, npsn());
        assertEquals(first, NXToySessionManager.getInstance(host.activity).getSession().getNpsn());
        // The gcId of device-b's session is now stored on the first account.
        assertEquals(NXToySessionManager.getInstance(host.activity).getSession().getGcId(), ToyServer.state().accounts.get(first).gcId);
    }

    @Test
    public void wrongDeviceCodeIsRefused() {
        addDevice("device-a", "a");
        long npsn = npsn();
        enterCode("AAAABBBBCCCCDDDD");
        // A wrong code is refused in an alert, the session stays put and callback "a" gets no
        // reply.
        assertEquals("invalid migration code", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(npsn, npsn());
        assertTrue(host.replies.stream().noneMatch(r -> r.message.endsWith("$a")));
    }
}
