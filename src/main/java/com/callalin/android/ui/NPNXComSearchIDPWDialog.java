/*
 * A search dialog built on NPNXComWebDialog that looks up either an ID or a password. The search
 * type and session JSON come from its arguments, and onCreateDialog lets the parent build the
 * dialog before calling the matching init method.
 */
package com.callalin.android.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.callalin.npaccount.R;


public class NPNXComSearchIDPWDialog extends NPNXComWebDialog {
    public static final String TAG = "NPNXComSearchIDPWDialog";

    public static final int CODE_SEARCH_TYPE_ID = 0;
    public static final int CODE_SEARCH_TYPE_PW = 1;

    public static final String KEY_SEARCH_TYPE = "searchType";

    /**
     * The session JSON is stored under "session". A search type other than 0 or 1 makes
     * onCreateDialog call neither init method.
     */
    public static NPNXComSearchIDPWDialog newInstance(String session, int searchType) {
        NPNXComSearchIDPWDialog searchIDPW = new NPNXComSearchIDPWDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putInt(NPNXComSearchIDPWDialog.KEY_SEARCH_TYPE, searchType);
        args.putString("session", session);

        searchIDPW.setArguments(args);
        return searchIDPW;
    }

    @Override
    public String loadingMessage() {
        return getString(R.string.progress_loading);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        int searchType = getArguments().getInt(KEY_SEARCH_TYPE, CODE_SEARCH_TYPE_ID);

        if (searchType == CODE_SEARCH_TYPE_ID) {
            initSearchID();
        } else if (searchType == CODE_SEARCH_TYPE_PW) {
            initSearchPW();
        }
        return dlg;
    }
}
