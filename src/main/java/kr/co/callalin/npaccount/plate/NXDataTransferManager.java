/*
 * Backup sends a CreateMGToken request for the current session and shows either the code or the
 * server's error text. Restore asks for a code in a non-cancelable input dialog and then has
 * NPDataRestoreConfirmDialog confirm it. Each success or failure goes through showMessage, and the
 * listener hears the result only when the message is confirmed. A cancel at the input or at the
 * confirmation skips the message and reports CODE_USER_CANCEL at once.
 */
package kr.co.callalin.npaccount.plate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.android.ui.backup.NPDataRestoreConfirmDialog;
import kr.co.callalin.toy.android.ui.backup.NPDataTransferMessageDialog;
import kr.co.callalin.toy.api.request.NXToyCreateMGTokenRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyCreateMGTokenResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Game data backup (a migration code for this account) and restore (this device takes the account
 * of a code). The listener hears the result once the user has read the message.
 */
public class NXDataTransferManager {
	/**
	 * Result code for a cancel at either restore step; no message dialog is shown for it.
	 */
	public static final int CODE_USER_CANCEL = 10102;

	public static void showDataBackup(final Activity activity, final String title, final NPListener listener) {
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity);
		NXToyCreateMGTokenRequest request = NXToyRequestUtil.create(NXToyRequestType.CreateMGToken, NXToySessionManager.getInstance(activity));
		request.setListener(new NXToyRequestListener() {
			@Override
			public void onComplete(final NXToyResult result) {
				// Only errorCode 0 counts as success, and only on that branch is the result cast
				// to NXToyCreateMGTokenResult; the message is the resource text, a blank line,
				// then the token.
				String message = result.errorCode == 0
						? localeManager.getString(R.string.npres_backup_code) + "\n\n" + ((NXToyCreateMGTokenResult) result).result.mgToken
						: result.errorText;
				showMessage(activity, title, result, message, listener);
			}
		});
		// Returns at once; the listener is called later, after the user confirms the message.
		request.execAsync();
	}

	public static void showDataRestore(final Activity activity, final String title, final NPListener listener) {
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity);
		final EditText input = new EditText(activity);
		input.setSingleLine();
		input.setHint(localeManager.getString(R.string.npres_restore_code_hint));
		// Not cancelable, so back and outside taps do nothing; the dialog ends only through one of
		// its two buttons, and each of them leads to the listener.
		new AlertDialog.Builder(activity).setTitle(title).setView(input).setCancelable(false)
				.setPositiveButton(localeManager.getString(R.string.npres_restore), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Surrounding spaces are trimmed; an empty code is still passed on to the
						// confirmation.
						confirmRestore(activity, title, input.getText().toString().trim(), listener);
					}
				})
				.setNegativeButton(localeManager.getString(R.string.npres_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onResult(new NXToyResult(CODE_USER_CANCEL, "user cancel", "user cancel"));
					}
				}).show();
	}

	private static void confirmRestore(final Activity activity, final String title, String code, final NPListener listener) {
		// The context-free getInstance() is non-null here because showDataRestore already called
		// getInstance(activity).
		String message = NXToyLocaleManager.getInstance().getString(R.string.npres_restore_confirm) + "\n\n" + code;
		NPDataRestoreConfirmDialog dialog = NPDataRestoreConfirmDialog.newInstance(title, message, code);
		dialog.setCallback(new NPDataRestoreConfirmDialog.NPDataRestoreConfirmDialogCallback() {
			@Override
			public void onSuccess(NXToyResult result) {
				showMessage(activity, title, result, NXToyLocaleManager.getInstance().getString(R.string.npres_restore_done), listener);
			}

			@Override
			public void onFail(NXToyResult result) {
				// A failed restore shows the result's own errorText instead of a resource string.
				showMessage(activity, title, result, result.errorText, listener);
			}

			@Override
			public void onCancel() {
				listener.onResult(new NXToyResult(CODE_USER_CANCEL, "user cancel", "user cancel"));
			}
		});
		dialog.show(activity.getFragmentManager(), NPDataRestoreConfirmDialog.TAG);
	}

	/** The result's message with a confirm button; confirming hands the result on. */
	private static void showMessage(final Activity activity, final String title, final NXToyResult result, final String message, final NPListener listener) {
		// Posted to the UI thread, so the dialog is built there whichever thread the request
		// answers on.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NPDataTransferMessageDialog dialog = NPDataTransferMessageDialog.newInstance(title,
						NPDataTransferMessageDialog.TYPE_UI_TEXT_AND_BUTTON, result.errorCode, message);
				dialog.setCallback(new NPDataTransferMessageDialog.NPDataTransferMessageDialogCallback() {
					@Override
					public void onConfirm() {
						// The listener gets the same result object whose message was shown.
						listener.onResult(result);
					}
				});
				dialog.show(activity.getFragmentManager(), NPDataTransferMessageDialog.TAG);
			}
		});
	}
}
