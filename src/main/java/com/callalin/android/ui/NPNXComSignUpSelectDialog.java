/*
 * Shows a full-screen sign-up choice dialog with an email button, a Google button and a close
 * button, rebuilding the session from its JSON argument in onCreate. The email button fetches
 * service info in the background behind a loading dialog, then opens the sign-up page in a
 * browser. The Google button checks Play services, then reads the account's name and email from
 * the NPGoogleSignIn set by setGoogleSignIn, logging in first only if that read fails. A
 * successful read opens NPNXComSignUpWebDialog with the serialized session, email and name.
 * setGoogleSignIn has to be called before the Google button is pressed.
 */
package com.callalin.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.NXToyGetSvcInfoRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.tools.platforminfo.NXToyPlatformInfo;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyServiceInfoResult;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.session.NXToySession;

public class NPNXComSignUpSelectDialog extends NPDialogFragment {

    public static final String TAG = "NPNXComSignUpSelectDialog";

    /**
     * Argument key for the session JSON; onCreate reads it back through setSession.
     */
    public static final String KEY_SESSION = "session";

    /**
     * Set in onCreate; passed to the request factory for the email path and serialized again with
     * Gson for the Google path.
     */
    private NXToySession session;

    private NPAuthListener resultListener;

    /**
     * All the nested Google callbacks share this one instance, so login, getUserInfo and logout
     * act on the same account state.
     */
    private NPGoogleSignIn googleSignIn;

    /**
     * Stays null until onCreate runs, which is why nxComSignUpByEmail checks it before calling
     * show.
     */
    private NPLoadingDialog progressDialog = null;

    /**
     * Values go into the arguments bundle rather than fields, so a fragment the framework
     * recreates keeps the theme and session.
     */
    public static NPNXComSignUpSelectDialog newInstance(String sessionJSON) {
        NPNXComSignUpSelectDialog dialog = new NPNXComSignUpSelectDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", R.style.ToyDialogTheme);
        bundle.putString(KEY_SESSION, sessionJSON);
        dialog.setArguments(bundle);

        return dialog;
    }


