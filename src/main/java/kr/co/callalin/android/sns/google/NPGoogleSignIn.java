package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kr.co.callalin.android.sns.NPAuthListener;

/**
 * Google sign-in: the Play services check (NPGcmUtil), and the sign-in, the signed-in account's
 * name and e-mail, and the sign-out that the NX.com sign-up screen uses. An answer other than 0 is
 * 90200 (not signed in).
 */
public class NPGoogleSignIn {
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private final GoogleSignInClient client;

	public NPGoogleSignIn(Activity activity) {
		client = GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
	}

	public void login(Activity activity, final NPAuthListener listener) {
		client.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
			@Override
			public void onComplete(Task<GoogleSignInAccount> task) {
				if (task.isSuccessful()) {
					listener.onResult(0, "success", null);
				} else {
					listener.onResult(90200, task.getException().getMessage(), null);
				}
			}
		});
	}

	public void getUserInfo(Activity activity, NPAuthListener listener) {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
		if (account == null) {
			listener.onResult(90200, "not signed in", null);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("KEY_PERSON_NAME", account.getDisplayName());
		bundle.putString("KEY_EMAIL", account.getEmail());
		listener.onResult(0, "success", bundle);
	}

	public void logout(Activity activity, final NPAuthListener listener) {
		client.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				if (listener != null) {
					listener.onResult(0, null, null);
				}
			}
		});
	}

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
