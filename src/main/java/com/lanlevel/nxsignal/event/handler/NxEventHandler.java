package com.lanlevel.nxsignal.event.handler;

import com.lanlevel.nxsignal.NxActivityManager;
import com.lanlevel.nxsignal.adapters.NxAdapter;
import com.lanlevel.nxsignal.config.NxAdapterConfiguration;
import com.lanlevel.nxsignal.config.NxAnalyticsConfiguration;
import com.lanlevel.nxsignal.config.NxClientAnalyticsConfig;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.event.NxEvent;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.networking.NxHttpService;
import com.lanlevel.nxsignal.networking.NxHttpTask;
import com.lanlevel.nxsignal.networking.NxHttpTaskHandler;
import com.lanlevel.nxsignal.queue.DispatchQueue;
import com.lanlevel.nxsignal.storage.NxStorage;
import com.lanlevel.nxsignal.storage.NxStorageLoadTask;
import com.lanlevel.nxsignal.storage.NxStorageLoadTaskHandler;
import com.lanlevel.nxsignal.storage.NxStorageSaveTask;
import com.lanlevel.nxsignal.storage.NxStorageSaveTaskHandler;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This NxAdapter is responsible for:
 *   * Receiving events and queuing up event.
 *   * Payload creation for tracking services
 *   * Sending payloads
 *   * Saving and loading the event queue
 */
public class NxEventHandler extends NxAdapter implements NxHttpTaskHandler, NxStorageSaveTaskHandler, NxStorageLoadTaskHandler {


    /**
     * Runnable queued on eventQueue. Each run moves up to maxEventsPerSend events from
     * priorityQueue to inFlight and posts them in one request.
     */
    private class EventFlush implements Runnable {

        int cooldownSeconds;
        int maxEventsPerSend;
        int maxQueueSize;
        NxEventHandler handler;

        EventFlush(int maxSize, int numToSend, int cooldown, NxEventHandler handler) {
            super();
            cooldownSeconds = cooldown;
            maxEventsPerSend = numToSend;
            maxQueueSize = maxSize;
            this.handler = handler;
        }

        private void createPayload() {

            // Format the required payload elements
            NxLogger.verbose(TAG, "[createPayload] Starting the payload creation.");
            List<NxEvent> events = new ArrayList<>(maxEventsPerSend);
            JSONArray batch = new JSONArray();

            // Process the batch of events from the priority queue.
            for (int i = 0; i < maxEventsPerSend; i++) {
                // poll takes the head, which under the comparator is the lowest getPriority value.
                NxEvent event = priorityQueue.poll();
                if (event == null) {
                    // null means there were no more items in the priority queue so
                    // we are going to bail from the loop.
                    break;
                }
                // Events move to inFlight before the request, so a save during the request still
                // persists them. The HTTP callbacks remove them again.
                inFlight.add(event);
                events.add(event);
                JSONObject eventAsJSON = event.toEventJSON();
                batch.put(eventAsJSON);
            }

            // If there are no events to send, just don't do anything.
            if (batch.length() == 0) {
                // Nothing was moved to inFlight, so returning here leaves no state to undo.
                return;
            }

            // Generate the payload from the batch of events
            NxHttpService service = NxHttpService.getInstance();
            final NxConfigurationManager instance = NxConfigurationManager.getInstance();
            NxClientAnalyticsConfig clientConfig = instance.getAnalyticsConfiguration().getClientConfig();
            String env = NxActivityManager.getInstance().getNxSignalOptions().getEnvironment();
            final String appId = (String)clientConfig.getConfigValue("app_id");
            // Plain concatenation, so the configured base must end in "/". For example, base "x/"
            // gives "x/api/raw".
            String nxURL = clientConfig.getApiUrl(env) + "api/raw";
            // Build out the payload to send to the events endpoint.
            JSONObject payload = new JSONObject();
            // If a put fails, the error is logged and the payload is still sent with whatever keys
            // were added.
            try {
                payload.put("nxa", appId);
                payload.put("nxenv", env);
                payload.put("e", batch);
                payload.put("nxv", NX_PAYLOAD_VERSION);
            } catch (JSONException e) {
                NxLogger.error(TAG, "[createPayload] Error creating JSONObject of batched events. " + e.getMessage());
            }
            String requestBody = payload.toString();
            NxLogger.verbose(TAG, "[createPayload] Payload:\n %s", requestBody);
            // This batch's list travels as companion data. The callbacks read it back to requeue
            // or drop exactly these events.
            service.sendPostJson(nxURL, requestBody, handler, events);
        } // EventFlush.createPayload

