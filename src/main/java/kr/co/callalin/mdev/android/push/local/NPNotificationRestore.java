/*
 * Re-registers alarms for stored local notifications whenever this receiver gets a broadcast,
 * rebuilding the kind of intent NPNotification schedules so its onReceive later delivers each
 * entry. Each value in the "NotificationData" preferences is parsed as JSON with Gson into
 * NPNotificationData; entries that fail to parse are skipped and kept, and entries without a time
 * are deleted.
 */
package kr.co.callalin.mdev.android.push.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import kr.co.callalin.mdev.log.NXLog;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;

public class NPNotificationRestore extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// Same repository name NPNotification saves to, read through plain SharedPreferences, so
		// each value has to be a JSON string.
		SharedPreferences alarmSettings = context.getSharedPreferences("NotificationData", Context.MODE_PRIVATE);
		Map<String, ?>alarms = alarmSettings.getAll();
		Gson gson = new Gson();
		Set<String> alarmKeys = alarms.keySet();
		
		NXLog.debug("NPNotificationRestore");
		
		for (String oneKey : alarmKeys) {
			String jsonString = alarmSettings.getString(oneKey, "{}");
			
			// json작업을 해야한다.
            NPNotificationData notificationData;
			try {
				notificationData = gson.fromJson(jsonString, NPNotificationData.class);
			} catch (Exception e) {
				e.printStackTrace();
				// A bad entry stays in storage and is tried again on the next broadcast.
				continue;
			}
            
            NXLog.debug("Restore local notification " + jsonString);
            
            
            // 알람 시간을 설정한다.
    		Calendar calendar = Calendar.getInstance();
    		
    		if(notificationData.time == null){
    			
    			    NXLog.debug("remove data "+ oneKey );
                	// An entry with no time cannot be scheduled, so it is removed here.
                	alarmSettings.edit().remove(oneKey).commit();
                	continue;
                	
    		}else if (notificationData.pushType == 1)
        	{
    			NXLog.debug("Notification Dispatch After");
    			// The delay counts from when this receiver runs, not from the original dispatch,
    			// so a 10-minute delay starts over at the full 10 minutes.
    			calendar.add(Calendar.YEAR, notificationData.time.year);
    			calendar.add(Calendar.MONTH, notificationData.time.month);
    			calendar.add(Calendar.DATE, notificationData.time.day);
    			calendar.add(Calendar.HOUR_OF_DAY, notificationData.time.hour);
    			calendar.add(Calendar.MINUTE, notificationData.time.minute);
    			calendar.add(Calendar.SECOND, notificationData.time.sec);
        	}
        	else if(notificationData.pushType == 0)
        	{
        		NXLog.debug("Notification Dispatch On");
        		calendar.set(Calendar.YEAR, notificationData.time.year);
        		calendar.set(Calendar.MONTH, notificationData.time.month - 1);
        		calendar.set(Calendar.DATE, notificationData.time.day);
        		calendar.set(Calendar.HOUR_OF_DAY, notificationData.time.hour);
        		calendar.set(Calendar.MINUTE, notificationData.time.minute);
        		calendar.set(Calendar.SECOND, notificationData.time.sec);
        	}
    		
    		NXLog.debug("dispatch alram regist calendar = " + calendar);
    		
    		Intent alarmIntent = new Intent(context, NPNotification.class);
    		// The action is the stored key rather than notificationID; when the two match,
    		// FLAG_UPDATE_CURRENT and set() replace the alarm NPNotification registered instead of
    		// adding a second one.
    		alarmIntent.setAction(oneKey); // A 요청할 때와, B 요청할 때를 구분하여 알람을 취소해야하기 때문에 필수
            alarmIntent.putExtra("id", notificationData.notificationID);
            
    		PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    		// An entry whose pushType is neither 0 nor 1 keeps the current time and is scheduled
    		// for now.
    		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		}
	}
}
