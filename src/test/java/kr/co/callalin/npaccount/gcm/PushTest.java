package kr.co.callalin.npaccount.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.callalin.mdev.android.push.local.GNPersistent;
import kr.co.callalin.mdev.android.push.local.NPNotification;
import kr.co.callalin.mdev.android.push.local.NPNotificationData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final List<String> unity = Collections.synchronizedList(new ArrayList<String>());
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.handler = (o, m, msg) -> unity.add(o + "." + m + ":" + msg);
        // The game's launcher activity, which the push services open and test for "foreground".
        ComponentName launcher = new ComponentName(app.getPackageName(), Activity.class.getName());
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = launcher;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private void foreground(boolean on) {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private String register() throws InterruptedException {
        AtomicInteger result = new AtomicInteger(-1);
        assertTrue(NPGcmUtil.gcmInit(activity, "1234567890", result::set));
        waitFor(() -> result.get() != -1);
        assertEquals(ConnectionResult.SUCCESS, result.get());
        return NPGcmUtil.getRegistrationId(app);
    }

    /** Sends a message through the GCM stand-in and runs the service that the receiver starts. */
    @SuppressWarnings("unchecked")
    private void deliver(String token, String message, String meta) throws Exception {
        Bundle data = new Bundle();
        data.putString(NXBaseGcmIntentService.KEY_MESSAGE, message);
        data.putString(NXBaseGcmIntentService.KEY_META, meta);
        data.putString(NXBaseGcmIntentService.KEY_SENDER, "77");
        assertTrue(GoogleCloudMessaging.send(app, token, data));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NXGcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService((Class<Service>) Class.forName(started.getComponent().getClassName()), started).create().startCommand(0, 1);
    }

    @Test
    public void remoteMessageInBackgroundShowsNotification() throws Exception {
        foreground(false);
        String token = register();
        deliver(token, "Your energy is full", "{\"subject\":\"Dynasty\"}");
        waitFor(() -> notifications().size() == 1);
        Notification n = notifications().get(0);
        assertEquals("Dynasty", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your energy is full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(unity.isEmpty());
    }

    @Test
    public void remoteMessageInForegroundReachesUnity() throws Exception {
        foreground(true);
        String token = register();
        deliver(token, "Raid starts", "{\"subject\":\"Raid\"}");
        waitFor(() -> !unity.isEmpty());
        assertEquals("NPAccount.OnReceiveNotification:{\"subject\":\"Raid\"}", unity.get(0));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void registrationFailsWithoutPlayServices() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("com.google.android.gms.version");
        AtomicInteger result = new AtomicInteger(-1);
        assertFalse(NPGcmUtil.gcmInit(activity, "1234567890", result::set));
        assertEquals(ConnectionResult.SERVICE_MISSING, result.get());
        assertEquals("", NPGcmUtil.getRegistrationId(app));
    }

    private static NPNotificationData local(int id, int pushType, int year, int month, int day, int hour, int minute) {
        NPNotificationData data = new NPNotificationData();
        data.notificationID = id;
        data.message = "local " + id;
        data.meta = "{\"id\":" + id + "}";
        data.pushType = pushType;
        data.time = new NPNotificationData.Time();
        data.time.year = year;
        data.time.month = month;
        data.time.day = day;
        data.time.hour = hour;
        data.time.minute = minute;
        return data;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void localPushNowAfterAndAt() throws Exception {
        foreground(true);
        NPNotification.initLocalPush(activity, NXGcmIntentService.class.getName());
        NPNotification.dispatch(activity, local(1, 2, 0, 0, 0, 0, 0));
        assertEquals("NPAccount.OnReceiveNotification:{\"id\":1}", unity.get(0));

        long now = System.currentTimeMillis();
        NPNotification.dispatch(activity, local(2, 1, 0, 0, 0, 1, 30));
        ShadowAlarmManager.ScheduledAlarm after = alarms().peekNextScheduledAlarm();
        assertEquals(now + 90 * 60 * 1000L, after.getTriggerAtMs(), 2000);

        NPNotification.dispatch(activity, local(3, 0, 2040, 3, 1, 9, 0));
        ShadowAlarmManager.ScheduledAlarm at = alarms().getScheduledAlarms().get(1);
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(at.getTriggerAtMs());
        assertEquals(2040, c.get(java.util.Calendar.YEAR));
        assertEquals(java.util.Calendar.MARCH, c.get(java.util.Calendar.MONTH));
        assertEquals(9, c.get(java.util.Calendar.HOUR_OF_DAY));

        // The alarm fires NPNotification, which hands the record to the saved class and drops it.
        foreground(false);
        alarms().fireAlarm(after);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("local 2", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(GNPersistent.get(app, "NotificationData", "2"));
        assertEquals(1, NPNotification.getLocalNotifications().size());
    }

    @Test
    public void localPushAtPastDateFiresAtOnce() {
        foreground(false);
        NPNotification.initLocalPush(activity, NXGcmIntentService.class.getName());
        NPNotification.dispatch(activity, local(4, 0, 2001, 1, 1, 0, 0));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() < System.currentTimeMillis());
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("local 4", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void restoreAfterRebootSetsAlarmsAgain() {
        NPNotification.initLocalPush(activity, NXGcmIntentService.class.getName());
        NPNotification.dispatch(activity, local(5, 0, 2040, 3, 1, 9, 0));
        long at = alarms().getNextScheduledAlarm().getTriggerAtMs();
        ShadowAlarmManager.reset(); // a reboot drops every alarm
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm restored = alarms().getNextScheduledAlarm();
        assertEquals(at / 1000, restored.getTriggerAtMs() / 1000);
        assertEquals("5", shadowOf(restored.operation).getSavedIntent().getAction());
    }
}
