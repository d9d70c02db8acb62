package kr.co.callalin.npaccount.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.npaccount.listener.NPGCMListener;

/**
 * Keeps the GCM registration ID and the versionCode it was issued under in the "NPAccountGCMPref"
 * preferences. A new registration is made only when no ID is stored or the versionCode has
 * changed.
 */
public class NPGcmUtil {
	public final static String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private final static String TAG = "NPGCM";
	private static GoogleCloudMessaging gcm;
	private static String regid;
	private static String senderID;

	public static boolean gcmInit(final Activity activity, String senderID) {
		return gcmInit(activity, null, false, senderID);
	}

	public static boolean gcmInit(final Activity activity, String senderID, final NPGCMListener listener) {
		return gcmInit(activity, listener, true, senderID);
	}

	/**
	 * Returns false only when Play services are unavailable. True means the check for a cached ID
	 * has started on a worker thread, not that registration succeeded. The listener is called
	 * later, from that thread or from the UI thread.
	 */
	public static boolean gcmInit(final Activity activity, final NPGCMListener listener, boolean isTry, String senderID) {
		final Context ctx = activity.getApplicationContext();
		NPGcmUtil.senderID = senderID;
		int status 						= NPGoogleSignIn.isAvailable(activity, false);

		// If the store package is present, SERVICE_MISSING falls through to the general failure
		// branch below and is reported there.
		if (status == ConnectionResult.SERVICE_MISSING) {
			try {
				activity.getPackageManager().getApplicationInfo("com.android.vending", 0);
			} catch (PackageManager.NameNotFoundException e) {
				Log.i(TAG, "Android market is not installed");
				if (listener != null)
					listener.onResult(ConnectionResult.SERVICE_MISSING);
				return false;
			}
		}


		if (status != ConnectionResult.SUCCESS) {
			NPGoogleSignIn.isAvailable(activity, isTry ? false : true);

			if (listener != null)
				listener.onResult(status);
			return false;
		}

		// Kept static so registerInBackground can reuse it. It is recreated there if it is still
		// null.
		gcm = GoogleCloudMessaging.getInstance(activity);

		// Preferences and PackageManager are read off the UI thread. Registration then hops back
		// to the UI thread, because an AsyncTask must be started from the main thread.
		Runnable run = new Runnable() {

			@Override
			public void run() {
				final SharedPreferences prefs = getGcmPreferences(ctx);
				regid = prefs.getString(PROPERTY_REG_ID, "");

				if ("".equalsIgnoreCase(regid)) {
					Log.i(TAG, "Registration not found.");
					regid = "";
				}

				// Check if app was updated; if so, it must clear the registration ID
				// since the existing regID is not guaranteed to work with the new
				// app version.
				int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);

				// Integer.MIN_VALUE is the "never stored" default, so a missing version always
				// forces a new registration. Any change of versionCode does the same.
				if (registeredVersion != getAppVersion(ctx)) {
					Log.i(TAG, "App version changed.");
					regid = "";
				}

				if ("".equalsIgnoreCase(regid)) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Log.i(TAG, "registerInBackground");
							registerInBackground(ctx, listener);
						}
					});

				} else if (listener != null) {
					// A cached ID is reported as SUCCESS without contacting GCM.
					listener.onResult(ConnectionResult.SUCCESS);
				}
			}
		};

		new Thread(run).start();

		return true;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The lookup of this app's own package is expected to succeed. A failure becomes an
			// unchecked exception.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private static SharedPreferences getGcmPreferences(Context context) {
		return context.getSharedPreferences("NPAccountGCMPref", Context.MODE_PRIVATE);
	}

	/**
	 * Returns the stored ID without the version check that getRegistrationId applies, so it can
	 * return an ID saved under an older versionCode.
	 */
	public static String getPushToken(Context context) {
		return getGcmPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Gets the current GCM registration ID for the application on the device.
	 * <p>
	 * If result is empty, the registration ID is not available.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	public static String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");

		if ("".equalsIgnoreCase(registrationId)) {
			Log.i(TAG, "Registration not found.");
			return "";
		}

		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);

		if (registeredVersion != getAppVersion(context)) {
			Log.i(TAG, "App version changed.");
			return "";
		}

		return registrationId;
	}

	private static void registerInBackground(final Context ctx, final NPGCMListener listener) {
		new AsyncTask<Void, Void, String>() {
			private int result = ConnectionResult.SUCCESS;

			@Override
			protected String doInBackground(Void... params) {
				String msg = "";

				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(ctx);
					}

					// register() blocks on the network, which is why it runs in doInBackground.
					// The ID is stored only after this call succeeds, so an IOException leaves
					// nothing cached and the next gcmInit registers again.
					regid = gcm.register(senderID);
					msg = "Device registered, registration ID=" + regid;

					sendRegistrationIdToBackend();

					// Persist the regID - no need to register again.
					storeRegistrationId(ctx, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
					result = ConnectionResult.NETWORK_ERROR;
				}

				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.i(TAG, msg);
				// If register threw, regid still holds its previous value.
				NXLog.debug(regid);
				if (listener != null) {
					listener.onResult(result);
				}
			}

		}.execute(null, null, null);
	}

	private static void sendRegistrationIdToBackend() {
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context application's context.
	 * @param regid   registration ID
	 */
	private static void storeRegistrationId(Context context, String regid) {
		final SharedPreferences prefs = getGcmPreferences(context);
		// The versionCode is saved with the ID so that a later app update invalidates it.
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regid);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit() writes synchronously. This runs on the AsyncTask worker thread.
		editor.commit();
	}
}
