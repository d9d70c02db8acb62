/*
 * Wraps the SDK's EndpointConfigurator, Login, CurrentUser, Logout and Cookies requests behind a
 * lazily created singleton. It turns each SDK callback into one NPAuthListener call carrying a
 * result code, message and Bundle, with 0 meaning success. Connection errors from every request
 * are mapped to codes by handleConnectionError, and the user-info JSON is flattened into Bundle
 * keys by handleGetCurrentUserResult. executeEndpointConfigurator writes the experience and
 * timeouts into static CoreSettings fields. A completed logout deletes the stored cookies and
 * notifies the single LegoIdLogoutListener, which NPLegoIdAccessToken registers so it can drop its
 * token.
 */
package kr.co.callalin.android.sns.legoid.request;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alnolin.android.sdk.core.ConnectionErrors;
import com.alnolin.android.sdk.core.CoreSettings;
import com.alnolin.android.sdk.legoid.Cookies;
import com.alnolin.android.sdk.legoid.CurrentUser;
import com.alnolin.android.sdk.legoid.EndpointConfigurator;
import com.alnolin.android.sdk.legoid.Interfaces.ICookies;
import com.alnolin.android.sdk.legoid.Interfaces.ICurrentUser;
import com.alnolin.android.sdk.legoid.Interfaces.IEndpointConfigurator;
import com.alnolin.android.sdk.legoid.Interfaces.ILogin;
import com.alnolin.android.sdk.legoid.Interfaces.ILogout;
import com.alnolin.android.sdk.legoid.Login;
import com.alnolin.android.sdk.legoid.Logout;

import java.util.Date;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.legoid.NPLegoId;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXDateUtil;

import org.json.JSONObject;

public class NPLegoIdReqeustManager {

    /**
     * @ignore
     */
    private static final String TAG = "[" + NPLegoIdReqeustManager.class.getName() + "], ";
    /**
     * listener에 전달될 bundle data key품니다.
     */
    public static final String KEY_LOGIN_RESULT = "key_legoId_login_result";
    /**
     * listener에 전달될 bundle data key품니다.
     */
    public static final String KEY_LEGOID_COOKIES = "key_legoId_cookies";

    /**
     * date format
     */
    private static final String BIRTH_DAY_DATE_FORMAT = "yyyy.MM.dd";

    /**
     * connection time out millisecond.
     */
    private static final int END_POINT_CONNECTION_TIMEOUT = 30000;

    /**
     * @ignore
     */
    private static NPLegoIdReqeustManager instance;

    /**
     * Only one listener is held; setLegoIdLogoutListener replaces any earlier one. It is called
     * only when a logout completes.
     */
    private LegoIdLogoutListener legoIdLogoutListener;

    /**
     * @ignore
     */
    private void clearCookie(Context context) {

        try {
            // Any exception from deleteAll is logged at info level and swallowed, so logout
            // completion still goes on to notify both listeners.
            Cookies.deleteAll(context);
        } catch (Exception e) {
            NXLog.info(TAG + " clearCookie exception:" + e.toString());
        }
    }

