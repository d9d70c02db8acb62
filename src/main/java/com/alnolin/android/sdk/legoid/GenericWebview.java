package com.alnolin.android.sdk.legoid;

import android.content.Context;
import android.content.Intent;

import com.alnolin.android.sdk.activities.LEGOSDKWebView;
import com.alnolin.android.sdk.core.LEGOSDKCom;
import com.alnolin.android.sdk.legoid.Interfaces.IGenericWebview;

/**
 * This class is used for presenting a generic view (not specific like privacy policy for example).
 * You can present any view here if needed.
 */
public class GenericWebview{

    private Context ctx;
    private IGenericWebview obs;

    /**
     * obs is handed to LEGOSDKCom only when the view is presented, not here.
     */
    public GenericWebview(Context context, IGenericWebview obs){
        this.ctx = context;
        this.obs = obs;
    }

    /**
     * Make sure you implement IGenericWebView in your presenting activity!
     * Ensures your class will get the close action when the webview is closed.
     */
    public void presentGenericWebViewWithUrl(String path){
        Intent intent = new Intent(ctx, LEGOSDKWebView.class);
        // path is forwarded unchanged. Unlike the legal views, no language extra is sent.
        intent.putExtra("path", path);
        intent.putExtra("workKey", "showGenericWebview");
        // The observer is set before startActivity, so it is in place when the web view starts.
        LEGOSDKCom.getInstance().setObsGenericWebview(obs);
        ctx.startActivity(intent);
    }
}
