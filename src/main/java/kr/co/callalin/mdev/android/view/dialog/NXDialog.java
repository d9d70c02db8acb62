package kr.co.callalin.mdev.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;

/**
 * Base of the SDK's plain (non-fragment) dialogs, owned by the activity that shows them.
 */
public class NXDialog extends Dialog {

    public NXDialog(Activity activity) {
        super(activity);
        setOwnerActivity(activity);
    }
}
