/*
 * Local push records live in SharedPreferences. save writes a record as Gson JSON under its
 * decimal notification ID, get and getAll read records back, and delete and deleteAll remove them.
 * Each call opens the named repo file again through getPref. Writes use commit, so the file is
 * written before the method returns, and the calling thread waits for it.
 */
package kr.co.callalin.mdev.android.push.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Local push records: one SharedPreferences file per repo, keyed by the decimal notification ID,
 * each value the record's Gson JSON. The receiving class name is kept in a file of its own, so
 * the repo holds records only.
 */
public class GNPersistent {
	private static final String RECEIVE_CLASS_PREF = "NotificationReceiveClass";
	private static final String KEY_RECEIVE_CLASS = "receiveClassName";

	private static SharedPreferences getPref(Context context, String repo) {
		return context.getSharedPreferences(repo, Context.MODE_PRIVATE);
	}

	public static NPNotificationData get(Context context, String repo, String key) {
		// A missing key gives null here, and the null check then returns null without calling
		// Gson.
		String json = getPref(context, repo).getString(key, null);
		return json == null ? null : new Gson().fromJson(json, NPNotificationData.class);
	}

	public static SparseArray<NPNotificationData> getAll(Context context, String repo) {
		SparseArray<NPNotificationData> all = new SparseArray<NPNotificationData>();
		Gson gson = new Gson();
		// The preference keys are not read; each record's SparseArray index comes from its decoded
		// notificationID, so a record saved under ID 7 lands at index 7.
		for (Map.Entry<String, ?> entry : getPref(context, repo).getAll().entrySet()) {
			NPNotificationData data = gson.fromJson((String) entry.getValue(), NPNotificationData.class);
			all.put(data.notificationID, data);
		}
		return all;
	}

	public static void save(Context context, NPNotificationData data, String repo) {
		// The key is the ID in decimal, e.g. 42 becomes "42", which is the key delete removes;
		// saving the same ID again replaces the earlier record.
		getPref(context, repo).edit().putString("" + data.notificationID, new Gson().toJson(data)).commit();
	}

	public static void delete(Context context, int notificationID, String repo) {
		getPref(context, repo).edit().remove("" + notificationID).commit();
	}

	public static void deleteAll(Context context, String repo) {
		getPref(context, repo).edit().clear().commit();
	}

	public static void saveReceiveClassName(Context context, String className) {
		getPref(context, RECEIVE_CLASS_PREF).edit().putString(KEY_RECEIVE_CLASS, className).commit();
	}

	public static String loadReceiveClassName(Context context) {
		return getPref(context, RECEIVE_CLASS_PREF).getString(KEY_RECEIVE_CLASS, null);
	}
}
