/*
 * Parses one adapter entry of the configuration JSON into an identifier, an enabled flag, a
 * logging level, a flat map of data settings and a map from supported events to parameter specs.
 * All parsing runs once in the constructor inside a single try. The first exception stops parsing,
 * leaves later fields at their defaults and records a message that makes isValid return false. The
 * getters read batching and trigger settings back out of the flat map, using fixed defaults for
 * the trigger settings.
 */
package com.lanlevel.nxsignal.config;

import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NxAdapterConfiguration {
    private static final String TAG = "NxAdapterConfiguration";

    // This describes the adapter
    private String adapterIdentifier;

    /**
     * Stays false when parsing fails before the enabled key is read.
     */
    private boolean enabled;

    // Errors collected while parsing the adapter configuration
    private ArrayList configErrors = new ArrayList();

    /**
     * Holds the data object's top-level values plus the entries of android_data at the same level,
     * as the raw objects org.json returns. When the same key appears in both places, whichever is
     * put last wins.
     */
    private Map<String, Object> configurationData = new HashMap<>();

    private String loggingLevel;

    // Supported event names mapped to their parameter specs, keyed by parameter name
    private Map<String, Map<String, NxAdapterColumnSpec>> supportedEvents = new HashMap<>();

    /**
     * Reads the three required keys first, then data, then events_supported. Any exception,
     * including a NullPointerException for a null nxObj, ends parsing at that point and is
     * recorded by the catch blocks below.
     */
    public NxAdapterConfiguration(JSONObject nxObj) {
        try {
            adapterIdentifier = nxObj.getString(JsonKeys.ADAPTER_IDENTIFIER);
            enabled = nxObj.getBoolean(JsonKeys.ADAPTER_ENABLED);
            loggingLevel = nxObj.getString(JsonKeys.LOGGING_LEVEL);

            if (nxObj.has(JsonKeys.ADAPTER_DATA)) {
                JSONObject config = nxObj.getJSONObject(JsonKeys.ADAPTER_DATA);
                Iterator iter = config.keys();
                while(iter.hasNext()) {
                    String key = (String) iter.next();
                    if(key.equalsIgnoreCase(JsonKeys.ADAPTER_IOS_DATA)) {
                        // Nothing to do with iOS data
                    } else if(key.equalsIgnoreCase(JsonKeys.ADAPTER_ANDROID_DATA)) {

                        JSONObject androidData = config.getJSONObject(JsonKeys.ADAPTER_ANDROID_DATA);
                        Iterator aIter = androidData.keys();
                        while(aIter.hasNext()) {
                            String aKey = (String) aIter.next();
                            // The value is stored before the package check, so it stays in the map
                            // even when the class cannot be loaded.
                            Object value = androidData.get(aKey);
                            configurationData.put(aKey, value);

                            if(aKey.equalsIgnoreCase(JsonKeys.ADAPTER_DATA_ANDROID_PACKAGE)) {
                                if(value != null) {
                                    // A value that is not a String makes this cast throw
                                    // ClassCastException, which the generic catch records as a
                                    // config error.
                                    String packageName = (String) value;
                                    try {
                                        // Class.forName loads and initializes the class. A
                                        // ClassNotFoundException only logs a warning and does not
                                        // make the configuration invalid.
                                        Class.forName(packageName);
                                    } catch (ClassNotFoundException cnfe) {
                                        NxLogger.warn(TAG, "[NxAdapterConfiguration] Adapter Class Not Found" + cnfe.getMessage());
                                    }
                                }
                            }
                        }
                    } else {
                        // Add to configuration data
                        configurationData.put(key, config.get(key));
                    }
                }
            }

            if (nxObj.has(JsonKeys.ADAPTER_EVENTS_SUPPORTED)) {
                JSONObject eventsSupported = nxObj.getJSONObject(JsonKeys.ADAPTER_EVENTS_SUPPORTED);
                Iterator iter = eventsSupported.keys();
                while(iter.hasNext()) {
                    String eventKey = (String) iter.next();
                    JSONObject event = eventsSupported.getJSONObject(eventKey);
                    JSONArray parameters = event.getJSONArray(JsonKeys.ADAPTER_PARAMETERS);
                    HashMap<String, NxAdapterColumnSpec> specMap = new HashMap<>();
                    for(int ix = 0; ix < parameters.length(); ix++) {
                        NxAdapterColumnSpec spec = new NxAdapterColumnSpec(parameters.getJSONObject(ix));
                        // Specs are keyed by parameter name, so a later parameter with the same
                        // name replaces an earlier one in this event's map.
                        specMap.put(spec.getParameterName(), spec);
                    }
                    supportedEvents.put(eventKey, specMap);
                }
            }
        } catch (JSONException ex) {
            // The message is added even when it is null, so any caught exception leaves the list
            // non-empty and isValid false.
            configErrors.add(ex.getMessage());
            NxLogger.error(TAG, "[NxAdapterConfiguration] " + ex.getMessage());
        } catch (Exception ex) {
            configErrors.add(ex.getMessage());
            NxLogger.error(TAG, "[NxAdapterConfiguration] " + ex.getMessage());
        }
    }

    public String getAdapterIdentifier() { return adapterIdentifier; }

    public Map<String, Object> getConfigurationData() { return configurationData; }

    // Valid when no errors occurred while parsing
    public boolean isValid() {
        return configErrors.isEmpty();
    }


    public int getEventStorageLimit() {
        // Unboxes the raw map value, so the data must hold this key as an Integer. A missing key
        // throws NullPointerException, and another number type throws ClassCastException. The
        // built default config puts 10240.
        return (int)configurationData.get(JsonKeys.ANALYTICS_EVENT_STORAGE_LIMIT);
    }

    public String getLoggingLevel() { return loggingLevel; }

    // How many events maximum will Nexon will send to the server
    public int getMaxEventsPerBatchSend() {
        // Same precondition as getEventStorageLimit; the built default config puts 30.
        return (int)configurationData.get(JsonKeys.ANALYTICS_MAX_EVENTS_PER_BATCH_SEND);
    }

    public boolean isEnabled() { return enabled; }

    public boolean isFlushTrigger(String eventName) {
        // If the data has no event_processing_triggers object, this is null and the next call
        // throws NullPointerException, which the JSONException catch does not handle. The same
        // holds for the three getters below.
        JSONObject processingTriggers = (JSONObject)configurationData.get(JsonKeys.ANALYTICS_EVENT_PROCESSING_TRIGGERS);
        JSONArray triggerEvents = null;
        try {
            triggerEvents = processingTriggers.getJSONArray(JsonKeys.ANALYTICS_TRIGGER_EVENTS);
        } catch(JSONException ex) {
            NxLogger.error(TAG, "[isFlushTrigger] Error obtaining %s from JSONObject.", JsonKeys.ANALYTICS_TRIGGER_EVENTS);
        }
        List triggerList = NxUtils.convertJSONArrayToList(triggerEvents);
        Set<String> triggerSet = new HashSet<>(triggerList);
        // Matching is exact and case-sensitive: with the default triggers launch_f and purchase_f,
        // launch_f gives true and Launch_F gives false.
        return triggerSet.contains(eventName);
    }

    public int getSendCooldown() {
        JSONObject processingTriggers = (JSONObject)configurationData.get(JsonKeys.ANALYTICS_EVENT_PROCESSING_TRIGGERS);
        // Kept when send_cooldown is missing or not a number. The built default config also writes
        // 1, so both paths agree there.
        int sendCooldown = 1;
        try {
            sendCooldown = processingTriggers.getInt(JsonKeys.ANALYTICS_SEND_COOLDOWN);
        } catch(JSONException ex) {
            NxLogger.error(TAG, "[getSendCooldown] Error obtaining %s due to %s Using default value %d", JsonKeys.ANALYTICS_SEND_COOLDOWN, ex.getMessage(), sendCooldown);
        }

        return sendCooldown;
    }

    public int getNumberOfEventsInQueueFlushThreshold() {
        JSONObject processingTriggers = (JSONObject)configurationData.get(JsonKeys.ANALYTICS_EVENT_PROCESSING_TRIGGERS);
        // Same fallback pattern; 20 matches what the built default config writes.
        int queueFlushThreshold = 20;
        try {
            queueFlushThreshold = processingTriggers.getInt(JsonKeys.ANALYTICS_NUMBER_OF_EVENTS_IN_QUEUE_FLUSH_THRESHOLD);
        } catch(JSONException ex) {
            NxLogger.error(TAG, "[getNumberOfEventsInQueueFlushThreshold] Error obtaining %s due to %s. Using default value %d", JsonKeys.ANALYTICS_NUMBER_OF_EVENTS_IN_QUEUE_FLUSH_THRESHOLD, ex.getMessage(), queueFlushThreshold);
        }

        return queueFlushThreshold;
    }

    public int getTimeTillBatchSendingToServer() {
        JSONObject processingTriggers = (JSONObject)configurationData.get(JsonKeys.ANALYTICS_EVENT_PROCESSING_TRIGGERS);
        // Same fallback pattern; 60 matches the built default config.
        int sendingTime = 60;
        try {
            sendingTime = processingTriggers.getInt(JsonKeys.ANALYTICS_TIME_TILL_BATCH_SENDING_TO_SERVER);
        } catch(JSONException ex) {
            NxLogger.error(TAG, "[getTimeTillBatchSendingToServer] Error obtaining %s due to %s Using default value %d", JsonKeys.ANALYTICS_TIME_TILL_BATCH_SENDING_TO_SERVER, ex.getMessage(), sendingTime);
        }

        return sendingTime;
    }
}
