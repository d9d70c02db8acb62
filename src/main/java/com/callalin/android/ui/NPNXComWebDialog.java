package com.callalin.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.NXToyEncryptForJoinNXKWithGPlus;
import kr.co.callalin.toy.api.request.NXToyGetSvcInfoRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.tools.platforminfo.NXToyPlatformInfo;
import kr.co.callalin.toy.api.result.NXToyNXKEncryptResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyServiceInfoResult;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.session.NXToySession;

public class NPNXComWebDialog extends NPDialogFragment {
	public static final String TAG = "NPNXComWebDialog";
	public static final String EMAIL = "email";
	public static final String NICKNAME = "nickname";
	public static final String BIRTHDAY = "birtyday";
	public static final String KEY_APPCRYPT = "appcrypt";
	public static final String KEY_SESSION = "session";
	public static final String KEY_RESULT = "NXComResult";
	
	/**
	 * Set by the service-info reply before the encrypt listener reads it. Level 2 puts
	 * needverify=1 in the join URL and any other value puts 0; a failed lookup stores 1.
	 */
	private int serviceATLLevel = 0;
	
	protected WebView webview;
	/**
	 * May be null; both places that report to it check for null first.
	 */
	protected NPAuthListener resultListener;
	/**
	 * Created in onCreate. It is shown by initNXJoin and at each page start, and dismissed when a
	 * page finishes, when a load fails, or when encryption fails.
	 */
	private NPLoadingDialog progressDialog;
	/**
	 * Built from the KEY_SESSION argument, or a new empty session when that argument is absent. It
	 * is passed to the request factory and serialized again for the child auth dialog.
	 */
	private NXToySession session;
	
	public void initNXJoinAuth(String gateUrl, String authInfo) {
		initWebView();
		// Sends authInfo as the POST body; getBytes uses the platform default charset.
		webview.postUrl(gateUrl, authInfo.getBytes());
	}
	
	public void initNXAuth() {
		initWebView();
		// An absent argument gives an empty appcrypt; the value is appended to the URL as it is.
		String appCrypt = getArguments().getString(KEY_APPCRYPT,"");
		String url = "https://member.callalin.com/mobile/verify/realname.aspx?pagetype=2&appcrypt="+appCrypt;
		webview.loadUrl(url);
	}
	
	public void initSearchID() {
		initWebView();
        webview.loadUrl("https://member.callalin.com/mobile/find/findid.aspx?pagetype=2");	
	}
	
	public void initSearchPW() {
		initWebView();
        webview.loadUrl("https://member.callalin.com/mobile/find/findpwd.aspx?pagetype=2");	
	}
	
	public void initNXJoin(final String email, final String nickName) {
		initWebView();

		final int ESS_CODE = 218;
		final Activity activity = getActivity();
		// Shown before either request starts, so it stays up until a page finishes loading or the
		// failure branch dismisses it.
		progressDialog.show();
		final NXToyEncryptForJoinNXKWithGPlus encryptRequest = (NXToyEncryptForJoinNXKWithGPlus)NXToyRequestFactory.createRequest(NXToyRequestType.EncryptForJoinNXKWithGPlus, session);
		NXToyGetSvcInfoRequest request = (NXToyGetSvcInfoRequest)NXToyRequestFactory.createRequest(NXToyRequestType.GetSvcInfo, session);
		assert encryptRequest != null;
		encryptRequest.setListener(new NXToyRequestListener() {

			@Override
			public void onComplete(final NXToyResult result) {
				// The body touches the WebView, the dialogs and a Toast, so it is posted to the UI
				// thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NXToyNXKEncryptResult encryptResult = (NXToyNXKEncryptResult)result;
						if(encryptResult.errorCode == 0) {
							String appCrypt = encryptResult.result.encrypt;
							// Example: nxkATL 2 gives needverify "1"; levels 0, 1 or 3 give "0".
							String needverify = serviceATLLevel == 2 ? "1" : "0";		
							String url = "https://member.callalin.com/mobile/join/mobilejoin.aspx?esscode="
									+ ESS_CODE + "&pagetype=2" +"&needverify="+needverify+ "&appcrypt=" + appCrypt;
							webview.loadUrl(url);
						}else {
							// On failure the loading dialog and this dialog both close, and the
							// server's errorText is shown.
							progressDialog.dismiss();
							dismiss();
							Toast.makeText(activity, encryptResult.errorText, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			
		});
		assert request != null;
        // The encrypt request is started only from inside this listener, so serviceATLLevel is
        // always set before the encrypt result is handled.
        request.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
            	NXToyServiceInfoResult.ResultSet serviceInfoDatas = ((NXToyServiceInfoResult) result).result;
            	if(result.errorCode == 0){
            		serviceATLLevel = serviceInfoDatas.nxkATL;
            	} else {
            		// Fallback level 1 makes the join URL use needverify=0.
            		serviceATLLevel = 1;
            	}
                encryptRequest.set(email, nickName);
        		encryptRequest.exec();
            }
        });
        request.execAsync();
	}
		
