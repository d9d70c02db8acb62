/*
 * Static wrapper around the NxSignal event SDK that reads its settings from the app manifest
 * metadata and a bundled asset file, starts the SDK, and forwards custom events, purchase events,
 * default fields, the user key and log options. initialize must run first because it sets the
 * shared enable flag, and it does so on the UI thread. Every other method except
 * getJsonClientMetadata checks that flag through isDisabled and returns an empty value or does
 * nothing when it is off. The event and field methods catch exceptions and write them to the debug
 * log instead of passing them to callers.
 */
package kr.co.callalin.npaccount.stats;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lanlevel.nxsignal.NxActivityManager;
import com.lanlevel.nxsignal.NxSignal;
import com.lanlevel.nxsignal.NxSignalOptions;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXStringUtil;

import org.json.JSONObject;

public class NPMapWrapper {
	private static final String TAG = NPMapWrapper.class.getName();
	private static final String ENVIRONMENT_PROD = "prod";
	private static final String ENVIRONMENT_STAGE = "stage";
	private static final String ENVIRONMENT_DEV = "dev";

	/**
	 * Starts false, so calls are no-ops until the initialize Runnable has read the manifest flag;
	 * initialize can also set it back to false when configuration is missing.
	 */
	private static boolean enable = false;

	/**
	 * Returns an empty string when disabled; otherwise the SDK metadata JSON, with a null or empty
	 * value replaced by an empty JSON object, encoded as Base64.
	 */
	public static String base64JSONClientMetadata() {
		if (isDisabled()) {
			return "";
		}

		String jsonClientMetadata = getJsonClientMetadata();

		if (NXStringUtil.isNull(jsonClientMetadata)) {
			jsonClientMetadata = "{}";
		}

		return NXStringUtil.stringToBase64String(jsonClientMetadata);
	}

	/**
	 * Always returns a non-null JSONObject: empty when disabled, when the SDK returns no map, or
	 * when building the object throws.
	 */
	public static JSONObject getFieldDefaultValues() {
		if (isDisabled()) {
			return new JSONObject();
		}

		JSONObject result = null;

		try {
			Map<String, Object> resultMap = NxSignal.getGlobalDefaultValues();
			if (resultMap == null) {
				return new JSONObject();
			}

			result = new JSONObject(resultMap);
		} catch (Exception e) {
			printMapLog("In getFieldDefaultValues , exception: " + e.toString());
		} finally {
			if (result == null) {
				result = new JSONObject();
			}
		}

		return result;
	}

	/**
	 * Unlike the other public methods this does not check the enable flag and calls the SDK
	 * directly.
	 */
	public static String getJsonClientMetadata() {
		return NxSignal.getJsonClientMetadata();
	}

	public static String getNexonDeviceId() {
		if (isDisabled()) {
			return "";
		}

		return NxSDKGeneratedValues.getInstance().getUUID();
	}

