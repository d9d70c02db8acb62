/*
 * Stores and reads strings in one private preferences file named NxPersistentStorage, through a
 * shared instance created on first use.
 */
package com.lanlevel.nxsignal.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlevel.nxsignal.utils.NxUtils;

/**
 * String values kept across starts, in the app's private preferences.
 */
public class NxPersistentStorage {

    private static final String PREFERENCES_NAME = "NxPersistentStorage";
    private static NxPersistentStorage sharedInstance = null;

    public static synchronized NxPersistentStorage getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxPersistentStorage();
        }
        return sharedInstance;
    }

    /**
     * Looks up the preferences on each call using NxUtils' context, so NxUtils.setContext must
     * have run before any read or write.
     */
    private SharedPreferences preferences() {
        return NxUtils.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean has(String key) {
        return preferences().contains(key);
    }

    public String getString(String key) {
        // Returns null for an absent key; use has to tell a missing key apart.
        return preferences().getString(key, null);
    }

    public void putString(String key, String value) {
        // commit writes synchronously and returns only after the write.
        preferences().edit().putString(key, value).commit();
    }
}
