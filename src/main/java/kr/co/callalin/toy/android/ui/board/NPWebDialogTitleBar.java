/*
 * Swaps the full-screen layout for the notice layout, which has a title text view. It shows the
 * title from the arguments when one was given, and otherwise the loaded page's own title once
 * loading finishes.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.util.NXStringUtil;

/**
 * A web page under a title bar: the given title, else the page's own.
 */
public class NPWebDialogTitleBar extends NPWebDialogFullScreen {

    protected TextView titleTextView;

    public static NPWebDialogTitleBar newInstance(String title, String url) {
        NPWebDialogTitleBar dialog = new NPWebDialogTitleBar();
        dialog.setArguments(makeArguments(title, url));
        return dialog;
    }

    @Override
    void initContent(Dialog dialog) {
        dialog.setContentView(R.layout.notice);
        titleTextView = (TextView) dialog.findViewById(R.id.tvWebtitle);
        currentWebView = (WebView) dialog.findViewById(R.id.npcommon_webview);
        webViewContainer = (LinearLayout) dialog.findViewById(R.id.webViewContainer);
        closeButton = dialog.findViewById(R.id.btnClose);
        // Shows the given title at once. When it is null or empty, onPageFinished fills it in from
        // the page.
        titleTextView.setText(webInfo.getTitle());
    }

    @Override
    protected android.webkit.WebViewClient getWebViewClient() {
        return new NPWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page title is used only when no title was given and only if the web view
                // reports one, so a given title is never overwritten. The check repeats on every
                // finished load, including later navigation.
                if (NXStringUtil.isNull(webInfo.getTitle()) && view.getTitle() != null) {
                    titleTextView.setText(view.getTitle());
                }
            }
        };
    }
}
