/*
 * Stores analytics events in a database, groups them into signed JSON batches and posts them to an
 * analytics server, then deletes or keeps the rows according to the reply. start loads this
 * adapter's limits from the configuration manager, moves events from a legacy JSON file into the
 * database, starts a repeating flush timer and queues a signature request on the internal dispatch
 * queue. No batch is sent until a signature is held; after that, flush queues sendEventsAsync,
 * which takes the one-permit semaphore, reads up to one batch of rows and posts them with their
 * ids attached to the HTTP task. The HTTP callbacks are routed by comparing the task URL with the
 * two endpoint URLs, and the event callbacks release the semaphore so the next batch can go.
 */
package com.lanlevel.nxsignal.adapters;

import com.lanlevel.nxsignal.NxActivityManager;
import com.lanlevel.nxsignal.config.NxAdapterConfiguration;
import com.lanlevel.nxsignal.config.NxAnalyticsConfiguration;
import com.lanlevel.nxsignal.config.NxConfiguration;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.event.NxEvent;
import com.lanlevel.nxsignal.event.NxPlatformDeviceIdInfo;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.networking.NxHttpService;
import com.lanlevel.nxsignal.networking.NxHttpTask;
import com.lanlevel.nxsignal.networking.NxHttpTaskHandler;
import com.lanlevel.nxsignal.queue.DispatchQueue;
import com.lanlevel.nxsignal.storage.NxDatabase;
import com.lanlevel.nxsignal.storage.NxDatabaseRow;
import com.lanlevel.nxsignal.storage.NxStorage;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages database storage, collecting a batching of events for sending, and sending those event payloads.
 */
public class NxAdapterSignal extends NxAdapter implements NxHttpTaskHandler {

    /**
     * Internal queue identifier.
     */
    public static final String INTERNAL_QUEUE_NAME = "io.Nexon.NxAdapterSignal.queue";

    /**
     * Endpoint suffix for event batches; getServerUrl appends it to the environment's base URL,
     * and the callbacks compare task URLs against the result to route replies.
     */
    private static final String API_PATH_URL = "api/raw";
    /**
     * Legacy event file that recoverStorage reads once and then deletes.
     */
    private static final String NX_EVENTS_STORAGE_FILE = "NxEvents.json";
    private static final String SIGNATURE_PATH_URL = "api/create_sig";
    /**
     * Keys of the two event arrays inside the legacy file; recoverStorage reads "inflight" before
     * "queue".
     */
    private static final String KEY_INFLIGHT = "inflight";
    private static final String KEY_QUEUE = "queue";
    /**
     * Sent as "nxv" in every batch envelope.
     */
    private static final int NX_PAYLOAD_VERSION = 1;
    /**
     * Delay before a new signature request, used after an invalid task or a 503 reply.
     */
    private static final int SIGNATURE_REQUEST_COOLDOWN_SECS = 15;
    private static String TAG = "NxAdapterSignal";
    private static String ADAPTER_SIGNAL_NAME = "nxsignal";
    /**
     * SIGNATURE and TIMER flushes queue a send whenever a signature is held and the database is
     * not empty; EVENT flushes also need a flush-trigger event or the queue threshold.
     */
    enum FlushType {
        EVENT,
        TIMER,
        SIGNATURE
    };
    private NxAdapterConfiguration adapterConfiguration;
    private NxAnalyticsConfiguration analyticsConfiguration;
    private DispatchQueue internalQueue;
    /**
     * Stays null until the server returns a non-empty "sig"; while null, flushes are skipped, and
     * each sent event carries this value.
     */
    private String signature = null;
    /**
     * Created in start; it runs the repeating flush task and also the one-shot signature retries.
     */
    private Timer flushTimer;

