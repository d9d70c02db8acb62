/*
 * Shows a web dialog built on NPNXComWebDialog for user authentication. It stores the theme,
 * appcrypt and session JSON as arguments, then calls initNXAuth after the base dialog is built.
 */
package com.callalin.android.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.callalin.npaccount.R;

public class NPNXComUserAuthWebDialog extends NPNXComWebDialog {


    public static final String TAG = "NPNXComUserAuthWebDialog";


    public static NPNXComUserAuthWebDialog newInstance(String appcrypt, String sessionJSON) {

        NPNXComUserAuthWebDialog dialog = new NPNXComUserAuthWebDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", R.style.ToyDialogTheme);
        bundle.putString("appcrypt", appcrypt);
        bundle.putString("session", sessionJSON);

        dialog.setArguments(bundle);

        return dialog;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // initNXAuth takes no parameters; appcrypt and session reach this class only through the
        // arguments bundle.
        initNXAuth();
        return dialog;
    }


}
