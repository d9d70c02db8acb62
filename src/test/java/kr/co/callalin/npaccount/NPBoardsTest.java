/*
 * Opens the game's boards, web pages, plate menu, customer service, push settings and backup and
 * restore through GameHost after a type 9999 login, then checks loaded URLs, visible text and the
 * requests ToyServer logged. top polls the fragment manager and takes the last fragment as a
 * DialogFragment until its dialog shows and, given a tag, matches it; url and text read from that
 * screen. page builds an expected URL from ToyServer.url(), a path and the stored service client
 * ID. Tests that need a new service ID or a second device stop the host and start another.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Rect;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.callalin.npaccount.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kr.co.callalin.npaccount.board.NXPCustomWebViewManager;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.result.NXToyResult;
import standin.server.ToyServer;
import standins.GameHost;
import standins.StandIns;

/** Boards, web pages, the plate, customer service, backup and restore, as the game opens them. */
@RunWith(RobolectricTestRunner.class)
public class NPBoardsTest {

    private GameHost host;

    @Before
    public void setUp() {
        host = GameHost.start();
        host.call("login", "[9999]", "login");
        host.awaitAgreeing("login");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The top screen once it shows (and, given a tag, once it is that screen). */
    private DialogFragment top(String... tag) {
        DialogFragment top = null;
        // Loops until GameHost.TIMEOUT_MS has passed, calling host.pass(50) each round; the
        // failure message names the tag of the last screen seen.
        for (long end = System.currentTimeMillis() + GameHost.TIMEOUT_MS; System.currentTimeMillis() < end; ) {
            host.pass(50);
            List<Fragment> list = host.activity.getFragmentManager().getFragments();
            top = list.isEmpty() ? null : (DialogFragment) list.get(list.size() - 1);
            if (top != null && top.getDialog() != null && top.getDialog().isShowing() && (tag.length == 0 || tag[0].equals(top.getTag()))) {
                return top;
            }
        }
        throw new AssertionError("top screen: " + (top == null ? null : top.getTag()));
    }

    private String url() {
        return shadowOf((WebView) top().getDialog().findViewById(R.id.npcommon_webview)).getLastLoadedUrl();
    }

    private String text(int id, String... tag) {
        return ((TextView) top(tag).getDialog().findViewById(id)).getText().toString();
    }

    private JsonObject reply(String callbackID) {
        return JsonParser.parseString(host.await(callbackID).json()).getAsJsonObject();
    }

    private long npsn() {
        return NXToySessionManager.getInstance(host.activity).getSession().getNpsn();
    }

    private String page(String path) {
        // For example, page("/notice") is the server URL, then /notice?client_id= and the client
        // ID; further query parts are appended with &.
        return ToyServer.url() + path + "?client_id=" + NPCommonPrefCtl.getInstance().getServiceClientId();
    }

    @Test
    public void globalBoardsAndNoticeCloseReachesOnClose() {
        host.call("showNotice", "[\"close\"]", "n");
        assertEquals(page("/notice"), url());
        // Tapping × closes the notice and answers n with screenName notice and requestTag 902.
        host.tap("×");
        JsonObject close = reply("n");
        assertEquals("notice", close.get("screenName").getAsString());
        assertEquals(902, close.get("requestTag").getAsInt());

        host.call("showFAQ", "[]", "f");
        assertEquals(page("/faq"), url());
        host.call("showWeb", "[\"Home\",\"" + ToyServer.url() + "/faq\"]", "w");
        assertEquals("Home", text(R.id.tvWebtitle));
        host.call("showForum", "[12]", "fo");
        WebView event = top().getDialog().findViewById(R.id.npcommon_webview);
        assertEquals(page("/forum") + "&forumId=12", shadowOf(event).getLastLoadedUrl());
        // The forum URL gets forumId after client_id, and the request carries an x-toy-npsn header
        // holding the session's npSN.
        assertEquals(String.valueOf(npsn()), shadowOf(event).getLastAdditionalHttpHeaders().get("x-toy-npsn"));
    }

    @Test
    public void webPageBlocksMixedContentTakesAPickedImageAndKeepsItsOnlyWindow() throws Exception {
        host.call("showWeb", "[\"Home\",\"" + ToyServer.url() + "/faq\"]", "w");
        WebView page = top().getDialog().findViewById(R.id.npcommon_webview);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        // The page exposes a JavaScript interface named Android; its open method is invoked by
        // reflection, as page script would, and must start an activity for result with code 10002.
        Object gallery = shadowOf(page).getJavascriptInterface("Android");
        Method open = gallery.getClass().getMethod("open", String.class);
        open.setAccessible(true);
        open.invoke(gallery, "photo");
        assertEquals(10002, shadowOf(host.activity).getNextStartedActivityForResult().requestCode);
        File picked = File.createTempFile("picked", ".png");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        // The picked file holds bytes 1, 2, 3, which are AQID in Base64; handing it back as the
        // activity result must make the page load a javascript: URL with value='AQID'.
        NPAccountForUnity.getInstance(host.activity).onActivityResult(host.activity, 10002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Passes time until the last loaded URL starts with javascript: or the timeout ends.
        for (long end = System.currentTimeMillis() + GameHost.TIMEOUT_MS; !shadowOf(page).getLastLoadedUrl().startsWith("javascript:") && System.currentTimeMillis() < end; ) {
            host.pass(50);
        }
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("value='AQID'"));

        // A close request from page script must leave the WebView alive and attached: not
        // destroyed and still inside its parent.
        shadowOf(page).getWebChromeClient().onCloseWindow(page);
        assertFalse(shadowOf(page).wasDestroyCalled());
        assertNotNull(page.getParent());
    }

    @Test
    public void koreanBoardsAndCustomerService() {
        // Restarting with NPAServiceID NPA_101 switches to the board URLs with language ko and
        // svcID 101, where boardID 1 is the notices and 2 the FAQ.
        host.stop();
        StandIns.setting("NPAServiceID", "NPA_101");
        host = GameHost.start();
        host.call("showNotice", "", "n");
        assertEquals("https://board.example/view/noticeList.nx?language=ko&svcID=101&boardID=1", url());
        host.call("showFAQ", "[]", "f");
        assertEquals("https://board.example/view/noticeList.nx?language=ko&svcID=101&boardID=2", url());

        // Here showCustomerService takes a bare JSON object rather than an array; the company name
        // comes from the server's /GetSvcInfoForCS lookup.
        host.call("showCustomerService", "{\"user\":\"u1\"}", "cs");
        top("NPCustomerServiceDialog");
        assertEquals("Stand-in Games", text(R.id.companyName));
        host.tap("FAQ");
        top("NPFAQDialog");
        assertTrue(ToyServer.state().requests.contains("/GetSvcInfoForCS"));

        // A failed lookup opens the info that the one before cached.
        ToyServer.stop();
        host.call("showCustomerService", "{}", "cs2");
        assertEquals("Stand-in Games", text(R.id.companyName, "NPCustomerServiceDialog"));
    }

    @Test
    public void customWebViewAnswersGoBackShownOrNot() {
        NXPCustomWebViewManager manager = NXPCustomWebViewManager.getInstance();
        List<NXToyResult> results = new ArrayList<>();
        // show, goBack, close and goBack each report once to the listener, goBack after close
        // included, giving four results after idle.
        manager.show(host.activity, new Rect(), results::add);
        manager.goBack(results::add);
        manager.close(results::add);
        manager.goBack(results::add);
        host.idle();
        assertEquals(4, results.size());
    }

    @Test
    public void plateItemsLeadWhereTheirCodesSay() {
        host.call("showPlate", "[0,\"{\\\"user\\\":\\\"u1\\\"}\"]", "p");
        top("NPPlateDialog");
        // Each pair is a plate item's label and the tag of the screen it must open; each screen is
        // dismissed so the plate is on top for the next tap.
        String[][] items = {{"Notice", "NPNoticeDialog"}, {"FAQ", "NPFAQDialog"}, {"Terms", "NPTermsListDialog"},
                {"Account", "NPUserInfoDialog"}, {"Game Info", "NPGameInfoDialog"}, {"Help Center", "NPNCSDialog"}, {"Homepage", "NPWebDialogTitleBar"},
                {"Forum", "NPEventWebDialog"}, {"Data backup", "NXPDataBackupRestoreMessage"}, {"Push", "NPPushSettingDialog"}};
        for (String[] item : items) {
            host.tap(item[0]);
            top(item[1]).dismiss();
        }
        // Opening these screens must have made the server handle /GetTermsList, /GetGameInfo and
        // /CreateMGToken, and the plate call answers with OnActionPerformedResult.
        assertTrue(ToyServer.state().requests.containsAll(Arrays.asList("/GetTermsList", "/GetGameInfo", "/CreateMGToken")));
        assertEquals("OnActionPerformedResult", host.await("p").method);

        host.call("showPlate", "[0,\"{}\"]", "m");
        // Browser starts another activity with the item's URL; Shop answers m with its meta as a
        // JSON string in result and requestTag 903.
        host.tap("Browser");
        assertEquals("https://example.com/", shadowOf(host.activity).getNextStartedActivity().getDataString());
        host.tap("Shop");
        JsonObject meta = reply("m");
        assertEquals("{\"action\":\"open_shop\"}", meta.get("result").getAsString());
        assertEquals(903, meta.get("requestTag").getAsInt());
    }

    @Test
    public void plateItemWithUnknownCodeDoesNothing() {
        HashMap<String, Object> item = new HashMap<>();
        item.put("code", "lottery");
        item.put("title", "Lottery");
        item.put("meta", new HashMap<>());
        HashMap<String, Object> plate = new HashMap<>();
        plate.put("title", "Odd");
        plate.put("items", Arrays.asList(item));
        // Server plate 7 gets one item whose code is lottery, and the stored base plate for the
        // current locale is set empty before the plate is shown.
        ToyServer.state().plates.put(7, plate);
        NPCommonPrefCtl.getInstance().setBasePlate(NPAccount.getInstance().getLocale().getLocaleCode(), "");
        host.call("showPlate", "[7,\"{}\"]", "p");
        top("NPPlateDialog");
        host.tap("Lottery");
        host.pass(300);
        top("NPPlateDialog");
        // After the tap and a pass of 300 the plate is still on top, and host.replies must hold a
        // single reply.
        assertTrue(host.replies.size() == 1);
    }

    @Test
    public void helpCenterBothFormsTermsGameInfoAndPushSetting() {
        // The help options come as a JSON string in an array, as nothing, or as a bare object;
        // given options add their key to the URL, so user u1 gives &user=u1.
        host.call("showHelpCenter", "[\"{\\\"user\\\":\\\"u1\\\"}\"]", "h");
        assertEquals(page("/help") + "&user=u1", url());
        host.call("showHelpCenter", "", "h2");
        assertEquals(page("/help"), url());
        host.call("showHelpCenter", "{\"user\":\"u2\"}", "h3");
        assertEquals(page("/help") + "&user=u2", url());
        // In this setup, showCustomerService with no argument opens the plate dialog.
        host.call("showCustomerService", "", "cs");
        top("NPPlateDialog");

        host.call("showTermsList", "[\"Terms\"]", "t");
        top("NPTermsListDialog");
        host.tap("Privacy Policy");
        top("NPWebDialogTitleBar");
        // Privacy Policy opens term 2 at the server's /term/2.
        assertEquals(ToyServer.url() + "/term/2", url());
        host.call("showGameInfo", "[]", "g");
        top("NPGameInfoDialog");

        host.call("showPushNSmsSetting", "[\"Push\",\"Push notices\",\"SMS notices\"]", "ps");
        // The toggle is turned off and then on, with a pass of 500 after each tap; afterward the
        // account's pushAgree must read 0 and the server must have seen both /OffPush and /OnPush.
        host.tap("Push notices: Off");
        host.pass(500);
        host.tap("Push notices: On");
        host.pass(500);
        assertEquals(0, ToyServer.state().accounts.get(npsn()).pushAgree);
        top().dismiss();
        JsonObject push = reply("ps");
        assertEquals(0, push.get("errorCode").getAsInt());
        assertTrue(ToyServer.state().requests.containsAll(Arrays.asList("/OnPush", "/OffPush")));
    }

    @Test
    public void backupThenRestoreMovesTheGuestToASecondDevice() throws Exception {
        host.call("showDataBackup", "[\"Backup\"]", "b");
        // The backup message is split on a blank line and its second part is taken as the
        // migration code, which the server maps to the npSN that made the backup.
        String code = text(R.id.errorText, "NXPDataBackupRestoreMessage").split("\n\n")[1];
        long npsn = ToyServer.state().migrationCodes.get(code);
        host.tap("OK");
        assertEquals(0, reply("b").get("errorCode").getAsInt());

        // The second device: nothing of the first is kept but the server.
        ToyServer.State server = ToyServer.state();
        host.stop();
        // Deleting these three preference files leaves the new host nothing of the first device on
        // the client side.
        for (String name : new String[]{"NPSNSPref", "NPACommon", "NPACommon.null"}) {
            RuntimeEnvironment.getApplication().deleteSharedPreferences(name);
        }
        host = GameHost.start();
        Field state = ToyServer.class.getDeclaredField("state");
        state.setAccessible(true);
        state.set(null, server);
        host.call("login", "[9999]", "login2");
        host.awaitAgreeing("login2");
        // The second device's guest login gets a different npSN; after restoring with the code,
        // the session holds the backed-up npSN and that account's UUID matches this device.
        assertNotEquals(npsn, npsn());
        restore("r", code);
        assertEquals("The account is restored.", text(R.id.errorText, "NXPDataBackupRestoreMessage"));
        host.tap("OK");
        assertEquals(0, reply("r").get("errorCode").getAsInt());
        assertEquals(npsn, npsn());
        assertEquals(host.get("loadUUID"), ToyServer.state().accounts.get(npsn).uuid);
    }

    @Test
    public void restoreWithAWrongCode() {
        restore("r", "WRONGCODE");
        // An unknown code shows the server's message, and tapping OK answers 6001.
        assertEquals("invalid migration code", text(R.id.errorText, "NXPDataBackupRestoreMessage"));
        host.tap("OK");
        assertEquals(6001, reply("r").get("errorCode").getAsInt());
    }

    /**
     * Opens the restore dialog, types the code, taps Restore, passes 300 and taps Restore again,
     * leaving the result message on screen for the caller to read.
     */
    private void restore(String callbackID, String code) {
        host.call("showDataRestore", "[\"Data restore\"]", callbackID);
        host.type("Migration code", code);
        host.tap("Restore");
        host.pass(300);
        host.tap("Restore");
    }
}
