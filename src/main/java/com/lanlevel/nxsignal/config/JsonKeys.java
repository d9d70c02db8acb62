/*
 * Holds the string constants that name JSON keys, event names and adapter data keys for the SDK
 * configuration and events, plus one SDK version value. NxConfigurationManager uses them to read
 * IDs from a passed-in config and to build its default config tree. NxAdapterConfiguration uses
 * them to read each adapter entry and to look up batching and trigger settings in its flattened
 * data map. Several constants share the same string, so one JSON key can be matched under either
 * name.
 */
package com.lanlevel.nxsignal.config;

public class JsonKeys {

    /**
     * Unlike the other constants, this is a version value, not a JSON key.
     */
    public static final String SDK_VERSION = "2.7.6";

    /**
     * Names the root-level object of the config. setup reads app_id and partner_id from it in a
     * passed-in config. In the config setup builds, partner_id, app_id,
     * error_event_channel_enabled, max_log_size, remote_logging, config_version and api_server_url
     * are written under it.
     */
    public static final String ANALYTICS_CONFIGURATION = "analytics_configuration";
    public static final String ANALYTICS_APP_ID = "app_id";
    public static final String ANALYTICS_PARTNER_ID = "partner_id";
    public static final String ANALYTICS_CONFIG_VERSION = "config_version";
    /**
     * In the built config this key holds an object with prod and dev host strings, not a single
     * URL string.
     */
    public static final String ANALYTICS_API_SERVER_URL = "api_server_url";
    public static final String ANALYTICS_CONFIG_SERVER_URL = "config_server_url";
    public static final String ANALYTICS_ERROR_EVENT_CHANNEL_ENABLED = "error_event_channel_enabled";
    public static final String ANALYTICS_SDK_ENVIRONMENT = "sdk_environment";
    public static final String ANALYTICS_SDK_ACTIVATED = "sdk_activated";
    public static final String ANALYTICS_PREFERRED_DATA_FORMAT = "preferred_data_format";

    public static final String EVENTS = "events";

    /**
     * LOGGING_LEVEL is read per adapter: NxAdapterConfiguration requires it with getString, so an
     * adapter entry without it fails parsing. The two logging keys after it are written into the
     * analytics_configuration object instead.
     */
    public static final String LOGGING_LEVEL = "logging_level";
    public static final String LOGGING_MAX_LOG_SIZE = "max_log_size";
    public static final String LOGGING_REMOTE_LOGGING = "remote_logging";

    /**
     * Names the root-level array of adapter entries. Each entry must carry adapter_identifier,
     * enabled and logging_level; data and events_supported are optional and are read only when
     * present.
     */
    public static final String ADAPTERS = "adapters";
    public static final String ADAPTER_IDENTIFIER = "adapter_identifier";
    public static final String ADAPTER_EVENTS_SUPPORTED = "events_supported";
    public static final String ADAPTER_ENABLED = "enabled";
    public static final String ADAPTER_DATA = "data";
    /**
     * Inside an adapter's data object, keys equal to ios_data or android_data are matched ignoring
     * case. ios_data is skipped, and the entries of android_data are copied to the same level as
     * the other data keys.
     */
    public static final String ADAPTER_IOS_DATA = "ios_data";
    public static final String ADAPTER_ANDROID_DATA = "android_data";
    /**
     * These adapter parameter keys repeat strings used by the event parameter keys below:
     * parameters, data_type, required, restrictions and valid_values each appear twice. Both
     * constants of a pair therefore match the same JSON key, and changing one string leaves the
     * other unchanged.
     */
    public static final String ADAPTER_PARAMETERS = "parameters";
    public static final String ADAPTER_PARAMETER_NAME = "parameter_name";
    public static final String ADAPTER_PARAMETER_DATA_TYPE = "data_type";
    public static final String ADAPTER_PARAMETER_REQUIRED = "required";
    public static final String ADAPTER_PARAMETER_RESTRICTIONS = "restrictions";
    public static final String ADAPTER_PARAMETER_RESTRICTION_VALID_VALUES = "valid_values";
    public static final String ADAPTER_PARAMETER_VALUE_SOURCE = "parameter_value_source";
    public static final String ADAPTER_PARAMETER_OVERWRITE_PARAMETER_VALUE = "overwrite_parameter_value";

    /**
     * The android_data value under this key is cast to String and passed to Class.forName; a class
     * that cannot be found only logs a warning.
     */
    public static final String ADAPTER_DATA_ANDROID_PACKAGE = "android_package";

