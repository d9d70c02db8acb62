package kr.co.callalin.android.sns.google;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Google sign-in. Only the Play services check that NPGcmUtil calls is here so far; the sign-in
 * calls come with the sign-in plugins.
 */
public class NPGoogleSignIn {
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Returns the Play services status (ConnectionResult). When showErrorDialog is set and the
	 * user can resolve the error, the Play services error dialog is shown.
	 */
	public static int isAvailable(Activity activity, boolean showErrorDialog) {
		GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		int status = availability.isGooglePlayServicesAvailable(activity);

		if (status != ConnectionResult.SUCCESS && showErrorDialog && availability.isUserResolvableError(status)) {
			availability.getErrorDialog(activity, status, PLAY_SERVICES_RESOLUTION_REQUEST).show();
		}
		return status;
	}
}