    /**
     * @ignore
     */
    public static void disposeOfInstance() {

        // The next getInstance creates a manager with no logout listener, so a listener set
        // earlier is not called again until it is set anew.
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * @ignore
     */
    public static NPLegoIdReqeustManager getInstance() {

        if (instance == null) {
            synchronized (NPLegoIdReqeustManager.class) {
                if (null == instance) {
                    instance = new NPLegoIdReqeustManager();
                }
            }
        }
        return instance;
    }

    /**
     * @ignore
     */
    private void handleConnectionError(ConnectionErrors errorCode, String errorMsg, NPAuthListener listener) {

        // Without a listener there is nothing to report, so the error is only logged.
        if (listener == null) {
            NXLog.info(TAG + " handleConnectionError, listener parameter is null");
            return;
        }

        int resultCode = 0;

        // Both timeout kinds share CODE_NETWORK_TIMEOUT, ResponseError gets the common response
        // error code, and every other ConnectionErrors value falls to 90202. Example:
        // SocketTimeout with "read timed out" reaches the listener as CODE_NETWORK_TIMEOUT, "read
        // timed out" and a null bundle.
        switch (errorCode) {
            case HttpConnectionTimeout:
                resultCode = NPLegoId.CODE_NETWORK_TIMEOUT;
                break;
            case SocketTimeout:
                resultCode = NPLegoId.CODE_NETWORK_TIMEOUT;
                break;
            case ResponseError:
                resultCode = NPLegoId.CODE_LEGOID_COMMON_RESPONSE_ERROR;
                break;
            default:
                resultCode = 90202;
                break;
        }

        listener.onResult(resultCode, errorMsg, null);
    }

    /**
     * @ignore
     */
    private void handleGetCurrentUserResult(String result, NPAuthListener listener) {

        if (listener == null) {
            NXLog.info(TAG + " getLegoIdUserInfo, listener is null");
            return;
        }

        try {
            // The reply must be an object holding a "Data" object; a missing key or a wrong type
            // throws JSONException, which the catch below reports as 90202.
            JSONObject jsonResult = new JSONObject(result);
            JSONObject data = jsonResult.getJSONObject("Data");
            boolean isAuthenticated = data.getBoolean("Authenticated");

            // An unauthenticated session is reported as a user-info failure even though the
            // request itself completed.
            if (isAuthenticated == false) {
                listener.onResult(NPLegoId.CODE_LEGOID_GET_USERINFO_FAILED, "Failed to authenticated.", null);
                return;
            }

            // Every field read here is required; if any one is missing, the whole result becomes a
            // 90202 failure and no partial bundle is sent.
            String id = data.getString("PublicUserId");
            String email = data.getString("Email");
            String gender = data.getString("Gender");
            String pictureUrl = data.getString("Avatar");
            String personName = data.getString("UserName");
            int age = data.getInt("Age");
            // parseBirthDay returns null when the date cannot be read, and the bundle then gets an
            // empty string.
            String birthDay = parseBirthDay(data.getString("DateOfBirth"));

            Bundle bundle = new Bundle();
            bundle.putString("KEY_ID", id == null ? "" : id);
            bundle.putString("KEY_PERSON_NAME", personName == null ? "" : personName);
            bundle.putString("KEY_PICTURE_URL", pictureUrl == null ? "" : pictureUrl);
            bundle.putString("KEY_EMAIL", email == null ? "" : email);
            // Only a single age is known, so it is stored as both the maximum and the minimum of
            // the age range.
            bundle.putInt("KEY_AGERANGE_MAX", age);
            bundle.putInt("KEY_AGERANGE_MIN", age);
            bundle.putString("KEY_BIRTHDAY", birthDay == null ? "" : birthDay);
            // Gender codes: 0 for "male" and 1 for "female" in any letter case, 2 for any other
            // text, 3 for null. Example: "FEMALE" gives 1 and "other" gives 2.
            if (gender == null) {
                bundle.putInt("KEY_GENDER", 3);
            } else {
                if ("male".equalsIgnoreCase(gender)) {
                    bundle.putInt("KEY_GENDER", 0);
                } else if ("female".equalsIgnoreCase(gender)) {
                    bundle.putInt("KEY_GENDER", 1);
                } else {
                    bundle.putInt("KEY_GENDER", 2);
                }
            }

            listener.onResult(0, "success", bundle);

        } catch (Exception e) {
            // Covers JSON errors and anything else thrown while building the bundle; the listener
            // gets the exception message.
            listener.onResult(90202, e.getMessage(), null);
            return;
        }
    }

    /**
     * @ignore
     */
    private String parseBirthDay(String orgBirthDay) {

        // Returns null for null input, for text lacking either bracket, or when the bracketed part
        // is not a number; errors are logged, not thrown.
        String parsedDate = null;
        if (null == orgBirthDay) {
            return parsedDate;
        }

        try {
            // the epoch milliseconds are enclosed in brackets

            StringBuilder strbuilder = new StringBuilder(orgBirthDay);
            int firstBracketPos = strbuilder.indexOf("(");
            int lastBracketPos = strbuilder.indexOf(")");

            // Both positions come from the first occurrence of each bracket; if ")" comes before
            // "(", substring throws and the result stays null.
            if (firstBracketPos != -1 && lastBracketPos != -1) {
                // Example: "/Date(1000)/" yields "1000", which is read as epoch milliseconds and
                // formatted as yyyy.MM.dd.
                String dataString = strbuilder.substring(firstBracketPos + 1, lastBracketPos);
                parsedDate = NXDateUtil.formattedDate(new Date(Long.valueOf(dataString)), BIRTH_DAY_DATE_FORMAT);
            }
        } catch (Exception e) {
            NXLog.error(TAG + " parseBirthDay, exception:" + e.toString());
        }
        return parsedDate;
    }

    /**
     * @ignore
     */
    public void executeEndpointConfigurator(final Context context, final String experience, String providerName, final NPAuthListener listener) {

        try {
            // These are static fields, so the experience and both 30000 ms timeouts apply to every
            // later request in the process, not only to this one.
            CoreSettings.EXPERIENCE = experience;
            CoreSettings.TIME_OUT_CONNECTION = END_POINT_CONNECTION_TIMEOUT;
            CoreSettings.TIME_OUT_SOCKET = END_POINT_CONNECTION_TIMEOUT;

            // Completion maps to 0, a configuration failure to CODE_LEGOID_CONFIGURATOR_FAILED,
            // cancellation to CODE_LEGOID_CONFIGURATOR_CANCELED, and a connection failure to
            // handleConnectionError.
            final IEndpointConfigurator handler = new IEndpointConfigurator() {

                @Override
                public void onEndpointConfiguratorComplete() {
                    NXLog.info(TAG + " onEndpointConfiguratorComplete.");
                    if (listener != null) {
                        listener.onResult(0, "success", null);
                    }
                }

                @Override
                public void onEndpointConfiguratorFailed(String errorMsg) {
                    NXLog.error(TAG + " onEndpointConfiguratorFailed. errorMsg:" + errorMsg);
                    if (listener != null) {
                        listener.onResult(NPLegoId.CODE_LEGOID_CONFIGURATOR_FAILED, errorMsg, null);
                    }
                }

                @Override
                public void onEndpointConfiguratorRequestCancelled(Boolean success) {
                    // The success flag is only logged; a cancellation is reported as
                    // CODE_LEGOID_CONFIGURATOR_CANCELED whatever its value.
                    NXLog.info(TAG + " onEndpointConfiguratorRequestCancelled. success:" + success);
                    if (listener != null) {
                        listener.onResult(NPLegoId.CODE_LEGOID_CONFIGURATOR_CANCELED, "cancelled", null);
                    }
                }

                @Override
                public void onEndpointConfiguratorRequestFailed(ConnectionErrors errorCode, String errorMsg) {
                    NXLog.error(TAG + " onEndpointConfiguratorRequestFailed. error:" + errorCode.toString() + "  errorMsg:" + errorMsg);
                    handleConnectionError(errorCode, errorMsg, listener);
                }
            };

            EndpointConfigurator endpointConfigurator = new EndpointConfigurator(handler, context, providerName);
            endpointConfigurator.executeRequest();
        } catch (Exception e) {
            // Exceptions thrown while setting up or starting the request are reported as
            // CODE_LEGOID_NOT_SUPPORT_ERROR.
            NXLog.error(TAG + "exception message:" + e.toString());
            if (listener != null) {
                listener.onResult(NPLegoId.CODE_LEGOID_NOT_SUPPORT_ERROR, e.toString(), null);
            }
        }
    }

    /**
     * @ignore
     */
    public void getCurrentUser(final Context context, final NPAuthListener listener) {

        // A cancelled request is reported as a user-info failure, a completed one goes through
        // handleGetCurrentUserResult, and a connection failure goes through handleConnectionError.
        ICurrentUser getUserInfo = new ICurrentUser() {

            @Override
            public void onCurrentUserRequestCancelled(Boolean success) {
                NXLog.info(TAG + " onCurrentUserRequestCancelled success:" + success);
                if (listener != null) {
                    listener.onResult(NPLegoId.CODE_LEGOID_GET_USERINFO_FAILED, "getUserInfo request was cancelled. success:" + success, null);
                }
            }

            @Override
            public void onCurrentUserRequestComplete(String result) {
                handleGetCurrentUserResult(result, listener);
            }

            @Override
            public void onCurrentUserRequestFailed(ConnectionErrors errorCode, String errorMsg) {
                NXLog.error(TAG + " onLEGOIdLogOutRequestFailed error:" + errorCode.toString() + "  errorMsg:" + errorMsg);
                handleConnectionError(errorCode, errorMsg, listener);
            }
        };

        CurrentUser currentUser = new CurrentUser(getUserInfo, context);
        currentUser.executeRequest();

    }

    /**
     * @ignore
     */
    public void login(Activity activity, final NPAuthListener listener) {

        // Success carries the SDK's raw result string under KEY_LOGIN_RESULT with an empty
        // message. Dismissal maps to CODE_LEGOID_USER_CANCELED, and a page-load error passes the
        // failing URL as the message.
        ILogin loginHandler = new ILogin() {

            @Override
            public void onLEGOIdLoginComplete(String result) {
                NXLog.info(TAG + " onLEGOIdLoginComplete. result:" + result);
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_LOGIN_RESULT, result);
                    listener.onResult(0, "", bundle);
                }
            }

            @Override
            public void onLEGOIdLoginConnectionError(ConnectionErrors errorCode, String errorMsg) {
                NXLog.error(TAG + " onLEGOIdLoginConnectionError. error:" + errorCode.toString() + "  errorMsg:" + errorMsg);
                handleConnectionError(errorCode, errorMsg, listener);
            }

            @Override
            public void onLEGOIdLoginDismissed() {
                NXLog.info(TAG + " onLEGOIdLoginDismissed");
                if (listener != null) {
                    listener.onResult(NPLegoId.CODE_LEGOID_USER_CANCELED, "login dismissed", null);
                }
            }

            @Override
            public void onLEGOIdLoginLoadUrlErrorReceived(int errorCode, String failingUrl) {
                NXLog.error(TAG + " onLEGOIdLoginLoadUrlErrorReceived. errorCode:" + errorCode + "  failingUrl:" + failingUrl);
                if (listener != null) {
                    listener.onResult(NPLegoId.CODE_LEGOID_LOGIN_LOAD_URL_ERROR, failingUrl, null);
                }
            }
        };

