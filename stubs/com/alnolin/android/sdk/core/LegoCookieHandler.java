// Stand-in for the LEGO ID sign-in SDK's cookie handler (the SDK's core is not in the tree): the
// LEGO ID session cookie (standin.server.LegoServer.COOKIE) lives in the WebView CookieManager under
// the LEGO ID host.
package com.alnolin.android.sdk.core;

import android.content.Context;
import android.webkit.CookieManager;

import standin.server.LegoServer;

public class LegoCookieHandler {

    public static final String HOST = "https://account2.alnolin.com";

    /** All LEGO ID cookies as one Cookie header value; "" when there are none. */
    public String getCookies() {
        String cookies = CookieManager.getInstance().getCookie(HOST);
        return cookies == null ? "" : cookies;
    }

    /** The session cookie's value, or null. */
    public String getSession() {
        for (String cookie : getCookies().split(";\\s*")) {
            if (cookie.startsWith(LegoServer.COOKIE + "=") && cookie.length() > LegoServer.COOKIE.length() + 1) {
                return cookie.substring(LegoServer.COOKIE.length() + 1);
            }
        }
        return null;
    }

    public void setSession(String session) {
        CookieManager.getInstance().setCookie(HOST, LegoServer.COOKIE + "=" + session);
    }

    public void clearCookies(Context context) {
        CookieManager.getInstance().setCookie(HOST, LegoServer.COOKIE + "=; expires=Thu, 01 Jan 1970 00:00:00 GMT");
        CookieManager.getInstance().removeExpiredCookie();
    }
}
