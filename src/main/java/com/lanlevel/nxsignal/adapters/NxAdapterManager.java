/*
 * Keeps a single registry of adapters keyed by their identifiers, starts the ones the current
 * configuration names and enables, and fans events out to every adapter that reports itself
 * running. An install broadcast can arrive before startup, so it is stored in static fields and
 * replayed to running adapters when startAdapters finishes; after that, onReceive forwards each
 * new broadcast right away. The started flag is read and written under its own lock object, which
 * links these two paths.
 */
package com.lanlevel.nxsignal.adapters;

import android.content.Context;
import android.content.Intent;

import com.lanlevel.nxsignal.config.NxAdapterConfiguration;
import com.lanlevel.nxsignal.config.NxConfiguration;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.event.NxEvent;
import com.lanlevel.nxsignal.logging.NxLogger;

import java.util.HashMap;
import java.util.Map;

public class NxAdapterManager {

    private static final String TAG = "NxAdapterManager";
    private static NxAdapterManager sharedInstance = null;

    // Store install information
    private static Context installContext = null;
    /**
     * Only the latest broadcast is kept; each onReceive overwrites the previous context and
     * intent.
     */
    private static Intent installIntent = null;

    /**
     * Guards adaptersHaveStarted, so the static onReceive path and startAdapters see a consistent
     * value without locking the whole manager.
     */
    private Object adaptersHaveStartedLock = new Object();
    private boolean adaptersHaveStarted = false;

    private Map<String, NxAdapter> adapterMap;

    private NxAdapterManager() {
        adapterMap = new HashMap<String, NxAdapter>();
    }

    private boolean getAdaptersHaveStarted() {
        boolean adaptersHaveStarted;
        synchronized (adaptersHaveStartedLock) {
            adaptersHaveStarted = this.adaptersHaveStarted;
        }
        return adaptersHaveStarted;
    }

    /**
     * @return the shared NxAdapterManager instance
     */
    synchronized public static NxAdapterManager getInstance(){
        if (sharedInstance == null){
            sharedInstance = new NxAdapterManager();
        }
        return sharedInstance;
    }

    /**
     * Stores the install broadcast and forwards it to the adapters once they have started.
     *
     * @param context context
     * @param intent intent
     */
    public static void onReceive(Context context, Intent intent) {
        // We need to store this information because it may come in before the adapters are started
        NxAdapterManager.installContext = context;
        NxAdapterManager.installIntent = intent;

        // If the adapters have started, we can pass the INSTALL BROADCAST to them.
        if (NxAdapterManager.getInstance().getAdaptersHaveStarted()) {
            // After startup, each broadcast is delivered at once; before that it waits for
            // startAdapters to replay it.
            NxAdapterManager.getInstance().sendInstallBroadcastToAdapters();
        }
    }

    /**
     * Forwards the stored install broadcast to all running adapters.
     */
    private void sendInstallBroadcastToAdapters() {
        if (NxAdapterManager.installContext != null
                && NxAdapterManager.installIntent != null) {
            NxLogger.verbose(TAG, "[sendInstallBroadcastToAdapters] A broadcast install was received before SDK was started. Sending the install broadcast to all adapters.");
            // Adapters that are not running, including disabled or unstarted ones, are skipped on
            // this pass.
            for (Object oKey : adapterMap.keySet()) {
                NxAdapter adapter = adapterMap.get(oKey.toString());
                if (adapter != null && adapter.isRunning()) {
                    adapter.onReceive(NxAdapterManager.installContext, NxAdapterManager.installIntent);
                }
            }
        }
    }

    private void setAdaptersHaveStarted(boolean adaptersHaveStarted) {
        synchronized (adaptersHaveStartedLock) {
            this.adaptersHaveStarted = adaptersHaveStarted;
        }
    }

    public void addAdapter(NxAdapter adapter) {
        NxLogger.info(TAG, "[addAdapter] Adapter added: %s", adapter.getAdapterIdentifier());
        // An identifier already present is replaced by the new adapter, so each identifier maps to
        // one adapter; adapters that keep the default empty identifier replace one another.
        if (adapterMap.put(adapter.getAdapterIdentifier(), adapter) != null) {
            NxLogger.warn(TAG, "[addAdapter] Overwrote existing adapter: %s", adapter.getAdapterIdentifier());
        }
    }

    public NxAdapter getAdapter(String adapterIdentifier) {
        return adapterMap.get(adapterIdentifier);
    }

    public void sendEvent(NxEvent event) {
        NxLogger.verbose(TAG, "[sendEvent] (adapterArray.count=%d)", adapterMap.size());
        // Delivery follows HashMap iteration order, not the order in which adapters were added.
        for (Object oKey : adapterMap.keySet()) {
            NxAdapter adapter = adapterMap.get(oKey.toString());
            if (adapter != null && adapter.isRunning()) {
                NxLogger.info(TAG, "Event %s forwarded to adapter: %s", event.getEventType(),adapter.getAdapterIdentifier());
                adapter.sendEvent(event);
            }
        }
    }

    public void startAdapters() {
        NxConfiguration config = NxConfigurationManager.getInstance().getConfiguration();
        Map<String, NxAdapterConfiguration> configMap = null;

        if (config == null) {
            NxLogger.error(TAG, "[%s] No configuration given.", "startAdapters");
        } else {
            configMap = config.getAdapterConfigurations();
            if (configMap == null) {
                NxLogger.error(TAG, "[%s] No adapter configurations found.", "startAdapters");
            }

            NxLogger.verbose(TAG, "[%s] (adapter count:%d)", "startAdapters", adapterMap.size());
            if (configMap != null) {
                // Iterates the configuration, not the registry, so a registered adapter with no
                // configuration entry is never started here.
                for (String adapterName : configMap.keySet()) {
                    NxAdapter adapter = adapterMap.get(adapterName);
                    NxAdapterConfiguration adapterConfiguration = configMap.get(adapterName);

                    if (adapter == null) {
                        NxLogger.warn(TAG, "[%s] Adapter %s never registered with NxAdapterManager.", "startAdapters", adapterName);
                    }
                    if (adapterConfiguration == null) {
                        NxLogger.warn(TAG, "[%s] Adapter %s does not have an adapter configuration.", "startAdapters", adapterName);
                    }

                    // Example: a registered adapter whose configuration is disabled gets only the
                    // info log, while a missing adapter or a missing configuration gets only the
                    // warnings above.
                    if (adapter != null && (adapterConfiguration != null) && adapterConfiguration.isEnabled()) {
                        adapter.start();
                    } else if (adapter != null && (adapterConfiguration != null)) {
                        NxLogger.info(TAG, "[%s] Adapter %s is not enabled. Skipping...", "startAdapters", adapterName);
                    }
                }
            }

            // Reached whenever a configuration object exists, even with no adapter configurations;
            // with no configuration at all the flag stays false, and later broadcasts are only
            // stored.
            setAdaptersHaveStarted(true);
            // Replays a broadcast that arrived before startup; the stored broadcast is not
            // cleared, so a second startAdapters call replays it again.
            this.sendInstallBroadcastToAdapters();
        }
    }
}
