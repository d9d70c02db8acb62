/*
 * Parses the analytics section into a key/value map plus a per-environment URL map. Parse failures
 * are collected in a list instead of being thrown, and NxConfiguration copies that list into its
 * own errors. When the URL is looked up, a non-empty manifest override wins over the parsed map.
 */
package com.lanlevel.nxsignal.config;

import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics_configuration section. Like NxClientAnalyticsConfig, config_version is kept as
 * sdk_version_config; app_id and api_server_url are required, the rest optional. The manifest
 * meta-data SERVER_URL_SETTING, when present, replaces the API server of every environment.
 */
public class NxAnalyticsConfiguration {

    public static final String SERVER_URL_SETTING = "com.callalin.platform.MapServerUrl";

    /**
     * Keyed by JsonKeys names. Absent optional fields are stored as null values, so getConfigValue
     * returns null both for an absent field and for an unknown key.
     */
    private Map<String, Object> config = new HashMap<>();
    private Map<String, Object> apiServerURLs = new HashMap<>();
    private String serverUrlSetting;
    private List<String> errors = new ArrayList<>();

    public NxAnalyticsConfiguration(JSONObject analyticsConfig) {
        try {
            // Reading stops at the first missing required key. If the URL object is missing,
            // apiServerURLs keeps its empty map and no config entry is put. If app_id is missing,
            // the URLs are kept but the optional entries after it are not put.
            apiServerURLs = NxUtils.convertJSONObjectToMap(analyticsConfig.getJSONObject(JsonKeys.ANALYTICS_API_SERVER_URL));
            config.put(JsonKeys.ANALYTICS_APP_ID, analyticsConfig.getString(JsonKeys.ANALYTICS_APP_ID));
            config.put(JsonKeys.ANALYTICS_PARTNER_ID, analyticsConfig.optString(JsonKeys.ANALYTICS_PARTNER_ID, null));
            config.put(JsonKeys.COMMON_PARAMETER_SDK_VERSION_CONFIG, analyticsConfig.optString(JsonKeys.ANALYTICS_CONFIG_VERSION, null));
            config.put(JsonKeys.LOGGING_MAX_LOG_SIZE, analyticsConfig.opt(JsonKeys.LOGGING_MAX_LOG_SIZE));
            config.put(JsonKeys.LOGGING_REMOTE_LOGGING, analyticsConfig.opt(JsonKeys.LOGGING_REMOTE_LOGGING));
            config.put(JsonKeys.ANALYTICS_ERROR_EVENT_CHANNEL_ENABLED, analyticsConfig.opt(JsonKeys.ANALYTICS_ERROR_EVENT_CHANNEL_ENABLED));
        } catch (JSONException e) {
            errors.add(e.getMessage());
        }
        // Runs even after a parse error. With no context, or without this meta-data, the bundle
        // lookup yields null and the parsed URLs are used.
        serverUrlSetting = NxUtils.getMetadata(NxUtils.getContext()).getString(SERVER_URL_SETTING);
    }

    public String getAppId() {
        return (String) config.get(JsonKeys.ANALYTICS_APP_ID);
    }

    /**
     * @return the base URL (ending with "/") of the given environment, or null for an unknown one
     */
    public String getApiServerUrl(String env) {
        // An empty override is ignored as well, so "" falls through to apiServerURLs.get(env).
        if (!NxUtils.isNullOrEmptyString(serverUrlSetting)) {
            return serverUrlSetting;
        }
        Object url = apiServerURLs.get(env);
        return url == null ? null : url.toString();
    }

    public Object getConfigValue(String key) {
        return config.get(key);
    }

    List<String> getErrors() {
        return errors;
    }
}
