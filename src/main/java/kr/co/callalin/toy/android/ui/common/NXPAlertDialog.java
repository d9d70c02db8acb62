/*
 * Wraps AlertDialog.Builder so that button clicks go through its own handlers. The
 * setPositiveButton and setNegativeButton methods register buttons with null listeners and keep
 * the NXClickListener aside. create installs a show listener that replaces each button's click
 * handler once the buttons exist. Each replaced handler dismisses the alert first and then calls
 * the stored listener.
 */
package kr.co.callalin.toy.android.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * The SDK's alert: a message with up to two buttons; a button closes the alert, then runs its
 * listener.
 */
public class NXPAlertDialog {

    public static class Builder {
        private final AlertDialog.Builder builder;
        /**
         * Read when the dialog is shown, not when create runs, so a listener set after create
         * still applies.
         */
        private NXClickListener positiveListener;
        private NXClickListener negativeListener;

        public Builder(Activity activity) {
            builder = new AlertDialog.Builder(activity);
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(String text, NXClickListener listener) {
            positiveListener = listener;
            // A null listener still makes AlertDialog show the button; the real handler is
            // attached in onShow.
            builder.setPositiveButton(text, null);
            return this;
        }

        public Builder setNegativeButton(String text, NXClickListener listener) {
            negativeListener = listener;
            builder.setNegativeButton(text, null);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            builder.setOnCancelListener(listener);
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = builder.create();
            // getButton returns the buttons only once the dialog has been shown, which is why
            // binding waits for onShow.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    bind(dialog, dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveListener);
                    bind(dialog, dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeListener);
                }
            });
            return dialog;
        }

        private static void bind(final AlertDialog dialog, Button button, final NXClickListener listener) {
            // A button that was never set, such as a missing negative button, is null and is
            // skipped.
            if (button == null) {
                return;
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before the listener runs, so anything the listener opens appears
                    // after this alert has closed.
                    dialog.dismiss();
                    // A button without a listener still closes the alert.
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
    }
}
