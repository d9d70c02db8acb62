/*
 * Each public call builds a platform request through create, attaches a listener and hands the
 * request to the shared NPWork through run. Results come back through answer, which saves the
 * session on success, or through answerLogin, which also handles terms not yet agreed, statistics
 * and the registered result listener. Sign-in state lives in the session manager: the login type,
 * npsn and token come from it. A refused sign-in leaves its details in the session's temp login
 * info, where recoverUser and resolveAlreadyLoginedUser read them. The screen, push, billing,
 * Facebook and analytics calls mostly forward to their managers.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.callalin.android.NPNexonCom;
import com.callalin.npaccount.R;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.PaymentInfo;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.legoid.NPLegoId;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.push.local.NPNotification;
import kr.co.callalin.mdev.android.push.local.NPNotificationData;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.banner.NXBannerManager;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.gcm.NPGcmUtil;
import kr.co.callalin.npaccount.gcm.NXGcmIntentService;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.plate.NXDataTransferManager;
import kr.co.callalin.npaccount.plate.NXPlateManager;
import kr.co.callalin.toy.android.ui.baseplate.NPPushSettingDialog;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NPGCMListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.npaccount.stats.NPAStats;
import kr.co.callalin.npaccount.stats.NPAStatsAppsFlyer;
import kr.co.callalin.npaccount.stats.NPAStatsGoogle;
import kr.co.callalin.npaccount.stats.NPMapWrapper;
import kr.co.callalin.npaccount.worker.NPWork;
import kr.co.callalin.toy.android.ui.auth.NPAgreeTermsDialog;
import kr.co.callalin.toy.android.ui.auth.NPLoginSelectDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.etc.NPSettlementFundDialog;
import kr.co.callalin.toy.api.request.NXToyAgreeTermsRequest;
import kr.co.callalin.toy.api.request.NXToyCheckEmailAccountRegisteredRequest;
import kr.co.callalin.toy.api.request.NXToyEmailAccountSignUpRequest;
import kr.co.callalin.toy.api.request.NXToyGetPolicyRequest;
import kr.co.callalin.toy.api.request.NXToyLoginRequest;
import kr.co.callalin.toy.api.request.NXToyIsNewGCIDRequest;
import kr.co.callalin.toy.api.request.NXToyLinkGCIDToNPSNRequest;
import kr.co.callalin.toy.api.request.NXToyLoginWithGCIDRequest;
import kr.co.callalin.toy.api.request.NXToyRecoverUserRequest;
import kr.co.callalin.toy.api.request.NXToyRecoverUserWithGcidRequest;
import kr.co.callalin.toy.api.request.NXToyRegisterPushRequest;
import kr.co.callalin.toy.api.request.NXToyRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.NXToyValidatePolicyRequest;
import kr.co.callalin.toy.api.request.error.NXToyErrorCode;
import kr.co.callalin.toy.api.request.tools.platforminfo.NXToyPlatformInfo;
import kr.co.callalin.toy.api.result.NXToyAppLinkDataResult;
import kr.co.callalin.toy.api.result.NXToyCheckEmailAccountRegisteredResult;
import kr.co.callalin.toy.api.result.NXToyEnterResult;
import kr.co.callalin.toy.api.result.NXToyIsNewGCIDResult;
import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyNexonSNResult;
import kr.co.callalin.toy.api.result.NXToyNpsnResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyPolicyResult;
import kr.co.callalin.toy.api.result.NXToyRequestProductsResult;
import kr.co.callalin.toy.api.result.model.NXToyBillingProduct;
import kr.co.callalin.toy.api.result.model.NXToyPolicy;
import kr.co.callalin.toy.api.result.NXToyUserInfoResult;
import kr.co.callalin.toy.api.result.model.NXToyTerm;
import kr.co.callalin.toy.api.result.model.NXToyUserInfo;
import kr.co.callalin.toy.listener.NPListener;
import kr.co.callalin.toy.session.NXToySession;

/**
 * The SDK's centre. getInstance(activity[, clientId]) starts it: preferences, session, service id
 * (manifest meta-data "NPAServiceID", "NPA_<id>"), server addresses, the device values every request
 * carries, then the service's data from the platform server (EnterToy). Requests run one at a time
 * through NPWork, which renews an expired token (5002) and runs the request again. MAP analytics
 * (NPMapWrapper) and the statistics (NPAStats: Google Analytics, AppsFlyer, for the ids that the
 * manifest gives) start with it.
 */
public class NPAccount {

	/**
	 * Login type numbers as the session stores them and getLoginType returns them; login has a
	 * sign-in path only for 1, 4, 106, 9998 and 9999.
	 */
	public static final int LoginTypeNotLogined = -1;
	public static final int LoginTypeNXNet = 1;
	public static final int LoginTypeFaceBook = 3;
	public static final int LoginTypeEmail = 4;
	public static final int LoginTypeTwitter = 5;
	public static final int LoginTypeGoogle = 8;
	public static final int LoginTypeNaver = 101;
	public static final int LoginTypeNaverChannel = 102;
	public static final int LoginTypeLegoId = 106;
	public static final int LoginTypeGameCenter = 9998;
	public static final int LoginTypeGuest = 9999;

	/** Answer of a GCID sign-in when Google Play Games can't be reached; errorDetail has its status. */
	public static final int CODE_GAME_PLATFORM_UNAVAILABLE = 10011;
	/** Answer of the sign-in screen when the user leaves it (as NPLoginSelectDialog answers). */
	public static final int CODE_LOGIN_CANCELED = 10006;
	/** Answer of a Facebook request that Facebook refused; errorText has its message. */
	public static final int CODE_FACEBOOK_ERROR = 10012;

	/**
	 * Built by the first getInstance call that has an activity; the no-argument getInstance
	 * returns null until then.
	 */
	private static NPAccount instance = null;

	/** The service id, e.g. "1001" (sent as svcID; the board pages name it). */
	public String serviceID;

