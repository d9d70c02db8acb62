/*
 * Hosts a full-screen dialog whose content is one or more WebViews: createView sets up the
 * content, configures the first WebView and loads the page described by webInfo. Pages may open
 * popup windows, which NPChromeClient stacks in webViewList; the back button and onCloseWindow pop
 * that stack through closeWindow. NPWebViewClient routes non-http URLs to registered scheme
 * actions or to external activities, and shows or hides the progress bar and back button. Two
 * JavaScript bridges are exposed: page meta info, and a gallery picker whose result comes back
 * through NPActivityResultManager and is injected into the page by uploadImage.
 */
package kr.co.callalin.toy.android.ui.board;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.session.NXToySession;
import kr.co.callalin.mdev.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.util.NXFileUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.mdev.android.web.NXWebChromeClient;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.api.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.util.NXPUIBackupUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the layout through initContent and must assign webInfo, currentWebView,
 * webViewContainer and any header views there, because createView uses them straight after that
 * call.
 */
public abstract class NPWebDialogBase extends NPDialogBase {

    protected static final String TAG = "NPWebDialogBase";
    protected static final String KEY_TITLE = "title";
    protected static final String KEY_URL = "url";
    protected static final String KEY_WEB_INFO = "web_info";
    /**
     * JavaScript names under which the bridges are reachable from page script, as window.Android
     * and window.npaInfo; the same names are used to remove the bridges again.
     */
    private static final String GALLERY_INTERFACE_NAME = "Android";
    private static final String META_INFO_INTERFACE_NAME = "npaInfo";

    /**
     * Checked before any file chooser or gallery launch; when false a storage-permission toast is
     * shown instead.
     */
    protected boolean hasFilePermission = true;
    protected View backButton;
    protected View closeButton;
    protected ProgressBar progressBar;
    protected ViewGroup webViewContainer;
    protected NXToyLocaleManager localeManager;
    protected NPCloseListener closeListener;
    private NXWebChromeClient webChromeClient;
    private WebViewClient webViewClient;
    /**
     * Stack of open windows: index 0 is the root WebView and the last entry is always the one
     * shown and held in currentWebView.
     */
    protected ArrayList<WebView> webViewList;
    protected WebView currentWebView;
    protected NXPWebInfo webInfo;
    protected List<NXPWebInfo.NXPSchemeAction> schemeActions;
    /**
     * Id of the page element that receives the picked image; set by callGallery and read later in
     * uploadImage's background task.
     */
    protected String tagId;

    /**
     * Set by onReceivedError and not reset anywhere in this class, so once set, onPageFinished no
     * longer makes views visible.
     */
    private boolean webViewErrorFlag = false;

    /**
     * Read by the gallery bridge so JavaScript calls that arrive after dismissal do nothing.
     */
    protected boolean didDismiss = false;

