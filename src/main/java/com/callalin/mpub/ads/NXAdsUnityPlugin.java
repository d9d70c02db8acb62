/*
 * Static entry points for Unity that pass UnityPlayer.currentActivity to NXAds; onCreate must be
 * called before tracking.
 */
package com.callalin.mpub.ads;

import com.unity3d.player.UnityPlayer;

public class NXAdsUnityPlugin {
	public static void onCreate() {
		// Calls onResume right after init, so Adjust gets a resume for the current activity.
		NXAds.onCreate(UnityPlayer.currentActivity);
		NXAds.onResume();
	}

	public static void setUserId(String UserId){	
		NXAds.setUserID(UserId);
	}
	public static void setNexonDeviceId(String NexonDeviceId){	
		NXAds.setNexonDeviceID(NexonDeviceId);
	}
	public static void trackingEvent(String eventName) {	
		NXAds.trackingEvent(UnityPlayer.currentActivity,eventName);
	}
	
	public static void trackingPurchase(String itemId, double price, String currency) {
		NXAds.trackingPurchase(UnityPlayer.currentActivity,itemId,price, currency);
	}
	
	public static void setDebugMode(boolean flag){
		NXAds.setDebugMode(flag);
	}
}
