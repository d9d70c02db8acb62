/*
 * Schedules local notifications and, when each is due, hands its data by reflection to a static
 * onLocalPush(Context, Bundle) on a class whose name initLocalPush saves via GNPersistent.
 * dispatch either delivers at once, or saves the NPNotificationData under "NotificationData" and
 * sets an alarm whose broadcast targets this receiver, with the notification id as both action and
 * extra. onReceive finds the saved entry by that id, deletes it and delivers it. Cancelling
 * rebuilds the same intent to drop the alarm, then deletes the entry. The scheduling, cancel and
 * query paths read the weak context that initLocalPush or dispatch last stored, so one of them
 * must run first.
 */
package kr.co.callalin.mdev.android.push.local;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alarm target: prepare and internalCancel build explicit intents for this class, and
 * NPNotificationRestore does the same.
 */
public class NPNotification extends BroadcastReceiver {
    
	/**
	 * The application context of the activity given to initLocalPush or dispatch: the static
	 * methods below reach a context only after one of them has run, and still reach it after that
	 * activity has finished.
	 */
	private static WeakReference<Context> sContext;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	NXLog.debug("onReceive ");
    	
    	// The id is the int extra that prepare put on the intent; getExtras() is used without a
    	// null check, so a broadcast with no extras throws here.
    	int id = intent.getExtras().getInt("id");
    	
    	// Entries are keyed by the id's decimal string, e.g. id 7 is looked up under "7"; a
    	// missing entry makes the broadcast do nothing.
    	NPNotificationData notificationData = GNPersistent.get(context, "NotificationData", "" + id);
    	
