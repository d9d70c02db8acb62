// Stand-in for Google Sign-In (play-services-auth, not served here). A silent sign-in signs in with
// the first Google account on the device (AccountManager, type "com.google"); it fails with status 4
// (SIGN_IN_REQUIRED) when there is none. The signed-in account is kept until signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public class GoogleSignIn {

    static GoogleSignInAccount signedIn;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getApplicationContext(), options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }
}
