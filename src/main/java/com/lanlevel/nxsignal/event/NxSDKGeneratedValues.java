/*
 * Keeps the values the SDK generates and attaches to events: the session id and last-sent
 * timestamp, each guarded by its own lock and mirrored as a string in persistent storage, plus a
 * map of device, app and player parameters. The singleton constructor first migrates any legacy
 * storage files into persistent storage and then restores the two numeric values from it. setup
 * stores the application context and options and builds the parameter map; until then the map is
 * null and the context-based lookups cannot run. The store methods update memory and persistent
 * storage together, and the player-id setters also patch the live map and report a launch event.
 */
package com.lanlevel.nxsignal.event;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lanlevel.nxsignal.NxLaunchType;
import com.lanlevel.nxsignal.NxSignal;
import com.lanlevel.nxsignal.NxSignalOptions;
import com.lanlevel.nxsignal.config.NxAnalyticsConfiguration;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.queue.DispatchQueue;
import com.lanlevel.nxsignal.storage.NxPersistentStorage;
import com.lanlevel.nxsignal.storage.NxStorage;
import com.lanlevel.nxsignal.utils.NxDeviceInfo;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NxSDKGeneratedValues {
    private static NxSDKGeneratedValues sharedInstance = null;
    private static final String TAG = "NxSDKGeneratedValues";
    private static final String DISPATCH_QUEUE_NAME = "io.Nx.NxSDKGeneratedValues";
    private Context context;
    private String apiKey;
    private boolean isReady = false;
    private NxSignalOptions signalOptions;

    /**
     * Separate locks keep session and timestamp access from contending with each other or with the
     * synchronized device-id methods.
     */
    private Object lastEventSentTimestampLock = new Object();
    private double lastEventSentTimestamp = 0;

    private Object sessionIdLock = new Object();
    private double sessionId = 0;

    private static final String NX_SDK_GENERATED_VALUES_STORAGE_FILE = "NxSDKGeneratedValuesStorageFile";
    private static final String NX_LAST_EVENT_SENT_TIMESTAMP_STORAGE_FILE = "NxLastEventSentTimestampStorageFile";
    private static final String NX_SESSION_ID_STORAGE_FILE = "NxSessionIdStorageFile";
    private DispatchQueue internalQueue = DispatchQueue.getQueueWithKey(DISPATCH_QUEUE_NAME, DispatchQueue.DrainStrategy.SERIAL);

    /**
     * Built by loadParameters. getParameters hands out this same map, so changes from
     * storeDeveloperPlayerId and storeNPSN show up in every later event built from it.
     */
    private Map<String, Object> parameters;

    public synchronized static NxSDKGeneratedValues getInstance() {
        if (sharedInstance == null)
            sharedInstance = new NxSDKGeneratedValues();
        return sharedInstance;
    }

    private NxSDKGeneratedValues() {
        internalQueue.setPauseState(false);

        // Must run before the lookups below so that values migrated from legacy files are already
        // in persistent storage when the session id and timestamp are restored.
        recoverStorage();

        if (NxPersistentStorage.getInstance().has("session_id")) {
            // Values are stored as the string form of a double, such as "1300.5". A string that
            // does not parse throws NumberFormatException out of the constructor and therefore out
            // of getInstance.
            setSessionId(Double.parseDouble(NxPersistentStorage.getInstance().getString("session_id")));
            NxLogger.verbose(TAG, "[NxSDKGeneratedValues] Session Id found in persistent storage: " + getSessionId());
        }

        if (NxPersistentStorage.getInstance().has("last_event_sent_timestamp")) {
            setLastEventSentTimestamp(Double.parseDouble(NxPersistentStorage.getInstance().getString("last_event_sent_timestamp")));
            NxLogger.verbose(TAG, "[NxSDKGeneratedValues] Last Event Sent Timestamp found in persistent storage: " + getLastEventSentTimestamp());
        }
    }

    /**
     * Any phone type other than PHONE_TYPE_NONE counts as a phone, and loadParameters reports
     * every other device as a tablet. Reads context, so setup must run first.
     */
    private boolean isPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Needs context, signalOptions and the analytics configuration to be available, so it is
     * only called from setup(). It builds a fresh map each call, and isReady becomes true only if
     * every step completes.
     */
    private void loadParameters() {
        NxLogger.info(TAG, "[loadParameters] Loading parameters...");

        parameters = new HashMap<>();

        // On the first run this also generates and persists a new id and may send the bridging
        // event, which reads metadata through context.
        String nexonDeviceId = getOrCreateNexonDeviceId();
        parameters.put("nexon_device_id", nexonDeviceId);

        if (NxPersistentStorage.getInstance().has("developer_player_id"))
            parameters.put("developer_player_id", NxPersistentStorage.getInstance().getString("developer_player_id"));

        if (NxPersistentStorage.getInstance().has("npsn"))
            parameters.put("npsn", NxPersistentStorage.getInstance().getString("npsn"));

        // Requires the configuration manager to already hold a configuration. The partner_id and
        // sdk_version_config values are copied exactly as they are returned.
        NxAnalyticsConfiguration analyticsConfig = NxConfigurationManager.getInstance().getConfiguration().getAnalyticsConfiguration();
        parameters.put("partner_id", analyticsConfig.getConfigValue("partner_id"));

        // Android Specific.
        if (NxUtils.isUnity())
            parameters.put("app_type", "unity");
        else
            parameters.put("app_type", "android_native");
        parameters.put("app_locale", Locale.getDefault().toString());
        parameters.put("env", signalOptions.getEnvironment());

        String deviceType = "tablet";
        if (isPhone()) {
            deviceType = "phone";
        }

        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();
        String appVersion;
        // A missing package falls back to "0.0.0", so app_version is set on both paths.
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            appVersion = info.versionName;
            NxLogger.verbose(TAG, "[generateStaticValues] version:" + appVersion);
            parameters.put("app_version", appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "0.0.0";
            NxLogger.error(TAG, "[generateStaticValues] Unable to obtain app version. Using 0.0.0. %s", e.getMessage());
            parameters.put("app_version", appVersion);
        }

        parameters.put("device_type", deviceType);
        parameters.put("device_make", NxDeviceInfo.getInstance().getDeviceMake());
        parameters.put("device_model", NxDeviceInfo.getInstance().getDeviceModel());
        parameters.put("device_name", NxDeviceInfo.getInstance().getDeviceName());
        parameters.put("os_platform", NxDeviceInfo.getInstance().getOSPlatform());
        parameters.put("os_name", NxDeviceInfo.getInstance().getOSName());
        parameters.put("sdk_version", NxUtils.getSdkVersion());
        parameters.put("sdk_version_config", analyticsConfig.getConfigValue("sdk_version_config"));

        // Optional
        if (signalOptions.getService_id() != null)
            parameters.put("toy_service_id", signalOptions.getService_id());

        isReady = true;
        NxLogger.info(TAG, "[loadParameters] Parameters loaded.");
        NxLogger.info(TAG, "[loadParameters] SDK Version:%s", NxUtils.getSdkVersion());
        NxLogger.info(TAG, "[loadParameters] nexon_device_id: %s", parameters.get("nexon_device_id"));
    }

    /**
     * Each legacy file that exists is read once and then deleted, so on later launches these calls
     * only log that the file is absent.
     */
    private void recoverStorage() {
        recoverStorageFromJsonFile(NX_SDK_GENERATED_VALUES_STORAGE_FILE);
        recoverStorageFromTextFile(NX_LAST_EVENT_SENT_TIMESTAMP_STORAGE_FILE, "last_event_sent_timestamp");
        recoverStorageFromTextFile(NX_SESSION_ID_STORAGE_FILE, "session_id");
    }

    private void recoverStorageFromJsonFile(String legacyFile) {
        if (NxStorage.getInstance().fileExists(legacyFile)) {
            NxLogger.info(TAG, "[recoverStorageFromJsonFile] Legacy %s still exists. Loading the data...", legacyFile);

            String jsonContents = NxStorage.getInstance().loadStringFromFile(legacyFile, "UTF-8");
            try {
                JSONObject json = new JSONObject(jsonContents);
                // Copies every top-level key into persistent storage under the same name.
                // getString turns non-string JSON values into their string form.
                for (int i = 0; i < json.length(); i++) {
                    String key = json.names().getString(i);
                    String value = json.getString(key);
                    NxPersistentStorage.getInstance().putString(key, value);
                }
            } catch (JSONException e) {
                NxLogger.error(TAG, "[recoverStorageFromJsonFile] Cannot parse JSON content from %s legacy storage file.", legacyFile);
            } finally {
                // Deleted in finally, so a file that fails to parse is dropped as well, and it is
                // not read again on the next launch.
                NxStorage.getInstance().deleteFile(legacyFile);
            }
        } else {
            NxLogger.verbose(TAG, "[recoverStorageFromJsonFile] Legacy %s does not exist. Skipping...", legacyFile);
        }
    }

    private void recoverStorageFromTextFile(String legacyFile, String newKey) {
        if (NxStorage.getInstance().fileExists(legacyFile)) {
            NxLogger.info(TAG, "[recoverStorageFromJsonFile] Legacy %s still exists. Loading the data...", legacyFile);

            // The whole file content becomes the value of newKey with no trimming or checks, and
            // the constructor later parses it as a double.
            String value = NxStorage.getInstance().loadStringFromFile(legacyFile, "UTF-8");
            NxPersistentStorage.getInstance().putString(newKey, value);
            NxStorage.getInstance().deleteFile(legacyFile);
        } else {
            NxLogger.verbose(TAG, "[recoverStorageFromJsonFile] Legacy %s does not exist. Skipping...", legacyFile);
        }
    }

    private void setLastEventSentTimestamp(double timestamp) {
        synchronized (lastEventSentTimestampLock) {
            lastEventSentTimestamp = timestamp;
        }
    }

    private void setSessionId(double sessionId) {
        synchronized (sessionIdLock) {
            this.sessionId = sessionId;
        }
    }

    public String getDeveloperPlayerId() {
        return NxPersistentStorage.getInstance().getString("developer_player_id");
    }

    public double getLastEventSentTimestamp() {
        synchronized (lastEventSentTimestampLock) {
            return lastEventSentTimestamp;
        }
    }

    public String getNPSN() {
        return NxPersistentStorage.getInstance().getString("npsn");
    }

    /**
     * Synchronized so that two threads finding no stored id cannot each generate and persist a
     * different one. The same monitor also serializes getOrCreatePlatformDeviceIdInfo.
     */
    public synchronized String getOrCreateNexonDeviceId() {
        String nexonDeviceId = NxPersistentStorage.getInstance().getString("nexon_device_id");
        // A stored empty string counts as missing and is replaced.
        if (NxUtils.isNullOrEmptyString(nexonDeviceId)) {
            NxLogger.info(TAG, "[getOrCreateNexonDeviceId] nexon_device_id not found in persistent storage. Generating a new one...");

            nexonDeviceId = NxUtils.generateUUID();
            NxLogger.info(TAG, "[getOrCreateNexonDeviceId] New nexon_device_id generated: %s", nexonDeviceId);

            // Persisted before the bridging event is sent, so a later call reads this id back
            // instead of generating another.
            NxPersistentStorage.getInstance().putString("nexon_device_id", nexonDeviceId);

            // Check for Adjust bridging event.
            String adjustBridgingEventToken = NxUtils.getMetadata(context).getString("NxAdjustEventToken_bridging");
            // The bridging event is sent only on the call that generated the id, and only when the
            // metadata from NxUtils.getMetadata holds the token key. It carries the new id under
            // nexon_device_id.
            if (adjustBridgingEventToken != null) {
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("nexon_device_id", nexonDeviceId);
                NxSignal.sendAdjustEventWithCallbackValues(adjustBridgingEventToken, requestMap);
            } else {
                NxLogger.warn(TAG, "[getOrCreateNexonDeviceId] %s not found in metadata. Won't send bridging event...", "NxAdjustEventToken_bridging");
            }
        } else {
            NxLogger.verbose(TAG, "[getOrCreateNexonDeviceId] nexon_device_id found in persistent storage: %s", nexonDeviceId);
        }
        return nexonDeviceId;
    }

    /**
     * Returns the advertising id with type "aaid" when it is available and tracking is not
     * limited. Otherwise it returns a stored or newly generated UUID kept under
     * platform_device_id, with type "custom". Failures inside the lookup are logged rather than
     * thrown, so the result can hold a null id.
     */
    public synchronized NxPlatformDeviceIdInfo getOrCreatePlatformDeviceIdInfo() {
        String devicePlatformId = null;
        String devicePlatformIdType = "custom"; // Default to custom

        GoogleApiAvailability googleApiAvailablity = null;

        //The following code blocks allows Signal to recover if the Android developers forget to add Google Play Services Library
        try {
            googleApiAvailablity = GoogleApiAvailability.getInstance();
        } catch (NoClassDefFoundError ex) {
            NxLogger.error(TAG, "[getOrCreatePlatformDeviceIdInfo] Android project is missing the Google Play Services folder. Unable to check for Google Play Services availability. %s", ex.toString());
        }

        // The availability check only logs. The advertising-id lookup below runs whatever the
        // status is.
        if (googleApiAvailablity != null) {
            int status = googleApiAvailablity.isGooglePlayServicesAvailable(context);
            if (status != ConnectionResult.SUCCESS) {
                NxLogger.warn(TAG, "[getOrCreatePlatformDeviceIdInfo] Obtained status code %d for Google Play Services Available", status);
                if (status == ConnectionResult.SERVICE_MISSING) {
                    NxLogger.warn(TAG, "[getOrCreatePlatformDeviceIdInfo] Google Play Services appears to be missing. Ensure in your project that you copied the google-play-services-lib folder into the correct place.");
                }
            }
        }

        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // When ad tracking is limited, the advertising id is ignored and the custom fallback
            // below is used.
            if (!adInfo.isLimitAdTrackingEnabled()) {
                devicePlatformId = adInfo.getId();
            }
            if (devicePlatformId == null || devicePlatformId.isEmpty()) {
                NxLogger.warn(TAG, "[getOrCreatePlatformDeviceIdInfo] Unable to retrieve platform ID, using custom ID as platform device ID.");
                // A stored custom id is reused across calls. Only a missing or empty stored value
                // makes a new UUID.
                devicePlatformId = NxPersistentStorage.getInstance().getString("platform_device_id");
                if (devicePlatformId == null || devicePlatformId.isEmpty()) {
                    devicePlatformId = NxUtils.generateUUID();
                    devicePlatformIdType = "custom";
                    NxPersistentStorage.getInstance().putString("platform_device_id", devicePlatformId);
                }
            } else {
                devicePlatformIdType = "aaid";
            }

            NxLogger.info(TAG, "[getOrCreatePlatformDeviceIdInfo] Platform Device ID: %s, Type: %s isLimitAdTrackingEnabled: %b", devicePlatformId, devicePlatformIdType, adInfo.isLimitAdTrackingEnabled());
        } catch (IOException ex) {
            // If any of these handlers fire before devicePlatformId is set, the result is a null
            // id with type "custom": an IOException from getAdvertisingIdInfo gives (null,
            // "custom"). A call made on the main thread throws IllegalStateException, which the
            // generic Exception handler catches.
            NxLogger.error(TAG, "[getOrCreatePlatformDeviceIdInfo] Error obtaining Platform ID: %s.", ex.getMessage());
        } catch (GooglePlayServicesNotAvailableException ex) {
            NxLogger.error(TAG, "[getOrCreatePlatformDeviceIdInfo] Error, Google Play Services not available: %s.", ex.getMessage());
        } catch (GooglePlayServicesRepairableException ex) {
            NxLogger.error(TAG, "[getOrCreatePlatformDeviceIdInfo] Error, Google Play Services Repairable exception: %s.", ex.getMessage());
        } catch (Exception ex) {
            NxLogger.error(TAG, "[getOrCreatePlatformDeviceIdInfo] Error, Unexpected error exception: %s.", ex.getMessage());
        } catch (NoClassDefFoundError ex) {
            NxLogger.error(TAG, "[getOrCreatePlatformDeviceIdInfo] Android project is missing the Google Play Services folder. Unable to obtain Platform ID. %s", ex.toString());
        }

        return new NxPlatformDeviceIdInfo(devicePlatformId, devicePlatformIdType);
    }

    /**
     * Null until setup has run. The live map is returned, not a copy.
     */
    public Map<String, Object> getParameters() {
        return parameters;
    }

    public double getSessionId() {
        synchronized (sessionIdLock) {
            return sessionId;
        }
    }

    /**
     * Behaves exactly like getOrCreateNexonDeviceId, including generating the id on first use.
     */
    public String getUUID() {
        return getOrCreateNexonDeviceId();
    }

    /**
     * Becomes true only after loadParameters finishes. An exception during setup leaves it false.
     */
    public boolean isReady() {
        return isReady;
    }

    /**
     * Context and options must be set before loadParameters, which reads both.
     */
    public void setup(Activity activity, String apiKey, NxSignalOptions signalOptions) {
        context = activity.getApplicationContext();
        this.apiKey = apiKey;
        this.signalOptions = signalOptions;

        loadParameters();
    }

    /**
     * A null id is ignored. Otherwise the id is written to storage and to the live parameter map,
     * which must already exist from setup, and then a launch_f event with launch_type LOGIN is
     * reported.
     */
    public void storeDeveloperPlayerId(String developerPlayerId) {
        if (developerPlayerId != null) {
            NxPersistentStorage.getInstance().putString("developer_player_id", developerPlayerId);
            parameters.put("developer_player_id", developerPlayerId);

            Map<String, Object> params = new HashMap<>();
            params.put("launch_type", NxLaunchType.LOGIN.toString());
            NxSignal.reportCustomEvent("launch_f", params, null);
        }
    }

    /**
     * Sets memory first and then persists the string form read back through the getter, so 1300.5
     * becomes "1300.5", which the constructor parses on the next launch.
     */
    public void storeLastEventSentTimestamp(double timestamp) {
        setLastEventSentTimestamp(timestamp);
        NxPersistentStorage.getInstance().putString("last_event_sent_timestamp", "" + getLastEventSentTimestamp());
    }

    /**
     * Same pattern as storeDeveloperPlayerId, under the npsn key.
     */
    public void storeNPSN(String npsn) {
        if (npsn != null) {
            NxPersistentStorage.getInstance().putString("npsn", npsn);
            parameters.put("npsn", npsn);

            Map<String, Object> params = new HashMap<>();
            params.put("launch_type", NxLaunchType.LOGIN.toString());
            NxSignal.reportCustomEvent("launch_f", params, null);
        }
    }

    /**
     * Mirrors storeLastEventSentTimestamp for the session_id key.
     */
    public void storeSessionId(double sessionId) {
        setSessionId(sessionId);
        NxPersistentStorage.getInstance().putString("session_id", "" + getSessionId());
    }
}