	/**
	 * Taken from the first activity, so the long-lived singleton does not hold that activity
	 * through this field.
	 */
	private final Context applicationContext;
	private final NPCommonPrefCtl commonPrefCtl;
	private final NXToySessionManager sessionManager;
	private final NPWork work;
	/**
	 * Set by registerResultListener; answerLogin's pass also reports every sign-in result to it,
	 * unless it is the listener the call was made with.
	 */
	private NPListener resultListener;
	/** Where the sign-in started, for the terms screen that a sign-in may need. */
	private Activity loginActivity;
	/** The sign-in plugins: NX.com (type 1) and LEGO ID (type 106; null without its meta-data). */
	private final NPNexonCom nexonCom;
	private NPLegoId legoId;
	/**
	 * Listeners waiting for a permission answer, keyed by request code; a second request with the
	 * same code replaces the first listener, and the answer removes it.
	 */
	private final Map<Integer, NPRuntimePermissionListener> permissionListeners = new HashMap<Integer, NPRuntimePermissionListener>();
	/**
	 * Only the statistics backends that started; sendScreen and the login event go to each of
	 * them.
	 */
	private final List<NPAStats> stats = new ArrayList<NPAStats>();
	/**
	 * Facebook's callback manager; fbAddPermission's callback only fires after onActivityResult
	 * passes results to it.
	 */
	private final CallbackManager fbCallbackManager = CallbackManager.Factory.create();

	/**
	 * The order matters: the preferences and session manager exist before the service id is read
	 * and stored in both, and server URLs and platform info are set before NPWork and the first
	 * request. enter runs only after all of that, so its request carries those values.
	 */
	private NPAccount(Activity activity, String clientId) {
		applicationContext = activity.getApplicationContext();
		commonPrefCtl = NPCommonPrefCtl.getInstance(applicationContext, clientId);
		NXToyLocaleManager.getInstance(applicationContext);
		sessionManager = NXToySessionManager.getInstance(applicationContext);
		serviceID = readServiceID();
		commonPrefCtl.setServiceID(serviceID);
		sessionManager.setServiceId(serviceID);
		NXToyRequestType.loadServerURLs(applicationContext);
		setDefaultPlatformInfo();
		work = new NPWork(applicationContext);
		nexonCom = new NPNexonCom(applicationContext);
		// A failing plugin constructor leaves legoId null, and type 106 sign-in then answers with
		// the plugin's not-supported code in pluginLogin.
		try {
			legoId = new NPLegoId(applicationContext);
		} catch (Exception e) {
			NXLog.error("LEGO ID sign-in is off: " + e.getMessage());
		}
		// Queued through NPWork; its answer arrives later and only fills preferences, so the
		// constructor does not wait for it.
		enter();
		NPMapWrapper.initialize(activity);
		startStats();
	}

	private void startStats() {
		// The npsn is passed as the user id only when someone is signed in; login type -1 gives
		// null.
		String userId = getLoginType() == LoginTypeNotLogined ? null : String.valueOf(sessionManager.getSession().getNpsn());
		// getDefaultStats may give null, for example when the manifest has no id for that backend,
		// and such a backend is left out of stats.
		for (NPAStats each : new NPAStats[]{NPAStatsGoogle.getDefaultStats(applicationContext), NPAStatsAppsFlyer.getDefaultStats(applicationContext, userId)}) {
			if (each != null) {
				each.startSession();
				stats.add(each);
			}
		}
	}

	private void sendScreen(String name) {
		for (NPAStats each : stats) {
			each.sendScreen(name);
		}
	}

	public static NPAccount getInstance() {
		return instance;
	}

	public static NPAccount getInstance(Activity activity) {
		return getInstance(activity, null);
	}

	/**
	 * clientId counts only on the first call; later calls return the existing instance and ignore
	 * both arguments.
	 */
	public static synchronized NPAccount getInstance(Activity activity, String clientId) {
		if (instance == null) {
			instance = new NPAccount(activity, clientId);
		}
		return instance;
	}

	private String readServiceID() {
		try {
			ApplicationInfo ai = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
			// The meta-data value "NPA_1001" becomes "1001"; a missing metaData or key throws
			// here, is caught and leaves serviceID null.
			return ai.metaData.getString("NPAServiceID").replace("NPA_", "");
		} catch (Exception e) {
			NXLog.error("meta-data NPAServiceID is missing: " + e);
			return null;
		}
	}

	/** The device's values in place of the fixed defaults; country and locale follow setCountry/setLocale. */
	private void setDefaultPlatformInfo() {
		// The uuid is made once and kept in the preferences, so guest sign-in, which goes by this
		// uuid, finds the same account after a restart.
		if (NXStringUtil.isNull(commonPrefCtl.getUUID())) {
			commonPrefCtl.setUUID(UUID.randomUUID().toString());
		}
		// Both ids are read once and captured by the anonymous class. Country and locale are read
		// from the locale manager on each call, so setCountry and setLocale take effect on later
		// requests.
		final String uuid = commonPrefCtl.getUUID();
		final String uuid2 = commonPrefCtl.getAndroidID();
		NXToyPlatformInfo.setDefaultPlatformInfo(new NXToyPlatformInfo() {
			@Override public String getUuid() { return uuid; }
			@Override public String getUuid2() { return uuid2; }
			@Override public String getOS() { return "A"; }
			@Override public String getModel() { return Build.MODEL; }
			@Override public NXLocale.COUNTRY getCountry() { return NXToyLocaleManager.getInstance().getCountry(); }
			@Override public NXLocale.LOCALE getLocale() { return NXToyLocaleManager.getInstance().getLocale(); }
		});
	}

