/*
 * Full-screen dialog fragment that shows a menu of login options, starts a login for the option
 * tapped, and reports the outcome to a listener the caller supplies. newInstance packs the allowed
 * login types into the arguments, and onCreateDialog reads them back and builds the loading dialog
 * that onCreateView, onClick and onBackPressed then use, so those must run after it. Each login
 * result goes to loginListener on the UI thread, which either finishes, hands off to user recovery
 * or already-logged-in resolution, shows a channeling alert, or toasts the error. The loading
 * dialog's visibility also serves as the busy flag that blocks new taps and back presses.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.view.NPLoginSelectView;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.error.NXToyErrorCode;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONException;
import org.json.JSONObject;

public class NPLoginSelectDialog extends NPDialogFragment implements View.OnClickListener {

    public static final String TAG = "NPLoginSelectDialog";

    /**
     * Argument key under which newInstance stores the allowed login types and onCreateDialog reads
     * them back.
     */
    public static final String KEY_MEMBERSHIP_INFO = "useMembershipInfo";

    /**
     * Loading indicator shown while a login runs; onClick and onBackPressed treat isShowing() as
     * "a login is in progress".
     */
    private NPLoadingDialog progressDialog;
    /**
     * Set through setResultListener; it receives either the localized success result or the cancel
     * result from onBackPressed, and must be set before a login can succeed.
     */
    private NPListener resultListener;
    private ArrayList<Integer> membershipList;
    private NPLoginSelectView loginSelectView;

    /**
     * Converts the given list through a JSON string into an ArrayList, the type
     * putIntegerArrayList needs, so any List implementation can be passed in.
     */
    public static NPLoginSelectDialog newInstance(List<Integer> membershipList) {
        String memberList = NXJsonUtil.toJsonString(membershipList);
        ArrayList loginMenuList = (ArrayList) NXJsonUtil.fromObject(memberList, new TypeToken<ArrayList<Integer>>(){}.getType());

        NPLoginSelectDialog dialog = new NPLoginSelectDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", R.style.ToyDialogTheme);
        bundle.putIntegerArrayList(KEY_MEMBERSHIP_INFO, loginMenuList);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view gets the allowed login types and this fragment as its login-button listener, so
        // every login button lands in onClick below, while the close button goes through
        // onBackPressed and reports a cancel like the back key.
        loginSelectView = (NPLoginSelectView) inflater.inflate(R.layout.np_login_select_view, container, false);
        loginSelectView.setMembershipList(membershipList);
        loginSelectView.setOnLoginButtonClickListener(this);
        loginSelectView.setOnCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        return loginSelectView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        NXLog.debug("NPLoginSelectDialog oncreateDialog");
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Created here so it exists before onCreateView, onClick or onBackPressed query it.
        progressDialog = new NPLoadingDialog(getActivity());
        membershipList = getArguments().getIntegerArrayList(KEY_MEMBERSHIP_INFO);
        return dialog;
    }

    /**
     * Handles every login attempt, including those started by resolveAlreadyLoginedUser, which is
     * handed this same listener, so a resolution outcome runs back through these branches; the
     * work is posted to the UI thread because it touches dialogs and toasts.
     */
    private NPListener loginListener = new NPListener() {
        @Override
        public void onResult(final NXToyResult result) {
            final Activity activity = getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Error code 0 means success: errorText and errorDetail are overwritten with
                    // the localized success message before forwarding, then both the loading
                    // dialog and this dialog close.
                    if(result.errorCode == 0){
                        result.errorText = NXToyLocaleManager.getInstance().getString(R.string.npres_loginsuccess);
                        result.errorDetail = NXToyLocaleManager.getInstance().getString(R.string.npres_loginsuccess);
                        resultListener.onResult(result);
                        progressDialog.dismiss();
                        getDialog().dismiss();
                    } else if(result.errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode()){
                        // The loading dialog stays up through recovery and resolution;
                        // recoverUserListener or the repeated pass through this listener dismisses
                        // it.
                        recoverUser();
                    } else if(result.errorCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode()) {
                        NPAccount.getInstance(activity).resolveAlreadyLoginedUser(activity, loginListener);
                    } else if(result.errorCode == NXToyErrorCode.NEED_CHANNELING_AGREE.getCode()){
                        // Dismissed before the alert, so new login taps are accepted again while
                        // or after the alert shows.
                        progressDialog.dismiss();
                        showChannelingGuideAlert(result);
                    } else {
                        progressDialog.dismiss();
                        // For example errorText "Failed" with errorCode 5 gives the toast
                        // "Failed(5)"; this dialog stays open for another choice.
                        String errorMessage = String.format("%s(%d)", result.errorText, result.errorCode);
                        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

    private void recoverUser() {
        NPAccount.getInstance(getActivity()).recoverUser(getActivity(), recoverUserListener);
    }

    /**
     * Result of recoverUser: on success it forwards the same localized success result as
     * loginListener and closes this dialog, otherwise it toasts "text(code)" and leaves the menu
     * open.
     */
    private NPListener recoverUserListener = new NPListener() {
        @Override
        public void onResult(final NXToyResult result) {
            final Activity activity = getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    if(result.errorCode == 0){
                        result.errorText = NXToyLocaleManager.getInstance().getString(R.string.npres_loginsuccess);
                        result.errorDetail = NXToyLocaleManager.getInstance().getString(R.string.npres_loginsuccess);
                        resultListener.onResult(result);
                        dismiss();
                    } else {
                        String errorMessage = String.format("%s(%d)", result.errorText, result.errorCode);
                        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

    /**
     * Expects errorDetail to be a JSON object holding channelingErrorMessage and channelingUrl; if
     * it is not JSON, a key is missing (getString throws JSONException), or either value fails
     * NXStringUtil.isNotNull, only errorText is toasted.
     */
    private void showChannelingGuideAlert(NXToyResult result) {
        final Activity activity = getActivity();

        try {
            JSONObject errorJson = new JSONObject(result.errorDetail);
            String channelingErrorMessage = errorJson.getString("channelingErrorMessage");
            final String channelingUrl = errorJson.getString("channelingUrl");
            NXToyLocaleManager toyLocaleManager = NXToyLocaleManager.getInstance();
            if (NXStringUtil.isNotNull(channelingErrorMessage) && NXStringUtil.isNotNull(channelingUrl)) {
                AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        .setTitle(toyLocaleManager.getString(R.string.alert))
                        .setMessage(channelingErrorMessage)
                        .setPositiveButton(toyLocaleManager.getString(R.string.npres_channeling_agree_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(channelingUrl));
                                // Opens the URL with ACTION_VIEW; neither button dismisses this
                                // dialog, so the login menu remains when the user returns.
                                startActivity(browserIntent);
                            }
                        })
                        .setNegativeButton(toyLocaleManager.getString(R.string.npres_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // nothing to do
                            }
                        })
                        .create();
                alertDialog.show();
            } else {
                Toast.makeText(activity, result.errorText, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Toast.makeText(activity, result.errorText, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dlg = getDialog();
        // getDialog() is null when the fragment is not shown as a dialog; otherwise the window is
        // stretched to full screen after super.onStart() each time it starts.
        if (dlg != null) {
            dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Synchronized and guarded by the loading dialog, so a second tap while a login runs is
     * ignored and only logged.
     */
    @Override
    public synchronized void onClick(View view) {
        int loginType = -1;
        if(progressDialog.isShowing()){
            NXLog.debug( "Another Login operation is in progress..");
            return;
        }

        try{
            // The button's tag carries the login type; a null tag becomes the string "null", which
            // fails to parse like any non-numeric tag, leaving -1 for the default branch.
            loginType = Integer.parseInt(String.valueOf(view.getTag()));
        }catch (Exception e){
            NXLog.debug( "tag is not number type. exception:"+e.toString());
        }

        switch (loginType){
            case NPAccount.LoginTypeNXNet:
            case NPAccount.LoginTypeFaceBook:
            case NPAccount.LoginTypeEmail:
            case NPAccount.LoginTypeTwitter:
            case NPAccount.LoginTypeGoogle:
            case NPAccount.LoginTypeNaver:
            case NPAccount.LoginTypeNaverChannel:
            case 103:
            case 104:
            case NPAccount.LoginTypeLegoId:
            case NPAccount.LoginTypeGameCenter:
            case NPAccount.LoginTypeGuest:
                // Shown before the login starts so any further click or back press is ignored
                // until a listener dismisses it.
                progressDialog.show();
                NPAccount.getInstance(getActivity()).login(getActivity(), loginType, loginListener);
                break;
            default :
                NXLog.debug("login type is invalid!! loginType:"+loginType);
                break;
        }
    }

    public void setResultListener(NPListener resultAction) {
        resultListener = resultAction;
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed while a login runs; otherwise the caller, if set, gets
        // CODE_LOGIN_CANCELED with the localized cancel text before the base handling runs.
        if (progressDialog.isShowing()) {
            return;
        }
        if(resultListener != null){
            String errorMessage = NXToyLocaleManager.getInstance().getString(R.string.npres_logincancel);
            resultListener.onResult(new NXToyResult(NPAccount.CODE_LOGIN_CANCELED, errorMessage, errorMessage, NXToyRequestType.Login.getCode()));
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        loginSelectView.onConfigurationChanged(newConfig);
    }

    public void onPause() {
        super.onPause();

        // Pause and resume toggle the view's hidden flag to follow the fragment's visibility.
        loginSelectView.setHidden(true);
    }

    public void onResume() {
        super.onResume();

        loginSelectView.setHidden(false);
    }
}
