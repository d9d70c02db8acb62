package com.lanlevel.nxsignal.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanlevel.nxsignal.config.JsonKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers. Also holds the application context that NxSignal.start gives, for the storages
 * and the configuration.
 */
public class NxUtils {

    private static Context context;

    public static void setContext(Context context) {
        NxUtils.context = context;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * @return the app's manifest meta-data, empty when there is none or no context
     */
    public static Bundle getMetadata(Context context) {
        if (context != null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    return info.metaData;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return new Bundle();
    }

    /**
     * @return a new map with the entries of in whose value isn't null; the keys left out are added
     * to removedKeys
     */
    public static Map<String, Object> clearNulls(Map<String, Object> in, List<Object> removedKeys) {
        Map<String, Object> out = new HashMap<>();
        if (in != null) {
            for (Map.Entry<String, Object> entry : in.entrySet()) {
                if (entry.getValue() == null || entry.getValue() == JSONObject.NULL) {
                    removedKeys.add(entry.getKey());
                } else {
                    out.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return out;
    }

    public static List convertJSONArrayToList(JSONArray array) {
        List<Object> list = new ArrayList<>();
        if (array != null) {
            for (int ix = 0; ix < array.length(); ix++) {
                list.add(fromJson(array.opt(ix)));
            }
        }
        return list;
    }

    public static Map<String, Object> convertJSONObjectToMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        if (object != null) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
        }
        return map;
    }

    private static Object fromJson(Object value) {
        try {
            if (value instanceof JSONObject) {
                return convertJSONObjectToMap((JSONObject) value);
            } else if (value instanceof JSONArray) {
                return convertJSONArrayToList((JSONArray) value);
            }
        } catch (JSONException e) {
            return null;
        }
        return value == JSONObject.NULL ? null : value;
    }

    public static boolean isNullOrEmptyString(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * @return the default partner id of a game: the CRC-32 of its id, in hexadecimal
     */
    public static String createPartnerIdForAppId(String gameId) {
        CRC32 crc = new CRC32();
        crc.update(gameId.getBytes());
        return Long.toHexString(crc.getValue());
    }

    /**
     * @return whether the app runs inside Unity (its player class is present)
     */
    public static boolean isUnity() {
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static String getSdkVersion() {
        return JsonKeys.SDK_VERSION;
    }

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }
}