    /**
     * These keys live in the adapter's data object, which NxAdapterConfiguration flattens into its
     * configuration map. event_storage_limit and max_events_per_batch_send are read from that map
     * by a direct cast to int.
     */
    public static final String ANALYTICS_EVENT_STORAGE_LIMIT_TYPE = "event_storage_limit_type";
    public static final String ANALYTICS_EVENT_STORAGE_LIMIT = "event_storage_limit";
    public static final String ANALYTICS_MAX_EVENTS_DROPPABLE = "max_events_droppable";
    public static final String ANALYTICS_MAX_ACCEPTABLE_QUEUE_SIZE = "max_acceptable_queue_size";
    public static final String ANALYTICS_MAX_EVENTS_PER_BATCH_SEND = "max_events_per_batch_send";
    public static final String ANALYTICS_HIGH_PRIORITY_THRESHOLD = "high_priority_threshold";
    public static final String ANALYTICS_HIGH_PRIORITY_EVENTS_DROPPABLE = "high_priority_events_droppable";
    public static final String ANALYTICS_BATCH_COMPRESSION_ENABLED = "batch_compression_enabled";
    public static final String ANALYTICS_BATCH_COMPRESSION_LEVEL = "batch_compression_level";
    /**
     * Names a nested object inside the adapter data. send_cooldown, the queue flush threshold,
     * time_till_batch_sending_to_server, max_acceptable_queue_size and trigger_events sit inside
     * it, not at the data level. The getters fall back to 1, 20 and 60 when their int key is
     * missing or not numeric.
     */
    public static final String ANALYTICS_EVENT_PROCESSING_TRIGGERS = "event_processing_triggers";
    public static final String ANALYTICS_SEND_COOLDOWN = "send_cooldown";
    public static final String ANALYTICS_NUMBER_OF_EVENTS_IN_QUEUE_FLUSH_THRESHOLD = "number_of_events_in_queue_flush_threshold";
    public static final String ANALYTICS_TIME_TILL_BATCH_SENDING_TO_SERVER = "time_till_batch_sending_to_server";
    public static final String ANALYTICS_TRIGGER_EVENTS = "trigger_events";

    /**
     * Same value as ADAPTER_PARAMETERS.
     */
    public static final String PARAMETERS = "parameters";
    public static final String PARAMETERS_FOR_ALL_EVENTS = "parameters_for_all_events";
    public static final String PARAMETER_COLUMN_NAME = "column_name";
    public static final String PARAMETER_DATA_TYPE = "data_type";
    public static final String PARAMETER_REQUIRED = "required";
    public static final String PARAMETER_RESTRICTIONS = "restrictions";
    public static final String PARAMETER_VALID_VALUES = "valid_values";
    public static final String PARAMETER_LENGTH = "length";
    public static final String PARAMETER_REGEX_PATTERN = "pattern";
    public static final String PARAMETER_SHORTNAME = "shortname";
    public static final String PARAMETER_TRANSPORT_TYPE = "transport_type";
    public static final String PARAMETER_VALUE_SOURCE = "value_source";
    public static final String PARAMETER_RANGE = "range";
    public static final String PARAMETER_RANGE_MIN_EXCLUSIVE = "range_min_exclusive";
    public static final String PARAMETER_RANGE_MAX_EXCLUSIVE = "range_max_exclusive";

    public static final String COMMON_PARAMETER_APPLICATION_TIMESTAMP = "app_ts";
    public static final String COMMON_PARAMETER_SIGNATURE = "signature";
    public static final String COMMON_PARAMETER_SDK_VERSION = "sdk_version";
    public static final String COMMON_PARAMETER_SDK_VERSION_CONFIG = "sdk_version_config";
    public static final String COMMON_PARAMETER_OS_NAME = "os_name";
    public static final String COMMON_PARAMETER_DEVICE_MAKE = "device_make";
    public static final String COMMON_PARAMETER_DEVICE_MODEL = "device_model";
    public static final String COMMON_PARAMETER_DEVICE_TYPE = "device_type";
    public static final String COMMON_PARAMETER_APP_TYPE = "app_type";
    public static final String COMMON_PARAMETER_NEXON_DEVICE_ID = "nexon_device_id";
    public static final String COMMON_PARAMETER_LAST_EVENT_SENT_TIMESTAMP = "last_event_sent_timestamp";
    public static final String COMMON_PARAMETER_DEVELOPER_DEVICE_ID = "developer_device_id";
    public static final String COMMON_PARAMETER_PLATFORM_DEVICE_ID_TYPE = "platform_device_id_type";
    public static final String COMMON_PARAMETER_PLATFORM_DEVICE_ID = "platform_device_id";
    public static final String COMMON_PARAMETER_APP_BUILD_VERSION = "app_build_version";
    public static final String COMMON_PARAMETER_TOY_SERVICE_ID = "toy_service_id";
    public static final String COMMON_PARAMETER_APP_VERSION = "app_version";
    public static final String COMMON_PARAMETER_DEVELOPER_PLAYER_ID = "developer_player_id";
    public static final String COMMON_PARAMETER_OS_PLATFORM = "os_platform";
    public static final String COMMON_PARAMETER_SESSION_ID = "session_id";
    public static final String COMMON_PARAMETER_DEVICE_NAME = "device_name";
    public static final String COMMON_PARAMETER_BATCH_OFFLINE = "batch_offline";
    public static final String COMMON_PARAMETER_EVENT_TYPE = "event_type";
    public static final String COMMON_PARAMETER_APP_LOCALE = "app_locale";
    public static final String COMMON_PARAMETER_NPSN = "npsn";

