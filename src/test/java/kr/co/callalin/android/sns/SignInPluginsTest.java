/*
 * Drives the sign-in flows through a GameHost: a test calls a plugin method by name with a JSON
 * argument string and a callback id, types into and taps on-screen controls by their visible text,
 * then reads the JSON reply for that callback. ToyServer and LegoServer hold the account, session
 * and request state that tests seed and inspect. Waiting is done by polling with host.pass until a
 * condition holds or GameHost.TIMEOUT_MS runs out.
 */
package kr.co.callalin.android.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.alnolin.android.sdk.legoid.Login;
import com.callalin.android.ui.NPNXComLoginDialog;
import com.callalin.android.ui.NPNXComSearchIDPWDialog;
import com.callalin.android.ui.NPNXComSignUpWebDialog;
import com.callalin.npaccount.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import kr.co.callalin.android.sns.legoid.NPLegoIdAccessToken;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import standin.server.LegoServer;
import standin.server.ToyServer;
import standins.GameHost;

/** The sign-in plugins (NX.com, LEGO ID) as the game reaches them through NPAccountForUnity. */
@RunWith(RobolectricTestRunner.class)
public class SignInPluginsTest {

    private GameHost host;

    @Before
    public void setUp() {
        host = GameHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Waits through host.awaitAgreeing for the reply to callbackID, then parses its JSON text so
     * fields can be looked up.
     */
    private JsonObject reply(String callbackID) {
        return JsonParser.parseString(host.awaitAgreeing(callbackID).json()).getAsJsonObject();
    }

    private static int code(JsonObject reply) {
        return reply.get("errorCode").getAsInt();
    }

    /**
     * Between tries the host advances with pass(50). The first value that is neither null nor
     * Boolean.FALSE is returned, so a Boolean supplier waits for true and any other supplier waits
     * for non-null. Fails with AssertionError once TIMEOUT_MS of wall-clock time has passed.
     */
    private <T> T until(Supplier<T> what) {
        for (long end = System.currentTimeMillis() + GameHost.TIMEOUT_MS; System.currentTimeMillis() < end; host.pass(50)) {
            T value = what.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }

    /** The NX.com screen (sign-in, npsn and Nexon SN lookups): id, password, then the button. */
    private void nxForm(String id, String password) {
        // Controls are found by their visible labels, so changing these strings on screen breaks
        // every test that uses this helper.
        host.type("NX.com ID", id);
        host.type("Password", password);
        host.tap("Sign in with NX.com");
    }

    private JsonObject lego(String callbackID, String userName, String password) {
        // The argument array [106] is the login type; legoIdSignInUserInfoAndSignOut checks that
        // the resulting account's memType is also 106.
        host.call("login", "[106]", callbackID);
        host.type("LEGO ID user name", userName);
        host.type("LEGO ID password", password);
        host.tap("Sign in to LEGO ID");
        return reply(callbackID);
    }

    private static ToyServer.Account nxAccount(String id, String password) {
        ToyServer.Account account = new ToyServer.Account();
        // npsn is 2000000 plus the current account count, so with an empty map the first seeded
        // account gets 2000000 and umKey "um2000000", and the next gets 2000001.
        account.npsn = 2000000 + ToyServer.state().accounts.size();
        account.memType = 1;
        account.userID = id;
        account.passwd = password;
        account.umKey = "um" + account.npsn;
        ToyServer.state().accounts.put(account.npsn, account);
        return account;
    }

    private String pageOfLatestDialog() {
        // Waits until a dialog is showing, it holds a WebView with id webview, and that WebView
        // has loaded a URL, then returns the URL.
        return until(() -> {
            WebView page = host.dialog() == null ? null : (WebView) host.dialog().findViewById(R.id.webview);
            return page == null ? null : shadowOf(page).getLastLoadedUrl();
        });
    }

    @Test
    public void nxComSignInSetsTheSessionAndUserInfo() {
        host.call("login", "[1]", "n");
        nxForm("nxuser", "secret");
        JsonObject login = reply("n");
        assertEquals(0, code(login));
        // The npSN in the reply is looked up among the server's accounts to check the user id and
        // memType behind the session.
        ToyServer.Account account = ToyServer.state().accounts.get(login.getAsJsonObject("result").get("npSN").getAsLong());
        assertEquals("nxuser", account.userID);
        assertEquals(1, account.memType);
        // loadLoginType reads "1" after this sign-in and "-1" after a closed or signed-out flow in
        // the tests below.
        assertEquals("1", host.get("loadLoginType"));

        host.call("getUserInfo", "[]", "i");
        // After sign-in, getUserInfo returns the memID under result.npsnUserInfo.
        assertEquals("nxuser", reply("i").getAsJsonObject("result").getAsJsonObject("npsnUserInfo").get("memID").getAsString());
    }

    @Test
    public void nxComWrongPasswordIsRefusedAndClosingAnswers90201() {
        // Seeded with password "secret", so the "wrong" password below fails.
        nxAccount("nxuser", "secret");
        host.call("login", "[1]", "w");
        nxForm("nxuser", "wrong");
        // The refusal shows only as a toast while the form stays up; the reply is read only after
        // the × button closes the screen, which answers 90201 and leaves loadLoginType at -1.
        until(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.shows("Sign in with NX.com"));

        host.tap("×");
        assertEquals(90201, code(reply("w")));
        assertEquals("-1", host.get("loadLoginType"));
    }

    @Test
    public void nxComRealNameCheckOpensItsPage() {
        // needsRealName makes sign-in show a Yes prompt. After tapping it, the page opened must
        // carry a hex appcrypt value, and the server must have received the
        // EncryptForNXKRealNameAuthentication request.
        nxAccount("realname", "secret").needsRealName = true;
        host.call("login", "[1]", "r");
        nxForm("realname", "secret");
        until(() -> host.shows("Yes"));
        host.tap("Yes");
        assertTrue(pageOfLatestDialog().matches("https://member\\.callalin\\.com/mobile/verify/realname\\.aspx\\?pagetype=2&appcrypt=[0-9a-f]+"));
        assertTrue(ToyServer.state().requests.contains("/EncryptForNXKRealNameAuthentication"));
    }

    @Test
    public void nxComNpsnAndNexonSnLookups() {
        ToyServer.Account account = nxAccount("snuser", "secret");
        // nxLogin shows the same form without the sign-up link, and its result.npsn equals the
        // seeded account's npsn.
        host.call("nxLogin", "[]", "q");
        assertFalse(host.shows("New to NX.com? Sign up"));
        nxForm("snuser", "secret");
        assertEquals(account.npsn, reply("q").getAsJsonObject("result").get("npsn").getAsLong());

        host.call("getNexonSN", "[]", "s");
        nxForm("snuser", "secret");
        JsonObject sn = reply("s");
        assertEquals(0, code(sn));
        // The form must be filled again for getNexonSN; the expected nexonSN is 5_000_000_000 plus
        // npsn, so npsn 2000000 gives 5002000000.
        assertEquals(5_000_000_000L + account.npsn, sn.getAsJsonObject("result").get("nexonSN").getAsLong());
    }

    @Test
    public void signUpChooserAndFindPagesOpenFromTheNxComScreen() {
        // With nxkATL at 2, the e-mail sign-up opens a browser activity whose URL carries
        // needverify=1.
        ToyServer.state().nxkATL = 2;
        host.call("login", "[1]", "u");
        host.tap("New to NX.com? Sign up");
        host.tap("Sign up with e-mail");
        Intent browser = until(() -> shadowOf(host.activity).getNextStartedActivity());
        assertEquals("https://member.publisher.example/mobile/join/mobilejoin.aspx?accesscode=218&pagetype=1&needverify=1",
                browser.getDataString());
        // Closes the sign-up screen before Find ID / password is tapped.
        host.tap("×");

        host.tap("Find ID / password");
        host.tap("Find my password");
        // The find-password page loads in a dialog's WebView, not in a browser, so it is read with
        // pageOfLatestDialog.
        assertEquals("https://member.callalin.com/mobile/find/findpwd.aspx?pagetype=2", pageOfLatestDialog());
    }

    @Test
    public void nxComLookupAndFindPagesAnswerTheirListenersOnTheMainThread() {
        nxAccount("snuser", "secret");
        List<String> heard = new CopyOnWriteArrayList<>();
        // Both dialogs are built and shown directly instead of through host.call; each listener
        // records the result code and whether it ran on the main looper.
        NPNXComLoginDialog lookup = NPNXComLoginDialog.newInstance(NPNXComLoginDialog.CODE_USING_TYPE_GET_NPSN,
                NXJsonUtil.toJsonString(NXToySessionManager.getInstance(host.activity).getSession()));
        lookup.setResultListener((code, text, bundle) -> heard.add(code + " " + (Looper.myLooper() == Looper.getMainLooper())));
        lookup.show(host.activity.getFragmentManager(), "lookup");
        host.idle();
        nxForm("snuser", "secret");
        // Waits for the lookup's answer before opening the next dialog, so the order in heard is
        // fixed.
        until(() -> !heard.isEmpty());

        NPNXComSearchIDPWDialog find = NPNXComSearchIDPWDialog.newInstance("", NPNXComSearchIDPWDialog.CODE_SEARCH_TYPE_ID);
        find.setResultListener((code, text, bundle) -> heard.add(code + " " + (Looper.myLooper() == Looper.getMainLooper())));
        find.show(host.activity.getFragmentManager(), "find");
        host.idle();
        WebView page = host.dialog().findViewById(R.id.webview);
        // The close URL is passed straight to the WebViewClient, as if the page had navigated to
        // it; the find dialog then answers 10006.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "nxp://webviewclose");
        // The lookup answers 0 and the find page 10006, both on the main thread.
        assertEquals(Arrays.asList("0 true", "10006 true"), heard);
    }

    @Test
    public void nxComScreensClosedWhileTheyWaitCrashNothing() {
        // A temporary default handler collects uncaught exceptions from any thread and is restored
        // in finally, so a crash on a worker thread shows up in the empty-list check at the end.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            host.call("login", "[1]", "c");
            nxForm("nxuser", "secret");
            // The login screen is dismissed while its sign-in may still be in progress; pass(2500)
            // then gives that work time to finish with the screen gone.
            close("NPNXComLoginDialog");
            host.pass(2500);

            host.call("login", "[1]", "d");
            host.tap("New to NX.com? Sign up");
            // The tap and the dismissal happen while this thread holds ToyServer.class's monitor,
            // so any server code synchronized on that class waits until the screen is gone.
            synchronized (ToyServer.class) {
                host.tap("Sign up with e-mail");
                close("NPNXComSignUpSelectDialog");
            }
            // The e-mail sign-up still launches its browser activity although its chooser was
            // closed.
            assertTrue(until(() -> shadowOf(host.activity).getNextStartedActivity()).getDataString().contains("mobilejoin.aspx"));

            // Adds a Google account to AccountManager so the Google sign-up path has one
            // available.
            shadowOf(AccountManager.get(host.activity)).addAccount(new Account("joiner@example.com", "com.google"));
            host.tap("New to NX.com? Sign up");
            synchronized (ToyServer.class) {
                host.tap("Sign up with Google");
                close(NPNXComSignUpWebDialog.TAG);
            }
            // Waits until the server has received EncryptForJoinNXKWithGPlus, then passes another
            // 300 ms so its reply is handled, with the screen gone, before crashes are checked.
            until(() -> ToyServer.state().requests.contains("/EncryptForJoinNXKWithGPlus"));
            host.pass(300);
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            // Restores the previous handler even when an assertion above fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** The screen with this tag goes away (as when its activity does). */
    private void close(String tag) {
        ((DialogFragment) host.activity.getFragmentManager().findFragmentByTag(tag)).dismiss();
        // Idling lets the dismissal finish before the caller's next step.
        host.idle();
    }

    @Test
    public void legoIdSignInUserInfoAndSignOut() throws Exception {
        JsonObject login = lego("l", "brick", "pw");
        assertEquals(0, code(login));
        LegoServer.Account lego = LegoServer.state().accounts.get("brick");
        ToyServer.Account account = ToyServer.state().accounts.get(login.getAsJsonObject("result").get("npSN").getAsLong());
        // The server account made by this sign-in has the lego account's publicUserId as userID,
        // memType 106, and as passwd the token LegoServer issued for experience "npaccount".
        assertEquals(lego.publicUserId, account.userID);
        assertEquals(106, account.memType);
        assertEquals(LegoServer.token(lego, "npaccount"), account.passwd);
        // Tokens are fetched per experience: the one cached for "npaccount" doesn't answer another.
        String[] other = new String[1];
        // The one-slot array lets the callback hand the token out of the lambda, and until polls
        // it until the callback has filled it.
        NPLegoIdAccessToken.getInstance().requestAccessToken("other", (c, m, data) -> other[0] = data.getString("KEY_ACCESSTOKEN"));
        assertEquals(LegoServer.token(lego, "other"), until(() -> other[0]));
        new Login(host.activity, null).cancelRequest();

        host.call("getUserInfo", "[]", "i");
        assertEquals("brick", reply("i").getAsJsonObject("result").getAsJsonObject("npsnUserInfo").get("name").getAsString());

        host.call("logout", "[]", "o");
        assertEquals(0, code(reply("o")));
        // Logout empties LegoServer's sessions and resets loadLoginType to -1.
        assertTrue(LegoServer.state().sessions.isEmpty());
        assertEquals("-1", host.get("loadLoginType"));
    }

    @Test
    public void pluginsAnswerWhenTheUserIsNotSignedInToThem() {
        assertEquals(0, code(lego("l", "brick", "pw")));
        // With all cookies removed after a successful sign-in, getUserInfo answers 90910.
        CookieManager.getInstance().removeAllCookies(null);
        host.call("getUserInfo", "[]", "i");
        assertEquals(90910, code(reply("i")));

        host.call("login", "[1]", "n");
        nxForm("nxuser", "secret");
        assertEquals(0, code(reply("n")));
        // Clearing the NPAuthPlugin_nexon preferences after a successful sign-in makes getUserInfo
        // answer 90200.
        RuntimeEnvironment.getApplication().getSharedPreferences("NPAuthPlugin_nexon", 0).edit().clear().commit();
        host.call("getUserInfo", "[]", "j");
        assertEquals(90200, code(reply("j")));
    }
}
