/*
 * A dialog fragment that shows a title and message for data backup or restore, with an optional
 * single confirm button. newInstance packs the title, UI type, error code and message into
 * arguments, and onCreateDialog reads them back. Every way out calls callback.onConfirm, which
 * includes confirm, close and back. Only the confirm button with errorCode 0 closes through
 * dismiss rather than onBackPressed. The callback must therefore be set before the dialog can be
 * closed.
 */
package kr.co.callalin.toy.android.ui.backup;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NPDataTransferMessageDialog extends NPDialogFragment {
    public static final String KEY_TITLE        = "title";
    public static final String KEY_MESSAGE      = "message";
    public static final String KEY_UI_TYPE      = "uiType";
    public static final String KEY_ERROR_CODE   = "errorCode";
    public static final String TAG              = "NXPDataBackupRestoreMessage";
    
    /**
     * Any uiType other than TYPE_UI_TEXT_AND_BUTTON shows only the message, and the close button
     * is the only control.
     */
    public static final int TYPE_UI_TEXT_ONLY         = 0;
    public static final int TYPE_UI_TEXT_AND_BUTTON   = 1;
    
    public static NPDataTransferMessageDialog newInstance(String title, int uiType, int errorCode, String message) {
        NPDataTransferMessageDialog dialog = new NPDataTransferMessageDialog();
        
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_TITLE, title);
        args.putInt(KEY_UI_TYPE, uiType);
        // The error code is read only when uiType is TYPE_UI_TEXT_AND_BUTTON.
        args.putInt(KEY_ERROR_CODE, errorCode);
        args.putString(KEY_MESSAGE, message);
        
        dialog.setArguments(args);
        return dialog;
    }

    private NPDataTransferMessageDialogCallback callback;

    public interface NPDataTransferMessageDialogCallback {
        void onConfirm();
    }
    
    public void setCallback(NPDataTransferMessageDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onBackPressed() {
        // Called without a null check, so back always reports onConfirm.
        callback.onConfirm();
        super.onBackPressed();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setContentView(R.layout.data_backup_restore_message);
        dialog.getWindow().setLayout(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT);

        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        TextView title       = (TextView) dialog.findViewById(R.id.title);
        TextView errorText   = (TextView) dialog.findViewById(R.id.errorText);

        RelativeLayout backBtn = (RelativeLayout) dialog.findViewById(R.id.backBtn);
        RelativeLayout closeBtn = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

        String strTitle = getArguments().getString(KEY_TITLE);
        String message  = getArguments().getString(KEY_MESSAGE);
        int uiType      = getArguments().getInt(KEY_UI_TYPE);

        title.setText(strTitle);
        // Only the close button stays in the header.
        backBtn.setVisibility(View.GONE);
        errorText.setText(message);

        if(uiType == TYPE_UI_TEXT_AND_BUTTON) {
            final int errorCode = getArguments().getInt(KEY_ERROR_CODE);

            LinearLayout bottomContainerBtnSingle   = (LinearLayout) dialog.findViewById(R.id.bottomContainer_btn_single);
            Button singleBtn   = (Button) dialog.findViewById(R.id.singleBtn);

            bottomContainerBtnSingle.setVisibility(View.VISIBLE);
            singleBtn.setText(localeManager.getString(R.string.confirm));

            singleBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // With errorCode 0, onConfirm runs and then dismiss. With any other code, such
                    // as -1, onBackPressed runs, which also calls onConfirm. Only the way the
                    // dialog closes differs.
                    if(errorCode == 0) {
                        callback.onConfirm();
                        dismiss();
                    } else {
                        onBackPressed();
                    }
                }
            });
        }
        
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close goes through onBackPressed, so it too reports onConfirm.
                onBackPressed();
            }
        });

        return dialog;
    }

}
