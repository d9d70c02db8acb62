/*
 * Shows a full-window ID/password dialog that either logs in or fetches an NPSN, depending on the
 * mode in its arguments. Every request is built from a session restored from JSON. The login
 * button checks the input with checkIDPW, then onLogin sends it to getNXUserNPSN or, after a
 * two-second background wait, to nxLogin. Request callbacks run on the UI thread and dismiss the
 * shared progressDialog. They then either pass a bundle of JSON strings to resultListener and
 * close the dialog, or show the error text and keep it open. Login code 2012 leads through a
 * confirmation to processGoNXAuth and a web authentication dialog, while the other buttons open
 * ID/PW search, sign-up or a cancel with code 90201.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.stats.NPMapWrapper;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.NXToyEncryptForNXKRealNameAuthentication;
import kr.co.callalin.toy.api.request.NXToyGetNpsnRequest;
import kr.co.callalin.toy.api.request.NXToyLoginRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.error.NXToyErrorCode;
import kr.co.callalin.toy.api.request.tools.platforminfo.NXToyPlatformInfo;
import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyNXKEncryptResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.session.NXToySession;

public class NPNXComLoginDialog extends NPDialogFragment {

    public static final String TAG = "NPNXComLoginDialog";

    /**
     * Mode values stored under KEY_MODE. Only CODE_USING_TYPE_GET_NPSN changes behaviour in this
     * class, so any other value, including CODE_USING_TYPE_RECOVERY, takes the login path.
     */
    public static final int CODE_USING_TYPE_LOGIN = 0;
    public static final int CODE_USING_TYPE_GET_NPSN = 1;
    public static final int CODE_USING_TYPE_RECOVERY = 2;

    /**
     * KEY_MODE and KEY_EXTRA_DATA are argument keys filled by newInstance. KEY_TOY_RESULT and
     * KEY_TOY_SESSION are keys of the bundle given to resultListener, and each holds a JSON
     * string.
     */
    public static final String KEY_MODE = "mode";
    public static final String KEY_EXTRA_DATA = "extraData";
    public static final String KEY_TOY_RESULT = "toyresult";
    public static final String KEY_TOY_SESSION = "toysession";

    /**
     * Session used to build every request and serialized into result bundles. setSession replaces
     * it in onCreate, so it is null only before onCreate has run.
     */
    private NXToySession session = null;
    /**
     * Must be set before a login or NPSN request completes, because those callbacks call it
     * directly. onBackPressed skips it when it is null.
     */
    private NPAuthListener resultListener;

    /**
     * One loading indicator shared by all request paths. It is created in onCreate, shown before a
     * request and dismissed on the UI thread when the request completes. While it is showing,
     * onBackPressed does nothing.
     */
    private NPLoadingDialog progressDialog;

    private int mode = CODE_USING_TYPE_LOGIN;

    /**
     * Only handed on to the sign-up selection dialog in signUpNXCom.
     */
    private NPGoogleSignIn googleSignIn;
    /**
     * Set in onCreateDialog and used for every localized text lookup. The methods reached from the
     * dialog's buttons rely on onCreateDialog having run first.
     */
    private String localeCode;

    /**
     * Returns true only when NXStringUtil.isNull rejects neither value. Otherwise it shows a
     * centred short toast for the first missing field and returns false. The ID is checked before
     * the password, so a form with both fields missing only mentions the ID.
     */
    private boolean checkIDPW(String strID, String strPW) {
        Activity context = getActivity();
        boolean bResult = false;

        if (NXStringUtil.isNull(strID)) {
            Toast toast = Toast.makeText(context, NXLocalizedString.getText(context, this.localeCode, R.string.nplogin_need_id), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        } else if (NXStringUtil.isNull(strPW)) {
            Toast toast = Toast.makeText(context, NXLocalizedString.getText(context, this.localeCode, R.string.nplogin_need_pw), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        } else {
            bResult = true;
        }

        return bResult;
    }

    /**
     * Reads the ID stored by saveLastNexonComID in the private "nxinfo" preferences, falling back
     * to the literal default when nothing was saved.
     */
    private String getLastNexonComID() {
        return getActivity().getSharedPreferences("nxinfo", Activity.MODE_PRIVATE).getString("nxid", "");
    }

    /**
     * Asks for the NPSN of the given credentials using the dialog's session. Unlike the login
     * path, there is no delay before sending and no saving of the ID.
     */
    private void getNXUserNPSN(String id, String password) {
        final Activity activity = getActivity();

        progressDialog.show();

        NXToyGetNpsnRequest request = (NXToyGetNpsnRequest)NXToyRequestFactory.createRequest(NXToyRequestType.GetNpsnWithNX, session);
        assert request != null;
        // The account type passed is NPAccount.LoginTypeNXNet, the same type nxLogin uses.
        request.set(id, password, NPAccount.LoginTypeNXNet);

        request.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult result) {
                // As in nxLogin, all result handling happens on the UI thread: dismissing, the
                // listener, closing and the toast.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != progressDialog && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // The bundle is built before the branch but is delivered only on the two
                        // outcomes that close the dialog.
                        Bundle bundle = new Bundle();
                        bundle.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));
                        bundle.putString(KEY_TOY_SESSION, NXJsonUtil.toJsonString(session));

                        // Code 0 is reported with the result's errorText and 1203 with its own
                        // code, and both close the dialog. Any other code shows errorText as a
                        // long toast and leaves the dialog open so the user can retry.
                        if (result.errorCode == 0) {
                            resultListener.onResult(0, result.errorText, bundle);
                            NPNXComLoginDialog.this.dismiss();
                        } else if (result.errorCode == 1203) {
                            resultListener.onResult(result.errorCode, result.errorText, bundle);
                            NPNXComLoginDialog.this.dismiss();
                        } else  {
                            Toast.makeText(activity, result.errorText, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        request.execAsync();
    }

    /**
     * The theme, mode and session JSON go into the fragment arguments, which survive re-creation;
     * onCreate reads them back. An extraData that NXStringUtil treats as null gives a fresh
     * session.
     */
    public static NPNXComLoginDialog newInstance(int mode, String extraData) {
        NPNXComLoginDialog loginDialog = new NPNXComLoginDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putInt(KEY_MODE, mode);
        args.putString(KEY_EXTRA_DATA, extraData);
        loginDialog.setArguments(args);
        return loginDialog;
    }

    /**
     * Sends the login request, attaching client metadata from NPMapWrapper.
     */
    private void nxLogin(final String id, final String password) {
        final Activity activity = getActivity();

        // The check prevents a second show() call, because sleepAfterNXLogin has normally already
        // shown the loader.
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }

        NXToyLoginRequest request = (NXToyLoginRequest)NXToyRequestFactory.createRequest(NXToyRequestType.LoginWithNX, session);
        assert request != null;

        request.set(id, password, NPAccount.LoginTypeNXNet, NPMapWrapper.base64JSONClientMetadata());
        request.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // On success the ID is saved so it can be prefilled the next time the
                        // dialog is created. The listener then gets code 0 and an empty message,
                        // and the dialog closes.
                        if(result.errorCode == 0) {
                            saveLastNexonComID(id);

                            Bundle bundle = new Bundle();
                            bundle.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));
                            bundle.putString(KEY_TOY_SESSION, NXJsonUtil.toJsonString(session));

                            resultListener.onResult(0, "", bundle);
                            NPNXComLoginDialog.this.dismiss();

                        } else if (result.errorCode == 2012) {
                            // Code 2012 keeps this dialog open and asks for confirmation. No does
                            // nothing. Yes, which is set as the neutral button, shows the loader
                            // and passes this login result to processGoNXAuth.
                            String title = NXLocalizedString.getText(activity, localeCode, R.string.alert);
                            String text = NXLocalizedString.getText(activity, localeCode, R.string.nxauth2_text);
                            String no = NXLocalizedString.getText(activity, localeCode, R.string.no);
                            String yes = NXLocalizedString.getText(activity, localeCode, R.string.yes);

                            AlertDialog.Builder confirmDialog = new AlertDialog.Builder(activity);
                            confirmDialog.setTitle(title)
                                    .setMessage(text)
                                    .setNegativeButton(no, null)
                                    .setNeutralButton(yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dlg, int whichPosition) {
                                            progressDialog.show();
                                            processGoNXAuth(result);
                                        }
                                    })
                                    .create().show();

                        } else if(result.errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode() ||
                                result.errorCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode() ||
                                result.errorCode == 1201) {
                            // These three codes, like success, are handed to the caller with the
                            // result and session bundle, and the dialog closes. The listener then
                            // decides what to do.
                            Bundle bundle = new Bundle();
                            bundle.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));
                            bundle.putString(KEY_TOY_SESSION, NXJsonUtil.toJsonString(session));
                            resultListener.onResult(result.errorCode, result.errorText, bundle);
                            NPNXComLoginDialog.this.dismiss();
                        } else {
                            // Any other failure only shows a long toast, so the user can correct
                            // the input and try again.
                            Toast.makeText(activity, result.errorText, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        request.execAsync();
    }

    /**
     * Handler for the login button; nothing is sent unless checkIDPW passes.
     */
    private void onLogin(final String id, final String password) {
        if (checkIDPW(id, password)) {
            if (mode == NPNXComLoginDialog.CODE_USING_TYPE_GET_NPSN) {
                getNXUserNPSN(id, password);
            } else {
                sleepAfterNXLogin(id, password);
            }
        }
    }

    private void processGoNXAuth(NXToyResult result) {
        // The cast assumes a login result, which holds on the only caller's path, the code 2012
        // branch of nxLogin.
        NXToyLoginResult loginResult = (NXToyLoginResult)result;
        // A separate session built from the login result's npSN, npToken and umKey, plus this
        // session's service ID. The encryption request then carries the account from the login
        // result while the dialog's own session stays unchanged.
        NXToySession tempSession = new NXToySession();
        tempSession.setNpsn(loginResult.result.npSN);
        tempSession.setNPToken(loginResult.result.npToken);
        tempSession.setUMKey(loginResult.result.umKey);
        tempSession.setType(NPAccount.LoginTypeNXNet);
        tempSession.setServiceId(this.session.getServiceId());

        NXToyEncryptForNXKRealNameAuthentication request = (NXToyEncryptForNXKRealNameAuthentication)NXToyRequestFactory.createRequest(NXToyRequestType.EncryptForNXKRealNameAuthentication, tempSession);
        // When the factory returns null, no request is sent.
        if(null != request) {
            request.setListener(new NXToyRequestListener() {
                @Override
                public void onComplete(NXToyResult response) {
                    final NXToyNXKEncryptResult encryptResult = (NXToyNXKEncryptResult)response;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != progressDialog && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            // On success the encrypted value, together with the dialog's own
                            // session as Gson JSON, opens the web authentication dialog on top of
                            // this one. On failure a short toast shows the error text.
                            if(encryptResult.errorCode == 0) {
                                Gson gson = new Gson();
                                String json = gson.toJson(session);

                                NPNXComUserAuthWebDialog webDialog = NPNXComUserAuthWebDialog.newInstance(encryptResult.result.encrypt, json);
                                webDialog.setResultListener(new NPAuthListener() {
                                    @Override
                                    public void onResult(int errorCode, String msg, Bundle bundle) {

                                    }
                                });
                                webDialog.show(getActivity().getFragmentManager(), "NPNXComUserAuthWebDialog");
                            } else {
                                Toast.makeText(getActivity(), encryptResult.errorText, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            request.execAsync();
        }
    }

    /**
     * apply() writes in the background, and getLastNexonComID reads the value back when the next
     * dialog is created.
     */
    private void saveLastNexonComID(String id) {
        getActivity().getSharedPreferences("nxinfo", Activity.MODE_PRIVATE).edit().putString("nxid", id).apply();
    }

    private void searchIDPW() {
        final Activity activity = getActivity();

        // List positions 0 and 1 must match CODE_SEARCH_TYPE_ID and CODE_SEARCH_TYPE_PW, because
        // the click handler compares `which` against those constants. The ID entry therefore has
        // to stay first.
        String searchItems[] = {NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchid_btn),
                NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchpw_btn)};

        new AlertDialog.Builder(activity)
                .setTitle(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchidpw_desc))
                .setItems(searchItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both choices open the same search web dialog with the session serialized
                        // by Gson and differ only in the search type; this dialog stays open
                        // beneath it.
                        Gson gson = new Gson();
                        String json = gson.toJson(session);
                        NPNXComSearchIDPWDialog webDialog;
                        if (which == NPNXComSearchIDPWDialog.CODE_SEARCH_TYPE_ID) {
                            Log.i("Toy", "Search ID");
                            webDialog = NPNXComSearchIDPWDialog.newInstance(json, NPNXComSearchIDPWDialog.CODE_SEARCH_TYPE_ID);
                            webDialog.setResultListener(new NPAuthListener() {
                                @Override
                                public void onResult(int result, String msg, Bundle opt) {
                                }
                            });
                            webDialog.show(activity.getFragmentManager(), "NPNXComSearchIDPWDialog");
                        } else if (which == NPNXComSearchIDPWDialog.CODE_SEARCH_TYPE_PW) {
                            Log.i("Toy", "Search PW");
                            webDialog = NPNXComSearchIDPWDialog.newInstance(json, NPNXComSearchIDPWDialog.CODE_SEARCH_TYPE_PW);
                            webDialog.setResultListener(new NPAuthListener() {
                                @Override
                                public void onResult(int result, String msg, Bundle opt) {
                                }
                            });
                            webDialog.show(activity.getFragmentManager(), "NPNXComSearchIDPWDialog");
                        }
                    }
        })
                .setNegativeButton(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchidpw_close_btn),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
        }).create().show();
    }

    private void setSession(String jsonSession) {
        //이전단게에서 세션정보를 넘겨받는게 없을때 초기화 하는곳
        if (NXStringUtil.isNotNull(jsonSession)) {
            // A non-empty string is parsed as the session handed over from an earlier step.
            session = NXJsonUtil.fromObject(jsonSession, NXToySession.class);
        } else {
            session = new NXToySession();
        }
    }

    /**
     * 로그인 하기전에 어느정도 딜레이를 둔다
     */
    private void sleepAfterNXLogin(final String id, final String password) {
        // Shows the loader at once, then waits 2000 ms on a new thread so the UI thread is not
        // blocked. An interrupt only cuts the wait short, and the login still goes ahead.
        final Activity activity = getActivity();
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // nxLogin builds the request and touches dialogs, so it is run back on the UI
                // thread, unless the screen lost its activity during the wait.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            nxLogin(id, password);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Also reached from the close button. While the loader is showing, nothing happens, so a
     * request in progress cannot be abandoned. Otherwise the listener, if set, gets code 90201
     * with a result bundle before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (!(progressDialog != null && progressDialog.isShowing())) {

            if (null != resultListener) {
                Bundle bundle = new Bundle();
                bundle.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(new NXToyResult(90201,"user canceled", "")));
                resultListener.onResult(90201, "user cancel", bundle);
            }

            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here, so the dialog has to be created through
        // newInstance.
        mode = getArguments().getInt(KEY_MODE, CODE_USING_TYPE_LOGIN);
        // The loader is bound to the activity the fragment has at creation time.
        progressDialog = new NPLoadingDialog(getActivity());
        setSession(getArguments().getString(KEY_EXTRA_DATA, ""));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window is stretched to match its parent in both directions, which makes the login
        // screen fill the display.
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        dlg.setContentView(R.layout.nplogin);
        dlg.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
                android.view.WindowManager.LayoutParams.MATCH_PARENT);

        Activity activity = getActivity();
        // localeCode is set here, before any text lookup below and before any click handler can
        // run.
        localeCode = NXToyPlatformInfo.getDefaultPlatformInfo().getLocale().getLocaleCode();

        /* NPLogin Title */
        TextView title = (TextView)dlg.findViewById(R.id.nplogin_title);
        title.setText(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_login));

        /* NPLogin Inputs */
        final EditText inputIdEditText = (EditText)dlg.findViewById(R.id.nplogin_id);
        inputIdEditText.setHint(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_id_hint));

        final EditText inputPasswordEditText = (EditText)dlg.findViewById(R.id.nplogin_pw);
        inputPasswordEditText.setHint(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_pw_hint));

        /* Login */
        final Button loginBtn = (Button)dlg.findViewById(R.id.nplogin_login_btn);
        loginBtn.setText(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_login));

        final Button recoveryBtn = (Button)dlg.findViewById(R.id.nplogin_recovery_btn);
        recoveryBtn.setText(NXLocalizedString.getText(activity, localeCode, R.string.nxlogin_recover_btn));

        /* NPLogin Sign Up */
        final Button joinBtn = (Button)dlg.findViewById(R.id.nplogin_join_btn);
        joinBtn.setText(NXLocalizedString.getText(activity, localeCode, R.string.nxjoin_description));

        /* NPLogin Search ID/PW */
        final Button searchIDPWBtn = (Button)dlg.findViewById(R.id.nplogin_searchidpw_btn);
        searchIDPWBtn.setText(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchidpw_btn));

        /* NPLogin Exit */
        final Button closeBtn = (Button)dlg.findViewById(R.id.nxcom_login_close_btn);

        // When a previous login saved an ID, it is prefilled and focus moves to the password
        // field.
        String id = getLastNexonComID();
        if (NXStringUtil.isNotNull(id)) {
            inputIdEditText.setText(id);
            inputPasswordEditText.requestFocus();
        }

        // A private IME option asking the keyboard to start in English input mode for the ID
        // field.
        inputIdEditText.setPrivateImeOptions("defaultInputmode=english;");

        // In NPSN mode the sign-up button is hidden, so only login, search and close remain.
        if (mode == CODE_USING_TYPE_GET_NPSN) {
            dlg.findViewById(R.id.nplogin_join_btn).setVisibility(View.GONE);
        }

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text of both fields is passed on, and onLogin validates it.
                onLogin(inputIdEditText.getText().toString(), inputPasswordEditText.getText().toString());
            }
        });

        searchIDPWBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchIDPW();
            }
        });

        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpNXCom();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through onBackPressed so the cancel code reaches the listener in
                // the same way.
                NPNXComLoginDialog.this.onBackPressed();
            }
        });

        return dlg;
    }

    public void setGoogleSignIn(NPGoogleSignIn googleSignIn) {
        this.googleSignIn = googleSignIn;
    }

    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Opens the sign-up selection dialog with the session as Gson JSON and the stored Google
     * sign-in object. This dialog is not dismissed and stays beneath it.
     */
    public void signUpNXCom() {
        Gson gson = new Gson();
        String json = gson.toJson(session);
        NPNXComSignUpSelectDialog dialog;

        dialog = NPNXComSignUpSelectDialog.newInstance(json);
        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int result, String msg, Bundle opt) {

            }
        });
        dialog.setGoogleSignIn(this.googleSignIn);
        dialog.show(getActivity().getFragmentManager(), "NPNXComSignUpSelectDialog");
    }
}
