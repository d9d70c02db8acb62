/*
 * Full-screen dialog fragment that displays a terms document: newInstance stores the title and
 * body text in the arguments, and onCreateDialog builds the dialog from the npterms_view layout,
 * fills in the title, the body and a localized description, and wires the close button to dismiss
 * it.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NPTermsViewDialog extends NPDialogFragment{
    public static final String TAG = "NPTermsViewDialog";

    private static final String KEY_TERMS_TITLE = "termsTitle";
    private static final String KEY_TERMS_CONTENT = "termsContent";

    public static NPTermsViewDialog newInstance(String title, String content) {
        NPTermsViewDialog dialog = new NPTermsViewDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", R.style.ToyDialogTheme);
        bundle.putString(KEY_TERMS_TITLE, title);
        bundle.putString(KEY_TERMS_CONTENT, content);
        dialog.setArguments(bundle);

        return dialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setContentView(R.layout.npterms_view);
        // Sized inside onCreateDialog right after setContentView; a null title or content argument
        // just leaves that TextView empty.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        NXToyLocaleManager toyLocaleManager = NXToyLocaleManager.getInstance();
        TextView termsDescription = (TextView)dialog.findViewById(R.id.npterm_description);

        TextView termsTitle = (TextView)dialog.findViewById(R.id.nptermview_title);
        TextView termsContent = (TextView)dialog.findViewById(R.id.nptermview_content);
        Button closeButton = (Button)dialog.findViewById(R.id.npterms_view_close);

        String title = getArguments().getString(KEY_TERMS_TITLE);
        String content = getArguments().getString(KEY_TERMS_CONTENT);

        // The description comes from NXToyLocaleManager rather than from the arguments, so it
        // follows that manager's strings, not the caller's text.
        termsDescription.setText(toyLocaleManager.getString(R.string.nptermsview_description));

        termsTitle.setText(title);
        termsContent.setText(content);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return dialog;
    }
}
