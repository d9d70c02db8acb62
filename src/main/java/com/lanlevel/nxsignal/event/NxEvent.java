package com.lanlevel.nxsignal.event;

import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event: its type, priority (lower goes first) and attributes, which form the stored body.
 * toString gives the body as JSON text, which NxEvent(JSONObject) reads back (legacy
 * NxEvents.json entries hold that text).
 */
public class NxEvent {

    private static final int DEFAULT_PRIORITY = 1;

    private String eventType;
    private int priority;
    private Map<String, Object> attributes;
    private Map<String, Object> callbackValues;

    public NxEvent(String eventType, int priority, Map<String, Object> attributes, Map<String, Object> callbackValues) {
        this.eventType = eventType;
        this.priority = priority;
        this.attributes = attributes == null ? new HashMap<String, Object>() : attributes;
        this.callbackValues = callbackValues;
    }

    public NxEvent(JSONObject legacyJson) throws JSONException {
        this(legacyJson.getString("event_type"), legacyJson.optInt("priority", DEFAULT_PRIORITY),
                NxUtils.convertJSONObjectToMap(legacyJson), null);
    }

    public String getEventType() {
        return eventType;
    }

    public int getPriority() {
        return priority;
    }

    public String getEventBody() {
        return new JSONObject(attributes).toString();
    }

    @Override
    public String toString() {
        return getEventBody();
    }
}
