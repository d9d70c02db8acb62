package com.lanlevel.nxsignal.adapters;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlevel.nxsignal.event.NxEvent;

import java.lang.ref.WeakReference;

/**
 * Base class for event destinations. NxAdapterManager keys adapters by identifier, so each
 * subclass must set a distinct one. Two adapters left with the default identifier replace each
 * other.
 */
public abstract class NxAdapter extends BroadcastReceiver {

    protected static final String TAG = "NxAdapter"; // Used for logging
    private String adapterIdentifier = ""; // The registered name of the adapter.
    private WeakReference<Activity> activity = new WeakReference<>(null); // the activity the adapter was set up with
    protected boolean started = false; // whether the adapter has started successfully

    protected Activity getActivity() {
        return activity.get();
    }

    public String getAdapterIdentifier() {
        return adapterIdentifier;
    }
    /**
     * Only running adapters receive events and the install broadcast.
     */
    public abstract boolean isRunning();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Subclasses override this to handle the install broadcast forwarded by NxAdapterManager.
    }

    public abstract void sendEvent(NxEvent event);

    protected void setAdapterIdentifier(String adapterIdentifier) {
        this.adapterIdentifier = adapterIdentifier;
    }

    public void setup(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * NxAdapterManager calls this only when the adapter's configuration is enabled.
     */
    public abstract void start();
}
