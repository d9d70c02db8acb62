package kr.co.callalin.toy.android.ui.board;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;

/**
 * A full-screen page (a policy term from the page server); back closes it.
 */
public class NPWebDialogFullScreen extends NPDialogFragment {

    public static final String KEY_URL = "url";

    public static NPWebDialogFullScreen newInstance(String url) {
        NPWebDialogFullScreen dialog = new NPWebDialogFullScreen();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", R.style.ToyDialogTheme);
        bundle.putString(KEY_URL, url);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        WebView webView = new WebView(getActivity());
        dialog.setContentView(webView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.loadUrl(getArguments().getString(KEY_URL));
        return dialog;
    }
}