    // Configuration values.
    private NxConfiguration configuration;
    /**
     * Once the stored count rises above this after an insert, dropEvents removes 20% of this
     * limit.
     */
    private int eventStorageLimit;
    private int numberOfEventsInQueueFlushThreshold;
    private int sendCooldown;
    /**
     * start overwrites this with the configured value times 1000 and uses it as the timer period
     * in milliseconds, so a configured 60 becomes 60000 ms.
     */
    private long timeTillBatchSendingToServer = 60;
    private int maxEventsPerBatchSend;


    // Ensures we never send events in parallel.
    private final Semaphore flushSemaphore = new Semaphore(1, true);

    /**
     * This identifier is the key start uses to fetch this adapter's configuration.
     */
    public NxAdapterSignal() {
        setAdapterIdentifier(ADAPTER_SIGNAL_NAME);
    }


    /**
     * Order matters: the limits must be loaded before recoverStorage, because it calls sendEvent,
     * which checks eventStorageLimit and the adapter configuration. Timer ticks before the
     * signature arrives find no signature and do nothing.
     */
    @Override
    public void start() {
        if (started) {
            NxLogger.warn(TAG, "[start] Adapter %s is already running...", getAdapterIdentifier());
            return;
        }

        // Returning here leaves started false, so start can be called again once the configuration
        // is ready.
        if (!NxConfigurationManager.getInstance().isReady()) {
            NxLogger.error(TAG, "[start] Cannot find adapter configuration and/or data. Cannot start adapter %s...",
                    getAdapterIdentifier());
            return;
        }

        configuration = NxConfigurationManager.getInstance().getConfiguration();
        analyticsConfiguration = configuration.getAnalyticsConfiguration();
        adapterConfiguration = configuration.getAdapterConfiguration(getAdapterIdentifier());
        maxEventsPerBatchSend = adapterConfiguration.getMaxEventsPerBatchSend();
        eventStorageLimit = adapterConfiguration.getEventStorageLimit();
        numberOfEventsInQueueFlushThreshold = adapterConfiguration.getNumberOfEventsInQueueFlushThreshold();
        sendCooldown = adapterConfiguration.getSendCooldown();
        // Timer periods are in milliseconds, hence the factor of 1000; scheduleAtFixedRate throws
        // IllegalArgumentException if the result is zero or negative.
        timeTillBatchSendingToServer = adapterConfiguration.getTimeTillBatchSendingToServer() * 1000;

        internalQueue = DispatchQueue.getQueueWithKey(
                INTERNAL_QUEUE_NAME, DispatchQueue.DrainStrategy.SERIAL);
        internalQueue.setPauseState(false);

        // Runs after the limits are set because each recovered event passes through storeEvent and
        // checkStoredEventsLimit.
        recoverStorage();

        // Set up a flush timer to flush events at regular intervals.
        flushTimer = new Timer();
        // The initial delay is 0, so the first tick happens right away; it queues nothing until a
        // signature exists.
        flushTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                NxLogger.verbose(TAG, "[TimerTask.run] Timer elapsed, queueing flush event batch.");
                flush(FlushType.TIMER);
            }
        }, 0, timeTillBatchSendingToServer);

        // This task might fail if there is no network connection so it will just retry later.
        internalQueue.add(new Runnable() {
            @Override
            public void run() {
                sendSignatureRequest();
            }
        });

        // Set only after all setup succeeds; a second call then only logs a warning.
        started = true;
    }

    /**
     * Besides having been started, the adapter must be enabled in its own configuration to count
     * as running.
     */
    @Override
    public boolean isRunning() {
        return (configuration != null &&
                started &&
                analyticsConfiguration != null &&
                adapterConfiguration != null &&
                adapterConfiguration.isEnabled());
    }

    /**
     * The event is inserted before flushing so flush's count includes it; with no signature yet,
     * the row waits in the database for a later flush.
     */
    @Override
    public void sendEvent(NxEvent event) {
        storeEvent(event);
        flush(FlushType.EVENT, event);
    }


    /**
     * Routing compares the full task URL with both endpoint URLs, ignoring case; a URL that
     * matches neither is ignored.
     */
    @Override
    public void handleSuccessfulHttpTaskCallback(NxHttpTask task) {
        if (task.getTaskUrl().equalsIgnoreCase(getServerUrl(SIGNATURE_PATH_URL))) {
            onSuccessfulSignatureReceived(task);
        } else if (task.getTaskUrl().equalsIgnoreCase(getServerUrl(API_PATH_URL))) {
            onSuccessfulEventsSend(task);
        }
    }

    @Override
    public void handleFailedHttpTaskCallback(NxHttpTask task) {
        if (task.getTaskUrl().equalsIgnoreCase(getServerUrl(SIGNATURE_PATH_URL))) {
            onFailedSignatureReceived(task);
        } else if (task.getTaskUrl().equalsIgnoreCase(getServerUrl(API_PATH_URL))) {
            onFailedEventsSend(task);
        }
    }


    /**
     * Updates the current signature.
     */
    private void updateSignature(String signature) {
        this.signature = signature;
        if (this.signature != null) {
            NxLogger.verbose(TAG, "[updateSignature] Signature updated: %s", this.signature != null);
        } else {
            NxLogger.warn(TAG, "[updateSignature] Signature updated, but set to null!");
        }
    }

    /**
     * A 200 reply with a non-empty "sig" stores the signature and forces a SIGNATURE flush. An
     * invalid task or a 503 schedules a retry. Other statuses, a missing "sig" key (getString
     * throws JSONException) or an empty value leave the signature unchanged and schedule no retry.
     */
    private void onSuccessfulSignatureReceived(NxHttpTask task) {
        boolean retry = false;
        if (task.isValid()) {
            if (task.getStatusCode() == HttpURLConnection.HTTP_OK) {
                String bodyResponse = task.getStringBody();
                try {
                    JSONObject jsonObject = new JSONObject(bodyResponse);
                    String extractedSignature = jsonObject.getString("sig");
                    if (extractedSignature != null && !extractedSignature.isEmpty()) {
                        NxLogger.info(TAG, "[handleHttpTaskCallback] Signature received: %s", extractedSignature);
                        updateSignature(extractedSignature);
                        flush(FlushType.SIGNATURE);
                    } else {
                        NxLogger.error(TAG, "[handleHttpTaskCallback] Signature was null or empty.");
                    }
                } catch (JSONException e) {
                    NxLogger.error(TAG, "[handleHttpTaskCallback] Error extracting signature from JSON object %s.", e.getMessage());
                }
            } else {
                // Handle other 'valid responses' that are non 200 (e.g. unrecoverable).
                NxLogger.error(TAG, "[handleHttpTaskCallback] Got Non 200 status code %d for signature request.", task.getStatusCode());
                NxLogger.error(TAG, "[handleHttpTaskCallback] Body response:\n" + task.getStringBody());
                // Among valid non-200 replies, only 503 schedules a retry; for example, 400 or 403
                // never request a signature again.
                if (task.getStatusCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
                    retry = true;
                }
            }
        } else {
            retry = true;
        }

        // Might need to retry, for example: no internet connection.
        if (retry) {
            // Each retry runs once on the flush timer after 15 s (15 * 1000 ms).
            flushTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendSignatureRequest();
                }
            }, SIGNATURE_REQUEST_COOLDOWN_SECS * 1000);
        }
    }

    /**
     * Companion data is the id list that sendEventsAsync attached to this task, so only that
     * batch's rows are affected.
     */
    private void onSuccessfulEventsSend(NxHttpTask task) {
        NxLogger.verbose(TAG, "[handleSuccessfulHttpTaskCallback] Event successfully sent.");
        int statusCode = task.getStatusCode();
        NxLogger.verbose(TAG, "[handleSuccessfulHttpTaskCallback] Status Code: %d", statusCode);

        String bodyResponse = task.getStringBody();
        NxLogger.verbose(TAG, "[handleSuccessfulHttpTaskCallback] Body Response: %s", bodyResponse);

        List<Long> eventIds = (List<Long>)task.getCompanionData();

        // No answer at all (task not valid) or any 5xx keeps the rows in the database so a later
        // flush resends them. Every other code, including 4xx, deletes them.
        if (!task.isValid() || statusCode >= 500) {
            NxLogger.warn(TAG, "[handleSuccessfulHttpTaskCallback] Got %s response when sending events to %s. Will retry later...",
                    statusCode, task.getTaskUrl());
        } else {
            if (task.getStatusCode() != HttpURLConnection.HTTP_OK) {
                // Handle non 200 responses
                NxLogger.error(TAG, "[handleSuccessfulHttpTaskCallback] Got %s response when sending events to %s so events have been dropped and will not be resent",
                        statusCode, task.getTaskUrl());
                // Fall through: anything that got a response other than a 5XX will just delete those events.
            }

            // Deletes exactly the ids of the sent batch; rows inserted while the request was in
            // flight stay for the next flush.
            if (NxDatabase.getInstance().deleteEvents(eventIds)) {
                NxLogger.verbose(TAG, "[handleSuccessfulHttpTaskCallback] Events deleted from database. Events in database: " +
                        NxDatabase.getInstance().countEvents());
            } else {
                NxLogger.error(TAG, "[handleSuccessfulHttpTaskCallback] Failed to delete events from database. Events in database: " +
                        NxDatabase.getInstance().countEvents());
            }
        }

        // Allow making more send requests.
        flushSemaphore.release();
        NxLogger.verbose(TAG, "[handleSuccessfulHttpTaskCallback] Flush semaphore released.");
    }


    /**
     * Only logs: unlike an invalid task reaching the success callback, this path schedules no
     * signature retry.
     */
    private void onFailedSignatureReceived(NxHttpTask task) {
        NxLogger.error(TAG, "HTTP signature request failed. Status code: %d", task.getStatusCode());
    }

    /**
     * Whichever branch runs, the semaphore is released at the end so later flushes can send again.
     */
    private void onFailedEventsSend(NxHttpTask task) {
        int statusCode = task.getStatusCode();
        NxLogger.error(TAG, "[handleFailedHttpTaskCallback] Failed");
        NxLogger.error(TAG, "[handleFailedHttpTaskCallback] Status Code: %d", statusCode);

        // Get the same set of events that were stored with this callback when the send task was started.

        List<Long> eventIds = (List<Long>)task.getCompanionData();
        NxLogger.verbose(TAG, "[handleFailedHttpTaskCallback] Number of events in payload %d", eventIds.size());


        // For 5xx the rows stay in the database and the internal queue is cleared, so sending
        // resumes from the timer's next flush.
        if ((500 <= statusCode)  && (statusCode < 600)) {
            // If the server is in a bad state no reason to send more events at this point.
            NxLogger.verbose(TAG, "[handleFailedHttpTaskCallback] Stopping further event queue tasks from running due to 5XX errors.");
            internalQueue.clear();
        } else {
            // Handle failures to send events: drop them without retrying.
            NxLogger.verbose(TAG, "[handleFailedHttpTaskCallback] Dropping current batch of in flight events.");
            // Any status outside 500–599, including 0 or 4xx, deletes the batch and does not
            // resend it.
            if (NxDatabase.getInstance().deleteEvents(eventIds)) {
                NxLogger.verbose(TAG, "[handleFailedHttpTaskCallback] Events deleted from database. Events in database: " +
                        NxDatabase.getInstance().countEvents());
            } else {
                NxLogger.error(TAG, "[handleFailedHttpTaskCallback] Failed to delete events from database. Events in database: " +
                        NxDatabase.getInstance().countEvents());
            }
        }

        // Allow making more send requests.
        flushSemaphore.release();
        NxLogger.verbose(TAG, "[handleFailedHttpTaskCallback] Flush semaphore released.");
    }


    /**
     * Sends an Asynchronous sender to the HTTP Service to retrieve a signature.
     */
    private void sendSignatureRequest() {
        // Initial setup and validation of different requirements to create a signature request.

        String nexonDeviceId = NxSDKGeneratedValues.getInstance().getOrCreateNexonDeviceId();
        // Without a device id, no request is sent and no retry is scheduled, so the signature
        // stays null.
        if (nexonDeviceId == null) {
            NxLogger.error(TAG, "[sendSignatureRequest] nexon_device_id does not exist, cannot request signature.");
            return;
        }

        NxActivityManager nxActivityManager = NxActivityManager.getInstance();
        String apiKey = nxActivityManager.getApiKey();
        String serverUrl = getServerUrl(SIGNATURE_PATH_URL);
        NxHttpService httpService = NxHttpService.getInstance();

        // Create request payload and send it.
        Map<String, String> signatureRequestPayload = new HashMap<>();
        signatureRequestPayload.put("api_key", apiKey);
        signatureRequestPayload.put("nexon_device_id", nexonDeviceId);
        JSONObject jsonObject = new JSONObject(signatureRequestPayload);
        NxLogger.verbose(TAG, "[sendSignatureRequest] Sending signature request.");
        NxLogger.verbose(TAG, "[sendSignatureRequest] nexon_device_id: " + nexonDeviceId);
        // Companion data is null because a signature reply has no rows to delete; the reply comes
        // back through the handle callbacks, routed by URL.
        httpService.sendPostJson(serverUrl, jsonObject.toString(), this, null);
    }

    /**
     * Runs only from runnables that flush adds to the internal queue. It builds one batch of at
     * most maxEventsPerBatchSend rows and hands it to the HTTP service; the permit it takes is
     * released by an event callback or by the empty-batch path.
     */
    private void sendEventsAsync() {
        // tryAcquire does not block: while a batch is in flight, this flush is skipped instead of
        // waiting, and its rows go out on a later flush.
        if (!flushSemaphore.tryAcquire()) {
            NxLogger.verbose(TAG, "[sendEventsAsync] Failed to acquire flush semaphore, event queue is already sending...");
            return;
        }

        if (!gotSignature()) {
            NxLogger.verbose(TAG, "[sendEventsAsync] No signature found, cannot send event batch!");
            return;
        }

        NxLogger.verbose(TAG, "[sendEventsAsync] Flush semaphore acquired. Starting payload creation...");

        // Setup the companion data.
        // To enable pairing events to http request so we can delete on success.
        List<Long> eventIds = new ArrayList<>(maxEventsPerBatchSend);

        JSONArray arrayOfEvents = new JSONArray();
        // For example, with 50 as the batch size and 120 stored rows, 50 rows go out now and the
        // other 70 wait for later flushes.
        ArrayList<NxDatabaseRow> rows = NxDatabase.getInstance().selectEvents(maxEventsPerBatchSend);
        // No request is made here, so no callback will release the permit; it must be released on
        // this path.
        if (rows.size() == 0) {
            flushSemaphore.release();
            NxLogger.verbose(TAG, "[sendEventsAsync] Nothing to flush, batch is empty. Flush semaphore released.");
            return;
        }

        // Each row is an event object.
        for (int i = 0; i < rows.size(); i++) {
            NxDatabaseRow row = rows.get(i);

            // Save the current companion data.
            eventIds.add(row.getEventId());

            String eventBody = row.getEventBody();
            try {
                JSONObject jsonEvent = new JSONObject(eventBody);
                // The signature and the platform device id fields are added only at send time;
                // they are not stored with the row.
                jsonEvent.put("signature", signature);

                NxSDKGeneratedValues sdkGeneratedValues = NxSDKGeneratedValues.getInstance();
                NxPlatformDeviceIdInfo info = sdkGeneratedValues.getOrCreatePlatformDeviceIdInfo();
                jsonEvent.put("platform_device_id", info.getId());
                jsonEvent.put("platform_device_id_type", info.getIdType());


                arrayOfEvents.put(jsonEvent);
            } catch (JSONException e) {
                NxLogger.error(TAG, "[sendEventsAsync] Failed to create JSON Object for event:\nevent_id: %d\nevent_type: %s\nevent_priority: %d\nevent_body: %s",
                        row.getEventId(), row.getEventType(), row.getPriority(), row.getEventBody()!=null? row.getEventBody() : "<NULL>" );
            }

        }

        NxHttpService httpService = NxHttpService.getInstance();
        NxActivityManager nxActivityManager = NxActivityManager.getInstance();
        String env = nxActivityManager.getOptions().getEnvironment();
        String appId = analyticsConfiguration.getAppId();
        String serverUrl = getServerUrl(API_PATH_URL);


        // Envelope fields: "nxa" holds the app id, "nxenv" the environment, "e" the event array
        // and "nxv" the payload version.
        JSONObject jsonBatch = new JSONObject();
        try {
            jsonBatch.put("nxa", appId);
            jsonBatch.put("nxenv", env);
            jsonBatch.put("e", arrayOfEvents);
            jsonBatch.put("nxv", NX_PAYLOAD_VERSION);
        } catch (JSONException e) {
           NxLogger.error(TAG, "[sendEventsAsync] Error creating JSONObject of batched events. " + e.getMessage());
        }


        String payload = jsonBatch.toString();
        NxLogger.verbose(TAG, "[sendEventsAsync] Payload:\n %s", payload);
        // Passing eventIds as companion data lets the callbacks delete exactly these rows.
        httpService.sendPostJson(serverUrl, payload, this, eventIds);
    }

    /**
     * Plain concatenation with no separator added, so the base URL must end where the endpoint
     * begins. analyticsConfiguration is set only by start.
     */
    private String getServerUrl(String endpoint) {
        NxActivityManager nxActivityManager = NxActivityManager.getInstance();
        String env = nxActivityManager.getOptions().getEnvironment();

        return analyticsConfiguration.getApiServerUrl(env)+ endpoint;
    }

    private boolean gotSignature() {
        return signature != null;
    }

    /**
     * The storage limit is checked only after a successful insert; a failed insert only logs the
     * current count.
     */
    private void storeEvent(NxEvent event) {
        if (NxDatabase.getInstance().insertEvent(event)) {
            NxLogger.verbose(TAG, "[storeEvent] Event %s stored to database.", event.getEventType());

            checkStoredEventsLimit();
        } else {
            NxLogger.verbose(TAG, "[storeEvent] Failed to store event %s into database. Events count: %d",
                    event.getEventType(), NxDatabase.getInstance().countEvents());
        }

    }

    private void flush(FlushType flushType) {
        flush(flushType, null);
    }
    /**
     * Checks happen in this order: a signature must exist, then the database must be non-empty,
     * and then at least one trigger must hold. The send is queued rather than run here, so the
     * HTTP work happens on the internal queue.
     */
    private void flush(FlushType flushType, NxEvent event) {
        if (!gotSignature()) {
            NxLogger.verbose(TAG, "[flush] Cannot find a signature - not ready to flush events yet. Will retry later...");
            return;
        }

        int eventsInStorage = NxDatabase.getInstance().countEvents();
        if (eventsInStorage <= 0) {
            NxLogger.verbose(TAG, "[flush] Database is empty, nothing to flush!");
            return;
        }


        boolean isSignatureFlush = (flushType == FlushType.SIGNATURE);
        boolean isTimerFlush = (flushType == FlushType.TIMER);
        // Only EVENT flushes pass an event, so the configured flush-trigger check applies only to
        // newly sent events.
        boolean isFlushTriggerEvent = (event != null && adapterConfiguration.isFlushTrigger(event.getEventType()));
        // For example, with a threshold of 10, the 10th stored event queues a send, and so does
        // every event after it while 10 or more remain.
        boolean isThresholdReached = (eventsInStorage >= numberOfEventsInQueueFlushThreshold);

        if (isSignatureFlush || isTimerFlush || isFlushTriggerEvent || isThresholdReached) {
            internalQueue.add(new Runnable() {
                @Override
                public void run() {
                    sendEventsAsync();
                }
            });
        } else {
            NxLogger.verbose(TAG, "[flush] Not a flush trigger event, or not enough events for flush threshold.");
        }
    }

    private void checkStoredEventsLimit() {
        int eventsInStorage = NxDatabase.getInstance().countEvents();
        // The comparison is strictly greater: with a limit of 100, the 101st row triggers a drop
        // and the 100th does not.
        if (eventsInStorage > eventStorageLimit) {
            NxLogger.warn(TAG, "[sendEvent] Dropping events as storage is size %d but limit is %d.", eventsInStorage, eventStorageLimit);
            dropEvents();
        } else {
            NxLogger.verbose(TAG, "[sendEvent] There are %d stored events and the limit is %d, no need to drop any events.", eventsInStorage, eventStorageLimit);
        }
    }

    private void dropEvents() {
        // Drop 20% of the storage limit.
        int numberOfEventsToDrop = (int)(eventStorageLimit *.2);
        // For example, a limit of 100 drops 20 rows, but a limit of 4 truncates 0.8 to 0 and drops
        // none; the database decides which rows go.
        NxDatabase.getInstance().deleteEvents(numberOfEventsToDrop);

        NxLogger.verbose(TAG, "[dropEvents] There are %d remaining events after the drop.", NxDatabase.getInstance().countEvents());
    }

    /**
     * Replays the legacy file's events through sendEvent, in-flight first and then the queue. The
     * finally block deletes the file even after a parse error, and any events after the bad entry
     * are lost. If the load returns null, the method exits before the try, so the file is kept and
     * the next start reads it again.
     */
    private void recoverStorage() {
        if (!NxStorage.getInstance().fileExists(NX_EVENTS_STORAGE_FILE)) {
            NxLogger.verbose(TAG, "[recoverStorage] Legacy %s storage file does not exist. Skipping...", NX_EVENTS_STORAGE_FILE);
            return;
        }

        NxLogger.info(TAG, "[recoverStorage] Legacy %s storage file still exists. Loading the data...", NX_EVENTS_STORAGE_FILE);

        String dataAsString = NxStorage.getInstance().loadStringFromFile(NX_EVENTS_STORAGE_FILE, "UTF-8");
        if (dataAsString == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(dataAsString);
            JSONArray inFlight = jsonObject.optJSONArray(KEY_INFLIGHT);
            JSONArray prioritized = jsonObject.optJSONArray(KEY_QUEUE);

            if (inFlight == null) {
                inFlight = new JSONArray();
            }
            if (prioritized == null) {
                prioritized = new JSONArray();
            }

            int prevNumInFlightEvents = inFlight.length();
            int prevNumPrioritizedEvents = prioritized.length();
            int totalNumPrevEvents = prevNumInFlightEvents + prevNumPrioritizedEvents;
            NxLogger.verbose(TAG, "[recoverStorage] To be loaded %d in flight and %d priority queue from storage. In total, %d events will be added to the database.",
                    prevNumInFlightEvents, prevNumPrioritizedEvents, totalNumPrevEvents);

            for (int i = 0; i < inFlight.length(); i++) {
                // Each array element is a JSON string, so it is parsed again into an object before
                // the NxEvent is built.
                String jsonString = inFlight.getString(i);
                JSONObject obj = new JSONObject(jsonString);
                // Goes through sendEvent, so each recovered event is stored and limit-checked;
                // with no signature yet, the flush returns early.
                sendEvent(new NxEvent(obj));
            }

            for (int i = 0; i < prioritized.length(); i++) {
                String jsonString = prioritized.getString(i);
                JSONObject obj = new JSONObject(jsonString);
                sendEvent(new NxEvent(obj));
            }

        } catch (JSONException e) {
            NxLogger.error(TAG, "[recoverStorage] Error loading storage file %s", e.getMessage());
        } finally {
            NxStorage.getInstance().deleteFile(NX_EVENTS_STORAGE_FILE);
        }

    }

}
