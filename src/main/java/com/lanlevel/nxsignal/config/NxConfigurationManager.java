/*
 * Builds and holds the process-wide SDK configuration behind a lazily created singleton. setup
 * takes app_id and partner_id from a passed-in config string when it parses, otherwise from the
 * options, and derives a partner ID from the game ID when none is given. It then builds a fixed
 * default config tree with an nxsignal adapter and an adjust adapter and hands it to
 * NxConfiguration, storing only a valid result. isReady reports whether a configuration is present
 * after setup.
 */
package com.lanlevel.nxsignal.config;

import com.lanlevel.nxsignal.NxSignalOptions;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NxConfigurationManager {
    private static final String TAG = "NxConfigurationManager";
    /**
     * Written as config_version into the built config.
     */
    private static final String CONFIG_VERSION = "0.0.0.0";

    /**
     * getInstance is synchronized, so concurrent first calls still create a single instance.
     */
    private static NxConfigurationManager sharedInstance = null;

    // NxSignal config
    private NxConfiguration configuration = null;

    // true once setup produced a valid configuration
    private boolean isReady = false;


    private NxConfigurationManager(){
        this.configuration = null;
    }

    public static synchronized NxConfigurationManager getInstance(){
        if(sharedInstance == null){
            sharedInstance = new NxConfigurationManager();
        }

        return sharedInstance;
    }

    /**
     * Returns null before setup has run and after a setup call that produced an invalid
     * configuration.
     */
    public NxConfiguration getConfiguration(){
        return this.configuration;
    }

    public boolean isReady(){
        return this.isReady;
    }

    /**
     * The passed-in config is used only for its two IDs. The configuration stored at the end is
     * always built from the template below, so other settings in the passed-in string have no
     * effect.
     */
    public void setup(NxSignalOptions signalOptions) {
        JSONObject configObj = null;
        String configPartnerID = "";
        String configGameID = "";

        String passedInConfig = signalOptions.getConfig();
        if (NxUtils.isNullOrEmptyString(passedInConfig)) {
            NxLogger.info(TAG, "[setup] no config passed-in. Config will be created programmatically");

        } else {
            NxLogger.info(TAG, "[setup] use the passed-in config");

            try {
                configObj = new JSONObject(passedInConfig);
                JSONObject analyticsConfig = configObj.getJSONObject(JsonKeys.ANALYTICS_CONFIGURATION);
                // get throws JSONException for a missing key, and the cast throws
                // ClassCastException for a non-string value; both are caught below.
                configGameID = (String) analyticsConfig.get(JsonKeys.ANALYTICS_APP_ID);
                configPartnerID = (String) analyticsConfig.get(JsonKeys.ANALYTICS_PARTNER_ID);

            } catch (JSONException | ClassCastException jse) {
                // On a parse failure, or an ID that is not a string, the IDs not read yet stay
                // empty, so the values from the options are used instead.
                NxLogger.error(TAG, "[setup] Failed to convert passed-in config to JSONObject. %s", jse.getMessage());
            }
        }

        // if the gameID is not gotten from config, try to get it from signalOptions
        String gameID = "";
        // The config value wins over the options: config app_id g1 with option game_id g2 gives
        // g1. The partner ID is chosen the same way below.
        if (!NxUtils.isNullOrEmptyString(configGameID)) {
            gameID = configGameID;
        } else if (!NxUtils.isNullOrEmptyString(signalOptions.getGame_id())) {
            // according to the logic above, correct gameID should be gotten from config(when passed in), or signalOptions
            gameID = signalOptions.getGame_id();
        }

        if (!NxUtils.isNullOrEmptyString(gameID)) {
            String partnerID = "";
            if (!NxUtils.isNullOrEmptyString(configPartnerID)) {
                partnerID = configPartnerID;
            } else if (!NxUtils.isNullOrEmptyString(signalOptions.getPartner_id())) {
                // according to the logic above, correct partnerID should be gotten from config(when passed in), or signalOptions
                partnerID = signalOptions.getPartner_id();
            }

            if (NxUtils.isNullOrEmptyString(partnerID)) {
                // Reached only when neither source gave a partner ID, so the partner ID is derived
                // from the game ID.
                partnerID = NxUtils.createPartnerIdForAppId(gameID);
            }
            // create config programmatically
            try {
                JSONObject configObject = new JSONObject();
                JSONObject analyticsObj = new JSONObject();
                analyticsObj.put(JsonKeys.ANALYTICS_PARTNER_ID, partnerID);
                analyticsObj.put(JsonKeys.ANALYTICS_APP_ID, gameID);
                analyticsObj.put(JsonKeys.ANALYTICS_ERROR_EVENT_CHANNEL_ENABLED, true);
                analyticsObj.put(JsonKeys.LOGGING_MAX_LOG_SIZE, 10240);
                analyticsObj.put(JsonKeys.LOGGING_REMOTE_LOGGING, false);
                analyticsObj.put(JsonKeys.ANALYTICS_CONFIG_VERSION, CONFIG_VERSION);
                configObject.put(JsonKeys.ANALYTICS_CONFIGURATION, analyticsObj);

                JSONObject hostObj = new JSONObject();
                // For gameID g1 and partnerID p1 the hosts start with api-g1-p1 and api-dev-g1-p1,
                // both under the same fixed domain.
                String prodHost = "https://api-" + gameID + "-" + partnerID + ".analytics.example/";
                String devHost = "https://api-dev-" + gameID + "-" + partnerID + ".analytics.example/";
                hostObj.put("prod", prodHost);
                hostObj.put("dev", devHost);
                analyticsObj.put(JsonKeys.ANALYTICS_API_SERVER_URL, hostObj);

                JSONObject adapterObj = new JSONObject();
                adapterObj.put(JsonKeys.ADAPTER_IDENTIFIER, "nxsignal");
                adapterObj.put(JsonKeys.ADAPTER_ENABLED, true);
                adapterObj.put(JsonKeys.LOGGING_LEVEL, signalOptions.getLogLevel());
                // These settings go straight into the adapter data, not android_data.
                // NxAdapterConfiguration therefore copies them into its flat map, where its
                // getters read max_events_per_batch_send, event_storage_limit and the
                // processing-trigger values.
                JSONObject configDataObj = new JSONObject();
                configDataObj.put(JsonKeys.ANALYTICS_HIGH_PRIORITY_THRESHOLD, 10);
                configDataObj.put(JsonKeys.ANALYTICS_BATCH_COMPRESSION_LEVEL, -1);
                configDataObj.put(JsonKeys.ANALYTICS_BATCH_COMPRESSION_ENABLED, false);
                configDataObj.put(JsonKeys.ANALYTICS_HIGH_PRIORITY_EVENTS_DROPPABLE, true);
                configDataObj.put(JsonKeys.ANALYTICS_MAX_EVENTS_PER_BATCH_SEND, 30);
                configDataObj.put(JsonKeys.ANALYTICS_EVENT_STORAGE_LIMIT, 10240);
                JSONObject processingTriggers = new JSONObject();
                processingTriggers.put(JsonKeys.ANALYTICS_SEND_COOLDOWN, 1);
                processingTriggers.put(JsonKeys.ANALYTICS_NUMBER_OF_EVENTS_IN_QUEUE_FLUSH_THRESHOLD, 20);
                processingTriggers.put(JsonKeys.ANALYTICS_MAX_ACCEPTABLE_QUEUE_SIZE, 100);
                processingTriggers.put(JsonKeys.ANALYTICS_TIME_TILL_BATCH_SENDING_TO_SERVER, 60);
                JSONArray triggers = new JSONArray();
                // These literals are the event names isFlushTrigger compares against, with exact
                // case.
                triggers.put("launch_f");
                triggers.put("purchase_f");
                processingTriggers.put(JsonKeys.ANALYTICS_TRIGGER_EVENTS, triggers);
                configDataObj.put(JsonKeys.ANALYTICS_EVENT_PROCESSING_TRIGGERS, processingTriggers);
                adapterObj.put(JsonKeys.ADAPTER_DATA, configDataObj);

                // The adjust entry has no data or events_supported, both optional for
                // NxAdapterConfiguration, so only its three required keys are set.
                JSONObject adjustObj = new JSONObject();
                adjustObj.put(JsonKeys.ADAPTER_IDENTIFIER, "adjust");
                adjustObj.put(JsonKeys.ADAPTER_ENABLED, true);
                adjustObj.put(JsonKeys.LOGGING_LEVEL, signalOptions.getLogLevel());

                JSONArray adapters = new JSONArray();
                adapters.put(adapterObj);
                adapters.put(adjustObj);
                configObject.put(JsonKeys.ADAPTERS, adapters);

                NxConfiguration config = new NxConfiguration(configObject);
                if (! config.isValid()) {
                    NxLogger.error(TAG, "[setup] Config is not valid");
                    List<String> configErrors = config.getErrors();
                    for(int ix = 0; ix < configErrors.size(); ix++) {
                        NxLogger.verbose(TAG, configErrors.get(ix));
                    }
                    // An invalid result clears any configuration from an earlier call, so isReady
                    // becomes false below.
                    this.configuration = null;
                } else {
                    this.configuration = config;
                    NxLogger.info(TAG, "[setup] Config loaded.");
                }
            } catch (JSONException jse) {
                NxLogger.error(TAG, "[setup] Error creating config JSONObject. %s", jse.getMessage());
            } catch (NullPointerException npe) {
                NxLogger.error(TAG, "[setup] Config is null. %s", npe.getMessage());
            }

        } else {
            NxLogger.fatal(TAG, "[setup] Cannot retrieve gameId anywhere!");
        }

        // configuration may still hold an earlier call's result when this call took the no-game-ID
        // path or hit a caught exception, since those paths do not reset it. In that case isReady
        // stays true.
        if ( this.configuration != null) {
            this.isReady = true;
            NxLogger.info(TAG, "[setup] NxConfigurationManager setup finished. " +
                    "Manager is ready and configuration is valid.");
        } else {
            this.isReady = false;
            NxLogger.fatal(TAG, "[setup] NxConfigurationManager is NOT ready. Configuration is null.");
        }
    }

}
