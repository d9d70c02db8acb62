package com.alnolin.android.sdk.legoid;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.CookieManager;

import com.alnolin.android.sdk.activities.LEGOSDKWebView;
import com.alnolin.android.sdk.core.ConnectionErrors;
import com.alnolin.android.sdk.core.CoreSettings;
import com.alnolin.android.sdk.core.LEGOSDKCom;
import com.alnolin.android.sdk.core.LegoIdEndpointEntries;
import com.alnolin.android.sdk.legoid.Interfaces.ICurrentUser;
import com.alnolin.android.sdk.legoid.Interfaces.ILogin;

public class Login implements ICurrentUser {

    private ILogin obs;
    private Context ctx;
    private CurrentUser currentUser;
    private String loginUrl;

    /**
     * Lets the SDK show the login view.
     * ILogin is used to register an observer
     */
    public Login(Context context, ILogin obs) {
        // obs is stored even when the endpoint is not ready, so presentLogin can still report the
        // error through it.
        this.ctx = context;
        this.obs = obs;
        this.currentUser = new CurrentUser(this, context);

        //Check if endpoint is ready
        if(CoreSettings.getInstance().isEndpointReady()) {
            //Get the MobileLoginUrl EntryFromResourcesHashMap - points to a specified resource
            String tmpLoginUrl = LegoIdEndpointEntries.getInstance().returnEntryFromResourcesHashMap("MobileLoginUrl");
            // Example: a login URL without a query and experience "abc" becomes URL +
            // "?experience=abc". A URL holding "?a=1" becomes URL + "&experience=abc". The value
            // is appended without URL encoding.
            String experience = CoreSettings.EXPERIENCE;

            //Checks if an experience is configured
            if(experience != null && experience.length() != 0){
                //Checks if the URL contains a query string
                if(tmpLoginUrl.contains("?")){
                    //URL has query string, append experience with existing query through the "&" string
                    tmpLoginUrl += "&experience=" + experience;
                } else {
                    //URL has no query, append query start character and experience
                    tmpLoginUrl += "?experience=" + experience;
                }
            }

            //Sets the URL to use in the LEGOSDKWebView activity
            setLoginUrl(tmpLoginUrl);
        } else {
            // loginUrl stays null here and is not worked out again later.
            Log.d("Login", "Endpoint is not ready");
        }
    }

    /**
     * Cancel the current user request.
     */
    public void cancelRequest() {
        currentUser.cancelRequest();
    }

    /**
     * Simple getter for the login url.
     */
    public String getLoginUrl() {
        return loginUrl;
    }

    @Override
    public void onCurrentUserRequestCancelled(Boolean pCancelled) {

    }

    @Override
    public void onCurrentUserRequestComplete(String pCurrentUserJSON) {
        obs.onLEGOIdLoginComplete(pCurrentUserJSON);
    }

    @Override
    public void onCurrentUserRequestFailed(ConnectionErrors pError, String pErrorMessage) {
        obs.onLEGOIdLoginConnectionError(pError, pErrorMessage);
    }

    /**
     * Present the login view.
     */
    public void presentLogin() {
        // This must come before the readiness check, because the error branch reads the observer
        // back from LEGOSDKCom.
        LEGOSDKCom.getInstance().setObsLogin(obs);
        if(CoreSettings.getInstance().isEndpointReady()) {
            //Remove all cookies to avoid autologin
            CookieManager.getInstance().removeAllCookie();
            //Create a new intent for the LEGOSDKWebView
            Intent intent = new Intent(this.ctx, LEGOSDKWebView.class);
            //Add the URI as intent extra
            intent.putExtra("path", getLoginUrl());
            //Set the work key for the LEGOSDKWebView activity
            intent.putExtra("workKey", "login");
            //Start the activity with LEGOSDKWebview as target class
            this.ctx.startActivity(intent);
        } else {
            // Reports ResponseError and starts no activity.
            LEGOSDKCom.getInstance().getObsLogin().onLEGOIdLoginConnectionError(ConnectionErrors.ResponseError,
                    "LEGODID Endpoint is not ready");
        }
    }

    /**
     * Setter for the login url.
     */
    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }
}
