/*
 * Shows a dialog that lets the user switch to, or link, another login type: one button per enabled
 * type from NPCommonPrefCtl, except guest and the current type, sorted by display priority. A
 * click starts npAccount.changeAccount, and loginListener, registered in onCreate and unregistered
 * in onStop, handles the result on the UI thread, branching into user recovery, conflict
 * resolution, a channeling consent alert, a success alert or a toast. The isProcessing flag from
 * the base dialog blocks further clicks and the return to NPAccountMenuDialog while a change runs;
 * the caller's listener gets the result only on success.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.toy.api.request.error.NXToyErrorCode;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;
import kr.co.callalin.mdev.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.common.NPScrollView;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONException;
import org.json.JSONObject;

public class NPAccountMenuChangeDialog extends NPAccountMenuDialogBase {
    
    /**
     * With this many buttons or more, drawAccountIcon turns scrolling on; e.g. 4 buttons enable
     * it, while 3 leave the scroll view as it was.
     */
    private int defaultImageCountPerLine = 4;
    private LinearLayout accountMenuLoginIcon; //계정교체 아이콘 layout
    private TextView accountMenuLinkAccountDesc; //계정교체 desc
    private String title;
    /**
     * Filled by setAccountTypeDisplayInfo before drawAccountIcon reads it; each button's tag holds
     * its login type as an Integer.
     */
    private List<Button> loginButtonList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_menu_change_account);
        setFrame();
        // Must follow setContentView, since it looks up views in that layout.
        setLayout();
        setOnClickListener();
        
        // onStop unregisters this same listener object.
        npAccount.registerResultListener(loginListener);
        
    }
    
    public NPAccountMenuChangeDialog(Activity activity, NPListener listener) {
        super(activity,listener);
        // loginType is set by the base constructor: a guest gets the link wording, any other type
        // the change wording.
        if(this.loginType==NPAccount.LoginTypeGuest)
            this.title = localeManager.getString(R.string.npres_account_menu_link_account_btn);
        else
            this.title = localeManager.getString(R.string.npres_account_menu_change_account_btn);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // While a change is running, back does not reopen the account menu.
        if(!isProcessing){
            new NPAccountMenuDialog(mActivity,listener).show();
        }
    }
    
    @Override
    public void onBackBtnClick() {
        super.onBackBtnClick();
    }
    
    @Override
    public void onCloseBtnClick() {
        super.onCloseBtnClick();
    }
    
    private void setLayout(){
        //set title text
        setTitle(this.title);
        //login icon layout
        this.accountMenuLoginIcon = (LinearLayout)findViewById(R.id.account_menu_login_icon);
        this.accountMenuLinkAccountDesc = (TextView)findViewById(R.id.account_menu_link_account_desc);
        
        String linkAccountDesc = "";
        // Game Center and every other non-guest type share the common description; only guest has
        // its own.
        if(loginType==NPAccount.LoginTypeGameCenter){
            linkAccountDesc = localeManager.getString(R.string.npres_account_menu_link_account_common);
        }
        else if(loginType==NPAccount.LoginTypeGuest){
            linkAccountDesc = localeManager.getString(R.string.npres_account_menu_link_account_guest);
        }
        else{
            linkAccountDesc = localeManager.getString(R.string.npres_account_menu_link_account_common);
        }
        
        accountMenuLinkAccountDesc.setText(linkAccountDesc);
        
        if(NXStringUtil.isNotNull(textColor)){
            // Color.parseColor throws on a string it cannot parse, so textColor must be a form
            // such as "#RRGGBB".
            accountMenuLinkAccountDesc.setTextColor(Color.parseColor(textColor));
        }
        //set login icon
        setAccountTypeDisplayInfo();
        //계정 교체 아이콘 Layout Draw 
        drawAccountIcon();
    }
    
    @Override
    protected void setOnClickListener() {
        super.setOnClickListener();
    }
    
    @Override
    public void onStop() {
        // Pairs with the registration in onCreate.
        npAccount.unregisterResultListener(loginListener);
        super.dismiss();
    }

    private void setAccountTypeDisplayInfo(){
        
        loginButtonList = new ArrayList<Button>();


        NPCommonPrefCtl prefCtl = NPCommonPrefCtl.getInstance();
        List<Integer> useMembershipList = null;
        // A missing controller or list becomes an empty list, which yields no buttons and an empty
        // icon row.
        if (prefCtl != null) {
            useMembershipList = prefCtl.getDefaultLoginTypeList();
        }

        if (useMembershipList == null) {
            useMembershipList = new ArrayList<Integer>();
        }

        for (int i = 0; i < useMembershipList.size(); i++) {
            int membershipType = useMembershipList.get(i);
            // Guest and the current type are never offered.
            if (membershipType == NPAccount.LoginTypeGuest || membershipType == this.loginType) {
                continue;
            }
            
            boolean useOption = npAccount.getOptions().isGoogleSignInInsteadOfGcidLogin();
            
            // With isGoogleSignInInsteadOfGcidLogin on, a user logged in with Google is not
            // offered Game Center either.
            if(useOption){
                if(this.loginType == NPAccount.LoginTypeGoogle && membershipType == NPAccount.LoginTypeGameCenter){
                    continue;
                }
            }
                       

            
            loginButtonList.add(createLoginButton(membershipType));
        }

        // Lower display priority sorts first, e.g. priorities 3 and 1 end up in the order 1, 3.
        if(loginButtonList.size()>=2){
            Collections.sort(loginButtonList, new Comparator<Button>(){
                @Override
                public int compare(Button btn1, Button btn2) {
                    // Every tag was set in createLoginButton, so these Integer casts hold for each
                    // button in the list.
                    int btn1Priority = NPLoginUIUtil.getDisplayPriority((Integer)btn1.getTag());
                    int btn2Priority = NPLoginUIUtil.getDisplayPriority((Integer)btn2.getTag());
                    return btn1Priority-btn2Priority;
                }
            });
        }
    }

    private void drawAccountIcon(){
        NPScrollView scrollView = (NPScrollView)findViewById(R.id.account_menu_login_select_scrollview);

        if(loginButtonList.size()>=defaultImageCountPerLine){
            scrollView.setScrollEnabled(true);
        }

        LinearLayout containerLayout = (LinearLayout)findViewById(R.id.account_menu_login_icon);

        for(int i=0;i<loginButtonList.size();i++){
            Button button = loginButtonList.get(i);
            containerLayout.addView(button);
        }
    }

    
    
    private Button createLoginButton(int loginType){
        LayoutInflater inflacter = LayoutInflater.from(getContext());
        // With a null parent the root's layout_ attributes are not applied; addView in
        // drawAccountIcon gives the button the container's default params.
        Button button = (Button)inflacter.inflate(R.layout.np_login_button, null);
        
        int backgroundResourceId = NPLoginUIUtil.getLoginSelectorResourceId(loginType);
        // -1 means no background is defined for this type, and the inflated default stays.
        if(backgroundResourceId!=-1){
            button.setBackgroundResource(backgroundResourceId);
        }
        
        button.setText(NPLoginUIUtil.getLoginButtonDisplayText(loginType));
        
        // The tag carries the login type to the sort comparator and to onClickLoginIcon.
        button.setTag(loginType);
        
        button.setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View item) {
                onClickLoginIcon(item);
            }
        });
        
        return button;
    }
    
    private void onClickLoginIcon(View item){
        NXLog.debug("isProcessing:"+isProcessing);
        // Clicks are ignored while another change is running.
        if(!isProcessing){
            Integer loginType = (Integer)item.getTag();
            // Each listed type falls through to default, so only these set isProcessing; any other
            // type still calls changeAccount but leaves clicks open.
            switch(loginType){
                case NPAccount.LoginTypeFaceBook:
                case NPAccount.LoginTypeGoogle:
                case NPAccount.LoginTypeTwitter:
                case NPAccount.LoginTypeGuest:
                case NPAccount.LoginTypeNaver:
                case NPAccount.LoginTypeNaverChannel:
                case NPAccount.LoginTypeNXNet:
                case NPAccount.LoginTypeLegoId:
                case NPAccount.LoginTypeGameCenter:
                    isProcessing = true;
            default:
                break;            
            }
            
            // The outcome comes back through loginListener, which is passed here and was
            // registered in onCreate.
            npAccount.changeAccount(mActivity, loginType, loginListener);
        }
  
    }
    
    
    
    private void recoverUser(){
        // Its listener clears isProcessing and shows the success alert or a toast.
        npAccount.recoverUser(mActivity, npRecoverUserListener);
    }
    
    private NPListener loginListener = new NPListener() {
        
        @Override
        public void onResult(final NXToyResult result) {
            // Every branch touches views or dialogs, so the whole handling is posted to the UI
            // thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(result.errorCode ==NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode()){
                        // Read as a login result to take withdrawExpiresIn, which is copied into
                        // the session's temporary login info only when that object exists, before
                        // recovery starts.
                        NXToyLoginResult nxToyLoginResult = (NXToyLoginResult)result;
                        NXToySession nxToySession = sessionManager.getSession();
                        if(nxToySession.getTempUserLoginInfo()!=null){
                            nxToySession.getTempUserLoginInfo().put("withdrawExpiresIn", nxToyLoginResult.result.withdrawExpiresIn);
                        }
                        
                        // isProcessing stays set here; npRecoverUserListener clears it.
                        recoverUser();
                    }else if(result.errorCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode()){ //NPSN 계정을 타 ToyId에서 사용했을경우
                        // isProcessing also stays set here; resolveAlreadyLoginUser reports back
                        // through this same listener.
                        resolveAlreadyLoginUser();
                    }else if(result.errorCode == NXToyErrorCode.NEED_CHANNELING_AGREE.getCode()){
                        showChannelingGuideAlert(result);
                    }else if(result.errorCode ==0){
                        isProcessing = false;
                        // loginType here is the dialog's field from when it opened: guest or
                        // not-logged-in users get the result at once, while others first see the
                        // success alert.
                        if(loginType==NPAccount.LoginTypeGuest || loginType==NPAccount.LoginTypeNotLogined){
                            listener.onResult(result);
                            onDismiss();   
                        }
                        else {
                            loginSuccessAlertDialog(result);
                        }
                    }
                    else{
                        isProcessing = false;
                        // Failures show the text followed by the code, e.g. errorText "Timeout"
                        // with code 7 shows "Timeout(7)".
                        String toastMsg = String.format("%s(%d)",result.errorText,result.errorCode);
                        Toast.makeText(mActivity, toastMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

    private void showChannelingGuideAlert(NXToyResult result){
        try {
            NXLog.debug("showChannelingGuideAlert :"+result.toString());
            // errorDetail must be a JSON object holding both keys; malformed text or a missing key
            // throws JSONException and falls back to the toast.
            JSONObject jsonObject = new JSONObject(result.errorDetail);
            final String channelingErrorMessage = jsonObject.getString("channelingErrorMessage");
            final String channelingUrl =  jsonObject.getString("channelingUrl");

            // The consent alert appears only when both values pass NXStringUtil.isNotNull;
            // otherwise the plain error text is toasted.
            if (NXStringUtil.isNotNull(channelingErrorMessage) && NXStringUtil.isNotNull(channelingUrl)) {
                NXLog.debug("channelingErrorMessage & channelingUrl not null");

                new AlertDialog.Builder(mActivity)
                .setTitle(localeManager.getString(R.string.alert))
                .setMessage(channelingErrorMessage)
                .setPositiveButton(localeManager.getString(R.string.npres_channeling_agree_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 연동동의 URL 연결 and 창 닫기
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(channelingUrl));
                        // Opens the consent URL in a viewer and closes this dialog; the cancel
                        // button leaves this dialog open for another choice.
                        mActivity.startActivity(intent);
                        onDismiss();
                    }
                })
                .setNegativeButton(localeManager.getString(R.string.npres_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // 아무것도 안 함
                    }
                })
                .create()
                .show();
            }else {
                NXLog.debug("channelingErrorMessage or channelingUrl is null");
                Toast.makeText(mActivity, result.errorText, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            NXLog.debug("exception e:" + e.toString());
            Toast.makeText(mActivity, result.errorText, Toast.LENGTH_SHORT).show();
        }

        // Cleared once the alert or toast is shown, not when the user answers the alert.
        isProcessing = false;
    }
    
    private void loginSuccessAlertDialog(final NXToyResult result){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        // Not cancelable, so only the confirm button closes it, and the caller's listener gets the
        // result only after that tap.
        alertDialogBuilder.setCancelable(false);
        String yes = localeManager.getString(R.string.confirm);
        alertDialogBuilder.setMessage(localeManager.getString(R.string.npres_account_menu_desc_login_success));
        alertDialogBuilder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onResult(result);
                onDismiss();   
            }
        });
        
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private NPListener npRecoverUserListener = new NPListener() {
        
        @Override
        public void onResult(final NXToyResult result) {
            // Cleared before the UI work is posted, so clicks reopen as soon as the recovery
            // result arrives.
            isProcessing = false;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(result.errorCode ==0){
                        loginSuccessAlertDialog(result);
                    }else{
                        String toastMsg = String.format("%s(%d)",result.errorText,result.errorCode);
                        Toast.makeText(mActivity, toastMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            
        }
    };

    
    private void resolveAlreadyLoginUser(){
        // The flag comes from npAccount's current login type, not the type saved when this dialog
        // opened: false for guest, true otherwise; the outcome returns to loginListener.
        if(npAccount.getLoginType() == NPAccount.LoginTypeGuest ){
            npAccount.resolveAlreadyLoginedUser(mActivity, false,loginListener);
        }else {
            npAccount.resolveAlreadyLoginedUser(mActivity, true,loginListener);
        }
    }
}