        @Override
        public void run() {
            createPayload();
        } // EventFlush.run()
    } // EventFlush

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // initial capacity of the priority queue and the in-flight list
    public static final int MAX_QUEUE_SIZE = 200;

    public static final int kDefaultCooldownTime = 60; // default time in seconds between batch sends
    public static final String kInternalQueueName = "io.Nexon.EventHandler.queue";

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Statics members
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static final String FILE_PATH = "NxEvents.json";
    private static String TAG = "NxEventHandler";
    private static String ADAPTER_CONFIG_KEY = "nxsignal";
    private static final String KEY_INFLIGHT = "inflight";
    private static final String KEY_QUEUE = "queue";
    private static final int NX_PAYLOAD_VERSION = 1;
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private PriorityBlockingQueue<NxEvent> priorityQueue;
    private List<NxEvent> inFlight;
    private DispatchQueue eventQueue;
    private boolean enabled;

    public NxEventHandler() {
        adapterName = ADAPTER_CONFIG_KEY;

        // Ascending by priority value, so smaller numbers are sent first.
        Comparator<NxEvent> nxEventComparable  = new Comparator<NxEvent>() {
            @Override
            public int compare(NxEvent o1, NxEvent o2) {
                Integer o1Priority = o1.getPriority();
                Integer o2Priority = o2.getPriority();
                return o1Priority.compareTo(o2Priority);
            }
        };

        // The size is only the initial capacity. PriorityBlockingQueue is unbounded, so
        // MAX_QUEUE_SIZE does not cap the queue.
        priorityQueue = new PriorityBlockingQueue<>(MAX_QUEUE_SIZE, nxEventComparable);
        // Synchronized so single adds, removes and the toArray snapshot in the save callback are
        // atomic.
        inFlight = Collections.synchronizedList(new ArrayList<NxEvent>(MAX_QUEUE_SIZE));

        NxConfigurationManager instance = NxConfigurationManager.getInstance();
        NxAnalyticsConfiguration analyticsConfiguration = instance.getAnalyticsConfiguration();
        // Seconds to milliseconds in long arithmetic, for example 60 gives 60000. Read once here,
        // so later changes to the setting do not change the delay.
        long delayMilliseconds = getTimeTillBatchSending(analyticsConfiguration.getAdapterConfig(getAdapterName())) * 1000L;
        eventQueue = DispatchQueue.getQueueWithKey(kInternalQueueName, DispatchQueue.DrainStrategy.SERIAL, Long.valueOf(delayMilliseconds));
        // Unpaused so queued flushes can run from the start.
        eventQueue.setPauseState(false);
    }

    // Internal Event (NxEvent) handler
    private void event(NxEvent event, boolean needSave) {
        NxLogger.verbose(TAG, "[event] Received event. Adding to queue.");
        NxLogger.verbose(TAG, "[event] Details of event:\n" + event.toString());

        // Prioritize and add the event into the queue.
        priorityQueue.add(event);
        // The load path passes false so restoring events does not rewrite the file once per event.
        if (needSave) {
            saveEvents(); // Checkpoint and save events
        }
        NxConfigurationManager instance = NxConfigurationManager.getInstance();
        NxAnalyticsConfiguration analyticsConfiguration = instance.getAnalyticsConfiguration();
        NxAdapterConfiguration adapterConfig = analyticsConfiguration.getAdapterConfig(ADAPTER_CONFIG_KEY);

        // If an event is one of the configured triggers, we are going to try to force a flush of the queue.
        if (isFlushTrigger(adapterConfig, event.getEventType())) {
            queueEventFlush();
            eventQueue.flush();
        }

        // If the priority queue has reached the configured threshold, queue enough
        // flushes to cover all pending events and flush the eventQueue.
        if (priorityQueue.size() >= getFlushMaxQueue(adapterConfig)) {
            int numberOfEventBatches = eventQueue.count();
            int numberOfEventsInOneBatch = getEventsPerSend(adapterConfig);
            // Queues flushes until pending batches cover the queue. For example, 10 per batch, 1
            // queued task and 25 events: 10<25 gives 2 tasks, 20<25 gives 3 tasks, 30>=25 stops.
            // max_events_per_batch_send must be positive or this never ends.
            while (numberOfEventsInOneBatch * numberOfEventBatches < priorityQueue.size()) {

                    // Add another flush to send out the next batch to the server.
                    queueEventFlush();
                    numberOfEventBatches = eventQueue.count();
                }
            eventQueue.flush();
        }

        // Queue up an event flush event to the event eventQueue (for when enough time has passed)
        if (eventQueue.isEmpty()) {
            queueEventFlush();
        }

        NxLogger.verbose(TAG, "[event] Queue Stats:");
        printQueueCounts();
    }

