/*
 * Sends install, open, game and purchase events to up to four tracking SDKs (Adjust, Tnk,
 * Facebook, AdWords), configured by the JSON key bundle loaded from the AndroidKeyBundle asset.
 * onCreate must run first: init reads the bundle, sets the per-service use flags and starts each
 * SDK. trackingEvent and trackingPurchase then look up per-service keys in the same shared jsonObj
 * and forward to each enabled SDK, reloading the bundle if it is missing. Non-repeatable events
 * are blocked after their first run by a marker in SharedPreferences. All state is static, and the
 * lifecycle callbacks save and restore it through activity bundles.
 */
package com.callalin.mpub.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.tnkfactory.ad.TnkSession;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Currency;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NXAds {

	/**
	 * @param flag either "e" or "w" or "d" or "i"
	 * @param tag Message title or Tag
	 * @param msg Message body
	 */
	private static void NXLog(String flag, String tag, String msg)
	{
		// Messages go out only while debugMode is true; a flag other than the four listed is
		// dropped without output.
		if(debugMode)
		{
			if(flag == "e")
			{
				Log.e(tag, msg);
			}
			else if(flag == "w")
			{
				Log.w(tag, msg);
			}
			else if(flag == "d")
			{
				Log.d(tag, msg);
			}
			else if(flag == "i")
			{
				Log.i(tag, msg);
			}
		}
	}
	
	/**
	 * Private Constructor
	 */
	private NXAds(){}

	private static final String TAG = "NXAds";
	
	private static final String VERSION = "v1.0.3.dw";
	
	private static final String PREFERENCES = "NXADS";
	
	/**
	 * Sent as the uid parameter to every SDK. init overwrites it with ANDROID_ID, so a value from
	 * setUserID survives only if set after onCreate.
	 */
	private static String userId;					// 사용할 사용자 아이디
	
	/**
	 * init reads this to choose the Adjust sandbox environment and verbose logging, so
	 * setDebugMode must be called before onCreate to affect them.
	 */
	private static boolean debugMode = false;		// 디버그 모드
	
	/**
	 * Parsed key bundle shared by init and both tracking methods; each section (ADJUST, TNK,
	 * FACEBOOK, ADWORDS, REPEAT, USEFLAG) maps event names to service keys.
	 */
	private static JSONObject jsonObj = null;		// JSON Object
	
	/**
	 * The four use flags default to true and are overwritten by the USEFLAG section in init.
	 */
	private static boolean useAdjust = true;		// Adjust 사용 여부

	private static boolean useTnk = true;			// tnk 사용 여부
	
	private static boolean useFacebook = true;		// facebook 사용 여부
	
	private static boolean useAdwords = true;		// Adwords 사용 여부
	
	/**
	 * Added to Adjust events from trackingEvent only when non-null; no other service receives it.
	 */
	private static String nexonDeviceId;			// nexon Device ID
	
	/**
	 * Single shared instance, so unregister-then-register in init never adds it twice.
	 */
	private static final AdjustLifecycleCallbacks adjustLifecycleCallbacks = new AdjustLifecycleCallbacks();
	
	/**
	 * Runs the full init each time; its boolean result is discarded here.
	 */
	public static void onCreate(Activity context)
	{
		init(context);
	}
	public static void onResume()
	{
		Adjust.onResume();
	}
	
	/**
	 * Forwards resume and pause of every activity to Adjust, and carries userId, debugMode and the
	 * use flags across activity recreation through the saved-instance bundle; jsonObj and
	 * nexonDeviceId are not saved.
	 */
	private final static class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Restores only on recreation; a missing userId falls back to ANDROID_ID, matching
            // init's default.
            if (savedInstanceState != null) {
            	userId = savedInstanceState.getString("userId", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
            	debugMode  = savedInstanceState.getBoolean("debugMode", false);
            	useAdjust = savedInstanceState.getBoolean("useAdjust", true);
            	useTnk = savedInstanceState.getBoolean("useTnk", true);
            	useFacebook = savedInstanceState.getBoolean("useFacebook", true);
            	useAdwords = savedInstanceState.getBoolean("useAdwords", true);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            outState.putString("userId", userId);
            outState.putBoolean("debugMode", debugMode);
            outState.putBoolean("useAdjust", useAdjust);
            outState.putBoolean("useTnk", useTnk);
            outState.putBoolean("useFacebook", useFacebook);
            outState.putBoolean("useAdwords", useAdwords);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}
    }
	
	/**
	 * Returns the asset text, or null when it can't be opened or read; callers treat a failed
	 * parse of the result as a load failure and return early.
	 */
	private static String loadJsonAsset(Activity act) {
		String json = null;

		try {
			InputStream is = act.getAssets().open("AndroidKeyBundle");
			// The whole asset is read in one call sized by available().
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			json = new String(buffer, "UTF-8");
			is.close();
		} catch (IOException e) {
			NXLog("e", TAG, "error when making instance");
			return null;
		}

		return json;

	}

	/**
	 * Returns false when the bundle can't be parsed or when the Adjust, Tnk or Facebook step
	 * throws; such a return skips every later service. AdWords errors are only logged and leave
	 * the result true.
	 */
	private static boolean init(Activity act) {
		
		Log.i(TAG, "NXAds Version : " + VERSION);
		
		boolean result = true;
		NXLog("d", TAG, " init start ");

		// android ID 저장
		userId = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		// JSON Object 생성
		try {
			// A failed parse returns before the USEFLAG section is read, so the use flags keep
			// their earlier values.
			jsonObj = new JSONObject(loadJsonAsset(act));
		}
		catch (JSONException | NullPointerException e)
		{
			NXLog("e", TAG, " error when key file loading.(init)");
			return false;
		}
		
		if(jsonObj != null)
		{
			// File Check
			try
			{
				JSONObject js = jsonObj.getJSONObject("INFO");
				String infoName = (String) js.get("NAME");
				String infoVersion = (String) js.get("VERSION");
				String infoDate = (String) js.get("DATE");
				
				NXLog("d", TAG, infoName+" - version : "+infoVersion);
				NXLog("d", TAG, infoName+" - update : "+infoDate);
			}
			catch (JSONException e1)
			{
				NXLog("e", TAG, " error when key file loading.(Info)");
			}
			
			try 
			{
				// 사용할 트래킹 서비스 설정
				JSONObject js = jsonObj.getJSONObject("USEFLAG");
				// Read in this order; if one key is missing the exception skips the rest, which
				// keep their previous values, true by default.
				useAdjust = (boolean) js.get("USEADJUST");
				useTnk = (boolean) js.get("USETNK");
				useFacebook = (boolean) js.get("USEFACEBOOK");
				useAdwords = (boolean) js.get("USEADWORDS");
			} 
			catch (JSONException e) 
			{
				NXLog("e", TAG, " error when key file loading.(Info)");
			}
			
		}
		else
		{
			NXLog("e", TAG, " error when key file loading.(JSON)");
		}

		// adjust init
		if (useAdjust)
		{
			String adjustToken = null;
			String adjustOpenState = null;
			
			try 
			{
				// If the SDK class is absent the method returns false at once, so Tnk, Facebook
				// and AdWords are never started.
				Class.forName("com.adjust.sdk.Adjust");
			}
			catch (ClassNotFoundException e)
			{
				Log.e(TAG, "Adjust : ClassNotFoundException ");
				result = false;
				return result;
			}
			catch (Exception ex)
			{
				Log.e(TAG, "Adjust : init error - " + ex);
				result = false;
				return result;
			}
			
			
			try
			{
				JSONObject js = jsonObj.getJSONObject("ADJUST");
				// token load
				try
				{
					adjustToken = (String) js.get("TOKEN");
				}
				catch (JSONException e)
				{
					NXLog("e", TAG, " error when key file loading.(Adjust)");
				}
				// open event
				try
				{
					adjustOpenState = (String) js.get("OPEN");
				}
				catch(JSONException e)
				{
					NXLog("e", TAG, " error when key file loading.(Adjust - open)");
				}
			}
			catch(JSONException e)
			{
				NXLog("e", TAG, " error when key file loading.(Adjust)");
			}
			
			// Without TOKEN, Adjust is neither created nor given lifecycle callbacks, though
			// useAdjust stays true and later track calls still reach Adjust.trackEvent.
			if (adjustToken != null) 
			{
				String adjustEnvironment = debugMode ? 
						AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
				AdjustConfig adjustConfig = new AdjustConfig(act, adjustToken, adjustEnvironment);
				if (debugMode)
				{
					adjustConfig.setLogLevel(LogLevel.VERBOSE);
					NXLog("d", TAG, " adjust log level : verbose ");
				}
				Adjust.onCreate(adjustConfig);
				// Registered only when a token was found, so without one this class forwards no
				// pause or resume to Adjust. One instance, registered once however often init runs.
				act.getApplication().unregisterActivityLifecycleCallbacks(adjustLifecycleCallbacks);
				act.getApplication().registerActivityLifecycleCallbacks(adjustLifecycleCallbacks);
				// The OPEN event is sent on every init call, not just the first, and is not
				// checked against REPEAT.
				if(adjustOpenState != null)
				{
					AdjustEvent adjustEvent = new AdjustEvent(adjustOpenState);
					adjustEvent.addCallbackParameter("uid", userId);
					Adjust.trackEvent(adjustEvent);
				}
				
			} 
			else
			{
				NXLog("w", TAG, " AdjustToken is missing ");
			}
		}
		
		// tnk session start
		if(useTnk)
		{
			// Tnk needs no key from the bundle; only the class check and session start can fail
			// here.
			try 
			{
				Class.forName("com.tnkfactory.ad.TnkSession");
				
				TnkSession.applicationStarted( act.getApplicationContext() );
			}
			catch (ClassNotFoundException e)
			{
				Log.e(TAG, "Tnk : ClassNotFoundException ");
				result = false;
				return result;
			}
			catch (Exception ex)
			{
				Log.e(TAG, "Tnk : Event - " + ex);
				result = false;
				return result;
			}
		}
		
		// facebook setting
		if(useFacebook)
		{
			try 
			{
				// Debug options are applied before activateApp so the activation itself is logged
				// in debug mode.
				Class.forName("com.facebook.FacebookSdk");
				
				FacebookSdk.sdkInitialize(act.getApplicationContext());
				if (debugMode) 
				{
					FacebookSdk.setIsDebugEnabled(true);
					FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
				}
				AppEventsLogger.activateApp(act);
			}
			catch (ClassNotFoundException e)
			{
				Log.e(TAG, "Facebook : ClassNotFoundException ");
				result = false;
				return result;
			}
			catch (Exception ex)
			{
				Log.e(TAG, "FacebookSdk : " + ex);
				result = false;
				return result;
			}
		}
		
		// adwords action
		if(useAdwords)
		{
			String conversionId = null;
			String installLabel = null;
			String openLabel	= null;

			try 
			{
				// Any failure in this block is only logged; result stays true.
				Class.forName("com.google.ads.conversiontracking.AdWordsConversionReporter");
				
				try
				{
					JSONObject js = jsonObj.getJSONObject("ADWORDS");
					
					// conversionID Setting
					try 
					{
						conversionId = (String) js.get("CID");
					}
					catch (JSONException e) 
					{
						NXLog("e", TAG, " error when key file loading.(Adwords conversionId)");
					}
					
					// adwords install event code setting
					try 
					{
						installLabel = (String) js.get("INSTALL");
					} 
					catch (JSONException e) 
					{
						NXLog("e", TAG, " error when key file loading.(Adwords Install)");
					}
					
					// adwords open event code setting
					try 
					{
						openLabel = (String) js.get("OPEN");
					} 
					catch (JSONException e) 
					{
						NXLog("e", TAG, " error when key file loading.(Adwords Open)");
					}
					
				}
				catch(JSONException e)
				{
					NXLog("e", TAG, " error when key file loading.(Adwords init)");
				}

				// Install is reported with false and open with true as the last argument; each
				// needs CID plus its own label, and either can be sent without the other.
				if(conversionId != null)
				{
					if(installLabel != null)
					{
						AdWordsConversionReporter.reportWithConversionId(act.getApplicationContext()
								, conversionId, installLabel, userId, false);
						NXLog("d", TAG, " adwords 'install' conversion send.");
					}
					
					if(openLabel != null)
					{
						AdWordsConversionReporter.reportWithConversionId(act.getApplicationContext()
								, conversionId, openLabel, userId, true);
						NXLog("d", TAG, " adwords 'open' conversion send.");
					}
				}
			}
			catch (Exception ex)
			{
				Log.e(TAG, "Adwords : " + ex);
			}
		}
		
		return result;
	}
	
	/**
	 * Decides whether an event may run: true when REPEAT marks it true; otherwise true only the
	 * first time, which also records the event. A missing REPEAT section or null jsonObj blocks
	 * every event.
	 */
	private static boolean checkEventRunable(Context ctx, String eventName) {
		
		boolean result = true;
		
		if(jsonObj == null)
		{
			NXLog("e", TAG, "(checkEventRunable) error. json is null.");
			result = false;
		}
		else
		{
			JSONObject js;
			
			try
			{
				// Without a REPEAT section no event runs at all, unlike the AdWords branch of
				// trackingEvent, which defaults to repeatable.
				js = jsonObj.getJSONObject("REPEAT");
			}
			catch(JSONException ex)
			{
				NXLog("e", TAG, "(checkEventRunable) error when key file loading.");
				return false;
			}
			
			boolean isRepeatable = false;
			try 
			{
				// Events absent from REPEAT count as non-repeatable.
				isRepeatable = (boolean) js.get(eventName);
			} 
			catch (JSONException e) 
			{
				NXLog("d", TAG, "(checkEventRunable) No infomation on repeatable event list : "+eventName);
			}

			if(isRepeatable)
			{
				// 반복 가능
				return result;
			}
			else
			{
				// The marker is written before any SDK call, so an event that then fails in every
				// service is still blocked next time.
				if(checkDuplication(ctx, eventName) == true)
				{
					result = false;
					NXLog("d", TAG, "(checkEventRunable) this event is not allowed duplication : " + eventName);
				}
				else
				{
					writeDuplication(ctx, eventName);
				}
			}
		}
		
		return result;
	}

	/**
	 * Looks up the uppercased event name in the private NXADS preferences; nothing in this class
	 * removes the marker, so a blocked event stays blocked across app restarts.
	 */
	private static boolean checkDuplication(Context ctx, String eventName) {
		SharedPreferences prefs = ctx.getSharedPreferences( PREFERENCES,
				Context.MODE_PRIVATE);
		return prefs.getBoolean(eventName, false);
	}

	private static void writeDuplication(Context ctx, String eventName) {
		SharedPreferences prefs = ctx.getSharedPreferences( PREFERENCES,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(eventName, true);
		// commit writes synchronously, so the marker is on disk before trackingEvent continues.
		e.commit();
	}
	
	
	/**
	 * userId 설정 / 기본 설정값 : 단말 ID
	 */
	public static void setUserID(String userID) {
		// A null argument is ignored and the previous userId kept; otherwise surrounding
		// whitespace is removed.
		if(userID != null) {
			userId = userID.trim();
		}
		NXLog("d", TAG, "user ID setting : " + userId);
	}
	
	/**
	 * Same null and trim handling as setUserID.
	 */
	public static void setNexonDeviceID(String nexonDeviceID) {
		if(nexonDeviceID != null) {
			nexonDeviceId = nexonDeviceID.trim();
		}
		NXLog("d", TAG, "nexon Device ID setting : " + nexonDeviceId);
	}
	
	/**
	 * Activity : Activity
	 * eventName : 이벤트 명
	 */
	public static void trackingEvent(Activity act, String eventName)
	{
		// A null eventName throws here. Names are normalised before every lookup, e.g. "
		// tutorialEnd" becomes "TUTORIALEND", so bundle keys must be uppercase.
		eventName = eventName.toUpperCase(Locale.ENGLISH).trim();// 이벤트 이름은 대문자 및 공백 처리
		// JSON 객체가 없으면 다시 로드
		if(jsonObj == null)
		{
			NXLog("d", TAG, "(trackingEvent) JSON file reloading....");
			try
			{
				jsonObj = new JSONObject(loadJsonAsset(act));
			}
			catch(JSONException | NullPointerException e)
			{
				NXLog("e", TAG, " error when key file loading.(trackingEvent)");
				return;
			}
			NXLog("d", TAG, "(trackingEvent) JSON file reload success.");
		}

		// All four services are skipped together when the REPEAT check fails; each service below
		// fails independently and only logs.
		if( !checkEventRunable(act, eventName) )
		{
			NXLog("d", TAG, "("+eventName+") stop event action");
		}
		else
		{
			NXLog("d", TAG, "("+eventName+") event is runable. continues.....");
			
			if (useAdjust) 
			{
				try 
				{
					Class.forName("com.adjust.sdk.Adjust");
					
					JSONObject js = null;
					
					try
					{
						js = jsonObj.getJSONObject("ADJUST");
					}
					catch (JSONException e)
					{
						NXLog("e", TAG, " error when key file loading.(Adjust trackingEvent) :"+eventName);
					}

					if(js != null)
					{
						// A missing key throws JSONException, caught by the outer catch and
						// logged, so an unknown event sends nothing to Adjust.
						String adjustEventToken = (String) js.get(eventName);
						
						if (adjustEventToken != null) {
							AdjustEvent adjustEvent = new AdjustEvent(adjustEventToken);
							
							// set account id
							adjustEvent.addCallbackParameter("uid", userId);
							
							if (nexonDeviceId != null) 
							{
								adjustEvent.addCallbackParameter("nexon_device_id", nexonDeviceId);
							}
							
							Adjust.trackEvent(adjustEvent);
						}
					}
					else
					{
						Log.e(TAG, "Adjust : JSON object is null");
					}
				} 
				catch (Exception ex) 
				{
					Log.e(TAG, "Adjust : Event - " + ex);
				}
			}
			
			if (useTnk) 
			{
				try 
				{
					Class.forName("com.tnkfactory.ad.TnkSession");
					JSONObject js = null;
					
					try
					{
						js = jsonObj.getJSONObject("TNK");
					}
					catch (JSONException e)
					{
						NXLog("e", TAG, " error when key file loading.(TNK trackingEvent) :"+eventName);
					}
					
					if(js != null)
					{
						// The TNK value only has to exist as a string; actionCompleted is sent
						// with the event name itself, not that value.
						String action = (String) js.get(eventName);
						if (action != null) 
						{
							TnkSession.setUserName(act, userId);
							TnkSession.actionCompleted(act, eventName);
						}
					}
					else
					{
						Log.e(TAG, "TNK : JSON object is null");
					}
				} 
				catch (Exception ex)
				{
					Log.e(TAG, "Tnk : Event - " + ex);
				}
				
			}
			
			// facebook 처리
			if(useFacebook)
			{
				try
				{
					Class.forName("com.facebook.FacebookSdk");
					JSONObject js = null;
					try
					{
						js = jsonObj.getJSONObject("FACEBOOK");
					}
					catch (JSONException e)
					{
						NXLog("e", TAG, " error when key file loading.(FACEBOOK trackingEvent) :"+eventName);
					}
					
					if(js != null)
					{
						String fb_action = (String) js.get(eventName);
						if(fb_action != null)
						{
							// eventName 변환(전처리)
							AppEventsLogger logger = AppEventsLogger.newLogger(act);
							Bundle parameters = new Bundle();
							parameters.putString("uid", userId);
							
							// Four names map to standard Facebook event names; compareToIgnoreCase
							// lets the uppercased name match, e.g. "TUTORIALEND" becomes
							// fb_mobile_tutorial_completion. Any other name is logged as the
							// uppercased name itself.
							String fb_event_tag = eventName;
							
							// 등록 / 튜토리얼 완료 / 체크포인트 / 업적
							if(eventName.compareToIgnoreCase("Registration") == 0)
							{
								fb_event_tag = "fb_mobile_complete_registration";
							}
							else if((eventName.compareToIgnoreCase("Tutorial") == 0) || (eventName.compareToIgnoreCase("TutorialEnd") == 0))
							{
								fb_event_tag = "fb_mobile_tutorial_completion";
							}
							else if(eventName.compareToIgnoreCase("CheckPoint") == 0)
							{
								fb_event_tag = "fb_mobile_initiated_checkout";
							}
							else if(eventName.compareToIgnoreCase("Achievement") == 0)
							{
								fb_event_tag = "fb_mobile_achievement_unlocked";
							}
							
							logger.logEvent(fb_event_tag, parameters);
						}
					}
					else
					{
						Log.e(TAG, "FACEBOOK : JSON object is null");
					}
				}
				catch (Exception ex)
				{
					Log.e(TAG, "facebook : Event - " + ex);
				}
			}
			
			// Adwords 이벤트 처리
			if(useAdwords)
			{
				try
				{
					Class.forName("com.google.ads.conversiontracking.AdWordsConversionReporter");
					JSONObject js = null;
					try
					{
						js = jsonObj.getJSONObject("ADWORDS");
					}
					catch (JSONException e)
					{
						NXLog("e", TAG, " error when key file loading.(ADWORDS trackingEvent) : "+eventName);
					}
					
					if(js != null)
					{
						String cid = (String) js.get("CID");
						String aw_action = (String) js.get(eventName);
						
						NXLog("d", TAG, "conversionId / conversionLable : " + cid + " / " + aw_action);
						
						if(cid != null && aw_action != null)
						{
							// 반복 여부 체크 (기본값 : 반복 가능)
							JSONObject j = null;
							// Defaults to repeatable here, the opposite of checkEventRunable, so
							// events absent from REPEAT never reach this point anyway.
							boolean isRepeatable = true;
							
							try
							{
								j = jsonObj.getJSONObject("REPEAT");
								
								try
								{
									isRepeatable = (boolean) j.get(eventName);
								}
								catch (JSONException e1)
								{
									NXLog("d", TAG, "(trackingEvent) no event repeatable flag");
								}
							}
							catch(JSONException e)
							{
								NXLog("e", TAG, "(trackingEvent) error when flag JSON loading.");
							}
							
							// The REPEAT flag is passed as the last argument, the same position
							// init fills with false for install and true for open.
							AdWordsConversionReporter.reportWithConversionId(act.getApplicationContext(), cid, aw_action, userId, isRepeatable);
							NXLog("d", TAG, " adwords conversion send.");
						}
						else
						{
							NXLog("e", TAG, " no such event in file.(ADWORDS trackingEvent) :"+eventName);
						}
					} 
					else
					{
						Log.e(TAG, "ADWORDS : JSON object is null");
					}
				}
				catch(Exception ex)
				{
					Log.e(TAG, "Adwords : " + ex);
				}
			}
		
		}
	}
	
	// 인앱 구매 처리
	public static void trackingPurchase(Activity act, String productId, double dunitPrice, Currency currencyCode)
	{
		NXLog("d", TAG, "buy event call start with currency");
		// Currency.toString yields the ISO code, e.g. "USD", and the String overload handles the
		// rest.
		trackingPurchase(act, productId, dunitPrice, currencyCode.toString());
	}
	public static void trackingPurchase(Activity act, String productId, double dunitPrice, String currencyCode)
	{
		NXLog("d", TAG, "buy event call start(currency)");
		// An empty code sends nothing; a null code throws NullPointerException at this call.
		// Purchases are not checked against REPEAT.
		if(currencyCode.equals(""))
		{
			NXLog("w", TAG, "currency is must not null.");
		}
		else
		{
			// JSON 객체가 없으면 다시 로드
			if(jsonObj == null)
			{
				NXLog("d", TAG, "(trackingPurchase) JSON file reloading....");
				try
				{
					jsonObj = new JSONObject(loadJsonAsset(act));
				}
				catch(JSONException | NullPointerException e)
				{
					NXLog("e", TAG, "(trackingPurchase) error when key file loading.");
					return;
				}
				NXLog("d", TAG, "(trackingPurchase) JSON file reload success.");
			}
			
			if(useAdjust)
			{
				try
				{
					Class.forName("com.adjust.sdk.Adjust");
					
					String adjustPurchaseKey = null;
					
					try
					{
						JSONObject js = jsonObj.getJSONObject("ADJUST");
						adjustPurchaseKey = (String) js.get("PURCHASE");
					}
					catch (JSONException e)
					{
						NXLog("e", TAG, "(trackingPurchase)(Adjust) error when key file loading.");
					}
					
					if(adjustPurchaseKey != null)
					{
						AdjustEvent event = new AdjustEvent(adjustPurchaseKey);
						
						// The Adjust event needs a PURCHASE token in ADJUST; without it no Adjust
						// purchase is sent.
						event.setRevenue(dunitPrice, currencyCode);
						
						// set account id
						event.addCallbackParameter("uid", userId);
						Adjust.trackEvent(event);
					}
				}
				catch(Exception ex)
				{
					Log.e(TAG, "Adjust :(trackingPurchase) AdjustEvent - " + ex);
				}
			}
			
			if(useTnk)
			{
				try
				{
					Class.forName("com.tnkfactory.ad.TnkSession");
					
					// 유저 식별자 설정 (기본값 : 단말 식별자)
					TnkSession.setUserName(act, userId);

					// Tnk receives only the product id, not price or currency.
					TnkSession.buyCompleted(act, productId);
				}
				catch(Exception ex)
				{
					Log.e(TAG, "Tnk :(trackingPurchase)(Tnk) Event - " + ex);
				}
			}
			
			if(useFacebook)
			{
				try
				{
					Class.forName("com.facebook.FacebookSdk");
					
					AppEventsLogger logger = AppEventsLogger.newLogger(act);
					Bundle parameters = new Bundle();
					parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
					parameters.putString("uid", userId); 		
					// The double is rounded to 16 significant digits, e.g. 0.99 becomes
					// 0.9900000000000000. Currency.getInstance rejects an unknown code, and that
					// exception is caught below.
					logger.logPurchase(new BigDecimal(dunitPrice, MathContext.DECIMAL64), Currency.getInstance(currencyCode), parameters);
				}
				catch(Exception ex)
				{
					Log.e(TAG, "Facebook : (trackingPurchase)(facebook) Event - " + ex);
				}
			}
			
			if(useAdwords)
			{
				// 구글 애드워즈 인앱 구매 호출
				try
				{
					Class.forName("com.google.ads.conversiontracking.AdWordsConversionReporter");
					
					String cid = null;
					String purchase = null;
					
					try
					{
						JSONObject js = jsonObj.getJSONObject("ADWORDS");
						cid = (String) js.get("CID");
						purchase = (String) js.get("PURCHASE");
					}
					catch (JSONException e)
					{
						NXLog("e", TAG, "(trackingPurchase)(adwords) error when key file loading.");
					}

					if(cid != null && purchase != null)
					{
						// Price is sent as text, e.g. 4.99 becomes "4.99", and the call also needs
						// CID and PURCHASE in ADWORDS.
						AdWordsConversionReporter.reportWithConversionId(act.getApplicationContext(), cid,
								purchase, Double.toString(dunitPrice), currencyCode, true);
					}
				}
				catch(Exception ex)
				{
					Log.e(TAG, "Adwords : (trackingPurchase)(adwords) " + ex);
				}
			}
			NXLog("d", TAG, "buy event call end.");
			
		}
		
	}
	
	// 디버그 모드 사용 여부
	public static void setDebugMode(boolean value)
	{
		// Takes effect for logging at once, but for Adjust environment and Facebook debugging only
		// on the next init.
		debugMode = value;
	}
	
}