    /**
     * Shows the loading dialog, then sends a GetSvcInfo request for the current session. Its
     * listener dismisses the loader and opens the browser page whether or not the request
     * succeeded.
     */
    private void nxComSignUpByEmail() {
        final Activity activity = getActivity();

        if (progressDialog != null) {
            progressDialog.show();
        }

        // If the factory returns null, no request is sent.
        NXToyGetSvcInfoRequest request = (NXToyGetSvcInfoRequest) NXToyRequestFactory.createRequest(NXToyRequestType.GetSvcInfo, session);

        if (request != null) {
            request.setListener(new NXToyRequestListener() {
                @Override
                public void onComplete(final NXToyResult result) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // The page is opened inside runOnUiThread, so startActivity runs on the main
                    // thread whichever thread delivers onComplete.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The cast relies on a GetSvcInfo request completing with an
                            // NXToyServiceInfoResult.
                            NXToyServiceInfoResult.ResultSet resultSet = ((NXToyServiceInfoResult) result).result;

                            // On success the needverify flag follows nxkATL: a value of 2 sends
                            // needverify=1, and 1 or 3 send 0. Any non-zero errorCode falls to the
                            // branch below, which opens the same page with needverify=0, so
                            // sign-up still goes ahead without service info.
                            if (result.errorCode == 0) {

                                // verification is required when nxkATL is 2
                                Uri url = Uri.parse("https://member.publisher.example/mobile/join/mobilejoin.aspx?accesscode=218&pagetype=1&needverify=" + (resultSet.nxkATL == 2 ? "1" : "0"));

                                Intent intent = new Intent(Intent.ACTION_VIEW, url);

                                Bundle bundle = new Bundle();
                                bundle.putBoolean("create_new_tab", true);

                                intent.putExtras(bundle);

                                activity.startActivity(intent);

                            } else {
                                Uri url = Uri.parse("https://member.publisher.example/mobile/join/mobilejoin.aspx?accesscode=218&pagetype=1&needverify=0");

                                Intent intent = new Intent(Intent.ACTION_VIEW, url);

                                Bundle bundle = new Bundle();
                                bundle.putBoolean("create_new_tab", true);

                                intent.putExtras(bundle);

                                activity.startActivity(intent);
                            }
                        }
                    });


                }
            });

            request.execAsync();


        }
    }

    /**
     * Takes the name and email read from the Google account. A null in either shows the localized
     * read-failure toast and stops. Otherwise it opens the web sign-up dialog, and a non-zero
     * result from that dialog logs out of Google.
     */
    private void nxsignup(String PersonName, String email_ID) {
        Log.d("PLUSInfo", PersonName + " " + email_ID);
        final Activity activity = getActivity();
        if (PersonName == null || email_ID == null) {
            Toast.makeText(activity, NXLocalizedString.getText(activity, NXToyPlatformInfo.getDefaultPlatformInfo().getLocale().getLocaleCode(), R.string.nxjoin_gplus_read_userinfo_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        NPNXComSignUpWebDialog dialog = NPNXComSignUpWebDialog.newInstance(new Gson().toJson(session), email_ID, PersonName);
        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String message, Bundle resultBundle) {

                if (errorCode != 0) {
                    googleSignIn.logout(activity, null);
                }

            }
        });
        dialog.show(activity.getFragmentManager(), NPNXComSignUpWebDialog.TAG);
    }

    /**
     * When NXStringUtil.isNotNull rejects the string, a new NXToySession is used instead of
     * parsing.
     */
    private void setSession(String sessionJSON) {
        if (NXStringUtil.isNotNull(sessionJSON)) {
            session = NXJsonUtil.fromObject(sessionJSON, NXToySession.class);
        } else {
            session = new NXToySession();
        }
    }

    /**
     * Public entry for the Google button. It stops after the availability check when Play services
     * are missing, and does nothing when googleSignIn has not been set.
     */
    public void nxComSignUpByGoogle() {
        final Activity activity = getActivity();


        // User-resolvable errors show the Play services error dialog with request code 9001. Other
        // errors are only logged, and sign-up does not go on.
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(result)) {
                GoogleApiAvailability.getInstance().getErrorDialog(activity, result, 9001).show();
            } else {
                Log.i("GooglePlusLogin", "This device is not supported.");
            }
        } else {
            if (googleSignIn != null) {
                googleSignIn.getUserInfo(activity, new NPAuthListener() {
                    @Override
                    public void onResult(int errorCode, String errorString, Bundle resultBundle) {
                        NXLog.debug("getUserInfo errorCode = " + errorCode);

                        // Reads the account without logging in first; login is tried only when
                        // this read fails.
                        if (errorCode == 0) {
                            String PersonName = resultBundle.getString("KEY_PERSON_NAME");
                            String email_ID = resultBundle.getString("KEY_EMAIL");

                            nxsignup(PersonName, email_ID);
                        } else {
                            // Login, then a second getUserInfo. After that second read, logout
                            // runs on both success and failure. The first path, where the user was
                            // already signed in, logs out only when the web dialog reports an
                            // error.
                            googleSignIn.login(activity, new NPAuthListener() {
                                @Override
                                public void onResult(int errorCode, String errorString, Bundle resultBundle) {
                                    // Read once here, so both failure toasts below use the same
                                    // locale code.
                                    final NXLocale.LOCALE locale = NXToyPlatformInfo.getDefaultPlatformInfo().getLocale();

                                    if (errorCode == 0) {

                                        googleSignIn.getUserInfo(activity, new NPAuthListener() {
                                            @Override
                                            public void onResult(int errorCode, String errorString, Bundle resultBundle) {
                                                if (errorCode == 0) {
                                                    String PersonName = resultBundle.getString("KEY_PERSON_NAME");
                                                    String email_ID = resultBundle.getString("KEY_EMAIL");
                                                    nxsignup(PersonName, email_ID);
                                                } else {
                                                    Toast.makeText(activity, NXLocalizedString.getText(activity, locale.getLocaleCode(), R.string.nxjoin_gplus_read_userinfo_fail), Toast.LENGTH_SHORT).show();
                                                }
                                                // Runs after nxsignup has already copied the name
                                                // and email into the web dialog's arguments.
                                                googleSignIn.logout(activity, null);
                                            }
                                        });

                                    } else {
                                        Toast.makeText(activity, NXLocalizedString.getText(activity, locale.getLocaleCode(), R.string.nxjoin_gplus_read_userinfo_fail), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Only delegates; the close button calls it, so closing behaves like the back key in
     * NPDialogFragment.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * onCreate runs before onCreateDialog, so the loader and session exist before any button can
     * be clicked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new NPLoadingDialog(getActivity());
        setSession(getArguments().getString(KEY_SESSION));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.nxjoin_select);
        // Set after setContentView so the window fills the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Activity activity = getActivity();
        // Read once and used for all four labels.
        String localeCode = NXToyPlatformInfo.getDefaultPlatformInfo().getLocale().getLocaleCode();

        TextView nxjoin_title = (TextView) dialog.findViewById(R.id.nxjoin_title);
        TextView nxjoin_gplus_description = (TextView) dialog.findViewById(R.id.nxjoin_gplus_description);
        Button nxjoin_select_email_btn = (Button) dialog.findViewById(R.id.nxjoin_select_email_btn);
        Button nxjoin_select_gplus_btn = (Button) dialog.findViewById(R.id.nxjoin_select_gplus_btn);
        Button nxjoin_select_close_btn = (Button) dialog.findViewById(R.id.nxcom_signup_close_btn);

        nxjoin_title.setText(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_join_btn));
        nxjoin_gplus_description.setText(NXLocalizedString.getText(activity, localeCode, R.string.nxjoin_gplus_description));
        nxjoin_select_email_btn.setText(NXLocalizedString.getText(activity, localeCode, R.string.nxjoin_email_btn));
        nxjoin_select_gplus_btn.setText(NXLocalizedString.getText(activity, localeCode, R.string.nxjoin_gplus_btn));

        nxjoin_select_email_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nxComSignUpByEmail();
            }
        });

        nxjoin_select_gplus_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nxComSignUpByGoogle();
            }
        });

        nxjoin_select_close_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        return dialog;
    }

    /**
     * Must be called before the Google button is used; without it nxComSignUpByGoogle returns
     * after the availability check.
     */
    public void setGoogleSignIn(NPGoogleSignIn googleSignIn) {
        this.googleSignIn = googleSignIn;
    }
    public void setResultListener(NPAuthListener listener) {
        resultListener = listener;
    }
}