    // Public event handler; saves the queue after adding the event
    @Override
    public void event(NxEvent event) {
        event(event, true);
    }

    /**
     * Get the max number of events to send to the server in one request from the analytics
     * configuration file
     * @param config NxAdapterConfiguration configuration NxClientAnalyticsConfig.getConfigurationData
     *               method
     * @return Max number of events
     */
    private int getEventsPerSend(NxAdapterConfiguration config) {
        // The value must be an Integer. A missing key unboxes null and throws
        // NullPointerException.
        return (Integer) config.getConfigurationData().get("max_events_per_batch_send");
    }

    /**
     * Get the number of queued events at which the queue is flushed.
     *
     * @param config NxAdapterConfiguration configuration NxClientAnalyticsConfig.getConfigurationData
     *               method
     * @return Int Flush threshold
     */
    private int getFlushMaxQueue(NxAdapterConfiguration config) {
        // event_processing_triggers must be present. Only a JSONException from getInt falls back
        // to the default.
        JSONObject triggers = (JSONObject) config.getConfigurationData().get("event_processing_triggers");
        // Default threshold of 20 queued events when the key is missing or not an int.
        int queueThreshold = 20;
        try {
            queueThreshold = triggers.getInt("number_of_events_in_queue_flush_threshold");
        } catch (JSONException e) {
            NxLogger.error(TAG,
                           "[getFlushMaxQueue] Error obtaining %s due to %s. Using default value %d",
                           "number_of_events_in_queue_flush_threshold",
                           e.getMessage(),
                           queueThreshold);
        }
        return queueThreshold;
    }

    /**
     * Get the send cooldown in seconds.
     *
     * @param config All for this values is NxAdapterConfiguration configuration
     *               NxClientAnalyticsConfig.getConfigurationData
     * @return Int Number in seconds
     */
    private int getSendCooldown(NxAdapterConfiguration config) {
        JSONObject triggers = (JSONObject) config.getConfigurationData().get("event_processing_triggers");
        // Default cooldown of 1 second when the key is missing or not an int.
        int cooldown = 1;
        try {
            cooldown = triggers.getInt("send_cooldown");
        } catch (JSONException e) {
            NxLogger.error(TAG,
                           "[getSendCooldown] Error obtaining %s due to %s Using default value %d",
                           "send_cooldown",
                           e.getMessage(),
                           cooldown);
        }
        return cooldown;
    }

    /**
     * Get the number of seconds before sending the next network request.
     *
     * @param config All for this values is NxAdapterConfiguration configuration
     *               NxClientAnalyticsConfig.getConfigurationData
     * @return Int Number in seconds
     */
    private int getTimeTillBatchSending(NxAdapterConfiguration config) {
        JSONObject triggers = (JSONObject) config.getConfigurationData().get("event_processing_triggers");
        // Falls back to kDefaultCooldownTime (60 seconds).
        int timeToSend = kDefaultCooldownTime;
        try {
            timeToSend = triggers.getInt("time_till_batch_sending_to_server");
        } catch (JSONException e) {
            NxLogger.error(TAG,
                           "[getTimeTillBatchSending] Error obtaining %s due to %s Using default value %d",
                           "time_till_batch_sending_to_server",
                           e.getMessage(),
                           timeToSend);
        }
        return timeToSend;
    }

    /**
     * Get whether or not the eventType should trigger a network request to send the event
     * to NxSignal servers.
     *
     * @param config All for this values is NxAdapterConfiguration configuration
     *               NxClientAnalyticsConfig.getConfigurationData
     * @param eventType Name of the event
     * @return If the eventType should trigger a network request.
     */
    private boolean isFlushTrigger(NxAdapterConfiguration config, String eventType) {
        JSONObject triggers = (JSONObject) config.getConfigurationData().get("event_processing_triggers");
        JSONArray triggerEvents = null;
        try {
            triggerEvents = triggers.getJSONArray("trigger_events");
        } catch (JSONException e) {
            NxLogger.error(TAG, "[isFlushTrigger] Error obtaining %s from JSONObject.", "trigger_events");
        }
        List events = NxUtils.convertJSONArrayToList(triggerEvents);
        // Membership uses equals, so the event type must match a configured entry exactly.
        Set<Object> eventSet = new HashSet<>(events);
        return eventSet.contains(eventType);
    }

