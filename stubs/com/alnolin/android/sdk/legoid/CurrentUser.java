// Stand-in for the LEGO ID sign-in SDK's current-user request (not in the tree): answers the
// current-user JSON of the session in the LEGO ID cookie (standin.server.LegoServer).
package com.alnolin.android.sdk.legoid;

import android.content.Context;

import com.alnolin.android.sdk.core.LegoCookieHandler;
import com.alnolin.android.sdk.legoid.Interfaces.ICurrentUser;

import standin.server.LegoServer;

public class CurrentUser {

    private final ICurrentUser obs;

    public CurrentUser(ICurrentUser obs, Context context) {
        this.obs = obs;
    }

    public void executeRequest() {
        obs.onCurrentUserRequestComplete(LegoServer.currentUser(new LegoCookieHandler().getSession()));
    }

    public void cancelRequest() {
        obs.onCurrentUserRequestCancelled(true);
    }
}