	/** Keeps what the screens read from the preferences: service title and client id, base plates, ending banner. */
	private void enter() {
		run(NXToyRequestType.EnterToy, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				// A failed enter is only logged; the preferences keep whatever an earlier run
				// stored.
				if (result.errorCode != 0) {
					NXLog.error("EnterToy failed: " + result);
					return;
				}
				NXToyEnterResult.ResultSet enter = ((NXToyEnterResult) result).result;
				if (enter.service != null) {
					commonPrefCtl.setServiceTitle(enter.service.title);
					commonPrefCtl.setServiceClientId(enter.service.client_id);
				}
				// The base plate is stored per locale code, e.g. under "ko_KR", using the locale
				// current when the answer arrives.
				commonPrefCtl.setBasePlate(getLocale().getLocaleCode(), NXJsonUtil.toJsonString(enter.basePlate));
				// When there is no ending banner, "" is stored, which clears a banner kept from an
				// earlier run.
				commonPrefCtl.setEndingBanner(enter.endBanner == null ? "" : NXJsonUtil.toJsonString(enter.endBanner));
			}
		});
	}

	// ---- requests ----

	private <T extends NXToyRequest> T create(NXToyRequestType type) {
		// T is inferred from the assignment and not checked against the type, so a caller must
		// assign to the request class that matches the type.
		return NXToyRequestUtil.create(type, sessionManager);
	}

	private void run(NXToyRequest request, NXToyRequestListener listener) {
		request.setListener(listener);
		work.run(request);
	}

	private void run(NXToyRequestType type, NXToyRequestListener listener) {
		run(create(type), listener);
	}

	/** Hands the result on; a new token or session is kept first. */
	private NXToyRequestListener answer(final NPListener listener) {
		return new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				// Only success saves the session manager's current session; a failed request
				// leaves the stored copy as it was.
				if (result.errorCode == 0) {
					sessionManager.save();
				}
				// A null listener is allowed, and the session is still saved.
				if (listener != null) {
					listener.onResult(result);
				}
			}
		};
	}

	/**
	 * As answer, and the registered result listener hears every sign-in too. A sign-in with terms
	 * not yet agreed shows them first; agreeing hands the sign-in on, else the terms screen's answer.
	 */
	private NXToyRequestListener answerLogin(final NPListener listener) {
		return new NXToyRequestListener() {
			@Override
			public void onComplete(final NXToyResult result) {
				final ArrayList<Integer> terms = new ArrayList<Integer>();
				// Terms are checked only for a successful login result that has a terms list and a
				// known sign-in activity; any other result, errors included, goes straight to
				// pass.
				if (result instanceof NXToyLoginResult && result.errorCode == 0 && ((NXToyLoginResult) result).result.termsAgree != null && loginActivity != null) {
					for (NXToyTerm term : ((NXToyLoginResult) result).result.termsAgree) {
						// Only terms with isAgree 0 are collected; e.g. with terms 1, 2 and 3 and
						// only term 2 agreed, the list is [1, 3].
						if (term.isAgree == 0) terms.add(term.termID);
					}
				}
				if (terms.isEmpty()) {
					pass(result);
					return;
				}
				// The terms dialog must be shown on the UI thread, and this callback may arrive on
				// another thread.
				loginActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NPAgreeTermsDialog dialog = NPAgreeTermsDialog.newInstance(terms);
						dialog.setResultListener(new NPListener() {
							@Override
							public void onResult(NXToyResult agreed) {
								// Agreeing passes on the original sign-in result, so the caller
								// sees the login; otherwise the dialog's own result is passed on
								// instead.
								pass(agreed.errorCode == 0 ? result : agreed);
							}
						});
						dialog.show(loginActivity.getFragmentManager(), NPAgreeTermsDialog.TAG);
					}
				});
			}

			// Every sign-in answer built through answerLogin leaves through here: saving,
			// statistics and the registered listener run in that order.
			private void pass(NXToyResult result) {
				// A fresh answer wraps the same listener, so the session is saved before the
				// caller hears the result.
				answer(listener).onComplete(result);
				if (result.errorCode == 0) {
					for (NPAStats each : stats) {
						// The statistics read the npsn after the session was saved above, so they
						// get the new account's number.
						each.setUserID(String.valueOf(sessionManager.getSession().getNpsn()));
						each.sendEvent("NPAccount", "login", String.valueOf(getLoginType()), null);
					}
				}
				NPListener registered = resultListener;
				// The registered listener is skipped when it is the caller's own listener, so it
				// does not hear the same result twice.
				if (registered != null && registered != listener) {
					registered.onResult(result);
				}
			}
		};
	}

	// ---- account / sign-in ----

	/**
	 * Signs in: guest (9999) by this device's uuid, e-mail (4) through an e-mail and password
	 * screen (an unknown address signs up), GCID (9998) by the Google Play Games player id, NX.com (1)
	 * and LEGO ID (106) through their plugins. Other types have no sign-in here and answer 10005.
	 */
	public void login(Activity activity, int loginType, NPListener listener) {
		// Kept for answerLogin's terms dialog; each call overwrites it.
		loginActivity = activity;
		switch (loginType) {
			case LoginTypeGuest:
				// Guest sign-in sends an empty id and password; the device uuid that identifies
				// the guest travels in the platform info.
				credentialLogin(LoginTypeGuest, "", "", listener);
				break;
			case LoginTypeEmail:
				showEmailLogin(activity, listener);
				break;
			case LoginTypeGameCenter:
				gcidLogin(activity, NXToyRequestType.LoginWithGCID, null, listener);
				break;
			case LoginTypeNXNet:
			case LoginTypeLegoId:
				pluginLogin(activity, loginType, listener);
				break;
			default:
				// Unsupported types answer 10005 at once, without a request, and the registered
				// result listener does not hear it.
				listener.onResult(new NXToyResult(10005, "Sign-in type " + loginType + " is not supported"));
				break;
		}
	}

	/** NX.com npsn lookup: the npsn of an NX.com id and password, without signing in. */
	public void nxLogin(Activity activity, final NPListener listener) {
		// The plugin gets the current session as JSON in extraData, as it does before every plugin
		// call in this class.
		nexonCom.extraData = NXJsonUtil.toJsonString(sessionManager.getSession());
		nexonCom.queryNpsn(activity, new NPAuthListener() {
			@Override
			public void onResult(int code, String message, Bundle data) {
				// The plugin's code is not used; the result is decoded from the JSON the plugin
				// leaves under KEY_TOY_RESULT, and it does not go through answerLogin.
				listener.onResult(NXJsonUtil.fromObject(data.getString(NPNexonCom.KEY_TOY_RESULT), NXToyNpsnResult.class));
			}
		});
	}

	/** Signs in with the type the user picks on the sign-in screen, among the types the service uses. */
	public void login(final Activity activity, final NPListener listener) {
		// The service's membership types are read before switching threads; the dialog gets the
		// caller's listener as it is.
		final List<Integer> memberships = getOptions().getUseMemberships();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NPLoginSelectDialog dialog = NPLoginSelectDialog.newInstance(memberships);
				dialog.setResultListener(listener);
				dialog.show(activity.getFragmentManager(), NPLoginSelectDialog.TAG);
			}
		});
	}

	/** The Nexon SN of an NX.com id and password. */
	public void getNexonSN(Activity activity, final NPListener listener) {
		nexonCom.extraData = NXJsonUtil.toJsonString(sessionManager.getSession());
		nexonCom.getNexonSN(activity, new NPAuthListener() {
			@Override
			public void onResult(int code, String message, Bundle data) {
				listener.onResult(NXJsonUtil.fromObject(data.getString(NPNexonCom.KEY_TOY_RESULT), NXToyNexonSNResult.class));
			}
		});
	}

	private NPAuthPlugin plugin(int loginType) {
		// Only types 1 and 106 have plugins, and legoId itself may be null; any other type, guest
		// included, gives null, which callers read as no plugin step.
		return loginType == LoginTypeNXNet ? nexonCom : loginType == LoginTypeLegoId ? legoId : null;
	}

	/**
	 * NX.com: its screen signs in and hands back the result and the session. LEGO ID: its sign-in
	 * gives the user id and partner token, which sign in to the platform.
	 */
	private void pluginLogin(Activity activity, final int loginType, final NPListener listener) {
		// Only types 1 and 106 come here, so anything other than 1 uses the type 106 request.
		final NXToyRequestType type = loginType == LoginTypeNXNet ? NXToyRequestType.LoginWithNX : NXToyRequestType.LoginWithLegoId;
		NPAuthPlugin plugin = plugin(loginType);
		if (plugin == null) {
			// Only the type 106 plugin can be null, so the error names it; this answer bypasses
			// answerLogin and the registered listener.
			listener.onResult(new NXToyResult(NPLegoId.CODE_LEGOID_NOT_SUPPORT_ERROR, "LEGO ID is not set up", "", type.getCode()));
			return;
		}
		plugin.extraData = NXJsonUtil.toJsonString(sessionManager.getSession());
		plugin.login(activity, new NPAuthListener() {
			@Override
			public void onResult(int code, String message, Bundle data) {
				if (loginType == LoginTypeNXNet) {
					NXToyLoginResult result = NXJsonUtil.fromObject(data.getString(NPNexonCom.KEY_TOY_RESULT), NXToyLoginResult.class);
					// Besides success, two error codes also bring a session back from the plugin.
					// For the resolve and withdrawal cases only its temp login info is kept, which
					// resolveAlreadyLoginedUser and recoverUser read later.
					if (code == 0 || code == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode() || code == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode()) {
						NXToySession session = NXJsonUtil.fromObject(data.getString(NPNexonCom.KEY_TOY_SESSION), NXToySession.class);
						if (code == 0) {
							// On success the plugin's whole session becomes the current one;
							// answerLogin then saves it.
							sessionManager.setSession(session);
						} else {
							sessionManager.getSession().setTempUserLoginInfo(session.getTempUserLoginInfo());
						}
					}
					// Type 1's result always comes from the plugin's JSON, so no platform request
					// is made for it here.
					answerLogin(listener).onComplete(result);
				} else if (code != 0) {
					answerLogin(listener).onComplete(new NXToyResult(code, message, "", type.getCode()));
				} else {
					NXToyLoginRequest request = create(type);
					// The plugin's user id and access token fill the id and password slots of the
					// platform login request.
					request.set(data.getString("KEY_ID"), data.getString("KEY_ACCESSTOKEN"), loginType, null);
					run(request, answerLogin(listener));
				}
			}
		});
	}

	/** As login; Game Center from a guest links a player id that has no account to the guest's npsn. */
	public void changeAccount(Activity activity, int loginType, NPListener listener) {
		// Only a guest moving to Game Center takes the link path; every other case is an ordinary
		// login, which replaces the current sign-in.
		if (loginType == LoginTypeGameCenter && getLoginType() == LoginTypeGuest) {
			loginActivity = activity;
			gcidLogin(activity, NXToyRequestType.IsNewGCID, null, listener);
			return;
		}
		login(activity, loginType, listener);
	}

	private void credentialLogin(int loginType, String id, String pw, NPListener listener) {
		// Only guest and e-mail come here, so any type other than guest uses the e-mail request.
		NXToyLoginRequest request = create(loginType == LoginTypeGuest ? NXToyRequestType.LoginWithGuest : NXToyRequestType.LoginWithEmail);
		request.set(id, pw, loginType, null);
		// The e-mail is set only for e-mail sign-in; guest sends null.
		request.setEmail(loginType == LoginTypeEmail ? id : null);
		run(request, answerLogin(listener));
	}

	private void showEmailLogin(Activity activity, final NPListener listener) {
		final EditText email = new EditText(activity);
		email.setHint(R.string.np_email_hint);
		email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		final EditText password = new EditText(activity);
		password.setHint(R.string.np_password_hint);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(email);
		layout.addView(password);
		// The cancel text is read now, while the activity is known, for the cancel callback that
		// runs later.
		final String canceled = activity.getString(R.string.npres_logincancel);
		new AlertDialog.Builder(activity)
				.setTitle(R.string.np_email_login_title)
				.setView(layout)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						emailLogin(email.getText().toString(), password.getText().toString(), listener);
					}
				})
				.setNegativeButton(R.string.npres_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel rather than dismiss, so the cancel listener below fires and the
						// caller hears 10006; the Confirm button only dismisses, so it does not
						// trigger it.
						dialog.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Both the Cancel button and the back key end here, answering
						// CODE_LOGIN_CANCELED with the e-mail request's code.
						listener.onResult(new NXToyResult(CODE_LOGIN_CANCELED, canceled, canceled, NXToyRequestType.LoginWithEmail.getCode()));
					}
				})
				.show();
		// The screen is reported as soon as the dialog is shown, before the user does anything.
		sendScreen("EmailLogin");
	}

	/** A registered address signs in; a new one signs up with that password. */
	private void emailLogin(final String email, final String password, final NPListener listener) {
		NXToyCheckEmailAccountRegisteredRequest check = create(NXToyRequestType.CheckEmailAccountRegistered);
		check.set(email);
		run(check, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				// A failed check goes through answerLogin, so the registered listener hears it
				// like any other sign-in failure.
				if (result.errorCode != 0) {
					answerLogin(listener).onComplete(result);
				} else if (((NXToyCheckEmailAccountRegisteredResult) result).result.isRegistered == 1) {
					// isRegistered 1 signs in; any other value signs up a new account with the
					// typed password.
					credentialLogin(LoginTypeEmail, email, password, listener);
				} else {
					NXToyEmailAccountSignUpRequest signUp = create(NXToyRequestType.EmailAccountSignUp);
					signUp.set(email, password);
					run(signUp, answerLogin(listener));
				}
			}
		});
	}

	/** Connects to Google Play Games off the UI thread, then signs in (or recovers) with the player id. */
	private void gcidLogin(final Activity activity, final NXToyRequestType type, final String knownGcId, final NPListener listener) {
		// A new thread, because blockingConnect waits for Google Play Games and must not run on
		// the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String gcId = knownGcId;
				// A known id, passed by linkGcId or recoverUser, skips the connection.
				if (gcId == null) {
					GoogleApiClient client = new GoogleApiClient.Builder(activity).addApi(Games.API).build();
					ConnectionResult connection = client.blockingConnect();
					if (!connection.isSuccess()) {
						// The connection's error code goes into errorDetail after
						// "ConnectionResult ", and the failure still goes through answerLogin.
						answerLogin(listener).onComplete(new NXToyResult(CODE_GAME_PLATFORM_UNAVAILABLE, "Google Play Games is not available",
								"ConnectionResult " + connection.getErrorCode(), type.getCode()));
						return;
					}
					gcId = Games.Players.getCurrentPlayerId(client);
					client.disconnect();
				}
				final String playerId = gcId;
				// The link path leaves here, before any sign-in request, because it needs the
				// IsNewGCID check first.
				if (type == NXToyRequestType.IsNewGCID) {
					linkGcId(activity, playerId, listener);
					return;
				}
				NXToyRequest request = create(type);
				// Any type other than LoginWithGCID is taken as the recover request, the only
				// other type passed here with a sign-in.
				if (type == NXToyRequestType.LoginWithGCID) {
					((NXToyLoginWithGCIDRequest) request).setGcId(playerId);
				} else {
					((NXToyRecoverUserWithGcidRequest) request).setGcId(playerId);
				}
				// Built on this worker thread; answerLogin moves its terms dialog to the UI thread
				// itself.
				final NXToyRequestListener done = answerLogin(listener);
				NPAccount.this.run(request, new NXToyRequestListener() {
					@Override
					public void onComplete(NXToyResult result) {
						// An account being withdrawn stores the player id and type 9998 in the
						// temp login info, so recoverUser can retry through GCID.
						if (result.errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode()) {
							HashMap<String, Object> tempLoginInfo = new HashMap<String, Object>();
							tempLoginInfo.put("gcId", playerId);
							tempLoginInfo.put("loginType", LoginTypeGameCenter);
							sessionManager.getSession().setTempUserLoginInfo(tempLoginInfo);
						}
						done.onComplete(result);
					}
				});
			}
		}).start();
	}

	/** Links a player id with no account to the current npsn; one that has an account signs in to it. */
	private void linkGcId(final Activity activity, final String playerId, final NPListener listener) {
		NXToyIsNewGCIDRequest check = create(NXToyRequestType.IsNewGCID);
		check.setGcId(playerId);
		run(check, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				if (result.errorCode != 0) {
					answerLogin(listener).onComplete(result);
				} else if (((NXToyIsNewGCIDResult) result).result.npSN != 0) {
					gcidLogin(activity, NXToyRequestType.LoginWithGCID, playerId, listener);
				} else {
					NXToyLinkGCIDToNPSNRequest link = create(NXToyRequestType.LinkGCIDToNPSN);
					link.setGcId(playerId);
					// npSN 0 means no account, so the id is linked to the signed-in npsn.
					run(link, answerLogin(listener));
				}
			}
		});
	}

	/** Takes back an account being withdrawn (1301), with the sign-in that was refused. */
	public void recoverUser(Activity activity, NPListener listener) {
		// Precondition: a refused sign-in has stored temp login info with a numeric loginType; the
		// cast and unboxing rely on it.
		Map<String, Object> temp = sessionManager.getSession().getTempUserLoginInfo();
		int loginType = ((Number) temp.get("loginType")).intValue();
		if (loginType == LoginTypeGameCenter) {
			// GCID recovery reuses the stored player id, so no new Google Play Games connection is
			// made.
			gcidLogin(activity, NXToyRequestType.RecoverUserWithGcid, (String) temp.get("gcId"), listener);
			return;
		}
		NXToyRecoverUserRequest request = create(NXToyRequestType.RecoverUser);
		// Other types send the stored id and password together with their type.
		request.set((String) temp.get("id"), (String) temp.get("pw"), loginType);
		run(request, answerLogin(listener));
	}

	/**
	 * The account asked for is already tied to another one (1202): leaves the current account
	 * (signing it out on the server first when logoutCurrent) and signs in to the one asked for.
	 */
	public void resolveAlreadyLoginedUser(Activity activity, NPListener listener) {
		// A guest is not signed out on the server before switching; every other type is.
		resolveAlreadyLoginedUser(activity, getLoginType() != LoginTypeGuest, listener);
	}

	public void resolveAlreadyLoginedUser(Activity activity, boolean logoutCurrent, final NPListener listener) {
		final Map<String, Object> temp = sessionManager.getSession().getTempUserLoginInfo();
		final Runnable signIn = new Runnable() {
			@Override
			public void run() {
				// The current session is backed up and removed first, so the new sign-in does not
				// run on the old account's session.
				sessionManager.backupToLastSession();
				sessionManager.remove();
				// The stored type, id and password go through credentialLogin, which uses the
				// e-mail request for any type other than guest.
				credentialLogin(((Number) temp.get("loginType")).intValue(), (String) temp.get("id"), (String) temp.get("pw"), listener);
			}
		};
		if (!logoutCurrent) {
			signIn.run();
			return;
		}
		// The logout answer is not checked; the switch goes ahead even when logout failed.
		run(NXToyRequestType.Logout, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				signIn.run();
			}
		});
	}

	public void registerResultListener(NPListener listener) {
		resultListener = listener;
	}

	public void unregisterResultListener(NPListener listener) {
		// The listener is cleared whatever the argument is, even a listener that was never
		// registered.
		resultListener = null;
	}

	/** Signs out on the platform, then from the sign-in plugin of the login type, if any. */
	public void logout(final NPListener listener) {
		// The plugin is picked before logout, while the session still holds the old login type;
		// after removal the type no longer points to it.
		final NPAuthPlugin plugin = plugin(getLoginType());
		run(NXToyRequestType.Logout, new NXToyRequestListener() {
			@Override
			public void onComplete(final NXToyResult result) {
				if (result.errorCode == 0) {
					// The local session is removed only when the server agreed.
					sessionManager.remove();
				}
				if (plugin == null || result.errorCode != 0) {
					listener.onResult(result);
					return;
				}
				plugin.logout(applicationContext, new NPAuthListener() {
					@Override
					public void onResult(int code, String message, Bundle data) {
						// A plugin failure replaces the result, but the platform sign-out and the
						// local removal stay done.
						listener.onResult(code == 0 ? result : new NXToyResult(code, message, "", result.requestTag));
					}
				});
			}
		});
	}

	/** Forgets the signed-in account on this device (no server call). */
	public void clear() {
		sessionManager.remove();
	}

	/** The platform's user info; for a plugin's login type, with what the plugin knows of the user. */
	public void getUserInfo(final NPListener listener) {
		final NPAuthPlugin plugin = plugin(getLoginType());
		if (plugin == null) {
			run(NXToyRequestType.GetUserInfo, answer(listener));
			return;
		}
		run(NXToyRequestType.GetUserInfo, new NXToyRequestListener() {
			@Override
			public void onComplete(final NXToyResult result) {
				// The plugin is asked for user info only after the platform answer succeeded.
				if (result.errorCode != 0) {
					answer(listener).onComplete(result);
					return;
				}
				plugin.getUserInfo(applicationContext, new NPAuthListener() {
					@Override
					public void onResult(int code, String message, Bundle data) {
						if (code != 0) {
							// A plugin error goes straight to the listener, so nothing is saved.
							listener.onResult(new NXToyResult(code, message, "", result.requestTag));
							return;
						}
						NXToyUserInfo info = ((NXToyUserInfoResult) result).result.npsnUserInfo;
						if (data != null) {
							// Each plugin value replaces the platform's only when its key is
							// present; a missing key keeps the platform value as the default.
							info.name = data.getString("KEY_PERSON_NAME", info.name);
							info.pictureUrl = data.getString("KEY_PICTURE_URL", info.pictureUrl);
							info.email = data.getString("KEY_EMAIL", info.email);
							info.birthDay = data.getString("KEY_BIRTHDAY", info.birthDay);
							info.age_range_max = data.getInt("KEY_AGERANGE_MAX", info.age_range_max);
							info.age_range_min = data.getInt("KEY_AGERANGE_MIN", info.age_range_min);
							info.gender = data.getInt("KEY_GENDER", info.gender);
							sessionManager.setSnsUserinfo(info);
						}
						// answer saves the session on success, including the plugin details set
						// just above.
						answer(listener).onComplete(result);
					}
				});
			}
		});
	}

	public int getLoginType() {
		return sessionManager.getSession().getType();
	}

	public String getUUID() {
		return commonPrefCtl.getUUID();
	}

	public boolean isGlobal() {
		return sessionManager.getSession().isGlobal();
	}

	/** Whether the game platform (Google Play Games, for GCID sign-in) can be used on this device. */
	public boolean isEnableGamePlatform() {
		// Only SUCCESS counts; any other availability status, such as an update being required,
		// gives false.
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext) == ConnectionResult.SUCCESS;
	}

	public void agree(Activity activity, List<NXToyTerm> terms, NPListener listener) {
		NXToyAgreeTermsRequest request = create(NXToyRequestType.AgreeTerms);
		request.set(terms);
		run(request, answer(listener));
	}

	public void getPolicy(String type, NPListener listener) {
		NXToyGetPolicyRequest request = create(NXToyRequestType.GetPolicy);
		request.setType(type);
		run(request, answer(listener));
	}

	/** Answers on the main thread: the age check (NPSettlementFundDialog) goes on with its dialogs there. */
	public void validatePolicy(int code, Map data, final NPListener listener) {
		NXToyValidatePolicyRequest request = create(NXToyRequestType.ValidatePolicy);
		request.set(code, data);
		run(request, answer(new NPListener() {
			@Override
			public void onResult(final NXToyResult result) {
				// Posted to the main looper because the request's callback may arrive on another
				// thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onResult(result);
					}
				});
			}
		}));
	}

	// ---- activity hooks ----

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, NPListener listener) {
		// Every result goes to both, Facebook first, whatever its request code; listener is not
		// used.
		fbCallbackManager.onActivityResult(requestCode, resultCode, data);
		NPActivityResultManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks for the permissions not yet granted; when the system says to explain first, message is
	 * shown before. The answer comes through onRequestPermissionsResult (at once if all are granted).
	 */
	public void requestPermissions(final Activity activity, final String[] permissions, final int requestCode, String message, NPRuntimePermissionListener listener) {
		// Stored first, so the immediate answer below finds it when every permission is already
		// granted.
		permissionListeners.put(requestCode, listener);
		List<String> missing = new ArrayList<String>();
		boolean explain = false;
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
				// One permission that needs explaining is enough to show the message for the whole
				// request.
				explain |= activity.shouldShowRequestPermissionRationale(permission);
			}
		}
		if (missing.isEmpty()) {
			// new int[n] is all zeros, i.e. PERMISSION_GRANTED, so the listener hears each
			// permission as granted.
			onRequestPermissionsResult(activity, requestCode, permissions, new int[permissions.length]);
		} else if (explain && NXStringUtil.isNotNull(message)) {
			// Not cancelable, so the user can only go on to the system request.
			new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.requestPermissions(permissions, requestCode);
						}
					}).show();
		} else {
			activity.requestPermissions(permissions, requestCode);
		}
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		// Removing makes each listener fire at most once; an unknown request code is ignored.
		NPRuntimePermissionListener listener = permissionListeners.remove(requestCode);
		if (listener != null) {
			listener.onResult(requestCode, permissions, grantResults);
		}
	}

	// ---- locale / options ----

	public void setCountry(NXLocale.COUNTRY country) {
		// A null country is ignored and the current one kept.
		if (country != null) {
			NXToyLocaleManager.getInstance().setCountry(country);
		}
	}

	public NXLocale.COUNTRY getCountry() {
		return NXToyLocaleManager.getInstance().getCountry();
	}

	public String getCountryLetterCode() {
		// The current country's letter code, e.g. "KR" for Korea.
		return getCountry().getCountryCode();
	}

	public void setLocale(NXLocale.LOCALE locale) {
		// A null locale is ignored and the current one kept.
		if (locale != null) {
			NXToyLocaleManager.getInstance().setLocale(locale);
		}
	}

	public NXLocale.LOCALE getLocale() {
		return NXToyLocaleManager.getInstance().getLocale();
	}

	public void setOptions(NPOptions options) {
		// A null membership list is stored as an empty list.
		commonPrefCtl.setOptionUseMemberships(NXJsonUtil.toJsonString(options.getUseMemberships() == null ? new ArrayList<Integer>() : options.getUseMemberships()));
		// Flags are stored as 1 or 0, and getOptions reads only 1 as true.
		commonPrefCtl.setSkipPushAgree(options.isSkipPushAgree() ? 1 : 0);
		commonPrefCtl.setGoogleSignInInsteadOfGcidLogin(options.isGoogleSignInInsteadOfGcidLogin() ? 1 : 0);
	}

	public NPOptions getOptions() {
		// A null list becomes an empty one, so NPOptions always gets a list.
		List<Integer> memberships = commonPrefCtl.getDefaultLoginTypeList();
		return new NPOptions(memberships == null ? new ArrayList<Integer>() : memberships,
				commonPrefCtl.getSkipPushAgree() == 1, commonPrefCtl.getGoogleSignInInsteadOfGcidLogin() == 1);
	}

	// ---- push ----

	/** Gets this device's GCM registration id for senderID; the listener hears the ConnectionResult code. */
	public void gcmInit(Activity activity, String senderID, NPGCMListener listener) {
		NPGcmUtil.gcmInit(activity, senderID, listener);
	}

	/** Registers the GCM registration id with the platform server for the signed-in user. */
	public void registerPush(NPListener listener) {
		NXToyRegisterPushRequest request = create(NXToyRequestType.RegisterPush);
		// The token is whatever NPGcmUtil has stored for this app, so gcmInit must have got one
		// first.
		request.setPushToken(NPGcmUtil.getPushToken(applicationContext));
		run(request, answer(listener));
	}

	public void unregisterPush(NPListener listener) {
		run(NXToyRequestType.UnregisterPush, answer(listener));
	}

	/** Local push, received by NXGcmIntentService: to the game (OnReceiveNotification) in the foreground, else shown. */
	public void dispatchLocalPush(Activity activity, NPNotificationData data) {
		// The receive class is set to NXGcmIntentService before each dispatch.
		NPNotification.initLocalPush(activity, NXGcmIntentService.class.getName());
		NPNotification.dispatch(activity, data);
	}

	// ---- screens ----

	// boards, plate, customer service
	public void showNotice(Activity activity) { NXBoardManager.getInstance(activity).showNotice(activity, null); }
	public void showNotice(Activity activity, NPCloseListener listener) { NXBoardManager.getInstance(activity).showNotice(activity, listener); }
	public void showFAQ(Activity activity) { NXBoardManager.getInstance(activity).showFAQ(activity); }
	public void showWeb(Activity activity, String title, String url) { NXBoardManager.getInstance(activity).showWeb(activity, title, url); }
	/** Today's banners of the plate's group. */
	public void showToday(Activity activity, int group) {
		// Today's banners use a listener that only logs clicks, closing and failures.
		showBanner(activity, group, new NPBannerListener() {
			public void onBannerClick(Activity activity, String data) { NXLog.debug("today banner click " + data); }
			public void onDismissBanner() { NXLog.debug("today banners closed"); }
			public void onFailed(NXToyResult result) { NXLog.debug("today banners " + result); }
		});
	}
	public void showForum(Activity activity, int forumId) { NXBoardManager.getInstance(activity).showForum(activity, forumId); }
	public void showCustomerService(Activity activity, Map userData) { NXPlateManager.getInstance(activity).showCustomerService(activity, userData); }
	public void showHelpCenter(Activity activity, String data) { NXBoardManager.getInstance(activity).showHelpCenter(activity, data); }
	public void showHelpCenter(Activity activity, Map userData) { showHelpCenter(activity, userData == null ? null : NXJsonUtil.toJsonString(userData)); }
	public void showPlate(Activity activity, int plateType, Map userData, NPPlateListener listener) { NXPlateManager.getInstance(activity).showPlate(activity, plateType, userData, listener); }
	public void showTermsList(Activity activity, String title) { NXPlateManager.getInstance(activity).showTermsList(activity, title); }
	public void showMyAccount(Activity activity, String title) { NXPlateManager.getInstance(activity).showMyAccount(activity, title); }

	/** The account menu: the signed-in account, change or link account, and add device for GCID. */
	public void showAccountMenu(final Activity activity, final NPListener listener) {
		// The dialog is built on the UI thread, whatever thread the caller is on.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new NPAccountMenuDialog(activity, listener).show();
			}
		});
	}
	public void showGameInfo(Activity activity) { NXPlateManager.getInstance(activity).showGameInfo(activity); }
	public void showDataBackup(Activity activity, String title, NPListener listener) { NXDataTransferManager.showDataBackup(activity, title, listener); }
	public void showDataRestore(Activity activity, String title, NPListener listener) { NXDataTransferManager.showDataRestore(activity, title, listener); }
	public void showPushNSmsSetting(Activity activity, String title, String pushLabel, String phoneLabel, NPListener listener) {
		NPPushSettingDialog dialog = NPPushSettingDialog.newInstance(title, pushLabel, phoneLabel);
		dialog.setListener(listener);
		dialog.show(activity.getFragmentManager(), "NPPushSettingDialog");
	}

	// banners
	public void showBanner(Activity activity, int groupCode, NPBannerListener listener) {
		NXBannerManager.getInstance(applicationContext).showBanner(activity, groupCode, listener);
	}

	public void showEndingBanner(Activity activity, NPEndingBannerListener listener) {
		NXBannerManager.getInstance(applicationContext).showEndingBanner(activity, listener);
	}

	// ---- Facebook ----

	public void fbLogPurchase(double amount, String currency, String parameters) {
		// currency is an ISO 4217 code; Currency.getInstance accepts "KRW" but throws for an
		// unknown code such as "WON".
		AppEventsLogger.newLogger(applicationContext).logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency), fbParameters(parameters));
	}

	public void fbLogEvent(String eventName) {
		AppEventsLogger.newLogger(applicationContext).logEvent(eventName);
	}

	public void fbLogEvent(String eventName, double valueToSum) {
		AppEventsLogger.newLogger(applicationContext).logEvent(eventName, valueToSum);
	}

	public void fbLogEvent(String eventName, String parameters) {
		AppEventsLogger.newLogger(applicationContext).logEvent(eventName, fbParameters(parameters));
	}

	public void fbLogEvent(String eventName, double valueToSum, String parameters) {
		AppEventsLogger.newLogger(applicationContext).logEvent(eventName, valueToSum, fbParameters(parameters));
	}

	/** The event parameters from a JSON object; null (none) when there are none or they aren't a JSON object. */
	private static Bundle fbParameters(String parameters) {
		if (NXStringUtil.isNull(parameters)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(parameters);
			Bundle bundle = new Bundle();
			for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
				String key = keys.next();
				// Every value is stored as a string, so {"level": 5} gives "5".
				bundle.putString(key, json.getString(key));
			}
			return bundle;
		} catch (Exception e) {
			// Bad JSON is only logged; the event is still sent, without parameters.
			NXLog.error("Facebook event parameters are not a JSON object: " + parameters);
			return null;
		}
	}

	public void fbActivateApp() {
		AppEventsLogger.activateApp(applicationContext);
	}

	public void fbDeactivateApp() {
		AppEventsLogger.deactivateApp(applicationContext);
	}

	/** The install's deferred app link: result.url, "" when there is none. */
	public void fbFetchDeferredAppLink(Activity activity, final NPListener listener) {
		AppLinkData.fetchDeferredAppLinkData(activity, new AppLinkData.CompletionHandler() {
			@Override
			public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
				NXToyAppLinkDataResult result = new NXToyAppLinkDataResult();
				// A missing link and a link without a target Uri both give "".
				result.result.url = appLinkData == null || appLinkData.getTargetUri() == null ? "" : appLinkData.getTargetUri().toString();
				listener.onResult(result);
			}
		});
	}

	/** Asks Facebook for more permissions: read (0) or publish (1). */
	public void fbAddPermission(Activity activity, List<String> permissions, int permissionType, final NPListener listener) {
		// The answer only arrives after onActivityResult passes the login activity's result to
		// fbCallbackManager.
		LoginManager.getInstance().registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// Success answers code 0 with the granted permissions as text in the third field.
				listener.onResult(new NXToyResult(0, "", String.valueOf(loginResult.getAccessToken().getPermissions())));
			}

			@Override
			public void onCancel() {
				listener.onResult(new NXToyResult(CODE_LOGIN_CANCELED, "canceled"));
			}

			@Override
			public void onError(FacebookException error) {
				listener.onResult(new NXToyResult(CODE_FACEBOOK_ERROR, String.valueOf(error.getMessage())));
			}
		});
		// Only 1 asks for publish permissions; any other value, not just 0, asks for read
		// permissions.
		if (permissionType == 1) {
			LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
		} else {
			LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
		}
	}

	// billing

	/**
	 * Pays for a product at the store as the signed-in user. Where the service has the Japanese
	 * settlement-fund policy (2502), the age check (NPSettlementFundDialog) comes first.
	 */
	public void billingPayment(NXPPaymentInfo paymentInfo, final Activity activity, final NPListener listener) {
		// The store is set up again on every payment with the service client id and the current
		// token.
		NexonStore.initialize(activity, commonPrefCtl.getServiceClientId(), sessionManager.getSession().getNptoken());
		// The payment info is built for the signed-in npsn; without it the policy check is skipped
		// and the store is asked directly.
		final PaymentInfo info = paymentInfo == null ? null : paymentInfo.createPaymentInfo(String.valueOf(sessionManager.getSession().getNpsn()));
		if (info == null) {
			NexonStore.requestPayment(activity, null, listener);
			return;
		}
		getPolicy("billing", new NPListener() {
			@Override
			public void onResult(NXToyResult result) {
				if (result.errorCode != 0) {
					listener.onResult(result);
					return;
				}
				List<NXToyPolicy> policies = ((NXToyPolicyResult) result).result.policy;
				for (NXToyPolicy policy : policies == null ? new ArrayList<NXToyPolicy>() : policies) {
					// The first settlement-fund policy found takes over; the payment then waits
					// for the age check on the UI thread.
					if (policy.code == NXToyPolicyResult.CODE_POLICY_JAPAN_SETTLEMENT_FOUND_YEARS) {
						final List<NXToyTerm> terms = policy.terms;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showSettlementFund(activity, info, terms, listener);
							}
						});
						return;
					}
				}
				// With no such policy, or an empty list, the payment goes ahead at once.
				NexonStore.requestPayment(activity, info, listener);
			}
		});
	}

	/** The age check with the product's name and price; the payment goes on only when it passes. */
	private void showSettlementFund(final Activity activity, final PaymentInfo info, final List<NXToyTerm> terms, final NPListener listener) {
		NexonStore.requestProducts(Collections.singletonList(info.getProductId()), new NPListener() {
			@Override
			public void onResult(NXToyResult result) {
				// The first product of the answer is used, since the request asked for this one
				// product id; its title and price fill the dialog.
				NXToyBillingProduct product = ((NXToyRequestProductsResult) result).result.products.get(0);
				NPSettlementFundDialog dialog = NPSettlementFundDialog.newInsatnce(product.title, product.price);
				dialog.setPolicyTerms(terms);
				dialog.setResultListener(new NPListener() {
					@Override
					public void onResult(NXToyResult result) {
						// Only a passed check goes on to the store; any other answer ends the
						// payment with the dialog's result.
						if (result.errorCode == 0) {
							NexonStore.requestPayment(activity, info, listener);
						} else {
							listener.onResult(result);
						}
					}
				});
				dialog.show(activity.getFragmentManager(), NPSettlementFundDialog.TAG);
			}
		});
	}

	public void billingRequestProducts(List<String> productIds, NPListener listener) {
		NexonStore.requestProducts(productIds, listener);
	}

	// ---- MAP analytics (nxsignal) ----

	public void setMapFieldDefaultValues(JSONObject fields) {
		// The MAP calls forward unchanged to NPMapWrapper, which the constructor initialized with
		// the first activity.
		NPMapWrapper.setFieldDefaultValues(fields);
	}

	public JSONObject getMapFieldDefaultValues() {
		return NPMapWrapper.getFieldDefaultValues();
	}

	public void reportMapCustomEvent(String eventType, JSONObject fields) {
		NPMapWrapper.reportCustomEvent(eventType, fields);
	}

	public void reportMapRevenueEvent(String productId, String displayPrice, String priceLocale, String receiptId, String storeId, String paymentType, JSONObject fields) {
		NPMapWrapper.reportRevenueEvent(productId, displayPrice, priceLocale, receiptId, storeId, paymentType, fields);
	}

	public String getMapNexonDeviceId() {
		return NPMapWrapper.getNexonDeviceId();
	}

	public String getMapJsonClientMetadata() {
		return NPMapWrapper.getJsonClientMetadata();
	}
}