	public String loadingMessage() {
    	return getString(R.string.progress_loading);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the activity, which is available here before onCreateDialog and any init method
		// run.
		progressDialog =  new NPLoadingDialog(getActivity());
		
		String sessionJson = getArguments().getString(KEY_SESSION);
		setSession(sessionJson);
	}
	

	/**
	 * Installs the page clients and enables JavaScript. The javascript: calls in onBackPressed and
	 * the auth callback rely on JavaScript being on.
	 */
	private void initWebView() {
		webview.setWebViewClient(new NXJoinWebViewClient(getActivity()));
		webview.setWebChromeClient(new WebChromeClient(){
			@SuppressWarnings("deprecation")
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				boolean ret = false;
				
				// Below Lollipop, the alert is shown as a native dialog that cannot be cancelled,
				// titled with the page URL. Returning true tells the WebView that the alert is
				// handled and will resolve through result.confirm. From Lollipop on, the default
				// handling applies.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
					new AlertDialog.Builder(getActivity())
								.setTitle(url)
								.setMessage(message)
								.setPositiveButton("확인", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();
					ret = true;
				} else {
					ret = super.onJsAlert(view, url, message, result);
				}

				return ret;
			}

			@SuppressWarnings("deprecation")
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				boolean ret = false;
				
				// Because the dialog cannot be cancelled, the JsResult is always resolved by
				// exactly one button: confirm or cancel.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
					new AlertDialog.Builder(getActivity())
					.setTitle(url)
					.setMessage(message)
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							result.confirm();
						}
					})
					.setNegativeButton("취소", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							result.cancel();
						}
					}).setCancelable(false).create().show();
					ret = true;
				} else {
					ret = super.onJsConfirm(view, url, message, result);
				}

				return ret;
			}
			
		});

		final WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
	}
	
	@Override
	public void onBackPressed() {
		// Back is passed to the page's MFW.Back() script instead of closing the dialog.
		webview.loadUrl("javascript:MFW.Back();");
	}
	
	public class NXJoinWebViewClient extends WebViewClient{
    	/**
    	 * These prefixes are matched with startsWith in shouldOverrideUrlLoading, in the order the
    	 * branches are written.
    	 */
    	private String authpopupPrefix = "nxp://authpopup/?openurl=";
    	private String webviewClosePrefix = "nxp://webviewclose";
    	private String authSuccessPrefix = "nxp://authsuccess/?callbackfunc=";
    	private String userverifySuccessPrefix = "nxp://realnamesuccess";
    	private Activity activity;
    	
    	public NXJoinWebViewClient(Activity activity) {
    		this.activity = activity;
    	}
    	
    	@Override
		public void onPageFinished(WebView view, String url) {
    		// The isShowing guards keep repeated page events from showing or dismissing the dialog
    		// twice.
    		if(progressDialog.isShowing()) progressDialog.dismiss();
			Log.e("EEE", url);
    		super.onPageFinished(view, url);
    	}
    	
    	@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		if(!progressDialog.isShowing()) progressDialog.show();
    		Log.e("SSS", url);
    		super.onPageStarted(view, url, favicon);
    	}
    	
    	@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    		if(progressDialog.isShowing()) progressDialog.dismiss();
    		Log.e("ERROR", errorCode+" "+description+" "+failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
    	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Stays true only for the authpopup and webviewclose branches, which keeps the WebView
			// from loading those nxp URLs. Every other branch defers to the superclass.
			boolean ret = true;
			Log.e("TTT", url);
			if(url.startsWith(authpopupPrefix)) {
				String redirectUrl = url.replace(authpopupPrefix, "");
				int index = redirectUrl.indexOf("?");
				String bunch1Gate = redirectUrl.substring(0, index) + "?protocol=webkit";
				String bunch1AppInfo = redirectUrl.substring(index + 1).replace("protocol=webkit", "");
				Log.e("TTT2", bunch1Gate);
				Log.e("TTT3", bunch1AppInfo);
				Gson gson = new Gson();
				// 2단계 인증창 호출
				NPNXComSignUpUserAuthWebDialog dialog = NPNXComSignUpUserAuthWebDialog.newInstance(gson.toJson(session), bunch1Gate, bunch1AppInfo);
				dialog.setResultListener(new NPAuthListener() {
					@Override
					public void onResult(int result, String message,
							Bundle bundle) {
						// Only result 0 is handled. The first parsed value names a JavaScript
						// function and the rest become its quoted arguments; for example,
						// "callbackfunc=done&a=x&b=y" becomes javascript:done("x","y");.
						if(result == 0) {
							String resultUrl = bundle.getString(KEY_RESULT);
							Log.e("PAPA", resultUrl);
							ArrayList<String> list = parseQueryString(resultUrl);
							String call = "javascript:"+list.get(0);
							call += "(";
							for(int i=1; i<list.size(); i++) {
								call += toJsStringLiteral(list.get(i));
								if(i+1 < list.size()) {
									call += ",";
								}
							}
							call += ");";
							webview.loadUrl(call);
						}
						 
					}
				});
				dialog.show(activity.getFragmentManager(), "NPNXComSignUpUserAuthWebDialog");
				
			}else if(url.startsWith(webviewClosePrefix)) {
				// 웹뷰닫기
				if(resultListener != null) resultListener.onResult(10006, "close webview", null);
				dismiss();
			}else if(url.startsWith(authSuccessPrefix)) {
				Bundle bundle = new Bundle();
				
				// Everything after the first '?' is stored, for example "callbackfunc=fn&k=v".
				// This is the same format that parseQueryString takes apart.
				int index = url.indexOf('?');
				
				String redirectUrl = url.substring(index+1);
				
				bundle.putString(KEY_RESULT, redirectUrl);
				if(resultListener != null) resultListener.onResult(0, "success", bundle);
				dismiss();
				ret = super.shouldOverrideUrlLoading(view, url);
				
			}else if(url.startsWith(userverifySuccessPrefix)) {
				// 실명인증 완료
				ret = super.shouldOverrideUrlLoading(view, url);
			}else {
				ret = super.shouldOverrideUrlLoading(view, url);
			}
			
			return ret;
		}
	}

	public static NPNXComWebDialog newInstance(final String sessionJson) {
		NPNXComWebDialog dialog = new NPNXComWebDialog();
        Bundle bundle = new Bundle();
        // The arguments carry the dialog theme and the session JSON that onCreate reads back.
        bundle.putInt("android:theme",R.style.ToyDialogTheme);
        bundle.putString(KEY_SESSION, sessionJson);
        dialog.setArguments(bundle);
    
        return dialog;
	}

	
    private static String toJsStringLiteral(String value) {
    	return new Gson().toJson(value).replace("%", "\\u0025");
    }
    
    /**
     * Returns only the values, in their original order, without URL-decoding them. A pair that
     * does not split into exactly two parts is dropped, so "a", "a=" and "a=b=c" all yield
     * nothing.
     */
    public static ArrayList<String> parseQueryString( String query ) {
    	ArrayList<String> list = new ArrayList<String>(); 
    	String[] params = query.split("&");
    	for(int i=0; i<params.length; i++ ) {
    		String[] token = params[i].split("=");
    		if( token.length == 2 ){
    			list.add(token[1]);
    		}
    	}
    	return list;
    }
    
	private void setSession(final String sessionJson) {
		// A null or empty string gives a fresh session instead of parsing.
		if(NXStringUtil.isNotNull(sessionJson)) {
			session = NXJsonUtil.fromObject(sessionJson, NXToySession.class);
		}
		else {
			session = new NXToySession();
		}
	}

	public void setResultListener(NPAuthListener listener) {
		this.resultListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Sets the webview field. Every init method and onBackPressed depend on it, so they must
		// run after this method.
		dialog.setContentView(R.layout.nxjoin);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		Context context = getActivity();
		webview = (WebView) dialog.findViewById(R.id.webview);
		// 국가값으로 영문  혹은 한글 처리
		NXLocale.LOCALE locale = NXToyPlatformInfo.getDefaultPlatformInfo().getLocale(); 
		TextView title = (TextView) dialog.findViewById(R.id.nxjoin_web_title);
		
		
		Button closeBTN = (Button)dialog.findViewById(R.id.nxcom_web_close_btn);
		title.setText(NXLocalizedString.getText(context, locale.getLocaleCode(), R.string.nxjoin_title));
		
		closeBTN.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes without calling resultListener, unlike the webviewclose link, which
				// reports 10006 first.
				dismiss();
			}
		});
		
		
		return dialog;
	}

}
