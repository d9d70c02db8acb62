package com.alnolin.android.sdk.legal;

import android.content.Context;
import android.content.Intent;

import com.alnolin.android.sdk.activities.LEGOSDKParentalGate;
import com.alnolin.android.sdk.activities.LEGOSDKWebView;
import com.alnolin.android.sdk.core.LEGOSDKCom;
import com.alnolin.android.sdk.legal.interfaces.ICookiePolicy;
import com.alnolin.android.sdk.legal.interfaces.IParentalGate;
import com.alnolin.android.sdk.legal.interfaces.IPrivacyPolicy;
import com.alnolin.android.sdk.legal.interfaces.ITermsOfUse;

/**
 * This class is used as a presenter in mvp (model view presenter) pattern used in the sdk.
 * <p>
 * This class is used to present specific views in the sdk, for example - terms of use etc.
 * Register observers that let you know if the user interacts with the presented view.
 */
public class LegalPresenter {
    private Context ctx;
    private Language legalLanguages;

    /**
     * context starts every view below. If it is not an Activity, startActivity may throw, because
     * no FLAG_ACTIVITY_NEW_TASK is added.
     */
    public LegalPresenter(Context context, Language language){
        this.ctx = context;
        this.legalLanguages = language;
    }

    /**
     * Register an observer to get this information.
     * Present the cookie policy view.
     */
    public void presentCookiePolicy(ICookiePolicy policy) {
        // The observer goes on the shared LEGOSDKCom instance before startActivity, so it is set
        // by the time the web view activity runs.
        LEGOSDKCom.getInstance().setObsCookiePolicy(policy);
        Intent intent = new Intent(ctx, LEGOSDKWebView.class);
        // The three legal views share one activity and differ only in this workKey value and the
        // observer stored.
        intent.putExtra("workKey", "cookiePolicy");
        intent.putExtra("language", legalLanguages);
        ctx.startActivity(intent);
    }

    /**
     * Register an observer to get this information.
     * Present the parental gate (verification pop-up).
     */
    public void presentParentalGate(IParentalGate gate) {
        LEGOSDKCom.getInstance().setObsParentalGate(gate);
        // The parental gate has its own activity and gets no workKey or language extra.
        Intent intent = new Intent(ctx, LEGOSDKParentalGate.class);
        ctx.startActivity(intent);
    }

    /**
     * Register an observer to get this information.
     * Present the privacy policy view.
     */
    public void presentPrivacyPolicy(IPrivacyPolicy policy) {
        LEGOSDKCom.getInstance().setObsPrivacyPolicy(policy);
        Intent intent = new Intent(ctx, LEGOSDKWebView.class);
        intent.putExtra("workKey", "privacyPolicy");
        intent.putExtra("language", legalLanguages);
        ctx.startActivity(intent);
    }

    /**
     * Register an observer to get this information.
     * Present the terms of use view.
     */
    public void presentTermsOfUseForLEGOApps(ITermsOfUse use) {
        LEGOSDKCom.getInstance().setObsTermsOfUse(use);
        Intent intent = new Intent(ctx, LEGOSDKWebView.class);
        //Set intent extra properties
        intent.putExtra("workKey", "TermsOfUseForLEGOApps");
        intent.putExtra("language", legalLanguages);
        //Start the activity with LEGOSDKWebView as target class
        ctx.startActivity(intent);
    }
}
