// Stand-in for Google Play services' GoogleCloudMessaging (not served here). It hands out registration
// ids computed from the sender id, the package and a per-install counter, keeps which ids it has
// handed out, and delivers a message sent to one of them with send(): the GCM RECEIVE broadcast to
// the app's receiver, as Play services would.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /** Registration ids handed out: id -> {package, sender id}. */
    private static final Map<String, String[]> registrations = new ConcurrentHashMap<>();

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null) {
            throw new IllegalArgumentException("No senderIds");
        }
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
        }
        String sender = String.join(",", senderIds);
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE);
        int counter = prefs.getInt("counter", 0) + 1;
        prefs.edit().putInt("counter", counter).commit();
        String id = UUID.nameUUIDFromBytes((sender + "/" + context.getPackageName() + "/" + counter).getBytes()).toString();
        registrations.put(id, new String[] {context.getPackageName(), sender});
        return id;
    }

    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /** Sends {@code data} to the app holding {@code registrationId}; false when no app holds the id. */
    public static boolean send(Context context, String registrationId, Bundle data) {
        String[] registration = registrationId == null ? null : registrations.get(registrationId);
        if (registration == null) {
            return false;
        }
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(registration[0]);
        intent.addCategory(registration[0]);
        intent.putExtras(data);
        intent.putExtra("from", registration[1]);
        context.sendOrderedBroadcast(intent, null);
        return true;
    }
}
