/*
 * Shows the notice board in a web dialog and reports its closing to an optional NPCloseListener.
 * As in the FAQ dialog, onCreate caches the global flag, and getURL and initContent then branch on
 * it to choose both the address and the layout. Back presses step through web history and open
 * windows before the dialog itself closes. Both the back path and onClose give the listener a
 * result named notice.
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
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyCloseResult;

public class NPNoticeDialog extends NPWebDialogBase {
	public static final String TAG = "NPNoticeDialog";
	/**
	 * Receives close results; it may be left null, and every use checks for that.
	 */
	private NPCloseListener closeListener;
	
	private boolean isGlobal;
	private TextView titleTextView;	

    public static NPNoticeDialog newInstance() {
    	NPNoticeDialog fragment = new NPNoticeDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", R.style.ToyDialogTheme);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getURL() {
    	// Global accounts load the page server's notice path with the client id; others load the
    	// board list with board id 1, where the FAQ dialog uses 2.
    	if(isGlobal) {
    		return NXToyRequestType.getPageServerURL() + "/notice?client_id=" + NPCommonPrefCtl.getInstance().getServiceClientId();
    	} else {
    		return "https://board.example/view/noticeList.nx?language=ko&svcID="+NPAccount.getInstance().serviceID+"&boardID=1";
    	}
    }

    @Override
    public WebViewClient getWebViewClient() {
        return new NPWebViewClient(){
            public void onPageFinished(android.webkit.WebView view, String url) {
            	super.onPageFinished(view, url);
            	if(view != null)
            	{
            		// Reads the global flag live rather than the cached field; the title is
            		// written only when it is false, which is the only layout that has a title
            		// view.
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
			// Same background rule as the FAQ dialog: a semi-opaque tint on API 14 and 15,
			// transparent everywhere else.
			if(Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15)
			{
				currentWebView.setBackgroundColor(Color.argb(149, 29, 39, 54));
			}else
			{
				currentWebView.setBackgroundColor(0x00000000);
			}
		}
    }

    @Override
    public void loadURL(String url) {
            currentWebView.loadUrl(url,getToyHeader());
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the progress dialog is showing.
        if(progressDialog!=null&&progressDialog.isShowing())
        {
            return;
        }

        // The fallbacks run in order: first go back in the current page's history, then close the
        // top window when webViewList holds more than one, and only when a single window is left
        // close the dialog.
        if(currentWebView.canGoBack())
        {
            currentWebView.goBack();
        }else
        {
        	if(webViewList.size() > 1)
        	{
        		closeWindow();
        	}
        	else
        	{
        		if(closeListener != null)
        		{
        			// This result carries only the screen name; unlike onClose, no request tag is
        			// set.
        			NXToyCloseResult result = new NXToyCloseResult();
        			result.screenName = "notice";
        			closeListener.onClose(result);
        		}
        		// The listener is told before the parent handles the back press.
        		super.onBackPressed();
        	}
        }
    }
    

    @Override
    public void onClose() {
    	if(closeListener != null)
    	{
    		NXToyCloseResult result = new NXToyCloseResult();
    		result.screenName = "notice";
    		// Here the result also carries the ShowNotice request code.
    		result.requestTag = NXToyRequestType.ShowNotice.getCode();
    		closeListener.onClose(result);
    	}
    	// The listener runs before the parent's close logic.
    	super.onClose();
    }

    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isGlobal = NPAccount.getInstance().isGlobal();
    }
    
    public void setCloseListener(NPCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public NXToyRequestType getRequestTag() {
        return NXToyRequestType.ShowNotice;
    }

    @Override
    public String getDialogName() {
        return "notice";
    }

    @Override
    List<Integer> getManagedViewIdList() {
        return null;
    }
}
