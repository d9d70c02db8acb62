package kr.co.callalin.mdev.android.util;

import android.content.Context;

/**
 * Graphic helpers.
 */
public class NXGraphicUtil {

    /** dp to pixels on this screen, rounded. */
    public static int dipToPix(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
