/*
 * A full-screen dialog fragment that collects an ID and password, sends them in a GetNexonSN
 * request built from a session restored from JSON, and passes a successful result to a registered
 * listener. newInstance puts the session JSON into the fragment arguments, onCreate parses it, and
 * onCreateDialog then builds the views and wires the buttons. Login runs asynchronously behind a
 * loading dialog, and back presses do nothing while that dialog shows. A second menu opens ID or
 * password search dialogs and passes them the session serialized back to JSON.
 */
package com.callalin.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.NXToyGetNexonSNRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.tools.platforminfo.NXToyPlatformInfo;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Nexon.com 계정 ID/PW 로 Nexon SN 을 요청하는 다이얼로그
 */
public class NPGetNexonSNDialog extends NPDialogFragment {
    //region Fields
    final static public String TAG = "NPGetNexonSNDialog";

    /**
     * Argument key under which newInstance stores the session JSON that onCreate reads back.
     */
    final static public String KEY_SESSION = "session";
    /**
     * Bundle key under which a successful result, serialized to JSON, is handed to the result
     * listener.
     */
    final static public String KEY_TOY_RESULT = "toyresult";

    /**
     * Parsed in onCreate by setSession; used to build the login request and serialized again for
     * the search dialogs.
     */
    private NXToySession session;
    /**
     * Assigned in onCreateDialog; nxLogin and searchIDPW read it for their localized text, so they
     * rely on the views having been built first.
     */
    private String localeCode;

    /**
     * setResultListener must be called before a login can succeed, because onComplete calls this
     * listener directly on success.
     */
    private NPAuthListener resultListener;
    /**
     * Created in onCreate; whether it is showing is how onBackPressed tells that a login request
     * is still pending.
     */
    private NPLoadingDialog progressDialog;
    //endregion

    /**
     * 세션 JSON 문자열을 인자로 담아 다이얼로그를 생성
     */
    static public NPGetNexonSNDialog newInstance(String session) {
        NPGetNexonSNDialog instance = new NPGetNexonSNDialog();

        Bundle param = new Bundle();
        // The theme resource is passed in the same arguments Bundle as the session string.
        param.putInt("android:theme", R.style.ToyDialogTheme);
        param.putString(KEY_SESSION, session);

        instance.setArguments(param);

        return instance;
    }

    @Override
    public void onBackPressed() {
        // The close button also routes here, so neither back nor close can dismiss the dialog
        // while the loading dialog covers a pending request.
        if (progressDialog.isShowing() == false)
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must exist before onBackPressed runs, since that method checks it without a null
        // guard.
        progressDialog = new NPLoadingDialog(getActivity());

        // A null or empty argument leads to a fresh, empty session rather than a parse.
        setSession(getArguments().getString(KEY_SESSION));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.npgetnexonsn);
        // Stretches the window to fill the screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final Activity activity = getActivity();

        localeCode = NXToyPlatformInfo.getDefaultPlatformInfo().getLocale().getLocaleCode();

        TextView titleText = (TextView) dialog.findViewById(R.id.getnexonsn_title);
        final EditText inputIdEditText = (EditText) dialog.findViewById(R.id.nplogin_id);
        final EditText inputPasswordEditText = (EditText) dialog.findViewById(R.id.nplogin_pw);
        Button loginButton = (Button) dialog.findViewById(R.id.nplogin_login_btn);
        Button searchIdPwButton = (Button) dialog.findViewById(R.id.nplogin_searchidpw_btn);
        Button closeButton = (Button) dialog.findViewById(R.id.getnexonsn_close_btn);

