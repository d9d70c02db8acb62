/*
 * Shows a web dialog built on NPNXComWebDialog for sign-up. newInstance puts the theme, the
 * session JSON under "session", an email and a nickname into the arguments bundle. onCreateDialog
 * builds the base dialog, then hands the email and nickname to initNXJoin.
 */
package com.callalin.android.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.callalin.npaccount.R;

public class NPNXComSignUpWebDialog extends NPNXComWebDialog {

    public static final String TAG = "NPNXComSignUpWebDialog";

    public static final String KEY_EMAIL_ID = "emailId";
    public static final String KEY_NICK_NAME = "nickName";

    public static NPNXComSignUpWebDialog newInstance(String sessionJSON, String emailId, String nickName) {
        NPNXComSignUpWebDialog dialog = new NPNXComSignUpWebDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", R.style.ToyDialogTheme);
        bundle.putString("session", sessionJSON);
        bundle.putString(KEY_EMAIL_ID, emailId);
        bundle.putString(KEY_NICK_NAME, nickName);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Runs super first so the base dialog exists before initNXJoin is called.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        initNXJoin(getArguments().getString(KEY_EMAIL_ID), getArguments().getString(KEY_NICK_NAME));
        return dialog;

    }

}
