/*
 * Parses a client configuration JSON object into one flat key-value map plus two per-environment
 * URL maps. Any JSON parsing error is recorded instead of thrown. The constructor does all the
 * work, and isValid reports whether an error was recorded. A failure can leave later keys absent
 * and the URL maps null, so check isValid before using the getters.
 */
package com.lanlevel.nxsignal.config;

import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client configuration information for NxSignal analytics.
 */
public class NxClientAnalyticsConfig {

    private Set<String> triggerEvents;
    private Map<String, Object> config = new HashMap<>();
    /**
     * Holds at most one message, because the first exception ends the whole try block.
     */
    private List<String> configErrors = new ArrayList<>();
    private Map<String, Object> apiServerURLs;
    private Map<String, Object> configServerURLs;

    /**
     * Construct an NxClientAnalyticsConfig class.
     *
     * @param clientConfigMap JSONObject of the client configuration response
     */
    public NxClientAnalyticsConfig(JSONObject clientConfigMap) {
        // Stops at the first missing or mistyped field, so only the entries put before that point
        // stay in config.
        try {
            apiServerURLs = NxUtils.convertJSONObjectToMap(clientConfigMap.getJSONObject("api_server_url"));
            configServerURLs = NxUtils.convertJSONObjectToMap(clientConfigMap.getJSONObject("config_server_url"));

            config.put("config_server_url", configServerURLs);
            config.put("api_server_url", apiServerURLs);
            config.put("max_log_size", clientConfigMap.getInt("max_log_size"));
            config.put("remote_logging", clientConfigMap.getBoolean("remote_logging"));
            config.put("partner_id", clientConfigMap.getString("partner_id"));
            config.put("app_id", clientConfigMap.getString("app_id"));
            // Stored under a different key than the JSON field "config_version" it is read from.
            config.put("sdk_version_config",
                       clientConfigMap.getString("config_version"));
            config.put("error_event_channel_enabled",
                       clientConfigMap.getBoolean("error_event_channel_enabled"));
        } catch (JSONException e) {
            configErrors.add(e.getMessage());
        }
    }

    public String getApiUrl(String env) {
        // Throws NullPointerException when env has no entry in the map, or when the map was never
        // set.
        return apiServerURLs.get(env).toString();
    }

    public String getConfigServerURLs(String env) {
        return configServerURLs.get(env).toString();
    }

    public Object getConfigValue(String key) {
        return config.get(key);
    }

    /**
     * Validates the existence of client configuration fields
     * @return boolean Validated or not
     */
    public boolean isValid() {
        return configErrors.isEmpty();
    }

}
