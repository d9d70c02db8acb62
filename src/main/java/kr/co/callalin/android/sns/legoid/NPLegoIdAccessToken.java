/*
 * Fetches a partner access token for an experience and caches the latest one in memory. The first
 * getInstance call builds the single instance from the given preferences, restores any stored
 * token, and registers a logout listener with NPLegoIdReqeustManager so that a logout wipes the
 * token. requestAccessToken first asks NPLegoIdReqeustManager for the cookie, then sends a GET to
 * partnerTokenUrl plus the experience plus ".json" with that cookie on a new thread, and reads
 * "Token" from the JSON reply. The caller's NPAuthListener gets code 0 with the token under
 * KEY_ACCESSTOKEN, or a failure code.
 */
package kr.co.callalin.android.sns.legoid;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.legoid.request.NPLegoIdReqeustManager;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.network.NXHttpURLRequest;
import kr.co.callalin.mdev.network.NXHttpURLRequestDelegate;
import kr.co.callalin.mdev.network.NXHttpURLRequestResult;
import kr.co.callalin.mdev.util.NXStringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NPLegoIdAccessToken {

    /**
     * @ignore
     */
    private static final String PREF_KEY_ACCESS_TOKEN = "legoId_pref_key_accessToken";
    /**
     * @ignore
     */
    static final String LEGO_GET_ACCESSTOKEN_DOMAIN = "https://account2.alnolin.com/account/v1/partnertoken/";

    /**
     * The partner-token server in use: meta-data LEGO_PARTNER_TOKEN_URL, read by NPLegoId at start.
     */
    static String partnerTokenUrl = LEGO_GET_ACCESSTOKEN_DOMAIN;

    /**
     * @ignore
     */
    private static NPLegoIdAccessToken instance;

    /**
     * @ignore
     */
    private SharedPreferences pref;

    /**
     * @ignore
     */
    private SharedPreferences.Editor editor;

    /**
     * @ignore
     */
    private volatile String accessToken;

    /**
     * The experience that accessToken was fetched for; tokens are fetched per experience.
     */
    private String accessTokenExperience;

    /**
     * pref may be null, as getInstance() passes it; pref and editor then stay null, the token
     * starts null, and clearAccessToken skips the write.
     */
    private NPLegoIdAccessToken(SharedPreferences pref) {

        if (pref != null) {
            this.pref = pref;
            this.editor = this.pref.edit();
            // Restores the last stored token; an absent key yields the empty string.
            this.accessToken = this.pref.getString(PREF_KEY_ACCESS_TOKEN, "");
        }

        // NPLegoIdReqeustManager holds only one logout listener, so each new instance replaces the
        // callback registered by an earlier one.
        NPLegoIdReqeustManager.getInstance().setLegoIdLogoutListener(new NPLegoIdReqeustManager.LegoIdLogoutListener() {

            @Override
            public void onLogout() {
                clearAccessToken();
            }
        });
    }

    /**
     * @ignore
     */
    private void clearAccessToken() {
        // Memory is cleared first, then the empty string is stored rather than the key removed;
        // commit writes synchronously.
        accessToken = null;
        if (editor != null) {
            editor.putString(PREF_KEY_ACCESS_TOKEN, "").commit();
        }
    }

    /**
     * @ignore
     */
    public static void disposeOfInstance() {
        // Dropping the reference makes the next getInstance build a fresh instance, reload
        // preferences and register a new logout listener.
        if (instance != null) {
            instance = null;
        }
    }

    public static NPLegoIdAccessToken getInstance() {
        return getInstance(null);
    }

    /**
     * Only the first call's pref is used; later calls return the existing instance whatever they
     * pass, until disposeOfInstance resets it.
     */
    static NPLegoIdAccessToken getInstance(SharedPreferences pref) {

        if (instance == null) {
            synchronized (NPLegoIdAccessToken.class) {
                if (instance == null) {
                    instance = new NPLegoIdAccessToken(pref);
                }
            }
        }

        return instance;
    }

    private void requestAccessTokenToLego(final String cookie, final String experience, final NPAuthListener listener) {
        // Example: experience "abc" gives partnerTokenUrl followed by "abc.json".
        String url = partnerTokenUrl + experience + ".json";
        final NXHttpURLRequest request = new NXHttpURLRequest("GET", new NXHttpURLRequestDelegate() {

            @Override
            public void onComplete(NXHttpURLRequestResult result) {
                try {
                    // A transport error flag or any status other than 200 is reported as
                    // CODE_LEGOID_GET_ACCESS_TOKEN_FAILED with the request's error message.
                    if (result.bErr || result.httpStatus != 200) {
                        if (listener != null) {
                            listener.onResult(NPLegoId.CODE_LEGOID_GET_ACCESS_TOKEN_FAILED, result.errmsg, null);
                        }
                    } else {
                        String jsonString = new String(result.bytes, "UTF-8");
                        JSONObject root = new JSONObject(jsonString);
                        // A missing "Token" key throws JSONException, which the catch below
                        // reports as code 90910.
                        String accessToken = root.getString("Token");
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_ACCESSTOKEN", accessToken);
                        if (listener != null) {
                            listener.onResult(0, "success", bundle);
                        }
                    }
                } catch (JSONException e) {
                    NXLog.error("json parsing exceptoin : " + e.toString());
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onResult(90910, e.toString(), null);
                    }
                } catch (UnsupportedEncodingException e) {
                    NXLog.error("unsupportedEncodingException , :" + e.toString());
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onResult(90910, e.toString(), null);
                    }
                }
            }

            @Override
            public void onDataReceive(byte[] data, int size, int receivedLen) {

            }

            @Override
            public void onError(Exception e) {
                NXLog.error("onError, onError : " + e.getMessage());
                if (listener != null) {
                    listener.onResult(NPLegoId.CODE_LEGOID_GET_ACCESS_TOKEN_FAILED, e.getMessage(), null);
                }
            }
        }, url, -10);

        // The cookie from NPLegoIdReqeustManager.requestCookie is the only credential this request
        // sends.
        request.setHeader("Cookie", cookie);

        new Thread(new Runnable() {

            @Override
            public void run() {
                // exec runs on a new thread for each request rather than on the caller's thread.
                request.exec();
            }
        }).start();
    }

    /**
     * May be null after a logout or when built without preferences, and carries no record of which
     * experience it was fetched for.
     */
    String getAccessToken() {
        return accessToken;
    }

    /**
     * Does nothing without a listener. A token cached for the same experience is answered at once
     * on the calling thread.
     * Otherwise it takes two asynchronous steps, cookie first and then token, and any failure code
     * is passed straight through.
     */
    public void requestAccessToken(final String experience, final NPAuthListener listener) {

        if (listener == null) {
            return;
        }

        // A token restored from preferences has no experience recorded, so it only matches when
        // the requested experience is also null.
        if (NXStringUtil.isNotNull(accessToken) && TextUtils.equals(experience, accessTokenExperience)) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_ACCESSTOKEN", accessToken);
            listener.onResult(0, "success", bundle);
            return;
        }

        NPLegoIdReqeustManager.getInstance().requestCookie(new NPAuthListener() {

            @Override
            public void onResult(int resultCode, String message, Bundle bundle) {
                // A cookie failure is forwarded unchanged and no token request is made.
                if (0 != resultCode) {
                    listener.onResult(resultCode, message, bundle);
                    return;
                }

                // The cookie string is stored under KEY_LEGOID_COOKIES by requestCookie's success
                // path.
                String legoIdCookie = bundle.getString(NPLegoIdReqeustManager.KEY_LEGOID_COOKIES);
                requestAccessTokenToLego(legoIdCookie, experience, new NPAuthListener() {

                    @Override
                    public void onResult(int resultCode, String message, Bundle bundle) {
                        if (0 == resultCode) {
                            // Only a successful fetch is cached, with its experience, and only in
                            // memory. The preference value changes only when it is cleared.
                            accessTokenExperience = experience;
                            accessToken = bundle.getString("KEY_ACCESSTOKEN");
                        }
                        // The caller hears every outcome, and on success the cache has already
                        // been updated.
                        listener.onResult(resultCode, message, bundle);
                    }
                });
            }
        });
    }

}
