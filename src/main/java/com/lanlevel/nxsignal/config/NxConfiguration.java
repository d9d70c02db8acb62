/*
 * Builds the whole configuration from one JSON object, with the analytics section first and then
 * each adapter entry in array order. Problems from both parts go into one error list, which
 * isValid reads.
 */
package com.lanlevel.nxsignal.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The whole configuration: the analytics_configuration section and one NxAdapterConfiguration per
 * entry of adapters, keyed by identifier. Valid when every part parsed without errors.
 */
public class NxConfiguration {

    private NxAnalyticsConfiguration analyticsConfiguration;
    private Map<String, NxAdapterConfiguration> adapterConfigurations = new HashMap<>();
    private List<String> errors = new ArrayList<>();

    /**
     * Throws when the analytics section or the adapters array is missing. Faults inside the
     * analytics section only add errors.
     */
    public NxConfiguration(JSONObject config) throws JSONException {
        analyticsConfiguration = new NxAnalyticsConfiguration(config.getJSONObject(JsonKeys.ANALYTICS_CONFIGURATION));
        errors.addAll(analyticsConfiguration.getErrors());

        JSONArray adapters = config.getJSONArray(JsonKeys.ADAPTERS);
        for (int ix = 0; ix < adapters.length(); ix++) {
            NxAdapterConfiguration adapterConfiguration = new NxAdapterConfiguration(adapters.getJSONObject(ix));
            if (adapterConfiguration.isValid()) {
                // A later adapter with the same identifier replaces the earlier one in the map.
                adapterConfigurations.put(adapterConfiguration.getAdapterIdentifier(), adapterConfiguration);
            } else {
                // Invalid adapters are left out of the map, and the message names the array index:
                // the third entry gives "Adapter configuration 2 is not valid."
                errors.add("Adapter configuration " + ix + " is not valid.");
            }
        }
    }

    public boolean isValid() {
        return errors.isEmpty();
    }

    /**
     * Returns the live list, so a change made by a caller also changes what isValid reports.
     */
    public List<String> getErrors() {
        return errors;
    }

    public Map<String, NxAdapterConfiguration> getAdapterConfigurations() {
        return adapterConfigurations;
    }

    public NxAdapterConfiguration getAdapterConfiguration(String adapterIdentifier) {
        return adapterConfigurations.get(adapterIdentifier);
    }

    public NxAnalyticsConfiguration getAnalyticsConfiguration() {
        return analyticsConfiguration;
    }
}
