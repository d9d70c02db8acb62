/*
 * Shows a web dialog built on NPNXComWebDialog for user authentication during sign-up. newInstance
 * puts the theme, the session JSON under "session", a URL and post data into the arguments bundle.
 * onCreateDialog builds the base dialog, then passes the URL and post data to initNXJoinAuth.
 */
package com.callalin.android.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.callalin.npaccount.R;

public class NPNXComSignUpUserAuthWebDialog extends NPNXComWebDialog {

    public static final String TAG = "NPNXComSignUpUserAuthWebDialog";

    public static final String KEY_URL = "url";
    public static final String KEY_POST_DATA = "postData";

    public static NPNXComSignUpUserAuthWebDialog newInstance(String sessionJSON, String url, String postData) {
        NPNXComSignUpUserAuthWebDialog dialog = new NPNXComSignUpUserAuthWebDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", R.style.ToyDialogTheme);
        bundle.putString("session", sessionJSON);
        bundle.putString(KEY_URL, url);
        bundle.putString(KEY_POST_DATA, postData);

        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Runs super first so the base dialog exists before initNXJoinAuth is called.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        initNXJoinAuth(getArguments().getString(KEY_URL), getArguments().getString(KEY_POST_DATA));
        return dialog;

    }
}
