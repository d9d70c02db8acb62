package kr.co.callalin.mdev.android.view.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that swallows a second click coming within a short time of the first, so a
 * double tap does not run an action twice. Subclasses override onSwallowClick, or onClick with a
 * super.onClick call.
 */
public class NXClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 600;
    private long lastClickTime;

    public NXClickListener() {
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL && lastClickTime != 0) {
            return;
        }
        lastClickTime = now;
        onSwallowClick(v);
    }

    protected void onSwallowClick(View v) {
    }
}
