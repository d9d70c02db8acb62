// Stand-in for the LEGO ID sign-in SDK's observer registry (the SDK's core is not in the tree): it
// keeps the observer each view reports to.
package com.alnolin.android.sdk.core;

import com.alnolin.android.sdk.legal.interfaces.ICookiePolicy;
import com.alnolin.android.sdk.legal.interfaces.IParentalGate;
import com.alnolin.android.sdk.legal.interfaces.IPrivacyPolicy;
import com.alnolin.android.sdk.legal.interfaces.ITermsOfUse;
import com.alnolin.android.sdk.legoid.Interfaces.IGenericWebview;
import com.alnolin.android.sdk.legoid.Interfaces.ILogin;
import com.alnolin.android.sdk.legoid.Interfaces.IRegister;

public class LEGOSDKCom {

    private static final LEGOSDKCom instance = new LEGOSDKCom();

    private ILogin obsLogin;
    private IRegister obsRegister;
    private ICookiePolicy obsCookiePolicy;
    private IParentalGate obsParentalGate;
    private IPrivacyPolicy obsPrivacyPolicy;
    private ITermsOfUse obsTermsOfUse;
    private IGenericWebview obsGenericWebview;

    public static LEGOSDKCom getInstance() {
        return instance;
    }

    public ILogin getObsLogin() {
        return obsLogin;
    }

    public void setObsLogin(ILogin obs) {
        obsLogin = obs;
    }

    public IRegister getObsRegister() {
        return obsRegister;
    }

    public void setObsRegister(IRegister obs) {
        obsRegister = obs;
    }

    public void setObsCookiePolicy(ICookiePolicy obs) {
        obsCookiePolicy = obs;
    }

    public void setObsParentalGate(IParentalGate obs) {
        obsParentalGate = obs;
    }

    public void setObsPrivacyPolicy(IPrivacyPolicy obs) {
        obsPrivacyPolicy = obs;
    }

    public void setObsTermsOfUse(ITermsOfUse obs) {
        obsTermsOfUse = obs;
    }

    public void setObsGenericWebview(IGenericWebview obs) {
        obsGenericWebview = obs;
    }
}
