// Stand-in for Google Sign-In's account (not served here): the device's Google account, its name as
// the e-mail address (when asked for) and the part before "@" as the display name.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;
    private final String displayName;

    GoogleSignInAccount(String accountName, boolean withEmail) {
        this.email = withEmail ? accountName : null;
        this.displayName = accountName.split("@")[0];
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
