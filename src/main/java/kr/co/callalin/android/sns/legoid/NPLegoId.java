/*
 * Plugs one sign-in service into the shared NPAuthPlugin interface and turns its login, logout,
 * user-info and token checks into NPAuthListener callbacks. The constructor reads environment,
 * experience and token-URL settings from the app's manifest meta-data and refuses to build when
 * either of the first two is missing or blank. Login, logout and user-info go through a
 * LegoIdRequest, which first makes sure endpoint configuration has completed. The shared
 * endpointConfigStatus starts as failed, so the first request runs the configurator and only then
 * its own job, while a request that arrives during configuration is turned away with an
 * in-progress code. getAccessToken, isConnect and isConnected skip that step and ask the
 * NPLegoIdAccessToken singleton directly.
 */
package kr.co.callalin.android.sns.legoid;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicInteger;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.legoid.request.NPLegoIdReqeustManager;
import kr.co.callalin.mdev.locale.NXLocale.LOCALE;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NPLegoId extends NPAuthPlugin {

	public static final String SERVICE_NAME = "legoid";

	/**
	 * Values for endpointConfigStatus; any value other than completed or in progress sends a
	 * request through init().
	 */
	public static final int LEGO_CONFIG_STATUS_COMPLETED = 0;
	public static final int LEGO_CONFIG_STATUS_IN_PROGRESS = 1;
	public static final int LEGO_CONFIG_STATUS_FAILED = 2;

	public static final int CODE_LEGOID_NOT_SUPPORT_ERROR = 90900;
	public static final int CODE_LEGOID_COMMON_RESPONSE_ERROR = 90901;
	public static final int CODE_LEGOID_CONFIGURATOR_FAILED = 90902;
	public static final int CODE_LEGOID_CONFIGURATOR_CANCELED = 90903;
	public static final int CODE_LEGOID_CONFIGURATOR_IN_PROGRESS = 90904;
	public static final int CODE_LEGOID_LOGIN_LOAD_URL_ERROR = 90905;
	public static final int CODE_LEGOID_USER_CANCELED = 90906;
	public static final int CODE_LEGOID_LOGOUT_CANCELED = 90907;
	public static final int CODE_LEGOID_GET_ACCESS_TOKEN_FAILED = 90908;
	public static final int CODE_LEGOID_GET_COOKIES_FAILED = 90909;
	public static final int CODE_LEGOID_GET_USERINFO_FAILED = 90910;
	public static final int CODE_INVALID_ARGS = 10005;
	public static final int CODE_NETWORK_TIMEOUT = 10008;

	/**
	 * Shared by every request object. It moves from failed to in progress, then to completed or
	 * back to failed; only completed lets a request run its job without configuring first.
	 */
	protected AtomicInteger endpointConfigStatus;

	/**
	 * Set by login() and read later by LoginRequest on the UI thread, so it must be assigned
	 * before the request executes.
	 */
	private Activity activity;
	private String environment;
	private String experience;

	public NPLegoId(Context context) throws Exception {
		super(context);

		try {
			PackageManager pkgManager = context.getPackageManager();
			ApplicationInfo appInfo = pkgManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			// Without a meta-data block in the manifest metaData is null; an empty one lets the
			// checks below report the missing entries.
			if (appInfo.metaData == null) {
				appInfo.metaData = new Bundle();
			}
			this.environment = appInfo.metaData.getString("LEGO_ENVIRONMENT");
			this.experience = appInfo.metaData.getString("LEGO_EXPERIENCE");
			// Falls back to the built-in domain when the meta-data has no token URL; the static
			// field makes all token requests share it.
			NPLegoIdAccessToken.partnerTokenUrl = appInfo.metaData.getString("LEGO_PARTNER_TOKEN_URL", NPLegoIdAccessToken.LEGO_GET_ACCESSTOKEN_DOMAIN);

			// Create endpointConfigStatus
			this.endpointConfigStatus = new AtomicInteger();
			// Starting as failed makes the first request call init() and run the endpoint
			// configurator.
			this.endpointConfigStatus.set(LEGO_CONFIG_STATUS_FAILED);

			// Creates the token singleton with this plugin's preferences; the other methods later
			// call the no-argument getInstance().
			NPLegoIdAccessToken.getInstance(getPref());

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new Exception("Check LEGO_ENVIRONMENT, LEGO_EXPRIENCE meta-data in AndroidManifest.xml file!");
		}

		// Checked after the try block, so a missing or blank value also fails construction; for
		// example, a value of only spaces trims to empty and throws.
		if (this.environment == null || this.environment.trim().isEmpty()) {
			throw new Exception("Check LEGO_ENVIRONMENT meta-data in AndroidManifest.xml file!");
		}

		if (this.experience == null || this.experience.trim().isEmpty()) {
			throw new Exception("Check LEGO_EXPRIENCE meta-data in AndroidManifest.xml file!");
		}
	}

	/**
	 * 레고 로컬 설정.
	 *
	 */
	private void setLocaleOfEnvironment() {

		NXLog.debug("original lego environment:" + this.environment);

		// Only an environment that contains the %s placeholder is changed. The replacement
		// overwrites the field, so once it has run the placeholder is gone and later calls leave
		// the value as it is. Without a locale manager the placeholder becomes en-us.
		if (this.environment.contains("%s")) {
			NXToyLocaleManager manager = NXToyLocaleManager.getInstance();
			if (manager == null) {
				this.environment = this.environment.replace("%s", "en-us");
				NXLog.debug("default lego environment:" + this.environment);
			} else {
				LOCALE locale = manager.getLocale();

				NXLog.debug("current toy localeCode:" + locale.getLocaleCode());

				String legoLocale = toLegoLocaleCode(locale);

				this.environment = this.environment.replace("%s", legoLocale);

				NXLog.debug("final lego environment:" + this.environment);
			}
		}
	}

	/**
	 * Maps the app locale to the lower-case code put into the environment. Any locale not listed,
	 * including null, keeps the en-us default. Some codes differ from the constant names: MS_MY
	 * gives en-my, NO_NO gives nb-no and ET_AR gives es-ar.
	 */
	private String toLegoLocaleCode(LOCALE locale) {
		String legoLocaleCode = "en-us";

		if (LOCALE.KO_KR.equals(locale)) {
			legoLocaleCode = "ko-kr";
		} else if (LOCALE.ZH_CN.equals(locale)) {
			legoLocaleCode = "zh-cn";
		} else if (LOCALE.JA_JP.equals(locale)) {
			legoLocaleCode = "ja-jp";
		} else if (LOCALE.EN_US.equals(locale)) {
			legoLocaleCode = "en-us";
		} else if (LOCALE.EN_GB.equals(locale)) {
			legoLocaleCode = "en-gb";
		} else if (LOCALE.FR_FR.equals(locale)) {
			legoLocaleCode = "fr-fr";
		} else if (LOCALE.IT_IT.equals(locale)) {
			legoLocaleCode = "it-it";
		} else if (LOCALE.NL_NL.equals(locale)) {
			legoLocaleCode = "nl-nl";
		} else if (LOCALE.PT_BR.equals(locale)) {
			legoLocaleCode = "pt-br";
		} else if (LOCALE.DA_DK.equals(locale)) {
			legoLocaleCode = "da-dk";
		} else if (LOCALE.TR_TR.equals(locale)) {
			legoLocaleCode = "tr-tr";
		} else if (LOCALE.EN_SG.equals(locale)) {
			legoLocaleCode = "en-sg";
		} else if (LOCALE.NL_BE.equals(locale)) {
			legoLocaleCode = "nl-be";
		} else if (LOCALE.FR_BE.equals(locale)) {
			legoLocaleCode = "fr-be";
		} else if (LOCALE.DE_DE.equals(locale)) {
			legoLocaleCode = "de-de";
		} else if (LOCALE.ES_ES.equals(locale)) {
			legoLocaleCode = "es-es";
		} else if (LOCALE.EN_AU.equals(locale)) {
			legoLocaleCode = "en-au";
		} else if (LOCALE.CS_CZ.equals(locale)) {
			legoLocaleCode = "cs-cz";
		} else if (LOCALE.HU_HU.equals(locale)) {
			legoLocaleCode = "hu-hu";
		} else if (LOCALE.PL_PL.equals(locale)) {
			legoLocaleCode = "pl-pl";
		} else if (LOCALE.FI_FI.equals(locale)) {
			legoLocaleCode = "fi-fi";
		} else if (LOCALE.SV_SE.equals(locale)) {
			legoLocaleCode = "sv-se";
		} else if (LOCALE.RU_RU.equals(locale)) {
			legoLocaleCode = "ru-ru";
		} else if (LOCALE.MS_MY.equals(locale)) {
			legoLocaleCode = "en-my";
		} else if (LOCALE.NO_NO.equals(locale)) {
			legoLocaleCode = "nb-no";
		} else if (LOCALE.ET_AR.equals(locale)) {
			legoLocaleCode = "es-ar";
		}

		return legoLocaleCode;
	}

	@Override
	public void getAccessToken(Context context, final NPAuthListener listener) {
		// With no listener the call only logs, and no token request is made.
		if (listener == null) {
			NXLog.info("getAccessToken, listener is null!");
		} else {

			NPLegoIdAccessToken legoIdAccessToken = NPLegoIdAccessToken.getInstance();
			legoIdAccessToken.requestAccessToken(experience, new NPAuthListener() {

				@Override
				public void onResult(int errorCode, String errorMessage, Bundle extras) {
					if (errorCode != 0) {
						listener.onResult(errorCode, errorMessage, extras);
					} else {
						// On success only the token is copied into a fresh bundle tagged with the
						// service name; any other extras from the token call are dropped.
						String accessToken = extras.getString("KEY_ACCESSTOKEN");

						Bundle bundle = new Bundle();
						bundle.putString("KEY_SNS_NAME", SERVICE_NAME);
						bundle.putString("KEY_ACCESSTOKEN", accessToken);

						listener.onResult(0, "success", bundle);
					}
				}
			});
		}
	}

	@Override
	public void getFriends(Context context, boolean flag, NPAuthFriendsListener listener) {

		if (listener != null) {
			// Friend lists are not offered: a listener always gets code 90200 and no data.
			listener.onResult(90200, "not support", false, null);
		}
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	@Override
	public void getUserInfo(Context context, NPAuthListener listener) {

		GetUserInfoRequest request = new GetUserInfoRequest(listener);
		request.execute();
	}

	@Override
	public void isConnect(Context context, final NPAuthListener listener) {
		if (listener == null) {
			NXLog.info("isConnect, listener param is null");
		} else {

			NPLegoIdAccessToken legoAccessToken = NPLegoIdAccessToken.getInstance();
			legoAccessToken.requestAccessToken(experience, new NPAuthListener() {

				@Override
				public void onResult(int errorCode, String errorMessage, Bundle extras) {
					if (errorCode != 0) {

						// A failure keeps the token call's error code but replaces its message and
						// drops its extras.
						listener.onResult(errorCode, "not connected", null);

					} else {

						listener.onResult(0, "connected", null);
					}
				}
			});
		}
	}

	@Override
	public boolean isConnected() {
		// Reads the token singleton's current value directly; any token that NXStringUtil treats
		// as not null counts as connected.
		return NXStringUtil.isNotNull(NPLegoIdAccessToken.getInstance().getAccessToken());
	}

	@Override
	public void login(final Activity activity, NPAuthListener listener) {
		if (activity == null) {
			if (listener != null) {
				listener.onResult(CODE_INVALID_ARGS, "activity param is null", null);
			}
			return;
		}

		// Stored on the plugin so that LoginRequest.doJob can reach it, since doJob may run only
		// after configuration finishes.
		this.activity = activity;

		LoginRequest request = new LoginRequest(listener);
		request.execute();
	}

	@Override
	public void logout(Context context, NPAuthListener listener) {
		LogoutRequest request = new LogoutRequest(listener);
		request.execute();
	}

	private abstract class LegoIdRequest {
		protected NPAuthListener listener;

		public LegoIdRequest(NPAuthListener listener) {
			this.listener = listener;
		}

		public abstract void doJob();

		public void execute() {
			// The status is read once. A request that arrives during configuration gets an error
			// instead of waiting for it.
			switch (NPLegoId.this.endpointConfigStatus.get()) {
			case NPLegoId.LEGO_CONFIG_STATUS_COMPLETED:
				doJob();
				break;

			case NPLegoId.LEGO_CONFIG_STATUS_IN_PROGRESS:
				String errorMessage = "Endpoint configration is not complete. try later.";
				handleResult(NPLegoId.CODE_LEGOID_CONFIGURATOR_IN_PROGRESS, errorMessage, null);
				break;

			default:
				// Failed, the initial state, leads to configuring first, and doJob runs only if
				// configuration succeeds.
				init();
				break;
			}
		}

		protected void handleResult(int errorCode, String errorMessage, Bundle data) {
			if (listener != null) {

				listener.onResult(errorCode, errorMessage, data);
			}
		}

		public void init() {
			// Marked in progress before the locale is applied and the configurator starts, so
			// requests made meanwhile are turned away.
			NPLegoId.this.endpointConfigStatus.set(LEGO_CONFIG_STATUS_IN_PROGRESS);
			NPLegoId.this.setLocaleOfEnvironment();

			NPLegoIdReqeustManager.getInstance().executeEndpointConfigurator(NPLegoId.this.applicationContext, NPLegoId.this.experience, NPLegoId.this.environment, new NPAuthListener() {

				@Override
				public void onResult(int errorCode, String errorMessage, Bundle data) {
					if (errorCode != 0) {
						// Going back to failed lets the next request retry configuration; this
						// request's listener receives the configurator's error.
						NPLegoId.this.endpointConfigStatus.set(LEGO_CONFIG_STATUS_FAILED);

						if (listener != null) {

							listener.onResult(errorCode, errorMessage, null);
						}
					} else {

						NPLegoId.this.endpointConfigStatus.set(LEGO_CONFIG_STATUS_COMPLETED);

						doJob();
					}
				}
			});
		}
	}

	private class GetUserInfoRequest extends LegoIdRequest {

		public GetUserInfoRequest(NPAuthListener listener) {
			super(listener);
		}

		@Override
		public void doJob() {
			try {

				NPLegoIdReqeustManager.getInstance().getCurrentUser(NPLegoId.this.applicationContext, new NPAuthListener() {
					@Override
					public void onResult(int errorCode, String errorMessage, Bundle data) {
						// Passes the request manager's result to the listener unchanged.
						handleResult(errorCode, errorMessage, data);
					}
				});

			} catch (Exception e) {

				NXLog.error("getUserInfo exception:" + e.getMessage());
				// An exception thrown while starting the call is reported with the not-supported
				// code and the exception's message.
				handleResult(NPLegoId.CODE_LEGOID_NOT_SUPPORT_ERROR, e.getMessage(), null);
			}
		}
	}

	private class LoginRequest extends LegoIdRequest {

		/**
		 * Created inside login(), which runs on the UI thread, so results posted through it are
		 * delivered on the main thread.
		 */
		private Handler handler;

		public LoginRequest(NPAuthListener listener) {
			super(listener);
		}

		/**
		 * Second login step: once sign-in returns its JSON, it fetches an access token and reads
		 * the user id from Data.PublicUserId. Success needs both values.
		 */
		private void doLogin(final String loginResult) {
			NPLegoIdAccessToken legoIdAccessToken = NPLegoIdAccessToken.getInstance();
			legoIdAccessToken.requestAccessToken(experience, new NPAuthListener() {

				@Override
				public void onResult(int errorCode, String errorMessage, Bundle extras) {
					if (errorCode != 0) {

						handleLoginResult(errorCode, errorMessage, extras);
					} else {

						String userId = null;
						try {

							// Malformed JSON, or a missing Data or PublicUserId, ends the login
							// with 90202 before the token is used.
							JSONObject data = new JSONObject(loginResult);
							userId = data.getJSONObject("Data").getString("PublicUserId");

						} catch (JSONException e) {
							NXLog.info("handleLoginResult, :" + e.toString());

							handleLoginResult(90202, e.toString(), null);
							return;
						}

						String accessToken = extras.getString("KEY_ACCESSTOKEN");

						// A successful token reply still fails here if either value is empty, e.g.
						// a token result without KEY_ACCESSTOKEN.
						if (NXStringUtil.isNull(userId) || NXStringUtil.isNull(accessToken)) {
							NXLog.info("key field is invalid!.. => userId:" + userId + "  accessToken empty:" + NXStringUtil.isNull(accessToken));
							handleLoginResult(90202, "userId or accessToken is invalid", null);
						} else {
							NXLog.info("doLogin, userId:" + userId);

							Bundle bundle = new Bundle();
							bundle.putString("KEY_ID", userId);
							bundle.putString("KEY_SNS_NAME", SERVICE_NAME);
							bundle.putString("KEY_ACCESSTOKEN", accessToken);

							handleLoginResult(0, "success", bundle);
						}
					}
				}
			});
		}

		/**
		 * Every login outcome goes through the handler, so the listener is called on the main
		 * thread whichever thread the callback came from.
		 */
		private void handleLoginResult(final int errorCode, final String errorMessage, final Bundle extras) {

			handler.post(new Runnable() {
				public void run() {
					handleResult(errorCode, errorMessage, extras);
				}
			});
		}

		private void login() {
			try {
				handler = new Handler();

				NPLegoIdReqeustManager.getInstance().login(NPLegoId.this.activity, new NPAuthListener() {

					@Override
					public void onResult(int errorCode, String errorMessage, Bundle extras) {
						if (errorCode != 0) {
							handleLoginResult(errorCode, errorMessage, extras);
						} else {
							String loginResult = extras.getString("key_legoId_login_result");
							doLogin(loginResult);
						}
					}
				});
			} catch (Exception e) {

				NXLog.error("loginLegoId exception:" + e.getMessage());

				handleLoginResult(NPLegoId.CODE_LEGOID_NOT_SUPPORT_ERROR, e.getMessage(), null);
			}
		}

		@Override
		public void doJob() {

			// login() must run on the activity's UI thread, because the Handler it creates binds
			// to that thread's looper.
			NPLegoId.this.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					login();
				}
			});
		}
	}

	private class LogoutRequest extends LegoIdRequest {

		public LogoutRequest(NPAuthListener listener) {
			super(listener);
		}

		@Override
		public void doJob() {
			try {

				// Logout results go straight from the request manager's callback to the listener,
				// with no thread switch.
				NPLegoIdReqeustManager.getInstance().logout(NPLegoId.this.applicationContext, new NPAuthListener() {
					@Override
					public void onResult(int errorCode, String errorMessage, Bundle data) {
						handleResult(errorCode, errorMessage, data);
					}
				});

			} catch (Exception e) {

				NXLog.error("logoutLegoId exception:" + e.getMessage());
				handleResult(NPLegoId.CODE_LEGOID_NOT_SUPPORT_ERROR, e.getMessage(), null);
			}
		}
	}
}
