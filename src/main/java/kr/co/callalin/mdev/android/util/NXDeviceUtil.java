package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Facts about the device.
 */
public class NXDeviceUtil {

    /** True when the device runs apiLevel or newer. */
    public static boolean isHighApiLevel(Context context, int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /** The screen's height in pixels. */
    public static int getScreenHeight(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
