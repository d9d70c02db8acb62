package kr.co.callalin.mdev.android.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the SDK's dialogs: the dialog takes its style from the "android:theme" argument, and the
 * back key comes to onBackPressed.
 */
public class NPDialogFragment extends DialogFragment {

    public NPDialogFragment() {
        super();
    }

    /** The back key; by default it closes the dialog. */
    public void onBackPressed() {
        dismiss();
    }

    /** A view of the dialog's content. */
    public View findViewById(int id) {
        return getDialog().findViewById(id);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int theme = getArguments() != null ? getArguments().getInt("android:theme", 0) : 0;
        return new Dialog(getActivity(), theme) {
            @Override
            public void onBackPressed() {
                NPDialogFragment.this.onBackPressed();
            }
        };
    }
}
