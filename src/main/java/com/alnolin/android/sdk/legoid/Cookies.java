package com.alnolin.android.sdk.legoid;

import android.content.Context;

import com.alnolin.android.sdk.core.LegoCookieHandler;
import com.alnolin.android.sdk.legoid.Interfaces.ICookies;

/**
 * This class is for handling locally stored lego id cookies.
 */
public class Cookies {

    private ICookies obs;

    public Cookies(){

    }

    /**
     * getAll reports only through obs, so an instance used for getAll needs this constructor.
     */
    public Cookies(ICookies obs) {
        this.obs = obs;
    }

    /**
     * Get all cookies created by Lego Id after login.
     */
    public void getAll() {
        LegoCookieHandler cookieHandler = new LegoCookieHandler();
        String cookieValue = cookieHandler.getCookies();

        // An empty value goes to the no-cookie callback. Any other string, even whitespace, is
        // passed on as is.
        if(cookieValue.isEmpty()) {
            obs.onLEGOIdCookiesNoCookieValue();
        } else {
            obs.onLEGOICookiesComplete(cookieValue);
        }
    }

    /**
     * Delete all Lego Id cookies.
     */
    public static void deleteAll(Context ctx) {
        // Static, so it needs a Context but no observer, and it reports nothing back.
        LegoCookieHandler cookieHandler = new LegoCookieHandler();
        cookieHandler.clearCookies(ctx);
    }
}
