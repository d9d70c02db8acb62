package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;

/**
 * Base of the SDK's screens: once the dialog exists, createView fills it.
 */
public abstract class NPDialogBase extends NPDialogFragment {

    protected Context applicationContext;
    protected ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationContext = getActivity().getApplicationContext();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        createView();
    }

    /** Fills the dialog (getDialog()); returns the fragment's view, if any. */
    public abstract View createView();

    /** The close button. */
    public void onClose() {
        dismiss();
    }

    public boolean isNotRunningActivity() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
