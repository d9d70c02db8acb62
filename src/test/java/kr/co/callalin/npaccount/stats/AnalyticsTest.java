/*
 * Checks analytics, statistics and Facebook events as the game reaches them through GameHost. MAP
 * events are uploaded to SignalServer, and awaitEvent polls its event list for one from this
 * device, so a test only sees its own device's events. Each test begins once the launch event has
 * arrived and the uploader has had time to settle. The remaining tests check library state
 * directly: NxDatabase cursors, NxConfigurationManager, the Google Analytics tracker and
 * AppsFlyer, and the call lists that the Facebook classes record.
 */
package kr.co.callalin.npaccount.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.facebook.applinks.AppLinkData;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lanlevel.nxsignal.NxSignalOptions;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.storage.NxDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import standin.server.SignalServer;
import standins.GameHost;

/** MAP analytics, the statistics and the Facebook events as the game reaches them (NPAccountForUnity). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private GameHost host;

    @Before
    public void setUp() throws Exception {
        host = GameHost.start();
        // Waiting for the launch event first keeps that launch batch from mixing with the events
        // each test sends.
        settle("event_type", "launch_f");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Waits for this device's event, then for its batch's answer to free the uploader (one batch at a time). */
    private void settle(String key, String value) throws Exception {
        awaitEvent(key, value);
        host.pass(300);
    }

    /** Waits for this device's event whose key has the value. */
    private JSONObject awaitEvent(String key, String value) throws Exception {
        // Events are matched only when their nexon_device_id equals this device's ID, so events
        // from other devices in the server's list are skipped.
        String deviceId = host.get("getMapNexonDeviceId");
        // Polls up to 100 times with host.pass(100) between scans, then fails with the full event
        // list in the message.
        for (int i = 0; i < 100; i++) {
            for (JSONObject event : SignalServer.events()) {
                // optString gives an empty string for a missing key, so an event lacking the key
                // never matches a non-empty value.
                if (value.equals(event.optString(key)) && deviceId.equals(event.optString("nexon_device_id"))) {
                    return event;
                }
            }
            host.pass(100);
        }
        throw new AssertionError("no event with " + key + "=" + value + " in " + SignalServer.events());
    }

    private void setDefaults() {
        // JSONObject.quote turns the defaults object into a JSON string inside the argument array:
        // ["{\"world\":\"w1\"}"].
        host.call("setMapFieldDefaultValues", "[" + JSONObject.quote("{\"world\":\"w1\"}") + "]", "d");
    }

    private void revenue(String receiptId, String fields) {
        // The arguments give the SKU, displayed price, locale, receipt ID, store, type and the
        // extra fields as a quoted JSON string; the receipt ID is what awaitEvent later matches
        // on.
        host.call("reportMapRevenueEvent", "[\"gem100\",\"$0.99\",\"en_US\",\"" + receiptId + "\",\"google\",\"iap\"," + JSONObject.quote(fields) + "]", "r");
    }

    private long signIn() throws Exception {
        host.call("login", "[9999]", "l");
        return new JSONObject(host.awaitAgreeing("l").json()).getJSONObject("result").getLong("npSN");
    }

    @Test
    public void defaultFieldsAreSetAndRead() {
        setDefaults();
        assertEquals("{\"world\":\"w1\"}", host.get("getMapFieldDefaultValues"));
    }

    @Test
    public void customEventReachesServerWithDefaultsAndDeviceId() throws Exception {
        setDefaults();
        host.call("reportMapCustomEvent", "[\"quest_f\"," + JSONObject.quote("{\"quest\":\"q7\"}") + "]", "c");
        // A revenue event is sent after the custom event; the test then looks for the custom event
        // by its quest field.
        revenue("r-flush", "{}");

        JSONObject quest = awaitEvent("quest", "q7");
        assertEquals("quest_f", quest.getString("event_type"));
        assertEquals("w1", quest.getString("world"));
        // Besides the game's own fields, every event here carries the default world, the device ID
        // type aaid and nxa=npaccount.
        assertEquals("aaid", quest.getString("platform_device_id_type"));
        assertEquals("npaccount", quest.getString("nxa"));
        assertTrue(host.get("getMapJsonClientMetadata").contains(host.get("getMapNexonDeviceId")));
    }

    @Test
    public void revenueEventReachesServer() throws Exception {
        setDefaults();
        revenue("r-1", "{\"bonus\":\"b\"}");

        JSONObject purchase = awaitEvent("receipt_id", "r-1");
        assertEquals("purchase_f", purchase.getString("event_type"));
        assertEquals("gem100", purchase.getString("iap_sku"));
        assertEquals("$0.99", purchase.getString("displayed_price"));
        // Extra revenue fields such as bonus are merged into the event together with the defaults.
        assertEquals("b", purchase.getString("bonus"));
        assertEquals("w1", purchase.getString("world"));
    }

    @Test
    public void signInSetsNpsnOnEvents() throws Exception {
        long npsn = signIn();
        // Waiting for the LOGIN launch event means the revenue event is sent only after sign-in,
        // so it should carry the npsn.
        settle("launch_type", "LOGIN");
        revenue("r-after-login", "{}");

        assertEquals(String.valueOf(npsn), awaitEvent("receipt_id", "r-after-login").getString("npsn"));
    }

    @Test
    public void uploadKeepsEventsWhileServerAnswers503() throws Exception {
        // SignalServer::unavailable serves as the switch that turns the outage on and off.
        uploadKeepsEventWhile(SignalServer::unavailable, "r-503", "r-ok");
    }

    /** A revenue event sent while the server is down, then one after, both reach it. */
    private void uploadKeepsEventWhile(Consumer<Boolean> serverDown, String keptReceipt, String nextReceipt) throws Exception {
        // The request count taken before the outage lets the loop below detect that an upload
        // attempt reached the down server.
        int requests = SignalServer.requests();
        serverDown.accept(true);
        revenue(keptReceipt, "{}");
        // This loop has no limit; it returns only once the server has counted a new request.
        while (SignalServer.requests() == requests) {
            host.pass(50);
        }
        // Gives the failed attempt time to finish before the server comes back.
        host.pass(300);
        serverDown.accept(false);
        revenue(nextReceipt, "{}");

        awaitEvent("receipt_id", nextReceipt);
        // The event sent during the outage must still arrive intact after the next one is sent.
        assertEquals("gem100", awaitEvent("receipt_id", keptReceipt).getString("iap_sku"));
    }

    @Test
    public void uploadKeepsEventsWhileServerDoesNotAnswer() throws Exception {
        uploadKeepsEventWhile(SignalServer::unanswered, "r-unanswered", "r-answered");
    }

    @Test
    public void uploadAndDropCloseTheirCursors() {
        NxDatabase.getInstance().deleteEvents(1);
        // Fails if any unclosed object that CloseGuard reports was created by a cursor constructor
        // called from NxDatabaseHelper; its stack trace becomes the failure message.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            String openedAt = Arrays.toString(open.getStackTrace());
            assertFalse(openedAt, openedAt.contains("AbstractCursor.<init>") && openedAt.contains("NxDatabaseHelper"));
        }
    }

    @Test
    public void configWithNumericIdsFallsBackToOptions() {
        NxSignalOptions options = new NxSignalOptions();
        options.setGame_id("game1");
        // The numeric app_id 1001 does not become the app ID; the options' game_id "game1" is used
        // instead.
        options.setConfig("{\"analytics_configuration\":{\"app_id\":1001,\"partner_id\":7}}");
        NxConfigurationManager.getInstance().setup(options);
        assertEquals("game1", NxConfigurationManager.getInstance().getConfiguration().getAnalyticsConfiguration().getAppId());
    }

    @Test
    public void customEventWithInvalidJsonGoesOutWithoutFields() throws Exception {
        // The fields argument "{quest:" is not valid JSON, yet the event is still sent, without
        // the fields and with the standard ones.
        host.call("reportMapCustomEvent", "[\"broken_f\",\"{quest:\"]", "c");
        revenue("r-flush", "{}");

        JSONObject event = awaitEvent("event_type", "broken_f");
        assertFalse(event.has("quest"));
        assertEquals("aaid", event.getString("platform_device_id_type"));
    }

    @Test
    public void statisticsFollowSessionSignInAndScreens() throws Exception {
        List<Tracker> trackers = GoogleAnalytics.getInstance(host.activity).getTrackers();
        // The most recently created tracker is taken as the one in use.
        Tracker tracker = trackers.get(trackers.size() - 1);
        assertEquals("UA-00000000-1", tracker.getTrackingId());
        assertEquals("npaccount-appsflyer-dev-key", AppsFlyerLib.getInstance().getDevKey());

        String npsn = String.valueOf(signIn());
        // Email sign-in (membership 4) is called without waiting; its screen hit and AppsFlyer
        // event are checked below.
        host.call("login", "[4]", "e");

        List<Map<String, String>> hits = tracker.getHits();
        // The first hit is the guest login event: its label is the membership 9999 and its user ID
        // is the npsn.
        assertEquals("login", hits.get(0).get("&ea"));
        assertEquals("9999", hits.get(0).get("&el"));
        assertEquals(npsn, hits.get(0).get("&uid"));
        assertEquals("EmailLogin", hits.get(1).get("&cd"));
        List<AppsFlyerLib.TrackedEvent> flyer = AppsFlyerLib.getInstance().getTrackedEvents();
        // The last two AppsFlyer events are the login event and the EmailLogin content event, in
        // that order.
        assertEquals("NPAccountlogin", flyer.get(flyer.size() - 2).name);
        assertEquals("EmailLogin", flyer.get(flyer.size() - 1).values.get("af_content_type"));
    }

    @Test
    public void statisticsAreOffWithoutManifestMetaData() {
        host.stop(); // drops the statistics instances, so the next lookup reads the manifest again
        shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
                .applicationInfo.metaData = null;
        // With no manifest meta data, the AppsFlyer stats lookup returns null.
        assertNull(NPAStatsAppsFlyer.getDefaultStats(host.activity, null));
    }

    @Test
    public void facebookEventsReachFacebook() {
        // The recorded list is cleared so the assertion below sees only this test's calls, in
        // order.
        AppEventsLogger.received.clear();
        host.call("fbActivateApp", "[]", "a");
        host.call("fbLogPurchase", "[\"4.99\",\"USD\"," + JSONObject.quote("{\"item\":\"gem\"}") + "]", "p");
        host.call("fbLogEvent", "[\"tutorial\"]", "e1");
        host.call("fbLogEvent", "[\"level\",\"5\"]", "e2");
        host.call("fbLogEvent", "[\"level\"," + JSONObject.quote("{\"mode\":\"hard\"}") + "]", "e3");
        host.call("fbLogEvent", "[\"level\",\"6\"," + JSONObject.quote("{\"mode\":\"easy\"}") + "]", "e4");
        host.call("fbDeactivateApp", "[]", "d");

        // Numeric event values are recorded as doubles: "5" becomes 5.0. Parameters follow as
        // key=value.
        assertEquals(Arrays.asList("activateApp", "purchase 4.99 USD item=gem", "tutorial", "level 5.0",
                "level mode=hard", "level 6.0 mode=easy", "deactivateApp"), AppEventsLogger.received);
    }

    @Test
    public void deferredAppLinkReachesOnResult() throws Exception {
        // This static deferred link is reset in finally so that no later test sees it.
        AppLinkData.deferredLink = Uri.parse("game://promo/42");
        try {
            host.call("fbFetchDeferredAppLink", "[]", "f");
            GameHost.Reply reply = host.await("f");
            assertEquals("OnResult", reply.method);
            assertEquals("game://promo/42", new JSONObject(reply.json()).getJSONObject("result").getString("url"));
        } finally {
            AppLinkData.deferredLink = null;
        }
    }

    @Test
    public void addPermissionReachesOnResult() throws Exception {
        host.call("fbAddPermission", "[[\"email\",\"user_friends\"],\"0\"]", "p");
        JSONObject reply = new JSONObject(host.await("p").json());
        assertEquals(0, reply.getInt("errorCode"));
        assertTrue(reply.getString("errorDetail").contains("user_friends"));
        // The "0" second argument shows up as a read-permission request for both permissions.
        assertEquals("read [email, user_friends]", LoginManager.requests.get(LoginManager.requests.size() - 1));
    }
}
