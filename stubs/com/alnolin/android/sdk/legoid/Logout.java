// Stand-in for the LEGO ID sign-in SDK's sign-out request (not in the tree): ends the session in the
// LEGO ID cookie (standin.server.LegoServer); success tells whether a live session ended.
package com.alnolin.android.sdk.legoid;

import android.content.Context;

import com.alnolin.android.sdk.core.LegoCookieHandler;
import com.alnolin.android.sdk.legoid.Interfaces.ILogout;

import standin.server.LegoServer;

public class Logout {

    private final ILogout obs;

    public Logout(Context context, ILogout obs) {
        this.obs = obs;
    }

    public void executeRequest() {
        String session = new LegoCookieHandler().getSession();
        obs.onLEGOIdLogOutComplete(session != null && LegoServer.signOut(session));
    }
}
