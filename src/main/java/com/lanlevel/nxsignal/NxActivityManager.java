/*
 * Keeps one process-wide tracker. Once setup is given the main activity, key and options, it
 * registers the signal adapter and, when the manifest metadata enables it and names a key, an
 * Adjust adapter loaded by reflection, then asks NxAdapterManager to start them. Events from
 * sendEvent, and from the automatic launch tracking in onResumeUpdate, are built on a serial
 * dispatch queue from the current default field values plus the event's own parameters and handed
 * to the adapter manager. The lifecycle callbacks registered in setup drive onResumeUpdate, so
 * setup must run before any event can be forwarded.
 */
package com.lanlevel.nxsignal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanlevel.nxsignal.adapters.NxAdapter;
import com.lanlevel.nxsignal.adapters.NxAdapterManager;
import com.lanlevel.nxsignal.adapters.NxAdapterSignal;
import com.lanlevel.nxsignal.event.NxEvent;
import com.lanlevel.nxsignal.event.NxEventManager;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.queue.DispatchQueue;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NxActivityManager {

    private static final String TAG = "NxActivityManager";
    private static NxActivityManager sharedInstance = null;

    /**
     * Held weakly so the tracker does not keep the activity alive; getMainActivity returns null
     * before setup or once the activity is collected.
     */
    private WeakReference<Activity> mainActivity = new WeakReference<>(null);
    private String apiKey = null;
    private NxSignalOptions signalOptions;

    private NxAdapterManager adapterManager;

    /**
     * Set only when setup loads, sets up and adds the Adjust adapter without an exception;
     * otherwise it stays null and sendAdjustEventWithCallbackValues does nothing.
     */
    private NxAdapter adjustAdapter = null;
    private NxAdapterSignal adapterSignal;

    private static final String DISPATCH_QUEUE_NAME
            = "io.Nexon.ActivityManager.ActivityQueue";

    private DispatchQueue internalQueue;

    /**
     * Whether the next resume of the main activity is the first one, which is
     * reported as an APP_OPEN launch type instead of RESUME.
     */
    private boolean isFirstResume;

    /**
     * Default field values attached to every event; setFieldDefaultValues replaces the whole map
     * rather than editing it in place.
     */
    private Map<String, Object> overwriteParamaters;

    private NxActivityManager() {
        // Events are built on a queue obtained under a fixed key with the SERIAL drain strategy,
        // and its pause state is cleared right away.
        internalQueue = DispatchQueue.getQueueWithKey(
                DISPATCH_QUEUE_NAME, DispatchQueue.DrainStrategy.SERIAL);
        internalQueue.setPauseState(false);
        // Default options stand in until setup replaces them, so getEnvironment and onResumeUpdate
        // have an object to read before setup.
        signalOptions = new NxSignalOptions();
        isFirstResume = true;

        overwriteParamaters = Collections.synchronizedMap(new HashMap<String, Object>());
    }

    /**
     * @return the shared NxActivityManager instance
     */
    public synchronized static NxActivityManager getInstance(){
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (sharedInstance == null){
            sharedInstance = new NxActivityManager();
        }
        return sharedInstance;
    }

    private void startAdapters() {
        adapterManager.startAdapters();
    }

    public NxAdapter getAdjustAdapter() {
        return adjustAdapter;
    }
    public String getApiKey() {
        return apiKey;
    }
    public String getEnvironment() { return signalOptions.getEnvironment(); }
    public Activity getMainActivity() {
        return mainActivity.get();
    }
    public NxSignalOptions getOptions() {
        return signalOptions;
    }

    Map<String, Object> getOverwriteParameters() {
        // Returns a copy, so callers can change the result without altering the parameters used
        // for events.
        return new HashMap(overwriteParamaters);
    }

    public boolean isSetup() {
        // The key is assigned only by setup, so this reports whether setup has run; a null key
        // passed to setup leaves it false.
        return apiKey != null;
    }

    public void onResumeUpdate(Activity activity) {
        // Only resumes of the activity given to setup count as launches, and only while automatic
        // launch tracking is on.
        if (signalOptions.isAutoTrackLaunchEvents()
                && activity == mainActivity.get())
        {
            Map<String, Object> additionalInfo = new HashMap();
            if (!isFirstResume) {
                // RESUME
                additionalInfo.put("launch_type", NxLaunchType.RESUME.toString());
            } else {
                // FIRST RESUME (APP_OPEN)
                additionalInfo.put("launch_type", NxLaunchType.APP_OPEN.toString());
            }

            // Example: the first resume of the main activity sends launch_f with launch_type
            // APP_OPEN, and each later one sends it with RESUME.
            sendEvent("launch_f", additionalInfo, null);
        }

        // The flag is cleared on every resume, including other activities and untracked ones, so
        // if another activity resumes first, the main activity's first resume is reported as
        // RESUME.
        isFirstResume = false;
    }

    public static void onReceive(Context context, Intent intent) {
        NxAdapterManager.onReceive(context, intent);
    }

     /**
     * Convenience method to send an ADJUST event.
     *
     * @param  adjustEventName
     *              Token of the event to be triggered.
     *
     * @param  fields
     *              Callback values of the event.
     */
    public void sendAdjustEventWithCallbackValues(final String adjustEventName, final Map fields) {
        // The method is looked up by name on the adapter's runtime class because NxAdapter
        // declares no such method; a missing method or an exception thrown inside it is logged and
        // swallowed.
        try {
            if (adjustAdapter != null) {
                Class adjustAdapterClass = adjustAdapter.getClass();
                Method sendAdjustEventWithCallbackValues =
                        adjustAdapterClass.getMethod("sendAdjustEventWithCallbackValues", String.class, Map.class);
                sendAdjustEventWithCallbackValues.invoke(adjustAdapter, adjustEventName, fields);
            }
        } catch (Exception e) {
            NxLogger.error(TAG, "[sendAdjustEventWithCallbackValues] Failed to send Adjust event");
        }
    }

    public void sendEvent(final String eventType, final Map<String, Object> eventSpecificParameters,
                   final Map<String, Object> extras) {
        // Captures the map reference current at call time, so a later setFieldDefaultValues, which
        // swaps in a new map, does not change events already queued.
        final Map paramsCopy = overwriteParamaters;
        internalQueue.add(new Runnable() {
            @Override
            public void run() {
                NxEvent event = NxEventManager.getInstance().createEvent(
                        eventType, paramsCopy, eventSpecificParameters, extras);
                NxLogger.verbose(TAG, "[sendEvent:run] Event of type %s was created. Forwarding to adapters...", event.getEventType());
                // adapterManager is assigned only in setup, so this task relies on setup having
                // run before it executes.
                adapterManager.sendEvent(event);
            }
        });
    }

    void setFieldDefaultValues(Map<String, Object> values) {
        List<Object> nullKeys = new ArrayList<>();
        // clearNulls returns the map to keep and fills nullKeys with the keys whose values were
        // null; each of those keys is logged below.
        Map<String, Object> cleanedMap = NxUtils.clearNulls(values, nullKeys);

        if (!nullKeys.isEmpty()) {
            for (int i = 0; i < nullKeys.size(); i++) {
                NxLogger.warn(TAG, "[setFieldDefaultValues] the value for key %s is null and will be ignored", nullKeys.get(i).toString());
            }
        }
        // The previous defaults are discarded entirely, not merged with the new ones.
        overwriteParamaters = Collections.synchronizedMap(cleanedMap);

        if (overwriteParamaters.containsKey("developer_player_id")) {
            // The developer_player_id value must be a String here, or the cast throws.
            NxSDKGeneratedValues.getInstance().storeDeveloperPlayerId ((String)overwriteParamaters.get("developer_player_id"));
        }
    }

    /**
     * Stores the NPSN value.
     *
     * @param npsn NPSN value
     */
    void setNPSN(String npsn) {
        NxSDKGeneratedValues.getInstance().storeNPSN(npsn);
    }

    /**
     * Applies the console logging option of the given options.
     *
     * @param newOptions options to take the console logging setting from
     */
    public void setOptions(NxSignalOptions newOptions) {
        // Only the console logging flag is taken from newOptions; the other settings in the
        // current options object are left as they are.
        signalOptions.setOutputLoggingToConsole(newOptions.isOutputLoggingToConsole());
        NxLogger.setIsOutputLoggingToConsole(newOptions.isOutputLoggingToConsole());
    }

    public void setup(Activity activity, String apiKey, NxSignalOptions options) {
        this.mainActivity = new WeakReference<>(activity);
        this.apiKey = apiKey;
        // Unlike setOptions, setup replaces the whole options object.
        this.signalOptions = options;
        // Each call registers a new callback object, and each registered object calls
        // onResumeUpdate on every resume.
        activity.getApplication().registerActivityLifecycleCallbacks(new NxActivityManangerLifecycleCallbacks());

        // Initialize AdapterManager
        adapterManager = NxAdapterManager.getInstance();

        // Add Signal Adapter
        adapterSignal = new NxAdapterSignal();
        adapterSignal.setup(activity);
        adapterManager.addAdapter(adapterSignal);

        // The Adjust adapter is added only when the manifest metadata sets NxAdjustEnabled and
        // supplies NxAdjustKey. Because it is loaded by class name, a missing class shows up as an
        // exception caught below.
        if (NxUtils.getMetadata(activity).getBoolean("NxAdjustEnabled")){
            if (NxUtils.getMetadata(activity).getString("NxAdjustKey") != null){
                try {
                    // adjust class 를 찾기 위해 reflection을 이용함
                    Class clazz = Class.forName("com.lanlevel.nxsignal.adapters.adjust.NxAdapterAdjust");
                    NxAdapter adjustAdapter = (NxAdapter) clazz.newInstance();
                    adjustAdapter.setup(activity);
                    adapterManager.addAdapter(adjustAdapter);
                    this.adjustAdapter = adjustAdapter;
                    NxLogger.verbose(TAG, "[setup] Adjust adapter is enabled, has been setup " +
                            "(with key %s) and is running...",
                            NxUtils.getMetadata(activity).getString("NxAdjustKey"));
                } catch (Exception e) {
                    // Any exception from loading, creating, setting up or adding the adapter lands
                    // here, not only a missing class.
                    NxLogger.error(TAG, "[setup] Adjust library not found!");
                }
            } else {
                NxLogger.error(TAG, "[setup] Adjust key not found in manifest! Adapter won't be added...");
            }
        } else {
            NxLogger.info(TAG, "[setup] Adjust not enabled in manifest. Adapter won't be added...");
        }

        // Start the adapters
        startAdapters();

    }

    /**
     * Only the resume callback acts; it calls onResumeUpdate for every activity in the
     * application, and that method filters for the main activity.
     */
    private final class NxActivityManangerLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // does nothing
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // does nothing
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // does nothing
        }

        @Override
        public void onActivityResumed(Activity activity) {
            onResumeUpdate(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity,
                                                Bundle outState) {
            // does nothing
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // does nothing
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // does nothing
        }
    }
}