	/**
	 * The work is posted to the UI thread, so the enable flag changes after this method returns,
	 * and calls made before the Runnable runs still see the earlier value; any exception inside is
	 * logged and swallowed.
	 */
	public static void initialize(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					PackageManager pm = activity.getPackageManager();
					ApplicationInfo ai = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
					// A missing flag defaults to enabled.
					enable = ai.metaData.getBoolean("com.callalin.platform.MapEnable", true);
					if (isDisabled()) {
						return;
					}
					NxSignalOptions options = new NxSignalOptions();
					String service_id = null;
					String serviceKey = ai.metaData.getString("com.callalin.platform.ServiceKey");
					if (NXStringUtil.isNotNull(serviceKey)) {
						// The service id is the first dot-separated part of the service key, for
						// example "a" from "a.b.c".
						String[] split = serviceKey.split("\\.");
						if (split.length > 0) {
							service_id = split[0];
						}
					}
					// Fallback when the service key gave no id: the NPAServiceID entry with its
					// "NPA_" prefix removed; if that lookup throws, service_id stays null.
					if (NXStringUtil.isNull(service_id)) {
						try {
							service_id = ai.metaData.getString("NPAServiceID").replace("NPA_","");
						} catch (Exception e) {
							e.printStackTrace();
							printMapLog("In loggingStart , exception: " + e.toString());
						}
					}

					String game_id = null;
					if (NXStringUtil.isNotNull(serviceKey)){
						String[] split = serviceKey.split("\\.");
						// The game id needs at least three parts: "a.b.c" gives "c", while "a.b"
						// leaves it null.
						if (split.length > 2) {
							game_id = split[2];
						}
					}
					String apiKey = ai.metaData.getString("NPAccountMapApiKey");
					String serviceConfig = null;
					try {
						serviceConfig = NXStringUtil.fileToString(activity.getAssets().open("toy/map/map-api-config.json"));
					} catch (Exception e) {
						e.printStackTrace();
						printMapLog("In loggingStart , exception: " + e.toString());
					}

					// With service id, API key and config file all present, the config file is
					// used; otherwise the SDK is set up from service id and game id, and if either
					// of those is missing the SDK is not started at all.
					if (service_id == null || apiKey == null || serviceConfig == null) {
						if (service_id != null && game_id != null) {
							options.setService_id(service_id);
							options.setGame_id(game_id);
						} else {
							enable = false;
						}
					} else {
						options.setService_id(service_id);
						options.setConfig(serviceConfig);
					}

					String environment = ai.metaData.getString("com.callalin.platform.MapEnvironment","");
					// Any value other than prod, stage or dev, including the empty default,
					// selects prod.
					if (environment.equals(ENVIRONMENT_PROD)) {
						options.setEnvironment(ENVIRONMENT_PROD);
					} else if (environment.equals(ENVIRONMENT_STAGE)) {
						options.setEnvironment(ENVIRONMENT_STAGE);
					} else if (environment.equals(ENVIRONMENT_DEV)) {
						options.setEnvironment(ENVIRONMENT_DEV);
					} else {
						options.setEnvironment(ENVIRONMENT_PROD);
					}

					String logLevel = ai.metaData.getString("com.callalin.platform.MapLogLevel");
					// Console logging is turned on only when a log level is configured.
					if (NXStringUtil.isNotNull(logLevel)) {
						options.setLogLevel(logLevel);
						options.setOutputLoggingToConsole(true);
					} else {
						options.setOutputLoggingToConsole(false);
					}

					options.setAutoTrackLaunchEvents(true);

					// Checked again because the missing-configuration branch above may have
					// cleared the flag.
					if (enable) {
						NxSignal.start(activity, apiKey, options);
						NxActivityManager.getInstance().onResumeUpdate(activity);
					}
				} catch (Exception e) {
					e.printStackTrace();
					printMapLog("In loggingStart , exception: " + e.toString());
				}
			}
		});
	}

	/**
	 * Logs every time it finds the SDK off, so each skipped call leaves a debug line.
	 */
	private static boolean isDisabled() {
		boolean isDisable = !enable;

		if (isDisable) {
			printMapLog("Not used map sdk");
		}

		return isDisable;
	}

	private static void printMapLog(String msg) {
		NXLog.debug(TAG + " " + msg);
	}

	public static void reportCustomEvent(String eventType, JSONObject jsonFields) {
		if (isDisabled()) {
			return;
		}

		try {
			printMapLog("reportCustomEvent , eventType: " + eventType + " / jsonFields: " + jsonFields);
			// A null or empty event type is only logged and nothing is sent.
			if (NXStringUtil.isNull(eventType)) {
				printMapLog("reportCustomEvent , [MAP] Event type can not be nil. check parameter with MAP");
			} else {
				if (jsonFields == null) {
					jsonFields = new JSONObject();
				}

				printMapLog("reportCustomEvent , jsonFields: " + jsonFields);

				Map<String, Object> fields = NxUtils.convertJSONObjectToMap(jsonFields);
				printMapLog("reportCustomEvent , fields:" + fields);
				NxSignal.reportCustomEvent(eventType, fields, null);
			}
		} catch (Exception e) {
			printMapLog("In reportCustomEvent exception: " + e.toString());
		}
	}

	/**
	 * Sends a "purchase_f" custom event; all six string arguments must be non-empty, or the event
	 * is dropped with a log line.
	 */
	public static void reportRevenueEvent(String iap_sku, String displayed_price, String price_locale,
			String receipt_id, String store_id, String payment_type, JSONObject jsonFields) {
		if (isDisabled()) {
			return;
		}

		if (NXStringUtil.isNull(iap_sku) ||
				NXStringUtil.isNull(displayed_price) ||
				NXStringUtil.isNull(price_locale) ||
				NXStringUtil.isNull(receipt_id) ||
				NXStringUtil.isNull(store_id) ||
				NXStringUtil.isNull(payment_type)) {
			printMapLog("reportRevenueEvent , [MAP] Product id, price, localized price, receipt id, store id, payment type can not be nil. check parameter with MAP");
			return;
		}

		try {
			Map<String, Object> fields = new HashMap<String, Object>();
			fields.put("iap_sku", iap_sku);
			fields.put("displayed_price", displayed_price);
			fields.put("price_locale", price_locale);
			fields.put("receipt_id", receipt_id);
			fields.put("store_id", store_id);
			fields.put("payment_type", payment_type);

			// Extra fields are merged after the fixed ones, so a key such as iap_sku in jsonFields
			// replaces the argument value.
			if (jsonFields != null) {
				Map<String, Object> additionalFields = NxUtils.convertJSONObjectToMap(jsonFields);
				printMapLog("reportRevenueEvent , additionalFieldMap: " + additionalFields);
				fields.putAll(additionalFields);
			}

			NxSignal.reportCustomEvent("purchase_f", fields, null);
		} catch (Exception e) {
			printMapLog("In reportRevenueEvent , exception: " + e.toString());
		}
	}

	public static void setFieldDefaultValues(JSONObject jsonFields) {
		if (isDisabled()) {
			return;
		}

		try {
			// Unlike reportCustomEvent, a null jsonFields is not replaced here; any exception from
			// the conversion or the SDK is caught and logged.
			Map<String, Object> fields = NxUtils.convertJSONObjectToMap(jsonFields);
			printMapLog("setFieldDefaultValues , fields: " + fields);
			NxSignal.setGlobalDefaultValues(fields);
		} catch (Exception e) {
			printMapLog("In setFieldDefaultValues , exception: " + e.toString());
		}
	}

	public static void setNpsn(String userKey) {
		if (isDisabled()) {
			return;
		}

		printMapLog("setNpsn , npsn: " + userKey);
		// An empty key is rejected with a log line instead of being passed to the SDK.
		if (NXStringUtil.isNull(userKey)) {
			printMapLog("setNpsn , [MAP] NPSN can not be nil. check parameter with MAP");
		} else {
			NxSignal.setNPSN(userKey);
		}
	}

	public static void setOptions(boolean isOutputLoggingToConsole, String logLevel) {
		if (isDisabled()) {
			return;
		}

		if (NXStringUtil.isNull(logLevel)) {
			printMapLog("setOption , [MAP] Log level can not be nil. check parameter with MAP");
		} else {
			printMapLog("setOption , consoleLoggingEnabled: " + isOutputLoggingToConsole + " / logLevel: " + logLevel);
			// A fresh options object carries only the console flag and log level, not the service,
			// config or environment settings chosen in initialize.
			NxSignalOptions options = new NxSignalOptions();
			options.setOutputLoggingToConsole(isOutputLoggingToConsole);
			options.setLogLevel(logLevel);
			NxSignal.setOptions(options);
		}
	}
}
