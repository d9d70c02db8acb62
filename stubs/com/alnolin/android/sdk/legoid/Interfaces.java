// Stand-in for the LEGO ID sign-in SDK's callback interfaces (not in the tree).
package com.alnolin.android.sdk.legoid;

import com.alnolin.android.sdk.core.ConnectionErrors;

public final class Interfaces {

    private Interfaces() {
    }

    public interface ICookies {
        void onLEGOICookiesComplete(String cookies);

        void onLEGOIdCookiesNoCookieValue();
    }

    public interface ICurrentUser {
        void onCurrentUserRequestCancelled(Boolean cancelled);

        void onCurrentUserRequestComplete(String currentUserJSON);

        void onCurrentUserRequestFailed(ConnectionErrors error, String errorMessage);
    }

    public interface IEndpointConfigurator {
        void onEndpointConfiguratorComplete();

        void onEndpointConfiguratorFailed(String errorMessage);

        void onEndpointConfiguratorRequestCancelled(Boolean cancelled);

        void onEndpointConfiguratorRequestFailed(ConnectionErrors error, String errorMessage);
    }

    public interface ILogin {
        void onLEGOIdLoginComplete(String currentUserJSON);

        void onLEGOIdLoginConnectionError(ConnectionErrors error, String errorMessage);

        void onLEGOIdLoginDismissed();

        void onLEGOIdLoginLoadUrlErrorReceived(int errorCode, String failingUrl);
    }

    public interface ILogout {
        void onLEGOIdLogOutComplete(boolean success);

        void onLEGOIdLogOutRequestCancelled(Boolean cancelled);

        void onLEGOIdLogOutRequestFailed(ConnectionErrors error, String errorMessage);
    }

    public interface IRegister {
        void onLEGOIdRegisterLoadUrlErrorReceived(int errorCode, String failingUrl);
    }

    public interface IGenericWebview {
    }
}
