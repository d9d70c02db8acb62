// Stand-in for Google Sign-In's client (not served here): see GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length == 0) {
            // A plain Exception with the code in its message; Google Sign-In gives an ApiException
            // with status code 4.
            return new Task<>(null, new Exception("4: SIGN_IN_REQUIRED"));
        }
        GoogleSignIn.signedIn = new GoogleSignInAccount(accounts[0].name, options.requestEmail);
        return new Task<>(GoogleSignIn.signedIn, null);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedIn = null;
        return new Task<>(null, null);
    }
}
