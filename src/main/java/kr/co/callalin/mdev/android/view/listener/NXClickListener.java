package kr.co.callalin.mdev.android.view.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that swallows repeated clicks: a click within a second of the last one it
 * passed on is dropped, so a double tap starts one action.
 */
public class NXClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000;

    private long lastClickTime = -1;

    public NXClickListener() {
    }

    @Override
    public void onClick(View view) {
        long now = SystemClock.uptimeMillis();
        if (lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSwallowClick(view);
    }

    /** Not abstract: the plate and customer-service lists override onClick itself. */
    protected void onSwallowClick(View view) {
    }
}