    	if (notificationData != null)
    	{
    		NXLog.debug("NotificationData found " + notificationData.message);
    		// The entry is deleted before delivery, so the handoff below runs with it already gone
    		// from the repository.
    		GNPersistent.delete(context, notificationData.notificationID, "NotificationData");
    		
    		sendReceiveClass(context, notificationData);
    	}
    }
 
    /**
     * Every value goes into the Bundle as a String, including notificationID and the "true" local
     * flag, so the receiving method must read them with getString.
     */
    private static void sendReceiveClass(Context ctx, NPNotificationData notificationData){
    	Bundle bundle = new Bundle();
		bundle.putString("message", notificationData.message);
		bundle.putString("meta", notificationData.meta);
		bundle.putString("notificationID", String.valueOf(notificationData.notificationID));
		bundle.putString("isLocalPush", "true");
		
		try {
			// The class name is loaded with the passed context rather than sContext, so this path
			// works in onReceive even when the weak context was never set.
			Class<?> cls = Class.forName(GNPersistent.loadReceiveClassName(ctx));
			
			Method method = cls.getMethod("onLocalPush", Context.class, Bundle.class);
	        
	        // The null target means onLocalPush must be static; any reflection failure, including
	        // an exception thrown inside onLocalPush (wrapped as InvocationTargetException), is
	        // only printed and the data is not delivered.
	        method.invoke(null, ctx, bundle );
	        
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Must run before cancel, cancelAll, getLocalNotifications or clearLocalNotifications, which
     * all read the context stored here.
     */
    public static void initLocalPush(Activity activity, String receiveClassName)
    {
    	sContext = new WeakReference<Context>(activity.getApplicationContext());	    
	    
	    // 클래스 이름을 저장한다.
	    GNPersistent.saveReceiveClassName(activity, receiveClassName);
    }
    
    public static void cancel(int notificationID)
    {
    	internalCancel(notificationID);
    }
    
    public static void cancelAll()
    {
    	// Each stored entry is cancelled by its own notificationID, which removes its alarm and
    	// deletes it; an empty repository leaves nothing to do.
    	SparseArray<NPNotificationData> notifications = getLocalNotifications();
    	
    	for(int i = 0; i < notifications.size(); i++)
    	{
    		NXLog.debug("KeyAt " + notifications.keyAt(i));
    		
    		NPNotificationData data =  notifications.get(notifications.keyAt(i));
    		NXLog.debug(NXJsonUtil.toJsonString(data));
    		
    		internalCancel(data.notificationID);
    	}
    }
    
    public static void removeAllNotificationBarData(){
    	
    	// Removes the notifications this app shows in the status bar; alarms and stored entries
    	// are untouched.
    	NotificationManager nMgr = (NotificationManager)sContext.get().getSystemService(Context.NOTIFICATION_SERVICE);
    	nMgr.cancelAll();
    }
    
    public static SparseArray<NPNotificationData> getLocalNotifications()
    {
    	return GNPersistent.getAll(sContext.get(), "NotificationData");
    }
    
    public static void clearLocalNotifications()
    {
    	// Deletes stored entries only; alarms already set still fire, but onReceive then finds no
    	// entry and does nothing.
    	GNPersistent.deleteAll(sContext.get(), "NotificationData");
    }
    
    public static void dispatch(Activity activity, NPNotificationData notificationData )
    {
    	// Stored again so scheduling works even when initLocalPush has not run; dispatchNow,
    	// prepare and the alarm lines below all read it.
    	sContext = new WeakReference<Context>(activity.getApplicationContext());
    	
    	// pushType: 2 = now, 1 = after a delay, 0 = on a given date
    	if (notificationData.pushType == 2)
    	{
    		NXLog.debug("Notification Dispatch Now");
    		// Immediate delivery skips prepare, so the data is neither saved nor cancellable.
    		dispatchNow(notificationData);
    	}
    	else
    	{
    		Calendar calendar = Calendar.getInstance();
    		
    		if (notificationData.pushType == 1)
        	{
    			NXLog.debug("Notification Dispatch After");
    			// Delay mode adds each field to the current time; Calendar normalises overflow,
    			// e.g. sec 90 lands 1 minute 30 seconds later.
    			calendar.add(Calendar.YEAR, notificationData.time.year);
    			calendar.add(Calendar.MONTH, notificationData.time.month);
    			calendar.add(Calendar.DATE, notificationData.time.day);
    			calendar.add(Calendar.HOUR_OF_DAY, notificationData.time.hour);
    			calendar.add(Calendar.MINUTE, notificationData.time.minute);
    			calendar.add(Calendar.SECOND, notificationData.time.sec);
        	}
        	else if (notificationData.pushType == 0)
        	{
        		NXLog.debug("Notification Dispatch On");
        		calendar.set(Calendar.YEAR, notificationData.time.year);
        		// Date mode overwrites the fields; time.month is 1-based while Calendar.MONTH is
        		// 0-based, so month 12 becomes 11 (December). Milliseconds keep their current
        		// value.
        		calendar.set(Calendar.MONTH, notificationData.time.month - 1);
        		calendar.set(Calendar.DATE, notificationData.time.day);
        		calendar.set(Calendar.HOUR_OF_DAY, notificationData.time.hour);
        		calendar.set(Calendar.MINUTE, notificationData.time.minute);
        		calendar.set(Calendar.SECOND, notificationData.time.sec);
        	}
    		
    		NXLog.debug("dispatch alram regist calendar = " + calendar);
    		
    		Intent intent = prepare(notificationData);
    		// Request code 0 is shared by every notification; the per-id action keeps their
    		// PendingIntents apart, and with FLAG_UPDATE_CURRENT a second dispatch for the same id
    		// reuses that PendingIntent, so set() moves its one alarm instead of adding another.
    		PendingIntent sender = PendingIntent.getBroadcast(sContext.get(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    		AlarmManager am = (AlarmManager) sContext.get().getSystemService(Context.ALARM_SERVICE);
    		// RTC_WAKEUP takes wall-clock milliseconds and wakes the device; any pushType other
    		// than 0, 1 or 2 leaves the calendar at the current moment.
    		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    	}
    }
    
    private static void dispatchNow(NPNotificationData notificationData)
    {
    	// push receive class
    	sendReceiveClass(sContext.get(), notificationData);
    }
    
    private static Intent prepare(NPNotificationData notificationData)
    {
    	// Saving before the alarm exists is what lets onReceive find the data by id later.
    	GNPersistent.save(sContext.get(), notificationData, "NotificationData");
    	
    	// 알람 예약시 필수정보
        Intent intent = new Intent(sContext.get(), NPNotification.class);
        intent.setAction(notificationData.notificationID + ""); // A 요청할 때와, B 요청할 때를 구분하여 알람을 취소해야하기 때문에 필수
        // onReceive reads this back with getInt, so it must stay an int extra.
        intent.putExtra("id", notificationData.notificationID);
        
        return intent;
    }
    
    private static void internalCancel(int notificationID)
    {
    	Intent intent = new Intent(sContext.get(), NPNotification.class);
        intent.setAction(notificationID + ""); // A 요청할 때와, B 요청할 때를 구분하여 알람을 취소해야하기 때문에 필수

        // Matches the scheduled alarm only because component and action equal those from prepare;
        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent for that id before returning a
        // new one.
        PendingIntent pIntent = PendingIntent.getBroadcast(sContext.get(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) sContext.get().getSystemService(Context.ALARM_SERVICE);

        try{
            // Exceptions from cancel are ignored so the stored entry is still deleted below.
            am.cancel(pIntent);
        }catch(Exception e){

        }

    	// 예약파일에서 제거한다
        GNPersistent.delete(sContext.get(), notificationID, "NotificationData");
    }
    
    private static void dispatchEvents(final String repo)
    {
        SharedPreferences settings = sContext.get().getSharedPreferences(repo, Activity.MODE_PRIVATE);
        Map<String, ?> alarms = settings.getAll();
        
        Set<String> alarmKeys = alarms.keySet();
        for (String oneKey : alarmKeys) {
            
            try {
                JSONObject jsonObject = new JSONObject(settings.getString(oneKey, ""));
            
            	int notificationId = jsonObject.getInt("id");
                String title = jsonObject.getString("title");
                String message = jsonObject.getString("message");
                int badge = jsonObject.getInt("number");
                String sound = jsonObject.getString("sound");
                String dataUrl = jsonObject.getString("custom");
                boolean didOpen = jsonObject.getBoolean("didOpen");
                
                if(repo.equals("NotificationLocalEvent")){
                }

            } catch (JSONException e) {
            }

        }

        SharedPreferences.Editor alarmSettingsEditor = sContext.get().getSharedPreferences(repo, Activity.MODE_PRIVATE).edit();
        alarmSettingsEditor.clear();
        alarmSettingsEditor.commit();
    }
    
}
