package com.alnolin.android.sdk.legoid;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alnolin.android.sdk.activities.LEGOSDKWebView;
import com.alnolin.android.sdk.core.CoreSettings;
import com.alnolin.android.sdk.core.LEGOSDKCom;
import com.alnolin.android.sdk.core.LegoIdEndpointEntries;
import com.alnolin.android.sdk.legoid.Interfaces.IRegister;

/**
 * This class is used to register users for lego id.
 */
public class Register {
    private IRegister obs;
    private String signUpUrl;
    private Context ctx;

    /**
     * IRegister object is needed for receiving feedback from sign up view.
     */
    public Register(Context context, IRegister obs) {
        // experience is read before the readiness check but used only when the endpoint is ready.
        // The URL is built the same way as in Login.
        String experience = CoreSettings.EXPERIENCE;

        if(CoreSettings.getInstance().isEndpointReady()){
            //Get the MobileRegistrationUrl EntryFromResourcesHashMap - points to a specified resource
            String tmpSignUpUrl = LegoIdEndpointEntries.getInstance().returnEntryFromResourcesHashMap("MobileRegistrationUrl");

            //Checks if an experience is configured
            if(experience != null && experience.length() != 0){
                //Checks if the URL contains a query string
                if(tmpSignUpUrl.contains("?")){
                    //URL has query string, append experience with existing query through the "&" string
                    tmpSignUpUrl += "&experience=" + experience;
                } else {
                    //URL has no query, append query start character and experience
                    tmpSignUpUrl += "?experience=" + experience;
                }
            }
            setSignUpUrl(tmpSignUpUrl);
        } else {
            // signUpUrl stays null here and is not worked out again later.
            Log.d("LegoRegisterHandler", "Endpoint is not ready");
        }

        //Set the IRegister callback interface which the SDK will alert from
        this.obs = obs;
        this.ctx = context;
    }

    /**
     * Getter for the register url.
     */
    public String getRegisterUrl() {
        return signUpUrl;
    }

    /**
     * Present the register view.
     */
    public void presentRegister() {
        // This must come before the readiness check, because the error branch reads the observer
        // back from LEGOSDKCom.
        LEGOSDKCom.getInstance().setObsRegister(obs);
        if(CoreSettings.getInstance().isEndpointReady()) {
            //Create a new intent for the LEGOSDKWebView
            Intent intent = new Intent(this.ctx, LEGOSDKWebView.class);
            //Add the URI as intent extra
            intent.putExtra("path", getRegisterUrl());
            //Set the work key for the LEGOSDKWebView activity
            intent.putExtra("workKey", "register");
            //Start the activity with LEGOSDKWebview as target class
            this.ctx.startActivity(intent);
        } else {
            // Unlike Login, this failure is reported through the load-URL-error callback with code
            // 100, not a ConnectionErrors value.
            LEGOSDKCom.getInstance().getObsRegister().onLEGOIdRegisterLoadUrlErrorReceived(100,
                    "LEGOID Endpoint is not ready");
        }
    }

    /**
     * Setter for the sign up url.
     */
    public void setSignUpUrl(String signUpUrl) {
        this.signUpUrl = signUpUrl;
    }
}
