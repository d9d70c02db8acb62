// Stand-in for the Facebook SDK 4.x LoginManager (com.facebook.login.LoginManager, not served here):
// the user grants what is asked at once; the permissions are added to the current access token (a
// new one is made when there is none) and the registered callback gets the login result. Every
// request is kept in `requests` ("read" or "publish" and the permissions).
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class LoginManager {

    public static final List<String> requests = new ArrayList<>();

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn("read", permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn("publish", permissions);
    }

    private void logIn(String kind, Collection<String> permissions) {
        requests.add(kind + " " + permissions);
        AccessToken current = AccessToken.getCurrentAccessToken();
        Set<String> granted = new HashSet<>(permissions);
        Set<String> all = new HashSet<>(granted);
        if (current != null) {
            granted.removeAll(current.getPermissions());
            all.addAll(current.getPermissions());
        }
        AccessToken token = new AccessToken(current == null ? UUID.randomUUID().toString() : current.getToken(), all);
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token, granted));
        }
    }
}