    public static final String SPECIAL_PARAMETER_ENV = "env";

    public static final String EVENT_FUNNEL_FTUE_START = "nx_ftue_start";
    public static final String EVENT_FUNNEL_FTUE_END = "nx_ftue_end";

    // Basic events' parameter info
    public static final String EVENT_LAUNCH_TYPE = "launch_type";

    // standard event names
    public static final String EVENT_NAME_SDK_LOGIN = "sdk_login_f";
    /**
     * The built config lists its trigger events as the literals launch_f and purchase_f, which
     * equal EVENT_NAME_LAUNCH and EVENT_NAME_REVENUE. Changing these constants does not change
     * those triggers, and isFlushTrigger compares names with exact case.
     */
    public static final String EVENT_NAME_LAUNCH = "launch_f";
    public static final String EVENT_NAME_FUNNEL = "funnel_f";
    public static final String EVENT_NAME_ECON = "econ_f";
    public static final String EVENT_NAME_ECON_SOURCE = "econ_source_f";
    public static final String EVENT_NAME_ECON_SINK = "econ_sink_f";
    public static final String EVENT_NAME_REVENUE = "purchase_f";

    // funnel's parameter info
    public static final String EVENT_FUNNEL_STEP = "funnel_step";

    // econ's, econ_source's and econ_sink's parameter info
    public static final String EVENT_ECON_TYPE = "econ_type";
    public static final String EVENT_ECON_VIRTUAL_CURRENCY_AMOUNT = "virtual_currency_amount";
    public static final String EVENT_ECON_VIRTUAL_CURRENCY_BALANCE = "virtual_currency_balance";
    public static final String EVENT_ECON_VIRTUAL_CURRENCY_TYPE = "virtual_currency_type";
    public static final String EVENT_ECON_ACTION = "action";
    public static final String EVENT_ECON_SOURCE = "source";
    public static final String EVENT_ECON_TARGET = "target";

    // revenue's parameter info
    public static final String EVENT_REVENUE_IAP_SKU = "iap_sku";
    public static final String EVENT_REVENUE_STORE_ID = "store_id";
    public static final String EVENT_REVENUE_RECEIPT_ID = "receipt_id";
    public static final String EVENT_REVENUE_PAYMENT_TYPE = "payment_type";
    public static final String EVENT_REVENUE_PRICE = "price";
    public static final String EVENT_REVENUE_PRICE_LOCALE = "price_locale";
    public static final String EVENT_REVENUE_RECEIPT = "nx_revenue_receipt";
    public static final String EVENT_REVENUE_SKU_DETAILS = "nx_revenue_sku_details";
    public static final String EVENT_REVENUE_DISPLAYED_PRICE = "displayed_price";
    public static final String EVENT_REVENUE_NUMERIC_PRICE = "numeric_price";

    public static final String EVENT_PRIORITY = "priority";

    // adapter configuration data keys
    public static final String ADAPTER_ADJUST_ENABLED = "NxAdjustEnabled";
    public static final String ADAPTER_ADJUST_SANDBOX = "NxAdjustSandbox";
    public static final String ADAPTER_ADJUST_KEY = "NxAdjustKey";

    public static final String ADAPTER_ADJUST_EVENT_TOKEN_NAME_BRIDGING = "NxAdjustEventToken_bridging";
    public static final String ADAPTER_ADJUST_EVENT_TOKEN_NAME_ECON_SINK = "NxAdjustEventToken_econ_sink";
    public static final String ADAPTER_ADJUST_EVENT_TOKEN_NAME_ECON_SOURCE = "NxAdjustEventToken_econ_source";
    public static final String ADAPTER_ADJUST_EVENT_TOKEN_NAME_CUSTOM_REVENUE = "NxAdjustEventToken_custom_revenue";
    public static final String ADAPTER_ADJUST_EVENT_TOKEN_NAME_FIRST_PURCHASE = "NxAdjustEventToken_first_purchase";
    public static final String ADAPTER_ADJUST_EVENT_TOKEN_NAME_TUTORIAL_START = "NxAdjustEventToken_tutorial_start";
    public static final String ADAPTER_ADJUST_EVENT_TOKEN_NAME_TUTORIAL_COMPLETE = "NxAdjustEventToken_tutorial_complete";
}
