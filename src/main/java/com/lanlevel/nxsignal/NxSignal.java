/*
 * Static facade of the SDK. After start, every other method passes through to the
 * NxActivityManager singleton. The started flag is used only by getJsonClientMetadata. The
 * forwarding methods do not check it, so calling them before start reaches managers that have not
 * been set up.
 */
package com.lanlevel.nxsignal;

import android.app.Activity;

import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.event.NxEventManager;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.storage.NxDatabase;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static facade of the SDK. start runs the setups in the order their dependencies need:
 * configuration, database, event manager, SDK-generated values, then the activity manager, which
 * registers and starts the adapters.
 */
public class NxSignal {

    private static final String TAG = "NxSignal";
    private static boolean started = false;

    public static void start(Activity activity, String apiKey, NxSignalOptions options) {
        // Set before any setup runs.
        NxUtils.setContext(activity.getApplicationContext());
        NxLogger.setIsOutputLoggingToConsole(options.isOutputLoggingToConsole());
        NxConfigurationManager.getInstance().setup(options);
        NxDatabase.getInstance().setup(activity.getApplicationContext());
        NxEventManager.getInstance().setup(activity);
        NxSDKGeneratedValues.getInstance().setup(activity, apiKey, options);
        NxActivityManager.getInstance().setup(activity, apiKey, options);
        // Set only after every setup returns; if one throws, started stays false, and the metadata
        // stays an empty object.
        started = true;
        NxLogger.info(TAG, "[start] NxSignal %s started (environment %s)", NxUtils.getSdkVersion(), options.getEnvironment());
    }

    public static void reportCustomEvent(String eventType, Map<String, Object> fields, Map<String, Object> extras) {
        NxActivityManager.getInstance().sendEvent(eventType, fields, extras);
    }

    public static void setGlobalDefaultValues(Map<String, Object> values) {
        NxActivityManager.getInstance().setFieldDefaultValues(values);
    }

    public static Map<String, Object> getGlobalDefaultValues() {
        return NxActivityManager.getInstance().getOverwriteParameters();
    }

    /**
     * The SDK-generated values (device id, device, app and SDK versions, user ids) as JSON text;
     * an empty object before start.
     */
    public static String getJsonClientMetadata() {
        // Before start this returns "{}".
        if (!started) {
            return new JSONObject().toString();
        }
        // Built from the current parameters on each call, so values set after start, such as user
        // ids, appear in later calls.
        return new JSONObject(new HashMap<String, Object>(NxSDKGeneratedValues.getInstance().getParameters())).toString();
    }

    public static void setNPSN(String npsn) {
        NxActivityManager.getInstance().setNPSN(npsn);
    }

    public static void setOptions(NxSignalOptions options) {
        NxActivityManager.getInstance().setOptions(options);
    }

    public static void sendAdjustEventWithCallbackValues(String eventToken, Map callbackValues) {
        NxActivityManager.getInstance().sendAdjustEventWithCallbackValues(eventToken, callbackValues);
    }
}
