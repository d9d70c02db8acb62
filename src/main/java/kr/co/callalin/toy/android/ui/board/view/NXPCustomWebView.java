/*
 * A web view with JavaScript and DOM storage enabled whose client reports each load to a one-shot
 * listener. loadUrl stores the listener; then at most one of onLoadCompleted or onError fires, and
 * the listener is cleared. The failed flag is reset on each page start and set on error, which
 * keeps onPageFinished from reporting success after an error on the same load. clear drops the
 * listener before tearing the view down.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.Charset;

import kr.co.callalin.toy.listener.NPListener;

/**
 * A web view that the game lays over its own screen (NXPCustomWebViewManager); each load tells
 * its listener when the page has loaded or failed.
 */
public class NXPCustomWebView extends WebView {

    public interface NXPCustomWebViewListener {
        void onLoadCompleted(String url);

        void onError(int statusCode, String description, String failUrl);
    }

    /**
     * Held only until the first report. Each callback clears the field before calling out, so a
     * listener that starts a new load with a new listener keeps that new one.
     */
    private NXPCustomWebViewListener listener;
    private boolean failed;

    @SuppressLint("SetJavaScriptEnabled")
    public NXPCustomWebView(Activity activity) {
        super(activity);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Reset for each page, so an error from an earlier load does not hide a later
                // success.
                failed = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null && !failed) {
                    NXPCustomWebViewListener pendingListener = listener;
                    listener = null;
                    pendingListener.onLoadCompleted(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Set even when no listener is waiting, so a following onPageFinished for this
                // page is not counted as a success.
                failed = true;
                if (listener != null) {
                    NXPCustomWebViewListener pendingListener = listener;
                    listener = null;
                    pendingListener.onError(errorCode, description, failingUrl);
                }
            }
        });
    }

    /** GET, or POST of postData (UTF-8) when it is given. */
    public void loadUrl(String url, String postData, NXPCustomWebViewListener listener) {
        this.listener = listener;
        // Null or empty postData falls back to a plain GET.
        if (postData != null && postData.length() > 0) {
            // Example: postData a=1&b=2 is sent as its UTF-8 bytes in the POST body.
            postUrl(url, postData.getBytes(Charset.forName("UTF-8")));
        } else {
            loadUrl(url);
        }
    }

    public void goBack(NPListener listener) {
        goBack();
    }

    /** Stops and frees the page; the view is not used again. */
    public void clear() {
        // Dropped first so that no callback reports during teardown.
        listener = null;
        stopLoading();
        clearHistory();
        removeAllViews();
        destroy();
    }
}
