/*
 * Opens a web page full screen and sends the current session and account values as extra HTTP
 * headers on each load. newInstance stores the theme and URL in the fragment arguments. loadURL
 * attaches a header map that getEventToyExtraHeader builds anew for every load.
 */
package kr.co.callalin.toy.android.ui.board;

import android.os.Build;
import android.os.Bundle;

import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.session.NXToySession;

public class NPEventWebDialog extends NPWebDialogFullScreen {

	public static final String TAG = "NPEventWebDialog";
	
	/**
	 * Reads the session and account at call time, so each load carries their current values; npsn
	 * is converted to a string, and the OS header is the platform release prefixed with Android_.
	 */
	private Map<String, String> getEventToyExtraHeader() {
		Map<String, String> map = new HashMap<String, String>();
		NPAccount account = NPAccount.getInstance();
		NXToySession session = NXToySessionManager.getInstance(getActivity()).getSession();
		
		map.put("x-toy-npsn", String.valueOf(session.getNpsn()));
		map.put("x-toy-nptoken", session.getNptoken());
		map.put("x-toy-npacode", session.getNpaCode());
		map.put("x-toy-country", account.getCountry().getCountryCode());
		map.put("x-toy-language", account.getLocale().getLocaleCode());
		map.put("x-toy-os", "Android_" + Build.VERSION.RELEASE);
		
		return map;
	}
	
    public static NPEventWebDialog newInstance(String url) {
    	NPEventWebDialog dialog = new NPEventWebDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", R.style.ToyDialogTheme);
        bundle.putString("url", url);

        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void loadURL(String url) {
        // Replaces the plain load with one that sends the header map built above.
        currentWebView.loadUrl(url, getEventToyExtraHeader());
    }
}
