package kr.co.callalin.npaccount.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanlevel.nxsignal.storage.NxDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.SignalServer;
import standins.StandIns;

/** MAP analytics through NPMapWrapper, checked against what the analytics stand-in kept. */
@RunWith(RobolectricTestRunner.class)
public class NPMapWrapperTest {

    private static SignalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SignalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        StandIns.setting("com.callalin.platform.MapServerUrl", server.url());
        NPMapWrapper.initialize(Robolectric.buildActivity(Activity.class).setup().get());
        settle("event_type", "launch_f");
    }

    @After
    public void tearDown() {
        NxDatabase.getInstance().deleteDatabase();
    }

    /** Waits for the event, then for its batch's answer to free the uploader (one batch at a time). */
    private static void settle(String key, String value) throws Exception {
        awaitEvent(key, value);
        Thread.sleep(300);
    }

    /** Waits for this device's event whose key has the value. */
    private static JSONObject awaitEvent(String key, String value) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (JSONObject event : server.events()) {
                if (value.equals(event.optString(key))
                        && NPMapWrapper.getNexonDeviceId().equals(event.optString("nexon_device_id"))) {
                    return event;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no event with " + key + "=" + value + " in " + server.events());
    }

    @Test
    public void eventsReachServerWithDefaultFieldsAndDeviceId() throws Exception {
        NPMapWrapper.setFieldDefaultValues(new JSONObject("{\"world\":\"w1\"}"));
        NPMapWrapper.setNpsn("9001");
        settle("npsn", "9001");
        NPMapWrapper.reportCustomEvent("quest_f", new JSONObject("{\"quest\":\"q7\"}"));
        NPMapWrapper.reportRevenueEvent("gem100", "$0.99", "en_US", "r-1", "google", "iap",
                new JSONObject("{\"bonus\":\"b\"}"));

        JSONObject purchase = awaitEvent("receipt_id", "r-1");
        JSONObject quest = awaitEvent("quest", "q7");
        String deviceId = NPMapWrapper.getNexonDeviceId();
        for (JSONObject event : new JSONObject[] {quest, purchase}) {
            assertEquals("w1", event.getString("world"));
            assertEquals("9001", event.getString("npsn"));
            assertEquals(deviceId, event.getString("nexon_device_id"));
            assertEquals("aaid", event.getString("platform_device_id_type"));
            assertEquals("npaccount", event.getString("nxa"));
        }
        assertEquals("quest_f", quest.getString("event_type"));
        assertEquals("purchase_f", purchase.getString("event_type"));
        assertEquals("gem100", purchase.getString("iap_sku"));
        assertEquals("b", purchase.getString("bonus"));
        assertEquals("w1", NPMapWrapper.getFieldDefaultValues().getString("world"));
        assertTrue(NPMapWrapper.getJsonClientMetadata().contains(deviceId));
    }

    @Test
    public void uploadKeepsEventsWhileServerAnswers503() throws Exception {
        int requests = server.requests();
        server.unavailable(true);
        NPMapWrapper.reportRevenueEvent("gem100", "$0.99", "en_US", "r-503", "google", "iap", null);
        while (server.requests() == requests) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        server.unavailable(false);
        NPMapWrapper.reportRevenueEvent("gem200", "$1.99", "en_US", "r-ok", "google", "iap", null);

        awaitEvent("receipt_id", "r-ok");
        assertEquals("gem100", awaitEvent("receipt_id", "r-503").getString("iap_sku"));
    }

    @Test
    public void customEventWithInvalidJsonGoesOutWithoutFields() throws Exception {
        JSONObject fields = null;
        try {
            fields = new JSONObject("{quest:");
        } catch (Exception e) {
            // the game's invalid JSON leaves the fields null, as NPAccountForUnity passes them on
        }
        NPMapWrapper.reportCustomEvent("broken_f", fields);
        NPMapWrapper.reportRevenueEvent("gem100", "$0.99", "en_US", "r-flush", "google", "iap", null);

        JSONObject event = awaitEvent("event_type", "broken_f");
        assertFalse(event.has("quest"));
        assertEquals("aaid", event.getString("platform_device_id_type"));
    }
}
