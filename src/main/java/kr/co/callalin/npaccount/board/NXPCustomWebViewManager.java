/*
 * Keeps at most one custom web view per process, laid over an activity's decor view with
 * caller-supplied margins. show creates and attaches the view, or only re-applies the margins if
 * it is already attached. goUrl, goBack and close act on that view afterwards. View work runs on
 * the main thread: show posts through the activity, and the other methods use a helper that runs
 * inline when already on the main thread. Each operation reports back through an optional
 * NPListener.
 */
package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.toy.api.result.NXToyResult;

import kr.co.callalin.npaccount.board.result.NXCloseCustomWebResult;
import kr.co.callalin.npaccount.board.result.NXPGoUrlCustomWebResult;
import kr.co.callalin.npaccount.board.result.NXShowCustomWebResult;
import kr.co.callalin.toy.android.ui.board.view.NXPCustomWebView;
import kr.co.callalin.toy.listener.NPListener;

public class NXPCustomWebViewManager {

    /**
     * The holder class builds the instance when getInstance is first called, and class
     * initialization makes that thread-safe without locking.
     */
    private static class Singleton {
        private static final NXPCustomWebViewManager instance = new NXPCustomWebViewManager();
    }

    public static NXPCustomWebViewManager getInstance() {
        return Singleton.instance;
    }

    /**
     * The view currently attached, or null after close. It is written and read on the main thread
     * by the posted actions.
     */
    private NXPCustomWebView customWebView;

    private NXPCustomWebViewManager() {}

    public void show(@NonNull final Activity activity, @NonNull final Rect margin, @Nullable final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Showing means the view exists and still has a parent. A detached view is treated
                // as absent, and a new one is created in its place.
                if (isShowing()) {

                    // The cast assumes the FrameLayout params this manager set when it created the
                    // view.
                    FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams)customWebView.getLayoutParams();
                    NXLog.debug("layoutParam :"+layoutParam);
                    if(layoutParam != null){
                        NXLog.debug("layoutParam class name:"+layoutParam.getClass().getName());
                        setMargin(layoutParam, margin);
                        customWebView.invalidate();
                        customWebView.requestLayout();
                    }
                    dispatchResult(listener, new NXShowCustomWebResult());
                } else {
                    customWebView = new NXPCustomWebView(activity);
                    // MATCH_PARENT with margins makes the view fill the decor view minus the
                    // margins. For example, a Rect(0, 100, 0, 50) leaves 100 pixels free at the
                    // top and 50 at the bottom.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    setMargin(params, margin);
                    customWebView.setLayoutParams(params);
                    getDecorView(activity).addView(customWebView);
                    dispatchResult(listener, new NXShowCustomWebResult());
                }
            }
        });
    }

    public boolean isShowing() {
        return customWebView != null && customWebView.getParent() != null;
    }

    public void goUrl(@NonNull final String url, @Nullable final String postData, @Nullable final NPListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no view attached, the listener still gets a result right away instead of
                // waiting forever.
                if (!isShowing()) {
                    dispatchResult(listener, new NXPGoUrlCustomWebResult());
                } else {
                    // Success and error both dispatch the same result type. The error details
                    // reach only the log.
                    customWebView.loadUrl(url, postData, new NXPCustomWebView.NXPCustomWebViewListener() {
                        @Override
                        public void onLoadCompleted(String url) {
                            dispatchResult(listener, new NXPGoUrlCustomWebResult());
                        }

                        @Override
                        public void onError(int statusCode, String description, String failUrl) {
                            NXLog.debug("onError, code:" + statusCode + ", description:" + description + ", failUrl:" + failUrl);
                            dispatchResult(listener, new NXPGoUrlCustomWebResult());
                        }
                    });
                }
            }
        });
    }

    public boolean canGoBack() {
        // Reads the view without switching threads, so it reflects the state at the moment of the
        // call.
        return isShowing() ? customWebView.canGoBack() : false;
    }

    public void goBack(@Nullable final NPListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    // No listener is passed to the view's goBack. The caller's listener is
                    // answered right after the step back is requested, or at once if nothing is
                    // showing.
                    customWebView.goBack(null);
                }
                dispatchResult(listener, new NXToyResult());
            }
        });
    }

    public void close(@Nullable final NPListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Safe to call when nothing is shown, since removal then does nothing and the
                // close result is still sent.
                removeCustomViewFromParent();
                dispatchResult(listener, new NXCloseCustomWebResult());
            }
        });
    }

    /**
     * On the main thread the action runs before this method returns, so listeners may be called
     * synchronously. From any other thread it is queued on the main looper.
     */
    private void runOnUiThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }

    /**
     * Detaches the view, calls clear() on it and drops the reference, so the next show builds a
     * new view. Returns false only when there was no view.
     */
    private boolean removeCustomViewFromParent() {
        boolean succeed;
        if (customWebView != null) {
            ViewGroup viewGroup = getParentViewGroup(customWebView);

            if (viewGroup != null) {
                viewGroup.removeView(customWebView);
            }

            customWebView.clear();
            customWebView = null;
            succeed = true;
        } else {
            succeed = false;
        }

        return succeed;
    }

    /**
     * The Rect fields are reused as margins, one per side: left, top, right and bottom.
     */
    private void setMargin(FrameLayout.LayoutParams params, Rect margin) {
        params.topMargin = margin.top;
        params.bottomMargin = margin.bottom;
        params.leftMargin = margin.left;
        params.rightMargin = margin.right;
    }

    private ViewGroup getDecorView(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    @Nullable
    private ViewGroup getParentViewGroup(View view) {
        ViewParent vg = view.getParent();
        return vg instanceof ViewGroup ? (ViewGroup) vg : null;
    }

    private void dispatchResult(@Nullable NPListener listener, NXToyResult result) {
        // Every listener is optional, so results are dropped when none was supplied.
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
