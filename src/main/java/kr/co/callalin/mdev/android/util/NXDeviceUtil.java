package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.os.Build;

/**
 * Facts about the device.
 */
public class NXDeviceUtil {

    /** True when the device runs apiLevel or newer. */
    public static boolean isHighApiLevel(Context context, int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