    private void printQueueCounts() {
        NxLogger.verbose(TAG, "[printQueueCounts] eventQueue count: %d", eventQueue.count());
        NxLogger.verbose(TAG, "[printQueueCounts] priorityQueue count: %d", priorityQueue.size());
        NxLogger.verbose(TAG, "[printQueueCounts] inFlight count: %d", inFlight.size());
    }

    // Adds a flush task to the eventQueue that sends the next batch of events.
    private void queueEventFlush() {
        NxConfigurationManager instance = NxConfigurationManager.getInstance();
        NxAnalyticsConfiguration analyticsConfiguration = instance.getAnalyticsConfiguration();
        NxAdapterConfiguration config = analyticsConfiguration.getAdapterConfig(ADAPTER_CONFIG_KEY);

        // Settings are read when the flush is queued, so each flush uses the configuration current
        // at that moment.
        EventFlush eventFlush = new EventFlush(getFlushMaxQueue(config),
                                               getEventsPerSend(config),
                                               getSendCooldown(config),
                                               this);
        eventQueue.add(eventFlush);
    }

    @Override
    public void handleFailedHttpTaskCallback(NxHttpTask task) {
        NxLogger.error(TAG, "[handleFailedHttpTaskCallback] Failed");
        NxLogger.error(TAG, "[handleFailedHttpTaskCallback] Status Code: %d", task.getStatusCode());
        int statusCode = task.getStatusCode();

        List<NxEvent> events = (List<NxEvent>) task.getCompanionData();
        NxLogger.verbose(TAG,
                         "[handleFailedHttpTaskCallback] Number of events in payload %d",
                         events.size());
        // Only 500 to 599 are retried. removeAll before addAll keeps an event from being queued
        // twice. Clearing eventQueue drops pending flushes until event() queues a new one.
        if (500 <= statusCode && statusCode < 600 ) {
            NxLogger.verbose(TAG, "[handleFailedHttpTaskCallback] Storing in flights back into the priority queue.");
            priorityQueue.removeAll(events);
            priorityQueue.addAll(events);
            inFlight.removeAll(events);
            NxLogger.verbose(TAG, "[handleFailedHttpTaskCallback] Stopping further event queue tasks from running due to 5XX errors.");
            eventQueue.clear();
        } else {
            NxLogger.verbose(TAG, "[handleFailedHttpTaskCallback] Dropping current batch of in flight events.");
            // Other failures drop the batch for good.
            inFlight.removeAll(events);
        }
        // Saved after either branch so the file matches the new queue and inFlight contents.
        saveEvents();

        NxLogger.verbose(TAG, "[handleFailedHttpTaskCallback] Queue Stats:");
        printQueueCounts();
    }

    @Override
    public void handleFailedLoadTaskCallback(NxStorageLoadTask task) {
        NxLogger.error(TAG, "[handleFailedLoadTaskCallback] Task %s failed.", task.getLocalPath());
    }

    @Override
    public void handleFailedSaveTaskCallback(NxStorageSaveTask task) {
        NxLogger.error(TAG, "[handleFailedSaveTaskCallback] Task %s failed.", task.getLocalPath());
    }

    @Override
    public void handleSuccessfulHttpTaskCallback(NxHttpTask task) {
        NxLogger.verbose(TAG, "[handleSuccessfulHttpTaskCallback] Event successfully sent.");
        NxLogger.verbose(TAG, "[handleSuccessfulHttpTaskCallback] Status Code: %d", task.getStatusCode());
        NxLogger.verbose(TAG, "[handleSuccessfulHttpTaskCallback] Body Response: %s", task.getStringBody());
        List<NxEvent> events = (List<NxEvent>) task.getCompanionData();

        // 5XX - We need to put events back into the the priority queue as we need to retry them.
        //       This is because there was a server error on the back-end.
        if (task.getStatusCode() >= 500) {
            // Backend errors we don't give up on events that are going to be requeued
            for( NxEvent event : events) {
                priorityQueue.add(event);
                inFlight.remove(event);
            }
        } else {
            // There was a success or the request was not valid, so we drop the events.
            if (task.getStatusCode() != 200) {
                // Any other non-200 response drops the whole payload of events.
                String errorMsg = "[handleSuccessfulHttpTaskCallback] Got %s response when sending events to %s so events have been dropped and will not be resent";
                NxLogger.error(TAG, errorMsg, task.getStatusCode(), task.getTaskUrl() );
            }
            inFlight.removeAll(events);
        }

        saveEvents();
        NxLogger.verbose(TAG, "[handleSuccessfulHttpTaskCallback] Queue Stats:");
        printQueueCounts();

    }

