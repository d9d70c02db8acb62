/*
 * Routes push payloads either into the Unity scene or into system notifications. onLocalPush
 * builds an NXNotification and sends its metaString to the Unity object "NPAccount" through
 * OnReceiveNotification when the app is in the foreground; otherwise it posts a system
 * notification. The notify override always tries Unity first and falls back to a system
 * notification when that call throws.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import kr.co.callalin.mdev.log.NXLog;

public class NXGcmIntentService extends NXBaseGcmIntentService {
    public NXGcmIntentService() {
        super("NXGcmIntentService", true);
        NXLog.debug("NXGcmNoti : NXGcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        NXLog.debug("NXGcmNoti : Unity onHandleIntent");
    }

    public static void onLocalPush(Context context, Bundle extras) {
        NXLog.debug("NXGcmNoti : Unity onLocalPush");
        NXNotification notification = new NXNotification(context, extras);
        if (isRunningForeground(context)) {
            NXLog.debug("NXGcmNoti : Unity sendMessage");
            UnityPlayer.UnitySendMessage("NPAccount", "OnReceiveNotification", notification.metaString);
        } else {
            sendNotification(context, notification);
        }
    }

    @Override
    protected void notify(NXNotification notification) {
        NXLog.debug("NXGcmNoti : Unity sendNotification");

        // A forced notification is posted exactly once: the catch blocks skip it, and the block
        // after the try posts it whether Unity accepted the message or not.
        boolean isForce = notification.isForce;

        try {
            NXLog.debug("NXGcmNoti : Unity sendMessage");
            UnityPlayer.UnitySendMessage("NPAccount", "OnReceiveNotification", notification.metaString);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            if (isForce == false)
                sendNotification(this, notification);
        } catch (Exception e) {
            e.printStackTrace();
            if (isForce == false)
                sendNotification(this, notification);
        }

        if (isForce) {
            sendNotification(this, notification);
        }
    }

}
