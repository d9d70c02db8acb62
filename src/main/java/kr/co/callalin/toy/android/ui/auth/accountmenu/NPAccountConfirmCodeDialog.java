/*
 * Collects a 16-character code typed across four 4-character fields, checks it with a server
 * request, asks the user to confirm, then sends a migration request that rewrites and saves the
 * current session. A shared input filter chain and text watcher keep each field to upper-case
 * letters and digits, move focus forward as fields fill, and tint the confirm button. The button,
 * or Enter on the fourth field, calls validateMGTokenForGcid(), which stores the code in mgToken.
 * A successful check opens the confirm alert, whose positive button runs migrationForGcid() with
 * that stored mgToken, so migration only follows a validation. Back press reopens
 * NPAccountMenuLinkDialog unless isProcessing is set.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.toy.api.request.NXToyMigrationForGcidRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.NXToyValidateMGTokenRequest;
import kr.co.callalin.toy.api.result.NXToyMigrationForGcidResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;
import kr.co.callalin.toy.session.NXToySession;

public class NPAccountConfirmCodeDialog extends NPAccountMenuDialogBase {

    /**
     * Per-field maximum; four fields of 4 characters give exactly MGTOKEN_LENGTH, 16.
     */
    private static final int EDIT_TEXT_LENGTH_FILTER = 4;
    private static final int MGTOKEN_LENGTH = 16;

    private TextView accountMenuLinkOtherDeviceCodeDesc;
    private Button accountMenuLinkOtherDeviceCodeBtn;
    private EditText accountMenuLinkOtherDeviceCodeA;
    private EditText accountMenuLinkOtherDeviceCodeB;
    private EditText accountMenuLinkOtherDeviceCodeC;
    private EditText accountMenuLinkOtherDeviceCodeD;

    private String mgToken;

    /**
     * Filters run in order on every insertion into each field: LengthFilter trims to 4, AllCaps
     * upper-cases, then the custom filter checks what is left. Example: typing "a1" gives "A1",
     * which is accepted.
     */
    private InputFilter[] inputFilter = new InputFilter[]{
            new InputFilter.LengthFilter(EDIT_TEXT_LENGTH_FILTER),
            new InputFilter.AllCaps(),
            new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // A new Pattern is compiled on every keystroke or paste.
                    Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");
                    Matcher matcher = pattern.matcher(source);
                    // One bad character drops the whole insertion, so pasting "AB-1" inserts
                    // nothing. On delete, source is empty, the "+" pattern fails, and the filter
                    // returns "", which equals the empty source, so deletions still go through.
                    if (!matcher.matches()) {
                        return "";
                    }
                    return source;
                }
            }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Length of the field that just changed, not of the whole code.
            int textLength = s.toString().length();

            View current = getCurrentFocus();

            // With no focused view, neither the button state nor focus is updated.
            if(current != null) {
                // Uses the combined length of all four fields. Each field is capped at 4 and
                // spaces cannot get in, so reaching 16 means every field is full.
                if (getMgToken().length() >= MGTOKEN_LENGTH) {
                    accountMenuLinkOtherDeviceCodeBtn.setEnabled(true);
                    // Adding a fully transparent color leaves the background as drawn, which
                    // removes the grey tint.
                    accountMenuLinkOtherDeviceCodeBtn.getBackground().setColorFilter(Color.parseColor("#00000000"), PorterDuff.Mode.ADD);
                } else {
                    accountMenuLinkOtherDeviceCodeBtn.setEnabled(false);
                    // Same grey multiply tint that setLayout applies at start, marking the button
                    // as unavailable.
                    accountMenuLinkOtherDeviceCodeBtn.getBackground().setColorFilter(Color.parseColor("#ffaaaaaa"), PorterDuff.Mode.MULTIPLY);
                }

                // The watcher is shared by all four fields, so the focused view's id tells which
                // one changed. A field reaching 4 characters passes focus to the next field, and
                // the fourth field passes it to the button.
                if (current.getId() == R.id.account_menu_link_other_device_code_a && textLength == EDIT_TEXT_LENGTH_FILTER) {
                    accountMenuLinkOtherDeviceCodeB.requestFocus();
                } else if (current.getId() == R.id.account_menu_link_other_device_code_b && textLength == EDIT_TEXT_LENGTH_FILTER) {
                    accountMenuLinkOtherDeviceCodeC.requestFocus();
                } else if (current.getId() == R.id.account_menu_link_other_device_code_c && textLength == EDIT_TEXT_LENGTH_FILTER) {
                    accountMenuLinkOtherDeviceCodeD.requestFocus();
                } else if (current.getId() == R.id.account_menu_link_other_device_code_d && textLength == EDIT_TEXT_LENGTH_FILTER) {
                    accountMenuLinkOtherDeviceCodeBtn.requestFocus();
                }
            }
        }
    };

    public NPAccountConfirmCodeDialog(Activity context, NPListener listener) {
        super(context, listener);
    }

    /**
     * Posted to the UI thread because it is called from a request callback. Its single button only
     * closes the alert, leaving the code dialog open for another try.
     */
    private void errorAlertDialog(final String errorMessage) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

                String confirmStr = localeManager.getString(R.string.confirm);

                alertDialog.setMessage(errorMessage);

                alertDialog.setPositiveButton(confirmStr, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alertDialog.create().show();
            }
        });
    }

    /**
     * Joins fields A to D in that order, for example "ABCD"+"EF12"+"GH34"+"IJ56" gives a
     * 16-character token. Spaces are then removed.
     */
    private String getMgToken() {

        String mgTokenStr = accountMenuLinkOtherDeviceCodeA.getText().toString() +
                accountMenuLinkOtherDeviceCodeB.getText().toString() +
                accountMenuLinkOtherDeviceCodeC.getText().toString() +
                accountMenuLinkOtherDeviceCodeD.getText().toString();

        mgTokenStr = mgTokenStr.replace(" ", "");

        return mgTokenStr;
    }

    /**
     * Runs only after validateMGTokenForGcid() has stored mgToken. The result goes to the dialog's
     * own listener and the dialog is dismissed whatever the error code.
     */
    private void migrationForGcid() {
        if (NXStringUtil.isNotNull(mgToken)) {
            migrationForGcid(new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    // This is the outer listener field; the parameter named listener exists only
                    // in the overload below.
                    listener.onResult(result);
                    onDismiss();
                }
            });
        }
    }

    private void migrationForGcid(final NPListener listener) {

        // The cast relies on the factory returning the migration request type for
        // MigrationForGcid.
        NXToyMigrationForGcidRequest request = (NXToyMigrationForGcidRequest) NXToyRequestUtil.create(NXToyRequestType.MigrationForGcid, sessionManager);

        request.setMGToken(mgToken);
        // The request carries both the typed token and the gcId of the current session.
        request.setGcId(sessionManager.getSession().getGcId());
        request.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {

                // Only on success is the current session rewritten with the returned npsn and
                // npToken, and saved. gpgId is set to the existing gcId. The result is forwarded in
                // every case.
                if ( result.errorCode == 0 ) {

                    NXToyMigrationForGcidResult migrationForGcidResult = (NXToyMigrationForGcidResult) result;

                    NXToySession session = sessionManager.getSession();

                    session.setNpsn(migrationForGcidResult.result.npsn);
                    session.setNPToken(migrationForGcidResult.result.npToken);
                    // On success the session's login type becomes the game center type.
                    session.setType(NPAccount.LoginTypeGameCenter);
                    session.setGpgId(sessionManager.getSession().getGcId());
                    session.setGcId(sessionManager.getSession().getGcId());
                    sessionManager.save();
                }

                listener.onResult(result);
            }
        });

        // Returns at once; the outcome arrives through onComplete.
        request.execAsync();
    }

    /**
     * Needs the content view already set, since every view is found by id here. onCreate calls it
     * right after setContentView.
     */
    private void setLayout() {
        setTitle(localeManager.getString(R.string.npres_account_menu_add_device_btn));

        accountMenuLinkOtherDeviceCodeDesc = (TextView) findViewById(R.id.account_menu_link_other_device_code_desc);
        accountMenuLinkOtherDeviceCodeBtn = (Button) findViewById(R.id.account_menu_link_other_device_code_btn);

        accountMenuLinkOtherDeviceCodeDesc.setText(localeManager.getString(R.string.npres_account_menu_receive_link_other_device_code_desc));
        accountMenuLinkOtherDeviceCodeBtn.setText(localeManager.getString(R.string.confirm));

        accountMenuLinkOtherDeviceCodeA = (EditText) findViewById(R.id.account_menu_link_other_device_code_a);
        // All four fields get the same setup: an English-mode keyboard hint, no suggestions,
        // single line, the shared filters and the shared watcher.
        accountMenuLinkOtherDeviceCodeA.setPrivateImeOptions("defaultInputmode=english;");
        accountMenuLinkOtherDeviceCodeA.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        accountMenuLinkOtherDeviceCodeA.setSingleLine(true);
        accountMenuLinkOtherDeviceCodeA.setFilters(inputFilter);
        accountMenuLinkOtherDeviceCodeA.addTextChangedListener(textWatcher);


        accountMenuLinkOtherDeviceCodeB = (EditText) findViewById(R.id.account_menu_link_other_device_code_b);
        accountMenuLinkOtherDeviceCodeB.setPrivateImeOptions("defaultInputmode=english;");
        accountMenuLinkOtherDeviceCodeB.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        accountMenuLinkOtherDeviceCodeB.setSingleLine(true);
        accountMenuLinkOtherDeviceCodeB.setFilters(inputFilter);
        accountMenuLinkOtherDeviceCodeB.addTextChangedListener(textWatcher);

        accountMenuLinkOtherDeviceCodeC = (EditText) findViewById(R.id.account_menu_link_other_device_code_c);
        accountMenuLinkOtherDeviceCodeC.setPrivateImeOptions("defaultInputmode=english;");
        accountMenuLinkOtherDeviceCodeC.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        accountMenuLinkOtherDeviceCodeC.setSingleLine(true);
        accountMenuLinkOtherDeviceCodeC.setFilters(inputFilter);
        accountMenuLinkOtherDeviceCodeC.addTextChangedListener(textWatcher);

        accountMenuLinkOtherDeviceCodeD = (EditText) findViewById(R.id.account_menu_link_other_device_code_d);
        accountMenuLinkOtherDeviceCodeD.setPrivateImeOptions("defaultInputmode=english;");
        accountMenuLinkOtherDeviceCodeD.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        accountMenuLinkOtherDeviceCodeD.setSingleLine(true);
        accountMenuLinkOtherDeviceCodeD.setFilters(inputFilter);
        accountMenuLinkOtherDeviceCodeD.addTextChangedListener(textWatcher);


        // Custom colors apply only when the configured strings are set.
        if (NXStringUtil.isNotNull(textColor)) {
            accountMenuLinkOtherDeviceCodeDesc.setTextColor(Color.parseColor(textColor));
        }

        if (NXStringUtil.isNotNull(btnTextColor)) {
            accountMenuLinkOtherDeviceCodeBtn.setTextColor(Color.parseColor(btnTextColor));
        }

        setImage(accountMenuLinkOtherDeviceCodeBtn, BUTTON_IMG_NAME);
        // The button starts tinted grey but is not disabled here. A click before input still
        // reaches validateMGTokenForGcid(), which requires exactly 16 characters.
        accountMenuLinkOtherDeviceCodeBtn.getBackground().setColorFilter(Color.parseColor("#ffaaaaaa"), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Positive runs the migration with the mgToken stored during validation. Negative only closes
     * the alert, so the code dialog stays open with its input.
     */
    private void showConfirmDialog() {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

                String message = localeManager.getString(R.string.npres_account_menu_receive_link_other_device_check_desc);
                String confirmStr = localeManager.getString(R.string.confirm);
                String cancleStr = localeManager.getString(R.string.npres_cancel);

                alertDialog.setMessage(message);

                alertDialog.setPositiveButton(confirmStr, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        migrationForGcid();
                    }
                });

                alertDialog.setNegativeButton(cancleStr, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alertDialog.create().show();
            }
        });

    }

    /**
     * Reads the fields again into mgToken. Input that is not exactly 16 characters is ignored with
     * no message. A server success opens the confirm alert; a failure shows result.errorText.
     */
    private void validateMGTokenForGcid() {

        mgToken = getMgToken();

        if (NXStringUtil.isNotNull(mgToken) && mgToken.length() == MGTOKEN_LENGTH) {

            validateMGTokenForGcid(mgToken, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    if (result.errorCode == 0) {
                        showConfirmDialog();
                    } else {
                        errorAlertDialog(result.errorText);
                    }
                }
            });
        }
    }

    /**
     * The mgToken parameter shadows the field; only the value passed in is sent.
     */
    private void validateMGTokenForGcid(String mgToken, final NPListener listener) {
        NXToyValidateMGTokenRequest request = (NXToyValidateMGTokenRequest) NXToyRequestUtil.create(NXToyRequestType.ValidateMGTokenForGcid, sessionManager);

        request.set(mgToken);
        request.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                listener.onResult(result);
            }
        });

        request.execAsync();
    }

    @Override
    public void onBackBtnClick() {
        super.onBackBtnClick();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After the base back handling, the link dialog is reopened unless a request is marked as
        // in progress.
        if (!isProcessing) {
            new NPAccountMenuLinkDialog(mActivity, listener).show();
        }
    }

    @Override
    public void onCloseBtnClick() {
        super.onCloseBtnClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: setLayout needs the inflated views, and setOnClickListener uses field D
        // and the button that setLayout assigns, which would be null if the order were reversed.
        setContentView(R.layout.account_menu_link_other_device_code);
        setFrame();
        setLayout();
        setOnClickListener();
    }

    @Override
    protected void setOnClickListener() {
        super.setOnClickListener();

        accountMenuLinkOtherDeviceCodeD.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key up makes one Enter press trigger one validation. Returning
                // false lets the key event continue to default handling.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            validateMGTokenForGcid();
                            break;
                    }
                }
                return false;
            }
        });

        accountMenuLinkOtherDeviceCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base class's isClickable() gate decides whether the click proceeds.
                if (isClickable()) {
                    validateMGTokenForGcid();
                }
            }
        });
    }
}
