/*
 * Holds the settings for opening a web page: the URL, full-screen and event flags, an optional
 * title, POST body and request headers, and a list of URL schemes paired with listeners. It can be
 * filled through the long constructor, through plain setters, or through the nested Builder. The
 * Builder wraps a single instance and returns that same object from build(). Scheme actions are
 * inner-class objects collected lazily into a list on this object.
 */
package kr.co.callalin.mdev.android.web;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NXPWebInfo {
    private String url;

    private boolean fullScreen;

    private String title;

    private boolean eventWeb;

    private String postData;

    private Map<String, String> headers;

    private List<NXPSchemeAction> schemeActions;

    public NXPWebInfo(String url) {
        this.url = url;
    }

    /**
     * Delegates to the setters so each field is assigned the same way the Builder assigns it. The
     * header map and scheme-action list are stored as the same references the caller passes in.
     */
    public NXPWebInfo(String url, boolean fullScreen, String title, String postData, boolean eventWeb, Map<String, String> header, List<NXPSchemeAction> schemeActions) {
        this(url);
        setFullScreen(fullScreen);
        setTitle(title);
        setPostData(postData);
        setEventWeb(eventWeb);
        setHeaders(header);
        // Assigned directly with no copy, so a later addSchemeAction appends to the caller's own
        // list.
        this.schemeActions = schemeActions;
    }

    /**
     * Returns this so it can be chained. The other setters on this class return void.
     */
    public NXPWebInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setPostData(@Nullable String postData) {
        this.postData = postData;
    }

    public String getPostData() {
        return postData;
    }

    public void setEventWeb(boolean eventWeb) {
        this.eventWeb = eventWeb;
    }

    public boolean isEventWeb() {
        return eventWeb;
    }

    public void setHeaders(@NonNull Map<String,String> headers){
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * The list is created on first use, so getSchemeActions returns null until a scheme is added
     * or a list is passed to the constructor. Null scheme or listener values are stored as given.
     */
    public void addSchemeAction(@Nullable String scheme, @Nullable NXPWebSchemeActionListener schemeActionListener) {
        if (schemeActions == null) {
            schemeActions = new ArrayList<>();
        }

        schemeActions.add(new NXPSchemeAction(scheme, schemeActionListener));
    }

    public List<NXPSchemeAction> getSchemeActions() {
        return schemeActions;
    }

    @Override
    public String toString() {
        return "url:"+url+" fullScreen:"+fullScreen+" title:"+title+" eventWeb:"+eventWeb+" postData:"+postData+" headers:"+headers +" schemeActions:"+schemeActions;
    }

    /**
     * A non-static inner class, so each action keeps a reference to the NXPWebInfo that created
     * it. It can only be built through an existing instance, as addSchemeAction does.
     */
    public class NXPSchemeAction {
        private String scheme;

        private NXPWebSchemeActionListener schemeActionListener;

        public NXPSchemeAction(@NonNull String scheme, NXPWebSchemeActionListener schemeActionListener) {
            this.scheme = scheme;
            this.schemeActionListener = schemeActionListener;
        }

        public String getScheme() {
            return scheme;
        }

        public NXPWebSchemeActionListener getSchemeActionListener() {
            return schemeActionListener;
        }

        public void setSchemeActionListener(NXPWebSchemeActionListener schemeActionListener) {
            this.schemeActionListener = schemeActionListener;
        }
    }

    /**
     * Collects settings on one NXPWebInfo created from the URL. build() hands back that same
     * object, not a copy, so further Builder calls still change it.
     */
    public static class Builder {
        private NXPWebInfo instance;

        public Builder(String url) {
            this.instance = new NXPWebInfo(url);
        }

        public Builder setFullScreen(boolean fullScreen) {
            instance.setFullScreen(fullScreen);
            return this;
        }

        public Builder setTitle(@Nullable String title) {
            instance.setTitle(title);
            return this;
        }

        public Builder setPostData(@Nullable String postData) {
            instance.setPostData(postData);
            return this;
        }

        public Builder setEventWeb(boolean eventWeb) {
            instance.setEventWeb(eventWeb);
            return this;
        }

        /**
         * Order matters here: setPostData called after setHeaders sets the body again, while
         * setHeaders called later clears a body set earlier.
         */
        public Builder setHeaders(@NonNull Map<String, String> headers){
            instance.setHeaders(headers);
            //header 사용시 postdata를 넣어 줄 수 없다.
            instance.setPostData(null);
            return this;
        }

        public Builder addScheme(@NonNull String scheme, NXPWebSchemeActionListener schemeActionListener) {
            instance.addSchemeAction(scheme, schemeActionListener);
            return this;
        }

        public NXPWebInfo build() {
            return instance;
        }
    }
}