        Login login = new Login(activity, loginHandler);
        login.presentLogin();
    }

    /**
     * @ignore
     */
    public void logout(final Context context, final NPAuthListener listener) {

        ILogout logoutHandler = new ILogout() {

            @Override
            public void onLEGOIdLogOutComplete(boolean isSuccessed) {
                // Cleanup runs whatever isSuccessed says, and the caller still gets code 0.
                NXLog.info(TAG + " onLEGOIdLogOutComplete  isSuccessed:" + isSuccessed);

                // after flush cookie. need authenticate again.
                clearCookie(context);

                // The logout listener runs before the caller's listener, so NPLegoIdAccessToken
                // has already dropped its token when the caller sees the result.
                if (legoIdLogoutListener != null) {
                    legoIdLogoutListener.onLogout();
                }

                if (listener == null) {
                    NXLog.info(TAG + " Logout listener is null");
                    return;
                }
                // Success is reported with a null message and a null bundle.
                listener.onResult(0, null, null);
            }

            @Override
            public void onLEGOIdLogOutRequestCancelled(Boolean success) {
                NXLog.info(TAG + " onLEGOIdLogOutRequestCancelled success:" + success);
                if (listener != null) {
                    listener.onResult(NPLegoId.CODE_LEGOID_LOGOUT_CANCELED, "logout request was cancelled. success:" + success, null);
                }
            }

            @Override
            public void onLEGOIdLogOutRequestFailed(ConnectionErrors errorCode, String errorMsg) {
                NXLog.error(TAG + " onLEGOIdLogOutRequestFailed error:" + errorCode.toString() + "  errorMsg:" + errorMsg);

                // On failure, neither the cookies nor the logout listener are touched.
                handleConnectionError(errorCode, errorMsg, listener);
            }
        };

        Logout logout = new Logout(context, logoutHandler);
        logout.executeRequest();

    }

    /**
     * @ignore
     */
    public void requestCookie(final NPAuthListener listener) {

        // A null listener stops the request here, so the callbacks below call listener without
        // checking it.
        if (listener == null) {
            NXLog.info(TAG + "requestCookie listener is null!");
            return;
        }

        try {
            Cookies cookies = new Cookies(new ICookies() {

                @Override
                public void onLEGOICookiesComplete(String result) {
                    Bundle bundle = new Bundle();
                    // The cookie string stored here is what NPLegoIdAccessToken sends as its
                    // Cookie header.
                    bundle.putString(KEY_LEGOID_COOKIES, result);
                    listener.onResult(0, "success", bundle);
                }

                @Override
                public void onLEGOIdCookiesNoCookieValue() {
                    NXLog.info(TAG + " onLEGOIdCookiesNoCookieValue");
                    listener.onResult(NPLegoId.CODE_LEGOID_GET_COOKIES_FAILED, "onLEGOIdCookiesNoCookieValue", null);
                }
            });
            cookies.getAll();
        } catch (Exception e) {
            // Failure to create the Cookies object or to start it is reported as
            // CODE_LEGOID_NOT_SUPPORT_ERROR with the exception message.
            listener.onResult(NPLegoId.CODE_LEGOID_NOT_SUPPORT_ERROR, e.getMessage(), null);
        }
    }

    /**
     * @ignore
     */
    public interface LegoIdLogoutListener {
        void onLogout();
    }

    /**
     * NPLegoIdAccessToken sets this from its constructor; a later call replaces it.
     */
    public void setLegoIdLogoutListener(LegoIdLogoutListener listener) {
        this.legoIdLogoutListener = listener;
    }
}
