/*
 * Builds analytics events that carry session state and shared device and app parameters held by
 * the NxSDKGeneratedValues singleton. createEvent stamps each event, opens a new session when the
 * gap since the last event exceeds the idle limit, merges everything into one attribute map, and
 * then records its own timestamp as the new last-sent time.
 */
package com.lanlevel.nxsignal.event;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NxEventManager {
    private static final String TAG = "NxEventManager";
    private static NxEventManager sharedInstance = null;
    private static final int EVENT_PRIORITY_DEFAULT = 1;
    private static final long IDLE_TIME_FOR_SESSION_ID_CHANGE_SECONDS = 5L * 60L;
    private Context context;
    private double lastTimeStamp = 0;

    public synchronized static NxEventManager getInstance() {
        if (sharedInstance == null)
            sharedInstance = new NxEventManager();
        return sharedInstance;
    }

    private NxEventManager() {
    }

    /**
     * Works in milliseconds and returns seconds with a fraction. A reading equal to the one from
     * the immediately preceding call is bumped by 1 ms, so two calls within the same millisecond
     * at 1000 ms give 1.000 and 1.001.
     */
    private double getTimestamp() {
        double timestamp = System.currentTimeMillis();
        if (timestamp == lastTimeStamp) {
            timestamp += 1;
        }
        lastTimeStamp = timestamp;
        return timestamp / 1000.0;
    }

    private boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null)
            return networkInfo.isConnected();
        else
            return false;
    }

    public NxEvent createEvent(String eventType, Map<String, Object> attributes, Map<String, Object> parameters, Map<String, Object> callbackValues) {
        double sessionId = NxSDKGeneratedValues.getInstance().getSessionId();
        double lastEventSentTimestamp = NxSDKGeneratedValues.getInstance().getLastEventSentTimestamp();
        double timestamp = getTimestamp();

        // If current idle time is greater than 5 minutes, start a new session.
        if ((timestamp - lastEventSentTimestamp) > IDLE_TIME_FOR_SESSION_ID_CHANGE_SECONDS) {
            NxLogger.verbose(TAG, "[createEvent] 5 minutes have passed, updating session id.");
            // The new session id is the event's own timestamp: with a last send at 1000.0 and now
            // 1300.5, the gap of 300.5 exceeds 300, so the id becomes 1300.5. A stored last-send
            // of 0 triggers this on the first event.
            sessionId = timestamp;
            NxSDKGeneratedValues.getInstance().storeSessionId(sessionId);
        }

        // Build the event attributes.
        Map<String, Object> eventAttributes = new HashMap<>();
        // Later putAll calls win: generated parameters go in first, then the fixed keys, then the
        // caller's attributes, and finally the non-null parameters, which can override anything
        // before them. getParameters must already be non-null, which needs
        // NxSDKGeneratedValues.setup to have run.
        eventAttributes.putAll(NxSDKGeneratedValues.getInstance().getParameters());
        eventAttributes.put("event_type", eventType);
        eventAttributes.put("session_id", sessionId);
        eventAttributes.put("app_ts", timestamp);
        // Needs setup() to have set context.
        eventAttributes.put("batch_offline", !isOnline());
        eventAttributes.putAll(attributes); // override any attributes if coming in

        // Drop null-valued parameters and merge the rest into the event attributes.
        List<Object> removedKeys = new ArrayList<>();
        // clearNulls returns the map without its null values and fills removedKeys with the
        // dropped keys, and each dropped key is logged once.
        parameters = NxUtils.clearNulls(parameters, removedKeys);
        if (!removedKeys.isEmpty()) {
            for (int i = 0; i < removedKeys.size(); i++) {
                NxLogger.warn(TAG, "[createEvent] the value for key %s is null and will be ignored", removedKeys.get(i).toString());
            }
        }
        eventAttributes.putAll(parameters);

        NxEvent event = new NxEvent(eventType, EVENT_PRIORITY_DEFAULT, eventAttributes, callbackValues);
        // Recorded only after the event is built, so the next call's idle check measures the gap
        // from this event.
        NxSDKGeneratedValues.getInstance().storeLastEventSentTimestamp(timestamp);

        return event;
    }

    public void setup(Activity activity) {
        context = activity.getApplicationContext();
    }
}