        titleText.setText(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_login));
        inputIdEditText.setHint(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_id_hint));
        inputPasswordEditText.setHint(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_pw_hint));
        loginButton.setText(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_login));
        searchIdPwButton.setText(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchidpw_btn));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field text is read at click time, so edits made after the dialog opens are
                // included.
                nxLogin(inputIdEditText.getText().toString(), inputPasswordEditText.getText().toString());
            }
        });

        searchIdPwButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchIDPW();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes through onBackPressed so the pending-request check applies to this
                // button too.
                NPGetNexonSNDialog.this.onBackPressed();
            }
        });

        return dialog;
    }

    private void nxLogin(String id, String pw) {
        final Activity activity = getActivity();

        Toast toast;

        // The ID is validated before the password; with both fields empty only the ID message
        // appears, and no request is sent.
        if (NXStringUtil.isNull(id)) {
            toast = Toast.makeText(activity, NXLocalizedString.getText(activity, localeCode, R.string.nplogin_need_id), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return;
        }

        if (NXStringUtil.isNull(pw)) {
            toast = Toast.makeText(activity, NXLocalizedString.getText(activity, localeCode, R.string.nplogin_need_pw), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return;
        }

        // The loading dialog is shown before the request is created, which blocks back and close
        // until onComplete dismisses it.
        progressDialog.show();
        // The factory result is cast to the GetNexonSN request type that matches the requested
        // NXToyRequestType.
        NXToyGetNexonSNRequest request = (NXToyGetNexonSNRequest) NXToyRequestFactory.createRequest(NXToyRequestType.GetNexonSN, session);
        assert request != null;

        request.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult result) {
                // Dismisses the loading dialog only if it is still up, so back and close work
                // again after any outcome.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // An errorCode of 0 means success: the whole result goes to the listener as JSON
                // under KEY_TOY_RESULT, along with the code and text, and then this dialog closes.
                if (result.errorCode == 0) {
                    Bundle param = new Bundle();
                    param.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));

                    resultListener.onResult(result.errorCode, result.errorText, param);
                    NPGetNexonSNDialog.this.dismiss();
                } else {
                    // On failure the error text is toasted on the UI thread and this dialog stays
                    // open, so the user can retry.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, result.errorText, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        // The listener is attached before the credentials are set and the request starts, so the
        // completion cannot be missed.
        request.set(id, pw);
        request.execAsync();
    }

    private void searchIDPW() {
        final Activity activity = getActivity();
        // The item order sets the index received in onClick: 0 opens ID search and 1 opens
        // password search.
        final CharSequence[] items = new CharSequence[] {
                NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchid_btn),
                NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchpw_btn)
        };

        new AlertDialog.Builder(activity)
                .setTitle(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchidpw_desc))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The current session is serialized with Gson each time an item is picked,
                        // and the child dialog receives it as its argument string.
                        String session = new Gson().toJson(NPGetNexonSNDialog.this.session);
                        if (i == 0) {
                            Log.i("Toy", "Search ID");
                            NPNXComSearchIDPWDialog dialog = NPNXComSearchIDPWDialog.newInstance(session, NPNXComSearchIDPWDialog.CODE_SEARCH_TYPE_ID);
                            dialog.setResultListener(new NPAuthListener() {
                                @Override
                                public void onResult(int errorCode, String errorText, Bundle param) {

                                }
                            });
                            dialog.show(activity.getFragmentManager(), "NPNXComSearchIDPWDialog");
                        } else if (i == 1) {
                            Log.i("Toy", "Search PW");
                            NPNXComSearchIDPWDialog dialog = NPNXComSearchIDPWDialog.newInstance(session, NPNXComSearchIDPWDialog.CODE_SEARCH_TYPE_PW);
                            dialog.setResultListener(new NPAuthListener() {
                                @Override
                                public void onResult(int errorCode, String errorText, Bundle param) {

                                }
                            });
                            dialog.show(activity.getFragmentManager(), "NPNXComSearchIDPWDialog");
                        }
                    }
                }).setNegativeButton(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchidpw_close_btn), new DialogInterface.OnClickListener() {
            // This button has no extra action; choosing it just closes the menu.
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).create().show();
    }

    /**
     * Non-empty JSON is parsed into an NXToySession; otherwise an empty session is created, so the
     * session field is not left unset after onCreate.
     */
    private void setSession(String session) {
        if (NXStringUtil.isNotNull(session))
            this.session = NXJsonUtil.fromObject(session, NXToySession.class);
        else
            this.session = new NXToySession();
    }

    /**
     * Registers the receiver of the success result that nxLogin delivers.
     */
    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }
}
