// Stand-in for the LEGO ID sign-in SDK's web view activity (not in the tree). The LEGO ID pages
// can't be had here, so the page it is given ("path") is shown by name, and for workKey "login" a
// plain sign-in form stands in for the login page: it signs in at standin.server.LegoServer, keeps
// the session in the LEGO ID cookie and reports the current user to the login observer; a wrong
// password shows an error; Back reports the login as dismissed. Other pages close on Back.
package com.alnolin.android.sdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnolin.android.sdk.core.LEGOSDKCom;
import com.alnolin.android.sdk.core.LegoCookieHandler;

import standin.server.LegoServer;

public class LEGOSDKWebView extends Activity {

    private boolean login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        login = "login".equals(getIntent().getStringExtra("workKey"));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        TextView page = new TextView(this);
        page.setText(String.valueOf(getIntent().getStringExtra("path")));
        page.setTextColor(0xFF000000);
        layout.addView(page);
        if (login) {
            final EditText name = field("LEGO ID user name", InputType.TYPE_CLASS_TEXT);
            final EditText password = field("LEGO ID password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            final TextView error = new TextView(this);
            error.setTextColor(0xFFC00000);
            Button signIn = new Button(this);
            signIn.setText("Sign in to LEGO ID");
            signIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String session = LegoServer.signIn(name.getText().toString(), password.getText().toString());
                    if (session == null) {
                        error.setText("Wrong user name or password");
                        return;
                    }
                    new LegoCookieHandler().setSession(session);
                    finish();
                    LEGOSDKCom.getInstance().getObsLogin().onLEGOIdLoginComplete(LegoServer.currentUser(session));
                }
            });
            layout.addView(name);
            layout.addView(password);
            layout.addView(signIn);
            layout.addView(error);
        }
        setContentView(layout);
    }

    private EditText field(String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setTextColor(0xFF000000);
        return field;
    }

    @Override
    public void onBackPressed() {
        finish();
        if (login) {
            LEGOSDKCom.getInstance().getObsLogin().onLEGOIdLoginDismissed();
        }
    }
}
