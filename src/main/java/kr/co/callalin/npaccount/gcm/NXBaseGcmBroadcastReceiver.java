/*
 * Forwards incoming GCM broadcasts that carry the senderNPSN extra to an IntentService in the same
 * package, holding a wake lock until that service calls completeWakefulIntent. The target service
 * class comes from the manifest meta-data entry when present, otherwise from the name set by the
 * constructor.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import kr.co.callalin.mdev.log.NXLog;

/**
 * gcm 수신 처리 클래스
 * senderNPSN 값을 가진 메시지를 지정된 intent service 로 전달한다.
 */
public class NXBaseGcmBroadcastReceiver extends WakefulBroadcastReceiver {
	private String intentServiceClassName = NXBaseGcmIntentService.class.getName();

	public NXBaseGcmBroadcastReceiver() {
	}

	public NXBaseGcmBroadcastReceiver(String intentServiceClassName) {
		this.intentServiceClassName = intentServiceClassName;
		NXLog.debug("NXBaseGcmBroadcast : " + intentServiceClassName);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NXLog.debug("NXGcmBroadcast : Base Broadcast Receiver");

		if(isOrderedBroadcast()) {
			setResultCode(Activity.RESULT_OK);
		}

		// Only tagged messages are claimed; for an ordered broadcast they are also aborted so
		// lower-priority receivers never see them, while untagged ones pass through untouched.
		if(intent.getExtras().containsKey(NXBaseGcmIntentService.KEY_SENDER)) {
			Bundle meta = NXBaseGcmIntentService.getApplicationMeta(context);
			ComponentName comp = new ComponentName(context.getPackageName(), meta != null ? meta.getString(NXBaseGcmIntentService.KEY_INTENT_SERVICE, intentServiceClassName) : intentServiceClassName);
			startWakefulService(context, (intent.setComponent(comp)));
			if(isOrderedBroadcast()) {
				abortBroadcast();
			}
		}
	}
}
