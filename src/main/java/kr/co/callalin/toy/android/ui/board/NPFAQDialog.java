/*
 * Shows the FAQ page in a web dialog whose layout and address depend on whether the account is
 * global. onCreate caches that flag, and it must run before getURL and initContent, which both
 * branch on it. The global branch uses the common web layout with a back button and a page-server
 * address built from the service client id. The other branch uses the notice layout with a title
 * bar, which onPageFinished fills with the page title.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.toy.api.request.NXToyRequestType;

public class NPFAQDialog extends NPWebDialogBase{

	public static final String TAG = "NPFAQDialog";
	/**
	 * Cached from NPAccount in onCreate and false until then.
	 */
	private boolean isGlobal;
	/**
	 * Found only in the non-global layout, so it stays null in the global case.
	 */
	private TextView titleTextView;	
	
	public static NPFAQDialog newInstance() {
		
		NPFAQDialog fragment = new NPFAQDialog();
		Bundle bundle = new Bundle();
        bundle.putInt("android:theme", R.style.ToyDialogTheme);
        fragment.setArguments(bundle);

        return fragment;
	}

	@Override
	protected String getURL() {
		if(isGlobal) {
			return NXToyRequestType.getPageServerURL() + "/faq?client_id=" + NPCommonPrefCtl.getInstance().getServiceClientId();
		} else {
			return "https://board.example/view/noticeList.nx?language=ko&svcID="+NPAccount.getInstance().serviceID+"&boardID=2";
		}
		
	}

	@Override
	public WebViewClient getWebViewClient() {
		return new NPWebViewClient(){
			public void onPageFinished(android.webkit.WebView view, String url) {
		    	super.onPageFinished(view, url);
		    	if(view != null)
		    	{
		    		// Reads the global flag live rather than the cached field, and writes the
		    		// title only when it is false, which is the only layout that has a title view.
		    		if(NPAccount.getInstance().isGlobal())
		    		{
		    			
		    		}else
		    		{
		    			titleTextView.setText(view.getTitle());
		    		}
		    	}
		    };
			public void onPageStarted(android.webkit.WebView view, String url,Bitmap favicon) {
		    	super.onPageStarted(view, url,favicon);
		    };

			public void onReceivedError(android.webkit.WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		};
	}

	@Override
	public void initContent(Dialog dialog) {
		if(isGlobal){
			dialog.setContentView(R.layout.commonweb);
			
			currentWebView = (WebView) dialog.findViewById(R.id.npcommon_webview);
			webViewContainer = (LinearLayout) dialog.findViewById(R.id.webViewContainer);
			closeButton = dialog.findViewById(R.id.btnClose);
			backButton = dialog.findViewById(R.id.btnBack);
		}else{
			dialog.setContentView(R.layout.notice);
			titleTextView = (TextView)dialog.findViewById(R.id.tvWebtitle);
			currentWebView = (WebView) dialog.findViewById(R.id.npcommon_webview);
			webViewContainer = (LinearLayout) dialog.findViewById(R.id.webViewContainer);
			closeButton = dialog.findViewById(R.id.btnClose);
			// API levels 14 and 15 get a tinted background with alpha 149 of 255, about 58 percent
			// opaque; every other level gets a fully transparent one.
			if(Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15)
			{
				currentWebView.setBackgroundColor(Color.argb(149, 29, 39, 54));
			}else
			{
				currentWebView.setBackgroundColor(0x00000000);
			}
		}
	}
	
	public void loadURL(String url) {

        // Loads with the header map returned by the parent's getToyHeader.
        currentWebView.loadUrl(url,getToyHeader());
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isGlobal = NPAccount.getInstance().isGlobal();
    }

    @Override
    public NXToyRequestType getRequestTag() {
        // Reports the same request type as the notice dialog.
        return NXToyRequestType.ShowNotice;
    }

    @Override
    public String getDialogName() {
        return "faq";
    }

    @Override
    List<Integer> getManagedViewIdList() {
        return null;
    }
}
