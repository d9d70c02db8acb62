// Stand-in for Unity's UnityPlayer (the host engine, not served): the game's activity and the
// message channel back to the game. Each message goes to the handler that the host example or a
// test sets; without one it is printed.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public interface MessageHandler {
        void onMessage(String gameObject, String method, String message);
    }

    public static Activity currentActivity;

    public static MessageHandler handler;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        MessageHandler h = handler;
        if (h != null) {
            h.onMessage(gameObject, method, message);
        } else {
            System.out.println(gameObject + "." + method + ": " + message);
        }
    }
}
