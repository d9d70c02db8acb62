// Stand-in for Google Play Games (not served here). The signed-in player's id is derived from the
// device (its ANDROID_ID) and the app, so it stays the same for one app on one device, as a player
// id does for one Google account.
package com.google.android.gms.games;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class Games {

    public static final Api API = new Api("Games.API");

    public static final Players Players = new Players() {
        @Override
        public String getCurrentPlayerId(GoogleApiClient apiClient) {
            if (!apiClient.isConnected() || !apiClient.hasApi(API)) {
                throw new IllegalStateException("GoogleApiClient is not connected to Games.API");
            }
            Context context = apiClient.getContext();
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256")
                        .digest((context.getPackageName() + ":" + device).getBytes(StandardCharsets.UTF_8));
                long id = 0;
                for (int i = 0; i < 8; i++) {
                    id = (id << 8) | (hash[i] & 0xff);
                }
                return "g" + String.format("%020d", id & Long.MAX_VALUE);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    };

    private Games() {
    }
}
