package kr.co.callalin.mdev.android.view;

import android.app.Activity;

import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;

/**
 * The spinner the account menu shows while it waits for the server: the SDK's loading dialog.
 */
public class NXProgressDialog extends NPLoadingDialog {

    public NXProgressDialog(Activity activity) {
        super(activity);
    }
}
