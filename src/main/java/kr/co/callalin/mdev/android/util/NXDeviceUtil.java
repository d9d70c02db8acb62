package kr.co.callalin.mdev.android.util;

import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Device helpers.
 */
public class NXDeviceUtil {

    /** The screen's height in pixels. */
    public static int getScreenHeight(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
