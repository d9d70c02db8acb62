/*
 * Full-screen web dialog built on NPWebDialogBase. newInstance packs the URL into the arguments,
 * and onCreate turns the URL and title into the webInfo the base reads. initContent binds the
 * commonweb layout's web view, container and both buttons to the base's fields.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.toy.api.request.NXToyRequestType;

/**
 * A full-screen web page (a policy term, a banner's board) with back and close buttons.
 */
public class NPWebDialogFullScreen extends NPWebDialogBase {

    public static NPWebDialogFullScreen newInstance(String url) {
        NPWebDialogFullScreen dialog = new NPWebDialogFullScreen();
        // The title is null here; subclasses pass one through the shared makeArguments.
        dialog.setArguments(makeArguments(null, url));
        return dialog;
    }

    /**
     * Package-visible so that the other board dialogs in this package build the same bundle, with
     * a title of their own.
     */
    static Bundle makeArguments(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", R.style.ToyDialogTheme);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_URL, url);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, which runs before the dialog is created, so initContent in a subclass
        // can already read webInfo.getTitle().
        webInfo = new NXPWebInfo.Builder(getArguments().getString(KEY_URL)).setTitle(getArguments().getString(KEY_TITLE)).build();
    }

    /** The boards' close tag (a close listener hears it). */
    @Override
    public NXToyRequestType getRequestTag() {
        return NXToyRequestType.ShowNotice;
    }

    @Override
    public String getDialogName() {
        return "web";
    }

    @Override
    void initContent(Dialog dialog) {
        dialog.setContentView(R.layout.commonweb);
        currentWebView = (WebView) dialog.findViewById(R.id.npcommon_webview);
        webViewContainer = (LinearLayout) dialog.findViewById(R.id.webViewContainer);
        closeButton = dialog.findViewById(R.id.btnClose);
        // backButton is bound only for this layout; the title bar variant does not set it.
        backButton = dialog.findViewById(R.id.btnBack);
    }

    @Override
    List<Integer> getManagedViewIdList() {
        return null;
    }
}