    @Override
    public View createView() {
        Dialog dialog = getDialog();
        webViewList = new ArrayList<>();

        localeManager = NXToyLocaleManager.getInstance();

        // initContent must run first: initWebView dereferences currentWebView and loadURL reads
        // webInfo, both of which the subclass assigns there.
        initContent(dialog);

        // WebView 초기화 후 URL 로드
        initWebView(currentWebView);
        loadURL(getURL());

        Window window = dialog.getWindow();
        if (window != null) {
            // Stretches the dialog window to fill the screen in both directions.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        // Kept separate so onConfigurationChanged can rebind the header buttons after initContent
        // recreates them.
        setHeaderButtonClickListener();
        return getView();
    }

    protected void setHeaderButtonClickListener() {
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClose();
                }
            });
        }
    }

    protected String getPageServerUrl() {
        return NXToyRequestType.getPageServerURL();
    }

    /**
     * Three cases in order: go back in the current window's history; else, if a popup is open
     * (list size 2 or more), close it and reveal the one below; else dismiss the whole dialog.
     */
    @Override
    public void onBackPressed() {
        hideProgressbar();
        if (currentWebView.canGoBack()) {
            currentWebView.goBack();
        } else {
            if(webViewList.size() > 1 ) {
                closeWindow();
            } else {
                dismiss();
            }
        }
    }

    public abstract NXToyRequestType getRequestTag();

    /**
     * The close listener is notified at most once, since it is cleared right after the call; the
     * result carries the subclass's screen name and request code.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (closeListener != null) {
            NXToyCloseResult closeResult = new NXToyCloseResult();
            closeResult.screenName = getDialogName();
            closeResult.requestTag = getRequestTag().getCode();
            closeListener.onClose(closeResult);
            closeListener = null;
        }
        this.didDismiss = true;
    }

    public abstract String getDialogName();

    /**
     * Only the current WebView's bridges are removed here; the list is emptied first.
     */
    @Override
    public void onDestroy() {
        if (webViewList != null) {
            webViewList.clear();
        }

        // WebView 에 등록된 JavascriptInterface 해제
        if (currentWebView != null) {
            currentWebView.removeJavascriptInterface(GALLERY_INTERFACE_NAME);
            currentWebView.removeJavascriptInterface(META_INFO_INTERFACE_NAME);
        }

        super.onDestroy();
    }

    protected void hideProgressbar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected void showProgressbar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void setCloseListener(NPCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Builds or rebuilds the dialog's views; also called again on rotation.
     */
    abstract void initContent(Dialog dialog);

    /**
     * Picks one loading mode by priority. Event pages always use GET with merged headers;
     * otherwise non-empty post data is sent as a UTF-8 POST body with no extra headers; otherwise
     * webInfo's headers are used if there are any; otherwise a plain GET. Example: non-event
     * webInfo with post data "a=1" and headers present still takes the POST branch.
     */
    protected void loadURL(String url) {
        NXLog.debug("load url:" + url);

        if (webInfo.isEventWeb()) {
            currentWebView.loadUrl(url, getHeaders());
        } else if (NXStringUtil.isNotNull(getPostData())) {
            currentWebView.postUrl(url, getPostData().getBytes(Charset.forName("UTF-8")));
        } else if (webInfo.getHeaders() != null && !webInfo.getHeaders().isEmpty()) {
            currentWebView.loadUrl(url, webInfo.getHeaders());
        } else {
            currentWebView.loadUrl(url);
        }
    }

    protected String getURL() {
        return webInfo == null ? null : webInfo.getUrl();
    }

    protected String getPostData() {
        return webInfo == null ? null : webInfo.getPostData();
    }

    /**
     * For event pages the session and locale entries from getEventToyHeader are put into the map
     * webInfo returns, replacing entries with the same key; no copy is made here, so that map
     * itself gains them. A fresh map is used only when webInfo has none.
     */
    protected Map<String, String> getHeaders() {
        Map<String, String> headers;
        if (webInfo == null) {
            headers = null;
        } else {
            headers = webInfo.getHeaders();
            if (webInfo.isEventWeb()) {
                // 만약 header 가 존재하지 않는다면 새로 만들어 준다.
                if (headers == null) {
                    headers = new HashMap<>();
                }

                for (Map.Entry<String, String> entry : getEventToyHeader().entrySet()) {
                    headers.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return headers;
    }

    public void setSchemeActions(List<NXPWebInfo.NXPSchemeAction> schemeActions) {
        this.schemeActions = schemeActions;
    }

    protected WebViewClient getWebViewClient() {
        return new NPWebViewClient();
    }

    /**
     * Locale code has underscores turned into hyphens, e.g. "ko_KR" becomes "ko-KR".
     */
    protected Map<String, String> getToyHeader() {
        Map<String, String> toyHeaders = new HashMap<String, String>();
        toyHeaders.put("x-toy-locale", NXToyLocaleManager.getInstance().getLocale().getLocaleCode().replace("_", "-"));
        toyHeaders.put("x-toy-client-id", NPCommonPrefCtl.getInstance().getServiceClientId());
        return toyHeaders;
    }

    /**
     * Values are read from the current session and locale on every call. Unlike getToyHeader, the
     * language keeps the raw locale code; the OS header is "Android_" plus the release string,
     * e.g. "Android_13".
     */
    private Map<String, String> getEventToyHeader() {
        Map<String, String> headers = new HashMap<>();
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXToySession session = NXToySessionManager.getInstance(applicationContext).getSession();

        headers.put("x-toy-npsn", String.valueOf(session.getNpsn()));
        headers.put("x-toy-nptoken", session.getNptoken());
        headers.put("x-toy-npacode", session.getNpaCode());
        headers.put("x-toy-country", localeManager.getCountry().getCountryCode());
        headers.put("x-toy-language", localeManager.getLocale().getLocaleCode());
        headers.put("x-toy-os", "Android_" + Build.VERSION.RELEASE);
        return headers;
    }

    /**
     * Runs for the root WebView and again for every popup window. Each call makes a new chrome
     * client and client and overwrites the fields, so those fields always refer to the newest
     * window's objects; the view is then pushed on webViewList and made current.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initWebView(WebView webView) {
        webChromeClient = new NPChromeClient(getActivity());

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Together with the automatic-window setting, makes window.open in page script go through
        // NPChromeClient.onCreateWindow.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        // Android 5.0(API Level 21) 이상에서는 Mixed Contents 에 대해 개발자가 직접 설정할 수 있다.
        // 보안 페이지(https)가 평문(http) 리소스를 불러오지 않도록 허용하지 않음으로 설정한다.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // closeWindow casts this field to NPWebViewClient, so an override of getWebViewClient must
        // return that type for back-button updates to run.
        webViewClient = getWebViewClient();
        webView.setWebViewClient(webViewClient);
        // The gallery bridge holds the dialog weakly, so the bridge does not keep a dismissed
        // dialog reachable.
        webView.addJavascriptInterface(new NXPGalleryInterface(this), GALLERY_INTERFACE_NAME);
        webView.addJavascriptInterface(new NXPMetaInfoInterface(), META_INFO_INTERFACE_NAME);

        webView.setWebChromeClient(webChromeClient);

        WebSettings webSetting = webView.getSettings();
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);

        webViewList.add(webView);
        currentWebView = webView;
    }

    //window를 닫는다
    protected void closeWindow() {
        // Precondition: at least two windows open, which both callers check. The top window is
        // popped, stopped, blanked, stripped of its bridges, detached and destroyed, then the
        // previous window is shown again.
        try {
            // Removing first makes the get below return the window underneath the one being
            // closed.
            webViewList.remove(webViewList.size() - 1); //webviewList에서 삭제..

            currentWebView.stopLoading();
            currentWebView.loadUrl("about:blank");
            currentWebView.clearCache(true);
            currentWebView.destroyDrawingCache();
            currentWebView.removeJavascriptInterface(GALLERY_INTERFACE_NAME);
            currentWebView.removeJavascriptInterface(META_INFO_INTERFACE_NAME);
            currentWebView.removeAllViews();
            webViewContainer.removeView(currentWebView);
            currentWebView.destroy();

            //이전 webview를 보여준다
            currentWebView = webViewList.get(webViewList.size() - 1);
            // The previous window was detached from the container by onCreateWindow, so it has to
            // be attached again here.
            webViewContainer.addView(currentWebView);

            //뒤로가기 버튼 상태 갱신
            ((NPWebViewClient) webViewClient).checkCanGoBack(currentWebView, "");
            // Back-button state is recomputed for the newly shown window.
            hideProgressbar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page script calls npaInfo.getMetaInfo() and receives a JSON string such as {"os":"Android
     * 13","device":<model>,"sdk":"1.5.10"}; JSON errors are only printed, so a partly filled
     * object can be returned.
     */
    private static class NXPMetaInfoInterface {
        /**
         * OS, 기기, SDK 정보 리턴.
         * @return getMetaInfo
         */
        @JavascriptInterface
        public String getMetaInfo() {
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("os", "Android " + Build.VERSION.RELEASE);
                jsonData.put("device", Build.MODEL);
                jsonData.put("sdk", "1.5.10");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonData.toString();
        }
    }

    /**
     * One instance is created per window by initWebView; it drives the progress bar, back button
     * and URL routing for that window.
     */
    public class NPWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            NXLog.debug("onPageStarted: " + url);

            // The back button is hidden for the duration of each load; onPageFinished decides its
            // final state.
            if (backButton != null) {
                backButton.setVisibility(View.INVISIBLE);
            }

            // The progress bar is shown only while the host activity is running.
            if (isNotRunningActivity() == false) {
                showProgressbar();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The progress bar is hidden and the back button recomputed on every finish, including
            // pages that failed.
            NXLog.debug("onPageFinished: " + url + " progress: " + view.getProgress());
            hideProgressbar();
            checkCanGoBack(view, url);
            if (!webViewErrorFlag) {
                //에러가 발생한 경우에는 화면을 표시하지 않음
                view.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Returning false lets the WebView load the URL itself; true means this method took it.
         * Any URL starting with "http" (so https too) loads in place; others try the scheme
         * actions, then an ACTION_VIEW intent. A failed intent is logged and still returns true,
         * so the WebView does not navigate.
         */
        @Override
        @Deprecated
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;
            NXLog.debug("shouldOverrideUrlLoading url :" + url);

            if (url.startsWith("http")) {
                result = false;
            } else if (handleURLScheme(url)) { //Override URLScheme action
                // 스킴 처리됨
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    NXLog.debug("startActivity exception:" + e.getMessage());
                }
            }

            return result;
        }

        /**
         * Marks the error flag, then, if the activity is running, shows a short toast for
         * connection, host-lookup and unknown errors, and for every other code an alert with the
         * WebView's description whose confirm button dismisses the whole dialog.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideProgressbar();
            NXLog.error("onReceivedError " + "errorCode " + errorCode + " description " + description + " url " + failingUrl);

            webViewErrorFlag = true;

            if (isNotRunningActivity()) {
                NXLog.debug("Activity is not running!");
                return;
            }

            String chromeErrorText = getWebViewClientErrorText(errorCode);
            if (NXStringUtil.isNotNull(chromeErrorText)) {
                Toast.makeText(applicationContext, chromeErrorText, Toast.LENGTH_SHORT).show();
            } else {
                new NXPAlertDialog.Builder(getActivity())
                        .setMessage(description)
                        .setPositiveButton(localeManager.getString(R.string.confirm), new NXClickListener() {
                            @Override
                            protected void onSwallowClick(View v) {
                                dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        }

        private boolean handleURLScheme(String url) {
            boolean result = false;
            if (schemeActions == null || schemeActions.isEmpty() || NXStringUtil.isNull(url)) {
                result = false;
            } else {
                for (NXPWebInfo.NXPSchemeAction schemeAction : schemeActions) {
                    String scheme = schemeAction.getScheme();
                    NXPWebSchemeActionListener action = schemeAction.getSchemeActionListener();

                    if (NXStringUtil.isNull(scheme)) {
                        continue;
                    }

                    if (url.toLowerCase().startsWith(scheme.toLowerCase())) {
                        if (action != null) {
                            String urlParts[] = url.split("\\?");
                            String schemeData = "";
                            if (urlParts.length >= 2) {
                                schemeData = urlParts[1];
                            }

                            NXLog.debug("Call scheme : " + scheme + " / data : " + schemeData + " / action : " + action);
                            action.actionPerformed(scheme, schemeData);
                            result = true;
                            break;
                        }
                    }
                }
            }

            return result;
        }

        /**
         * The url argument is not used. The button shows while a popup is open or the window has
         * history, and is hidden otherwise.
         */
        public void checkCanGoBack(WebView view, String url) {
            if (backButton != null) {
                if(webViewList.size() > 1) {
                    backButton.setVisibility(View.VISIBLE);
                } else if (view.canGoBack()) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * One instance per window; it creates popup windows, closes them, and handles file choosers
     * and JavaScript dialogs.
     */
    protected class NPChromeClient extends NXWebChromeClient {

        public NPChromeClient(Activity activity) {
            super(activity);
        }

        /**
         * Creates the new window's WebView, configures and stacks it through initWebView, and
         * hands it to WebView through the transport message; true tells WebView the window was
         * created. Any exception leaves the result false.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            boolean result = false;
            try {
                // 만약 이전에 끼여 있던 window 가 있다면 clean up 하기
                webViewContainer.removeAllViews();
                webViewContainer.setVisibility(View.VISIBLE);

                WebView newWindowWebView = new WebView(NPWebDialogBase.this.getActivity());
                initWebView(newWindowWebView);

                android.widget.FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                newWindowWebView.setLayoutParams(layoutParams);
                webViewContainer.addView(newWindowWebView);

                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWindowWebView);
                resultMsg.sendToTarget();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * closeWindow always closes the top window, whichever window asked to close.
         */
        @Override
        public void onCloseWindow(WebView window) {
            NXLog.debug("============onCloseWindow================");

            // 첫 window 는 닫지 않는다 (닫을 이전 window 가 없다)
            if (webViewList.size() > 1) {
                closeWindow();
            }
        }

        /**
         * The result callback is registered before the chooser starts so the activity result
         * reaches the pending upload callback.
         */
        @Override
        protected void showFileSelector() {
            // 퍼미션이 없는 경우 안내 토스트 출력
            if (hasFilePermission) {
                registerFilInputResult(NXWebChromeClient.REQUEST_CODE_FILE_CHOOSER);
                super.showFileSelector();
            } else {
                showPermissionDenyMsgToast();
            }
        }
        
        /**
         * Lollipop form of the chooser: same permission check, with the result delivered through
         * the Uri[] callback in registerFilInputResult.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            boolean result = false;
            // 퍼미션이 없는 경우 안내 토스트 출력
            if (hasFilePermission) {
                registerFilInputResult(NXWebChromeClient.REQUEST_CODE_FILE_CHOOSER);
                result = super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            } else {
                showPermissionDenyMsgToast();
            }

            return result;
        }

        /**
         * Only when the OS release starts with "4." is the dialog's own alert shown, where both
         * the button and cancel confirm the result; other releases use the parent's handling. The
         * 4.x path returns true even if no dialog could be shown.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            boolean answer = true;
            if (Build.VERSION.RELEASE.startsWith("4.")) { // Android 4.x 에서만 Alert Dialog 출력
                final Activity activity = NPWebDialogBase.this.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    new NXPAlertDialog.Builder(activity)
                            .setMessage(message)
                            .setPositiveButton(localeManager.getString(R.string.yes), new NXClickListener() {
                                @Override
                                protected void onSwallowClick(View v) {
                                    result.confirm();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    result.confirm();
                                }
                            })
                            .create()
                            .show();
                }
            } else {
                answer = super.onJsAlert(view, url, message, result);
            }

            return answer;
        }

        /**
         * Same 4.x rule as onJsAlert: yes confirms, while no or back-cancel cancels, so the page's
         * confirm() sees false.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            boolean ret = true;

            if (Build.VERSION.RELEASE.startsWith("4.")) { // Android 4.x 에서만 Dialog 출력
                final Activity activity = NPWebDialogBase.this.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    new NXPAlertDialog.Builder(activity)
                            .setMessage(message)
                            .setPositiveButton(localeManager.getString(R.string.yes), new NXClickListener() {
                                @Override
                                protected void onSwallowClick(View v) {
                                    result.confirm();
                                }
                            })
                            .setNegativeButton(localeManager.getString(R.string.no), new NXClickListener() {
                                @Override
                                protected void onSwallowClick(View v) {
                                    result.cancel();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    result.cancel();
                                }
                            })
                            .create()
                            .show();
                }
            } else {
                ret = super.onJsConfirm(view, url, message, result);
            }

            return ret;
        }
    }

    /**
     * Reached from the JavaScript bridge. Stores the target element id, registers the callback for
     * request code 10002, then launches an image picker chooser; without permission only the toast
     * appears.
     */
    private void callGallery(String popupId) {
        if (isNotRunningActivity()) {
            NXLog.debug("Activity is not running!");
            return;
        }

        if (hasFilePermission) {
            tagId = popupId;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*");
            int requestCode = 10002;
            registerFilInputResult(requestCode);
            getActivity().startActivityForResult(Intent.createChooser(intent, "Select Image"), requestCode);
        } else {
            showPermissionDenyMsgToast();
        }
    }

    /**
     * Exposed to page script as Android.open(popupId); calls are dropped when the dialog has been
     * collected or dismissed.
     */
    private static class NXPGalleryInterface {
        private WeakReference<NPWebDialogBase> ownerDialog;

        public NXPGalleryInterface(NPWebDialogBase ownerDialog) {
            this.ownerDialog = new WeakReference<>(ownerDialog);
        }

        @JavascriptInterface
        public void open(String popupId) {
            NPWebDialogBase dialogBase = ownerDialog.get();
            if (dialogBase == null) {
                NXLog.debug("ownerDialog is null");
            } else if (dialogBase.didDismiss) {
                NXLog.debug("ownerDialog did dismiss");
            } else {
                dialogBase.callGallery(popupId);
            }
        }
    }

    /**
     * 선택한 이미지를 웹페이지에 추가한다.
     *
     * @param uri uri
     */
    protected void uploadImage(Uri uri) {
        // The URI is turned into a File on the calling thread; the script is built in the
        // background and loaded into the current window on the main thread. The resulting
        // javascript: URL fills the element named by tagId with two hidden inputs and then calls
        // the page's addImage.
        final File file = NXFileUtil.uriToFile(getActivity(), uri);
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                // The file contents, as returned by NXFileUtil.fileToString, become the value of
                // the hidden image input.
                String base64EncodedImage = NXFileUtil.fileToString(file);
                // 파일 이름이 스크립트/HTML 을 깨뜨리지 않도록 이스케이프
                String fileName = file.getName().replace("\\", "\\\\").replace("\"", "&quot;")
                        .replace("'", "&#39;").replace("<", "&lt;").replace(">", "&gt;")
                        .replace("%", "\\u0025");
                return "javascript:$(\"#\" + " + toJsStringLiteral(String.valueOf(tagId)) + ").html(\"" +
                        "<input id='image' name='image_base64' type='text' style='display:none !important;' value='" + base64EncodedImage + "' /> "
                        + "<input id='image-name' name='image_name' type='text' style='display:none !important;' value='" + fileName + "' />"
                        + "\");addImage($('#image-name'));";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                currentWebView.loadUrl(result);
            }
        };

        asyncTask.execute();
    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    /**
     * Only connection, host-lookup and unknown errors map to the network message; every other code
     * returns "", which sends onReceivedError to its alert branch.
     */
    private String getWebViewClientErrorText(int errorCode) {
        String ret = "";
        switch (errorCode) {
            case WebViewClient.ERROR_AUTHENTICATION:
                break;               // 서버에서 사용자 인증 실패
            case WebViewClient.ERROR_BAD_URL:
                break;                           // 잘못된 URL
            case WebViewClient.ERROR_CONNECT:
                // 서버로 연결 실패
                ret = localeManager.getString(R.string.npres_check_network);
                break;
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                break;    // SSL handshake 수행 실패
            case WebViewClient.ERROR_FILE:
                break;                                  // 일반 파일 오류
            case WebViewClient.ERROR_FILE_NOT_FOUND:
                break;                      // 파일을 찾을 수 없습니다
            case WebViewClient.ERROR_HOST_LOOKUP:
                // 서버 또는 프록시 호스트 이름 조회 실패
                ret = localeManager.getString(R.string.npres_check_network);
                break;
            case WebViewClient.ERROR_IO:
                break;                                    // 서버에서 읽거나 서버로 쓰기 실패
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                break;   // 프록시에서 사용자 인증 실패
            case WebViewClient.ERROR_REDIRECT_LOOP:
                break;               // 너무 많은 리디렉션
            case WebViewClient.ERROR_TIMEOUT:
                break;                               // 연결 시간 초과
            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                break;        // 페이지 로드중 너무 많은 요청 발생
            case WebViewClient.ERROR_UNKNOWN:
                // 일반 오류
                ret = localeManager.getString(R.string.npres_check_network);
                break;
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                break;   // 지원되지 않는 인증 체계
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                break;           // URI가 지원되지 않는 방식
        }

        return ret;
    }

    /**
     * Message format is "[group] message", e.g. "[Storage] <after-denial text>".
     */
    private void showPermissionDenyMsgToast() {
        String denyMessage = String.format("[%s] %s",
                localeManager.getString(R.string.npres_runtime_permission_group_storage),
                localeManager.getString(R.string.npres_runtime_permission_message_after));
        Toast.makeText(applicationContext, denyMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ids of views whose state is saved and restored across a configuration change; null or empty
     * skips the rebuild.
     */
    abstract List<Integer> getManagedViewIdList();

    /**
     * On rotation the WebViews are detached from the container, the managed views are backed up,
     * the content is rebuilt, the data is restored and the header listeners are rebound; this
     * order matters because initContent recreates the views being restored.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        //회전 시 화면 재구성
        Dialog dialog = getDialog();
        if (dialog != null) {
            List<Integer> backupResourceIdList = getManagedViewIdList();

            if (backupResourceIdList == null || backupResourceIdList.size() == 0) {
                return;
            }

            if (webViewContainer != null) {
                webViewContainer.removeAllViews();
            }

            List<NXPUIBackupUtil.ViewData> backupList = NXPUIBackupUtil.backupViewDataFromDialog(dialog, backupResourceIdList);
            initContent(dialog);
            NXPUIBackupUtil.restoreViewDataToDialog(dialog, backupList);

            setHeaderButtonClickListener();
        }
    }

    /**
     * Handles both the file-chooser code and the gallery code 10002. On Lollipop and later the
     * chooser's Uri[] callback receives one URI, or null on cancel or empty data, and is then
     * cleared; a gallery pick is uploaded. Older releases use the single-URI upload message.
     */
    private void registerFilInputResult(int requestCode) {
        NPActivityResultManager resultManager = NPActivityResultManager.getInstance();
        resultManager.registerActivityResultCallback(requestCode, new NPActivityResultManager.ActivityResultCallback() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri[] results = null;
                    if (requestCode == NXWebChromeClient.REQUEST_CODE_FILE_CHOOSER) {
                        // No pending chooser callback means there is no page waiting, so the
                        // result is dropped.
                        if (null == webChromeClient.getFilePathCallback()) {
                            return;
                        }
                        if (resultCode == Activity.RESULT_OK) {
                            String dataString = data.getDataString();
                            if (dataString != null) {
                                results = new Uri[]{Uri.parse(dataString)};
                            }
                        }
                        // Cleared after delivery so the next chooser starts with no leftover
                        // callback.
                        if (webChromeClient.getFilePathCallback() != null) {
                            webChromeClient.getFilePathCallback().onReceiveValue(results);
                            webChromeClient.setFilePathCallback(null);
                        }
                    } else if (requestCode == 10002 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                        uploadImage(data.getData());
                    }
                } else {
                    // Before Lollipop only successful results are handled; a cancelled chooser
                    // leaves the upload message pending.
                    if (resultCode == Activity.RESULT_OK) {
                        Uri result = null;
                        if (requestCode == NXWebChromeClient.REQUEST_CODE_FILE_CHOOSER) {

                            if (webChromeClient.getUploadMessage() == null) {
                                return;
                            }

                            if (data != null && resultCode == Activity.RESULT_OK) {
                                result = data.getData();
                            }

                            webChromeClient.getUploadMessage().onReceiveValue(result);
                            webChromeClient.setUploadMessage(null);
                        } else if (requestCode == 10002) {
                            result = null;

                            if (data != null && resultCode == Activity.RESULT_OK) {
                                result = data.getData();
                            }

                            if (result != null) {
                                uploadImage(result);
                            }
                        } else { // 예외상황처리.
                            // An unknown request code clears any pending upload message by
                            // answering it with null.
                            if (webChromeClient.getUploadMessage() != null) {
                                webChromeClient.getUploadMessage().onReceiveValue(null);
                                webChromeClient.setUploadMessage(null);
                            }
                        }
                    }
                }
            } // end of onActivityResult
        });

    }
}
