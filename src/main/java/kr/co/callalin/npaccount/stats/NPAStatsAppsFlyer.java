/*
 * Forwards analytics calls to the AppsFlyer SDK behind the NPAStats interface, through one lazily
 * built shared instance. getDefaultStats reads the dev key from the application's manifest
 * meta-data. Only when a key exists does it create the instance, whose constructor starts tracking
 * and sets the customer user id. Every method first checks devkey, and the session and transaction
 * methods do nothing beyond that check.
 */
package kr.co.callalin.npaccount.stats;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class NPAStatsAppsFlyer implements NPAStats {
	private Context context = null;
	private String userid;
	private String devkey = null;
	private static NPAStatsAppsFlyer instance = null;

	private NPAStatsAppsFlyer(Context context, String userid, String devKey){
		this.context = context;
		this.userid = userid;
		this.devkey = devKey;
		// The cast requires an Application context; passing an Activity or other Context here
		// throws ClassCastException.
		Application app = (Application)context;
		AppsFlyerLib.getInstance().startTracking(app, devKey);
		AppsFlyerLib.getInstance().setCustomerUserId(userid);
	}

	public static NPAStatsAppsFlyer getDefaultStats(Context context, String userid){
		// The outer test skips the lock once the instance exists, and the inner test stops two
		// threads from both constructing it. Later calls return the existing instance and ignore
		// their userid argument.
		if(instance == null){
			synchronized (NPAStatsAppsFlyer.class) {
				if(instance == null) {
					ApplicationInfo properties;
					try {
						properties = context.getPackageManager().getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
					} catch (PackageManager.NameNotFoundException e) {
						// A missing package or key returns null without caching anything, so a
						// later call repeats the lookup.
						return null;
					}

					String devkey = properties.metaData == null ? null : properties.metaData.getString("AppsFlyerKey");
					if(devkey == null) return null;

					instance = new NPAStatsAppsFlyer(context, userid, devkey);
				}
			}
		}

		return instance;
	}

	@Override
	public void startSession() {
		if(devkey == null) return;

		//do nothing
	}

	@Override
	public void endSession() {
		if(devkey == null) return;

		//do nothing
	}



	@Override
	public void setUserID(String userid) {
		if(devkey == null) return;

		this.userid = userid;
		AppsFlyerLib.getInstance().setCustomerUserId(userid);
	}

	@Override
	public void setOptout(boolean state) {
		if(devkey == null) return;

		AppsFlyerLib.getInstance().setDeviceTrackingDisabled(state);
	}

	/**
	 * Only replaces the context used by later trackEvent calls; it does not call startTracking
	 * again.
	 */
	public void setApplicationContext(Context context){
		this.context = context;
	}

	@Override
	public void sendScreen(String name) {
		if(devkey == null) return;

		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_content_type", name);
		AppsFlyerLib.getInstance().trackEvent(context, "af_content_view", eventValue);
	}

	@Override
	public void sendEvent(String category, String action, String label, String value) {
		if(devkey == null) return;

		if(category == null) category = "";
		// Category and action are joined with no separator to form the event name, and a null on
		// either side counts as empty, e.g. "menu" and "open" give "menuopen".
		String name = category + (action == null ? "" : action);

		// A non-null value is appended to the label after a space, e.g. label "level" and value
		// "3" send "level 3" as af_param_1.
		if(value != null)
			label += " " + value;

		Map<String, Object> eventValues = new HashMap<String, Object>();
		eventValues.put("af_param_1", label);
		AppsFlyerLib.getInstance().trackEvent(context, name, eventValues);
	}

	@Override
	public void sendEcommerceItem(String id, String name, String sku, String category, Double price,
								  Long quantity, String currencyCode) {
		if(devkey == null) return;

		// The currency code is set on the SDK before the purchase event. Only the price goes into
		// the event itself.
		AppsFlyerLib.getInstance().setCurrencyCode(currencyCode);

		// In-App Purchase with event value
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_price", price);
		AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);
	}

	@Override
	public void sendEcommerceTransaction(String id, String storeName, Double totalCost, Double tax, Double shipping, String currencyCode) {
		if(devkey == null) return;

		//do nothing
	}
}