    @Override
    public void handleSuccessfulLoadTaskCallback(NxStorageLoadTask loadTask) {
        // "UTF8" is the charset name used to decode the stored bytes.
        String dataString = loadTask.getStringValue("UTF8");
        if (dataString != null) {
            try {
                JSONObject jsonObject = new JSONObject(dataString);
                // A missing key throws and aborts the whole load, so no events are restored.
                JSONArray inFlightEventsJSON = jsonObject.getJSONArray(KEY_INFLIGHT);
                JSONArray queueEventsJSON = jsonObject.getJSONArray(KEY_QUEUE);
                if (inFlightEventsJSON == null) {
                    inFlightEventsJSON = new JSONArray();
                }
                if (queueEventsJSON == null) {
                    queueEventsJSON = new JSONArray();
                }
                NxLogger.verbose(TAG, "[handleSuccessfulLoadTaskCallback] To be loaded %d in flight and %d priority queue from storage.", inFlightEventsJSON.length(), queueEventsJSON.length());
                // Events that were in flight last run go back into priorityQueue, not inFlight, so
                // they are sent again. Each goes through event(), so triggers and the threshold
                // can start flushes during the load.
                for(int index = 0; index < inFlightEventsJSON.length(); index++) {
                    // Each element is read as a string of JSON text and parsed on its own.
                    String event =  inFlightEventsJSON.getString(index);
                    JSONObject eventJson = new JSONObject(event);
                    this.event(new NxEvent(eventJson), false);
                }

                for(int index = 0; index < queueEventsJSON.length(); index++) {
                    String event =  queueEventsJSON.getString(index);
                    JSONObject eventJson = new JSONObject(event);
                    this.event(new NxEvent(eventJson), false);
                }

            } catch (JSONException ex) {
                Logger.getLogger(NxEventHandler.class.getName()).log(Level.SEVERE, null, ex);
                NxLogger.error(TAG, "[handleSuccessfulLoadTaskCallback] Error loading storage file %s", ex.getMessage());
            }

        }
    }

    @Override
    public void handleSuccessfulSaveTaskCallback(NxStorageSaveTask saveTask) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Snapshots are taken at save time. toArray of a PriorityBlockingQueue is in no
            // particular order, which is harmless because reloading re-prioritizes.
            Object[] inFlightEvents = inFlight.toArray();
            JSONArray inFlightEventsJSON = new JSONArray();
            for (int i = 0; i < inFlightEvents.length; i++) {
                inFlightEventsJSON.put(inFlightEvents[i]);
            }
            Object[] queueEvents = priorityQueue.toArray();
            JSONArray queueEventsJSON = new JSONArray();
            for (int i = 0; i < queueEvents.length; i++) {
                queueEventsJSON.put(queueEvents[i]);
            }
            jsonObject.put(KEY_INFLIGHT, inFlightEventsJSON);
            jsonObject.put(KEY_QUEUE, queueEventsJSON);

            saveTask.saveString(jsonObject.toString());
        } catch (JSONException ex) {
            Logger.getLogger(NxEventHandler.class.getName()).log(Level.SEVERE, null, ex);
            NxLogger.error(TAG, "[handleSuccessfulSaveTaskCallback] Saving events to storage error occurred. %s", ex.getMessage());
        }
    }

    @Override
    public boolean isEnabled() {
        // Enabled only once started and when both the client and adapter configurations are present and enabled.
        final NxConfigurationManager instance = NxConfigurationManager.getInstance();
        NxAnalyticsConfiguration analyticsConfig = instance.getAnalyticsConfiguration();
        NxClientAnalyticsConfig clientConfig = analyticsConfig.getClientConfig();
        NxAdapterConfiguration adapterConfig = analyticsConfig.getAdapterConfig(ADAPTER_CONFIG_KEY);

        // enabled is set only by start(). Both configurations must exist and the adapter must be
        // enabled.
        return enabled &&
        clientConfig != null &&
        adapterConfig != null &&
        adapterConfig.isEnabled();
    }

    public void loadEvents() {
        NxStorage store = NxStorage.getInstance();
        // Restored events arrive in handleSuccessfulLoadTaskCallback and are added to whatever is
        // already queued.
        store.loadFromFile(FILE_PATH, this, null);
    }

    public void saveEvents() {
        NxStorage store = NxStorage.getInstance();
        // File content is built in handleSuccessfulSaveTaskCallback from inFlight and
        // priorityQueue.
        store.saveToFile(FILE_PATH, this);
    }

    @Override
    public void start() {
        enabled = true;
    }
}
