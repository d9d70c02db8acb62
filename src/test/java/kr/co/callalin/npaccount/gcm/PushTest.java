/*
 * Tests push as the game reaches it through GameHost: each test starts signed in, and helpers turn
 * a method call plus its awaited reply into an error code or message. Remote pushes go to Unity as
 * an OnReceiveNotification reply while the screen counts as interactive, and become a system
 * notification when it does not. Local pushes are read from JSON arguments and set as AlarmManager
 * alarms, which the test fires through the host. Their persisted NotificationData records are
 * checked after firing, cancelling and a simulated reboot. Registration results are compared with
 * ToyServer's shared state.
 */
package kr.co.callalin.npaccount.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Collections;

import kr.co.callalin.mdev.android.push.local.GNPersistent;
import kr.co.callalin.mdev.android.push.local.NPNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import standin.server.ToyServer;
import standins.GameHost;

/** Push as the game reaches it (NPAccountForUnity): GCM and platform registration, delivery, local push. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private GameHost host;
    private long npsn;

    @Before
    public void setUp() {
        host = GameHost.start();
        host.call("login", "[9999]", "l");
        // The npSN in the signed-in reply's result object is the key that ToyServer uses for this
        // player's push registration.
        npsn = JsonParser.parseString(host.awaitAgreeing("l").json()).getAsJsonObject().getAsJsonObject("result").get("npSN").getAsLong();
    }

    /**
     * Sends the call, waits for the reply under the same callback ID and returns its errorCode;
     * the tests treat 0 as success.
     */
    private int code(String method, String args, String callbackID) {
        host.call(method, args, callbackID);
        return JsonParser.parseString(host.await(callbackID).json()).getAsJsonObject().get("errorCode").getAsInt();
    }

    /**
     * The sender ID is passed as the only argument. The reply is awaited with a null callback ID
     * and must be addressed to OnGCMResult; its message is the status string that the tests
     * compare with "0", "1" or "7".
     */
    private String gcmInit() {
        host.call("gcmInit", "[\"1234567890\"]", "g");
        GameHost.Reply reply = host.await(null);
        assertEquals("OnGCMResult", reply.method);
        return reply.message;
    }

    /**
     * Needs both steps to succeed in this order: GCM must report "0" before registerPush is sent
     * to the platform.
     */
    private void register() {
        assertEquals("0", gcmInit());
        assertEquals(0, code("registerPush", "[]", "r"));
    }

    private void foreground(boolean on) {
        // Sets the shadow PowerManager's interactive flag; false makes a remote push land as a
        // notification instead of a Unity reply.
        shadowOf((PowerManager) host.activity.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
    }

    private String shownText(int index) {
        // Reads EXTRA_TEXT of the posted notification at this index; with no notification at that
        // index the lookup throws instead of returning null.
        return host.notifications().get(index).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void registerAndUnregisterPush() {
        register();
        // The locally stored GCM token must be non-empty and must equal what the server saved for
        // this npsn.
        String token = NPGcmUtil.getRegistrationId(host.activity);
        assertFalse(token.isEmpty());
        assertEquals(token, ToyServer.state().pushRegistrations.get(npsn));
        assertEquals(0, code("unregisterPush", "[]", "u"));
        assertTrue(ToyServer.state().pushRegistrations.isEmpty());
    }

    @Test
    public void remotePushInBackgroundShowsNotification() throws Exception {
        register();
        foreground(false);
        // The second argument is the JSON payload; its subject becomes the notification title.
        host.push("Your energy is full", "{\"subject\":\"Dynasty\"}");
        assertEquals("Dynasty", host.notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your energy is full", shownText(0));
        assertFalse(host.replies.stream().anyMatch(r -> r.method.equals("OnReceiveNotification")));
    }

    @Test
    public void remotePushInForegroundReachesUnity() throws Exception {
        register();
        host.push("Raid starts", "{\"subject\":\"Raid\"}");
        // The last reply carries the raw payload JSON as its message, and no notification is
        // posted.
        assertEquals("{\"subject\":\"Raid\"}", host.replies.get(host.replies.size() - 1).message);
        assertEquals("OnReceiveNotification", host.replies.get(host.replies.size() - 1).method);
        assertTrue(host.notifications().isEmpty());
    }

    @Test
    public void remotePushOfAnotherGroupReleasesWakeLockAndOneWithoutOpenTaskIsShown() throws Exception {
        register();
        Bundle otherGroup = new Bundle();
        // A msgType of "3" marks the push as meant for another group, so nothing is shown and the
        // wake lock taken for it must already be released.
        otherGroup.putString("msgType", "3");
        host.push("Not for this game", "{}", otherGroup);
        assertTrue(host.notifications().isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // With the task list empty the push is shown as a notification, although foreground(false)
        // was never called in this test.
        shadowOf((ActivityManager) host.activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        host.push("Your energy is full", "{}");
        assertEquals("Your energy is full", shownText(0));
    }

    @Test
    public void registrationThatFailsIsNotReportedAsSuccess() {
        // Invoked straight on the Unity object rather than through host.call, so nothing waits
        // here and the meta data can be removed before the registration's work.
        host.unity.ExecuteMethod(host.activity, "gcmInit", "[\"1234567890\"]", "g");
        // Play services go away before the registration runs, so GCM's register throws.
        shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
                .applicationInfo.metaData.remove("com.google.android.gms.version");
        // A failed register reports "7", and no registration ID is stored.
        assertEquals("7", host.await(null).message);
        assertEquals("", NPGcmUtil.getRegistrationId(host.activity));
    }

    @Test
    public void registrationFailsWithoutPlayServices() {
        shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
                .applicationInfo.metaData.remove("com.google.android.gms.version");
        // With the Play services version missing from the start, gcmInit reports "1".
        assertEquals("1", gcmInit());
        assertEquals("", NPGcmUtil.getRegistrationId(host.activity));
    }

    /**
     * Builds the dispatchLocalPush argument, inserting time as raw JSON. For example, local(2, 1,
     * "{\"hour\":1,\"minute\":30}") gives {"notificationID":2,"message":"local
     * 2","meta":"{\"id\":2}","pushType":1,"time":{"hour":1,"minute":30}}.
     */
    private static String local(int id, int pushType, String time) {
        return "{\"notificationID\":" + id + ",\"message\":\"local " + id + "\",\"meta\":\"{\\\"id\\\":" + id
                + "}\",\"pushType\":" + pushType + ",\"time\":" + time + "}";
    }

    @Test
    public void dispatchLocalPushNowAfterAndAt() {
        // pushType 2 delivers at once, and the reply's message is the meta string.
        host.call("dispatchLocalPush", local(1, 2, "{}"), "d");
        assertEquals("{\"id\":1}", host.await(null).message);

        long now = System.currentTimeMillis();
        host.call("dispatchLocalPush", local(2, 1, "{\"hour\":1,\"minute\":30}"), "d");
        // pushType 1 counts from now: 1 hour 30 minutes is 90 × 60 × 1000 = 5,400,000 ms, checked
        // within 2000 ms.
        assertEquals(now + 90 * 60 * 1000L, alarms().peekNextScheduledAlarm().getTriggerAtMs(), 2000);

        // pushType 0 takes a calendar date in which month 3 means March, so the month is 1-based,
        // while Calendar.MARCH is 2.
        host.call("dispatchLocalPush", local(3, 0, "{\"year\":2040,\"month\":3,\"day\":1,\"hour\":9}"), "d");
        Calendar at = Calendar.getInstance();
        // Index 1 is the 2040 alarm, because the 90-minute alarm is the earlier of the two that
        // are set.
        at.setTimeInMillis(alarms().getScheduledAlarms().get(1).getTriggerAtMs());
        assertEquals(2040, at.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, at.get(Calendar.MONTH));
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));

        // The alarm fires NPNotification, which hands the record to the saved class and drops it.
        foreground(false);
        host.alarm();
        // The fired alarm is the 90-minute one, so its message "local 2" is what gets shown.
        assertEquals("local 2", shownText(0));
        assertNull(GNPersistent.get(host.activity, "NotificationData", "2"));
    }

    @Test
    public void localPushAtPastDateFiresAtOnce() {
        foreground(false);
        host.call("dispatchLocalPush", local(4, 0, "{\"year\":2001,\"month\":1,\"day\":1}"), "d");
        assertTrue(alarms().peekNextScheduledAlarm().getTriggerAtMs() < System.currentTimeMillis());
        host.alarm();
        assertEquals("local 4", shownText(0));
    }

    @Test
    public void localPushCancelsAfterItsActivityIsGone() {
        host.call("dispatchLocalPush", local(6, 0, "{\"year\":2040,\"month\":3,\"day\":1}"), "d");
        // A later push comes from another activity of the game, which then finishes.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        host.unity.ExecuteMethod(game.get(), "dispatchLocalPush", local(7, 2, "{}"), "d");
        // The weak reference shows when the finished activity has been garbage-collected.
        WeakReference<Activity> gone = new WeakReference<>(game.get());
        game.pause().stop().destroy();
        game = null;
        // Up to 100 rounds of GC plus host.pass(10) are tried before the test requires the
        // activity to be gone.
        for (int i = 0; i < 100 && gone.get() != null; i++) {
            System.gc();
            host.pass(10);
        }
        assertNull(gone.get());
        // Cancelling by ID must still remove both the alarm and the saved record after the
        // activity that set them no longer exists.
        NPNotification.cancel(6);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertNull(GNPersistent.get(host.activity, "NotificationData", "6"));
    }

    @Test
    public void restoreAfterRebootSetsAlarmsAgain() {
        host.call("dispatchLocalPush", local(5, 0, "{\"year\":2040,\"month\":3,\"day\":1,\"hour\":9}"), "d");
        long at = alarms().peekNextScheduledAlarm().getTriggerAtMs();
        ShadowAlarmManager.reset(); // a reboot drops every alarm
        // The boot broadcast makes the receiver set alarms again from the saved records; idle()
        // lets it run.
        host.activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.idle();
        ShadowAlarmManager.ScheduledAlarm restored = alarms().peekNextScheduledAlarm();
        // Trigger times are compared in whole seconds, so a difference below one second is
        // allowed.
        assertEquals(at / 1000, restored.getTriggerAtMs() / 1000);
        // The alarm's saved intent uses the notification ID, "5", as its action.
        assertEquals("5", shadowOf(restored.operation).getSavedIntent().getAction());
        foreground(false);
        host.alarm();
        assertEquals("local 5", shownText(0));
    }
}
