/*
 * A confirmation dialog fragment that restores data with a code passed in its arguments.
 * newInstance puts the title, message and code into a Bundle, and onCreateDialog reads them back
 * and wires the cancel, restore and close buttons. Restore calls dataRestoreByCode. It first logs
 * out when the current login is the guest type, then sends a Migration request with the code. On
 * errorCode 0 the session takes the returned npsn and token, is set to the guest type and is
 * saved. The callback then gets onSuccess or onFail, and the dialog dismisses. Cancel, close and
 * back all call onCancel.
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
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.request.NXToyMigrationRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyMigrationResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Argument keys and the theme are stored in the Bundle by newInstance and read back in
 * onCreateDialog.
 */
public class NPDataRestoreConfirmDialog extends NPDialogFragment {
    public static final String KEY_TITLE            = "title";
    public static final String KEY_MESSAGE          = "message";
    public static final String KEY_MIGRATION_TOKEN  = "mgToken";
    public final static String TAG                  = "NXPDataRestoreConfirm";

    public static NPDataRestoreConfirmDialog newInstance(String title, String message, String migrationCode) {
        NPDataRestoreConfirmDialog dialog = new NPDataRestoreConfirmDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MIGRATION_TOKEN, migrationCode);
        args.putString(KEY_MESSAGE, message);

        dialog.setArguments(args);
        return dialog;
    }

    /**
     * onSuccess and onFail receive the Migration result, or the logout result when logout fails.
     * onCancel covers cancel, close, back and a code that fails the null check.
     */
    public interface NPDataRestoreConfirmDialogCallback {
        void onSuccess(final NXToyResult result);
        void onFail(final NXToyResult result);
        void onCancel();
    }

    /**
     * Every path calls this without a null check, so setCallback must be used before the dialog is
     * shown.
     */
    private NPDataRestoreConfirmDialogCallback callback;

    public void setCallback(NPDataRestoreConfirmDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onBackPressed() {
        callback.onCancel();
        super.onBackPressed();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setContentView(R.layout.data_backup_restore_message);
        // Makes the dialog window fill the screen in both directions.
        dialog.getWindow().setLayout(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT);

        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView errorText = (TextView) dialog.findViewById(R.id.errorText);

        RelativeLayout backBtn = (RelativeLayout) dialog.findViewById(R.id.backBtn);
        RelativeLayout closeBtn = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

        String strTitle = getArguments().getString(KEY_TITLE);
        String message = getArguments().getString(KEY_MESSAGE);
        final String migrationCode = getArguments().getString(KEY_MIGRATION_TOKEN);

        title.setText(strTitle);
        // Only the close button stays in the header.
        backBtn.setVisibility(View.GONE);
        errorText.setText(message);

        LinearLayout bottomContainerBtnDouble = (LinearLayout) dialog.findViewById(R.id.bottomContainer_btn_double);

        Button doubleBtnFirst = (Button) dialog.findViewById(R.id.doubleBtn_first);
        Button doubleBtnSecond = (Button) dialog.findViewById(R.id.doubleBtn_second);

        // This dialog uses the two-button bar. The cancel and restore labels come from the locale
        // manager.
        bottomContainerBtnDouble.setVisibility(View.VISIBLE);

        doubleBtnFirst.setText(localeManager.getString(R.string.npres_cancel));
        doubleBtnSecond.setText(localeManager.getString(R.string.npres_restore));

        doubleBtnFirst.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        doubleBtnSecond.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When NXStringUtil.isNotNull rejects the code, no request is sent and the press
                // is treated as a cancel.
                if(NXStringUtil.isNotNull(migrationCode)) {
                    dataRestoreByCode(migrationCode, new NPListener() {
                        @Override
                        public void onResult(NXToyResult nxToyResult) {
                            // errorCode 0 means success. The dialog dismisses after either
                            // callback.
                            if(nxToyResult.errorCode == 0) {
                                callback.onSuccess(nxToyResult);
                            } else {
                                callback.onFail(nxToyResult);
                            }
                            dismiss();
                        }
                    });
                } else {
                    onBackPressed();
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        return dialog;
    }

    private void dataRestoreByCode(final String migrationCode, final NPListener listener) {
        final NPAccount npAccount = NPAccount.getInstance();
        final NXToySessionManager sessionManager = NXToySessionManager.getInstance(getActivity());

        // One request object serves both branches below. Each branch calls set with the code
        // before execAsync.
        NXToyMigrationRequest request = (NXToyMigrationRequest)NXToyRequestUtil.create(NXToyRequestType.Migration, sessionManager);
        request.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                // The session is updated and saved before the listener runs, so onSuccess already
                // sees the new npsn and token.
                if(nxToyResult.errorCode == 0) {
                    NXToyMigrationResult result = (NXToyMigrationResult)nxToyResult;

                    NXToySession session = sessionManager.getSession();

                    session.setNpsn(result.result.npsn);
                    session.setNPToken(result.result.npToken);
                    // The restored session is always stored as the guest type, whatever its type
                    // was before.
                    session.setType(NPAccount.LoginTypeGuest);

                    sessionManager.save();
                }

                if (listener != null)
                    listener.onResult(nxToyResult);
            }
        });

        // log out of the current 9999-type session before migrating
        if(npAccount.getLoginType() == NPAccount.LoginTypeGuest) {
            // If logout fails, the Migration request is never sent and the logout result goes to
            // the listener, which reports it as onFail.
            npAccount.logout(new NPListener() {
                @Override
                public void onResult(NXToyResult nxToyResult) {
                    if(nxToyResult.errorCode != 0) {
                        if( listener != null) {
                            listener.onResult(nxToyResult);
                        }
                    } else {
                        request.set(migrationCode);
                        request.execAsync();
                    }
                }
            });
        }
        else {
            // Any other login type migrates at once without logging out.
            request.set(migrationCode);
            request.execAsync();
        }
    }

}
