// Stand-in for Tnk Factory's ad SDK session (com.tnkfactory.ad.TnkSession, not served here): keeps
// whether the app was started, the user name set, and each action and purchase it is given with the
// user name that held then, so a test or the host example can read what it received.
package com.tnkfactory.ad;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TnkSession {

    public static boolean started;

    public static String userName;

    public static final List<String> received = new ArrayList<>();

    public static void applicationStarted(Context context) {
        started = true;
    }

    public static void setUserName(Context context, String name) {
        userName = name;
    }

    public static void actionCompleted(Context context, String actionName) {
        received.add("action " + actionName + " user " + userName);
    }

    public static void buyCompleted(Context context, String itemName) {
        received.add("buy " + itemName + " user " + userName);
    }
}
