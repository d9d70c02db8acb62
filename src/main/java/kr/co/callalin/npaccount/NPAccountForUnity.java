/*
 * Bridges calls from a Unity script to NPAccount: a single static instance wraps the NPAccount
 * singleton, and ExecuteMethod receives a method name, a JSON argument string and a callbackID.
 * Names that need special argument handling are matched case-insensitively in a fixed if-else
 * chain. Any other name is resolved by reflection against NPAccount's public methods, and the
 * bridge fills in their Activity and listener parameters itself. Results come back asynchronously
 * through UnityPlayer.UnitySendMessage to the game object named by NXP_UNITY_GAME_OBJECT, mostly
 * as Gson JSON followed by "$" and the callbackID. The listener made for a login call is kept in a
 * field so that onActivityResult can hand it to NPAccount later; the remaining methods pass
 * straight through.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.push.local.NPNotificationData;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NPGCMListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyCloseResult;
import kr.co.callalin.toy.api.result.NXToyLoginTypeResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyRuntimePermissionResult;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NPAccount for Unity.
 */
@SuppressWarnings("unused")
public class NPAccountForUnity {

	/**
	 * Instantiates a new NP account for unity.
	 */
	private NPAccountForUnity(Activity activity){
		// Storing this object in the static field here is what later getInstance calls return,
		// since getInstance itself only hands back the new object and never assigns the field.
		instance = this;
		this.account = NPAccount.getInstance(activity);
	}
	
	/**
	 * Works like the single-argument constructor, but obtains NPAccount with the clientId;
	 * whichever constructor runs first fixes the wrapped account, because later getInstance calls
	 * return the stored instance.
	 */
	private NPAccountForUnity(Activity activity, String clientId){
		instance = this;
		this.account = NPAccount.getInstance(activity, clientId);
	}
	
	/** The instance. */
	public static NPAccountForUnity instance = null;
	
	/** The account. */
	private NPAccount account;
	
	/** The Constant NXP_UNITY_GAME_OBJECT. */
	private static String NXP_UNITY_GAME_OBJECT = "NPAccount";
	
	private NPListener enterToyListener;
	
	private NPListener nexonSNListener;
	
	private NPListener settlementFundListener;
	
	/**
	 * Gets the single instance of NPAccountForUnity.
	 *
	 * @param activity the activity
	 * @return single instance of NPAccountForUnity
	 */
	public static final NPAccountForUnity getInstance(Activity activity) {
		// Checked once without the lock and again inside it, so concurrent first calls build only
		// one wrapper; a later call with a different activity still gets the first wrapper and its
		// account.
		if (instance == null) {
			synchronized (NPAccountForUnity.class) {
				if (instance == null) {
					// The constructor has already stored itself in instance, so this return and
					// the one below give the same reference.
					return new NPAccountForUnity(activity);	
				}
			}
		}
		return instance;
	};
	
	/**
	 * Gets the single instance of NPAccountForUnity.
	 *
	 * @param activity the activity
	 * @param clientId the client id
	 * @return single instance of NPAccountForUnity
	 */
	public static final NPAccountForUnity getInstance(Activity activity, String clientId) {
		// Same locking as the overload above; the clientId takes effect only when no instance
		// exists yet and is ignored otherwise.
		if (instance == null) {
			synchronized (NPAccountForUnity.class) {
				if (instance == null) {
					return new NPAccountForUnity(activity, clientId);	
				}
			}
		}
		return instance;
	};
	
	/**
	 * Execute method.
	 *
	 * @param act the act
	 * @param methodName the method name
	 * @param jsonArgData the json arg data
	 * @param callbackID the callback id
	 */
	public void ExecuteMethod(final Activity act, final String methodName, final String jsonArgData, final String callbackID) {
		// Read up front for the reflective fallback at the end; getMethods lists only public
		// methods, inherited ones included, so only those can be reached by name.
		Method[] methods = NPAccount.class.getMethods();
		List<Object> argData = null;
		try {
			// An empty string means a call with no arguments. Any failure here, including a null
			// string or a top-level JSON object, is only logged and leaves argData null.
			if(jsonArgData.equals("")) {
				argData = new ArrayList<Object>();
			}else{
				// Gson reads an untyped list with numbers as Double, nested arrays as lists and
				// text as String. That is why the branches below accept Double, String or Integer
				// for numeric values; for example "[3, \"5\"]" gives [3.0, "5"].
				argData = new Gson().fromJson(jsonArgData, List.class);
			}

		} catch (Exception e) {
			NXLog.debug(e.toString());
		}
		// Answers at once with its own result object tagged by the GetLoginType request code; this
		// message carries no "$" and no callbackID.
		if (methodName.equalsIgnoreCase("getLoginType")) {
			NXToyLoginTypeResult loginTypeResult = new NXToyLoginTypeResult();
			loginTypeResult.requestTag = NXToyRequestType.GetLoginType.getCode();
			loginTypeResult.result.loginType = account.getLoginType();
			UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(loginTypeResult));
			
		} else if (methodName.equalsIgnoreCase("initAccount")) {
			// initAccount maps to NPAccount.clear and sends nothing back to Unity.
			account.clear();
		} else if (methodName.equalsIgnoreCase("registerPush")) {
			// Each listener captures the callbackID so Unity can match the asynchronous reply to
			// its request; the reply text is the result JSON, then "$", then the ID.
			account.registerPush(new NPListener() {
				
				@Override
				public void onResult(NXToyResult result) {
					UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$" + callbackID);
				}
			});
		} else if (methodName.equalsIgnoreCase("unregisterPush")) {
			account.unregisterPush(new NPListener() {
				
				@Override
				public void onResult(NXToyResult result) {
					UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$" + callbackID);
				}
			});
									
		}else if (methodName.equalsIgnoreCase("showCustomerService")) {
			// Here the raw JSON string, not argData, is read as an options object. An empty
			// payload passes null options, and an unparsable one also ends as null after its stack
			// trace is printed.
			if(jsonArgData.equals("")){
				account.showCustomerService(act, null);
			} else {
				Map<String, String> optimap = null;
				try {
					optimap = new Gson().fromJson(jsonArgData, Map.class);
				} catch(Exception e) {
					e.printStackTrace();
				}
				account.showCustomerService(act, optimap);
			}
		} else if (methodName.equalsIgnoreCase("setCountry")) {
			// The country arrives as a numeric code in one of three forms: a Double from Gson (7.0
			// becomes 7), a numeric String parsed in base 10, or any other value cast to Integer.
			Object o = argData.get(0);
			if(o.getClass().getName().contains("double") || o.getClass().getName().contains("Double")){
				account.setCountry(NXLocale.getCountryFromCodeNumber(((Double)o).intValue()));
			}else if(o.getClass().getName().contains("String")){
				account.setCountry(NXLocale.getCountryFromCodeNumber(Integer.parseInt((String)o)));
			}else{
				account.setCountry(NXLocale.getCountryFromCodeNumber(((Integer)o).intValue()));
			}
			
		} else if (methodName.equalsIgnoreCase("setLocale")) {
			// Same three-way conversion as setCountry, applied to the locale code.
			Object o = argData.get(0);
			if(o.getClass().getName().contains("double") || o.getClass().getName().contains("Double")){
				account.setLocale(NXLocale.getLocaleFromCodeNumber(((Double)o).intValue()));
			}else if(o.getClass().getName().contains("String")){
				account.setLocale(NXLocale.getLocaleFromCodeNumber(Integer.parseInt((String)o)));
			}else{
				account.setLocale(NXLocale.getLocaleFromCodeNumber(((Integer)o).intValue()));
			}
			
		} else if(methodName.equalsIgnoreCase("dispatchLocalPush")){
			// Only a non-empty payload is read, as one whole NPNotificationData object; an empty
			// payload does nothing and sends nothing back.
			if(!jsonArgData.equals("")){
				NPNotificationData notificationData = new Gson().fromJson(jsonArgData, NPNotificationData.class);
				account.dispatchLocalPush(act, notificationData);
			}
		} else if (methodName.equalsIgnoreCase("showNotice")) {
			
			// A non-empty payload is never read. It only selects the overload whose close event
			// reaches Unity as OnClose with the callbackID.
			if(jsonArgData.equals("")){
				account.showNotice(act);
			}else{
				account.showNotice(act, new NPCloseListener() {
					
					@Override
					public void onClose(NXToyCloseResult toyCloseResult) {
						UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnClose", new Gson().toJson(toyCloseResult) + "$" + callbackID);
					}
				});
			}
			
		} else if (methodName.equalsIgnoreCase("showPlate")) {
			// The first element is the plate type, converted like the country code; the second
			// element is itself a JSON string holding the options.
			Object o = argData.get(0);
			int iPlateType = 0;
			if(o.getClass().getName().contains("double") || o.getClass().getName().contains("Double")){
				iPlateType = ((Double)o).intValue();
			}else if(o.getClass().getName().contains("String")){
				iPlateType = Integer.parseInt((String)o);
			}else{
				iPlateType = ((Integer)o).intValue();
			}
			// A missing second element, a non-String element and bad JSON all land in the catch,
			// so the plate is still shown, with null options.
			Map<String, String> optimap = null;
			try {
				optimap = new Gson().fromJson((String) argData.get(1), Map.class);
			} catch(Exception e) {
				e.printStackTrace();
			}
			account.showPlate(act, iPlateType, optimap, new NPPlateListener() {
				
				@Override
				public void onActionPerformedResult(NXToyResult result) {
					UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnActionPerformedResult", new Gson().toJson(result) + "$" + callbackID);
				}
			});
		} else if (methodName.equalsIgnoreCase("showHelpCenter")) {
			// A non-empty array passes its first element as a String. A JSON object (argData is then
			// null) reaches the map branch as its options; an empty payload reaches it too, where Gson
			// returns null for "", so the map overload receives null.
			if (argData != null && argData.size() > 0) {
				account.showHelpCenter(act, (String) argData.get(0));
			} else {
				Map<String, String> optimap = null;
				try {
					optimap = new Gson().fromJson(jsonArgData, Map.class);
				} catch(Exception e) {
					e.printStackTrace();
				}
				account.showHelpCenter(act, optimap);
			}
		} else if (methodName.equalsIgnoreCase("fbLogPurchase")) {
			// Both values are cast to String, so they must arrive as JSON strings; a bare JSON
			// number arrives as Double and the cast throws. The amount text then goes through
			// Double.valueOf, so "4.99" becomes 4.99.
			String purchaseAmount = (String) argData.get(0);
			String currency =  (String) argData.get(1);
			String parameters = null;
			// The third element, parameters, is optional and stays null when absent.
			if (argData.size() > 2) {
				parameters = (String) argData.get(2); 
			}
			
			NXLog.debug(purchaseAmount + " " + currency + " " + parameters);
			account.fbLogPurchase(Double.valueOf(purchaseAmount), currency, parameters);
		} else if (methodName.equalsIgnoreCase("fbLogEvent")) {
			// The element count picks the overload. One element calls the name-only form. Two
			// elements try the second value as a number and fall back to the String form when it
			// does not parse: "12" becomes 12.0, while "level" is passed as text. Three elements
			// always parse it as a number. Four or more call nothing.
			String eventName = (String) argData.get(0);
			String valueToSum = null;
			String parameters = null;
			if (argData.size() > 1) {
				valueToSum = (String) argData.get(1);
			}
			if (argData.size() == 3 ) {
				parameters = (String) argData.get(2);
			}
			if (argData.size() == 1) {
				NXLog.debug(eventName);
				account.fbLogEvent(eventName);
			} else if (argData.size() == 2) {
				try {
					NXLog.debug(eventName + " " + valueToSum);
					account.fbLogEvent(eventName, Double.valueOf(valueToSum).doubleValue());
				} catch (NumberFormatException e) {
					NXLog.debug(eventName + " " + valueToSum);
					account.fbLogEvent(eventName, valueToSum);
				}
			} else if (argData.size() == 3) {
				NXLog.debug(eventName + " " + valueToSum + " " + parameters);
				account.fbLogEvent(eventName, Double.valueOf(valueToSum).doubleValue(), parameters);
			}
		} else if (methodName.equalsIgnoreCase("fbActivateApp")) {
			account.fbActivateApp();
		} else if (methodName.equalsIgnoreCase("fbDeactivateApp")) {
			account.fbDeactivateApp();
		} else if (methodName.equalsIgnoreCase("fbFetchDeferredAppLink")) {
			account.fbFetchDeferredAppLink(act, new NPListener() {
				
				@Override
				public void onResult(NXToyResult result) {
					UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$" + callbackID);
				}
			});
		} else if (methodName.equalsIgnoreCase("fbAddPermission")) {
			// Gson delivers a nested JSON array as an ArrayList, so the first element is the
			// permission list itself; the second, the permission type, must be a numeric String
			// because of the cast.
			ArrayList<String> permissions = (ArrayList<String>) argData.get(0);
			int permissionType = Integer.valueOf((String) argData.get(1));
			account.fbAddPermission(act, permissions, permissionType, new NPListener() {
				
				@Override
				public void onResult(NXToyResult result) {
					UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$" + callbackID);
				}
			});
		} else if (methodName.equalsIgnoreCase("requestPermissions")) {
			// Expects [permissions, requestCode, message]. The permission list becomes a String
			// array, and the request code accepts Double, String or Integer like the other numeric
			// values.
			List<String> permissions = (List<String>) argData.get(0);
			Object requestCodeObj = argData.get(1);
			String message = (String) argData.get(2);
			
			int requestCode = 0;
			if(requestCodeObj.getClass().getName().contains("double") || requestCodeObj.getClass().getName().contains("Double")){
				requestCode = ((Double)requestCodeObj).intValue();
			} else if(requestCodeObj.getClass().getName().contains("String")){
				requestCode = Integer.parseInt((String)requestCodeObj);
			} else {
				requestCode = ((Integer)requestCodeObj).intValue();
			}
			
			account.requestPermissions(act, permissions.toArray(new String[permissions.size()]), requestCode, message, new NPRuntimePermissionListener() {
				
				@Override
				public void onResult(int requestCode, String[] permissions, int[] grantResults) {
					// The three callback values are copied into one result object so they reach
					// Unity as a single JSON message.
					NXToyRuntimePermissionResult runtimePermissionResult = new NXToyRuntimePermissionResult();
					
					runtimePermissionResult.requestCode = requestCode;
					runtimePermissionResult.permissions = permissions;
					runtimePermissionResult.grantResults = grantResults;
					
					UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnRequestPermissionsResult", new Gson().toJson(runtimePermissionResult) + "$" + callbackID);
				}
			});
		} else if (methodName.equalsIgnoreCase("billingPayment")) {
			// The payment info arrives as a JSON string and is parsed on the UI thread; a parse
			// error is logged, and billingPayment still runs with null payment info.
			final String paymentInfoStr = (String)argData.get(0);
			NXLog.debug( "paymentInfoStr:" + paymentInfoStr );

			// This branch posts to UnityPlayer.currentActivity rather than the act argument, and
			// passes that same activity to billingPayment.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					NXPPaymentInfo paymentInfo = null;
					try{
						paymentInfo = NXJsonUtil.fromObject(paymentInfoStr, NXPPaymentInfo.class);
					}catch ( Exception e )
					{
						NXLog.error("billingPayment parameter casting exception. :" + e.toString() );
					}
					account.billingPayment(paymentInfo, UnityPlayer.currentActivity, new NPListener() {
						
						@Override
						public void onResult(NXToyResult result) {
							UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$" + callbackID);
						}
					});
				}
			});
			
		}else if (methodName.equalsIgnoreCase("billingRequestProducts")) {
			// A missing first element, a non-list one or a null argData is caught here; the list
			// stays null and the product request still goes out with it.
			List<String> productList = null;
			try {
				productList = (List<String>)argData.get(0);
			} catch(Exception e) {
				e.printStackTrace();
			}
			// Copied into a final local so the Runnable can capture it.
			final List<String> productIdList = productList;
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					account.billingRequestProducts(productIdList, new NPListener(){

						@Override
						public void onResult(NXToyResult result) {
							UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$" + callbackID);												
						}
					});
				}
			});
		}else if (methodName.equalsIgnoreCase("setMapFieldDefaultValues")) {
			// The fields are a JSON object sent as a string inside the array. Bad JSON leaves
			// fields null, and that null is still handed to NPAccount on the UI thread.
			String fieldsJson = (String)argData.get(0);
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(fieldsJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final JSONObject fields = jsonObject;
			NXLog.debug( "setMapFieldDefaultValues :" + fields );

			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					account.setMapFieldDefaultValues(fields);
				}
			});
		}else if (methodName.equalsIgnoreCase("reportMapCustomEvent")) {
			// Expects [eventType, fieldsJson]; the fields string is parsed the same way as for
			// setMapFieldDefaultValues.
			final String eventType = (String)argData.get(0);
			String fieldsJson = (String)argData.get(1);
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(fieldsJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final JSONObject fields = jsonObject;
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					account.reportMapCustomEvent(eventType, fields);
				}
			});
		}else if (methodName.equalsIgnoreCase("reportMapRevenueEvent")) {
			// Expects seven String elements in this order, the last being a JSON object string of
			// additional fields; with fewer elements, get throws before anything is posted.
			final String productId = (String)argData.get(0);
			final String displayPrice = (String)argData.get(1);
			final String priceLocale = (String)argData.get(2);
			final String receiptId = (String)argData.get(3);
			final String storeId = (String)argData.get(4);
			final String paymentType = (String)argData.get(5);
			String additionalFieldsStr = (String)argData.get(6);
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(additionalFieldsStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final JSONObject fields = jsonObject;
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					account.reportMapRevenueEvent(productId, 
							displayPrice, 
							priceLocale, 
							receiptId, 
							storeId, 
							paymentType, 
							fields);
				}
			});
		}else if (methodName.equalsIgnoreCase("setOptions")) {
			// Every failure here is caught and logged: a missing element, a non-String element or
			// bad JSON. Null options are never passed to setOptions.
			try
			{
				String npOptionString = (String)argData.get(0);
				NPOptions npOptions = new Gson().fromJson(npOptionString, NPOptions.class);
				NXLog.debug("NPOptions:" + npOptions); 
				if( npOptions != null)
				{
					account.setOptions(npOptions);
				}	
			}catch ( Exception e )
			{
				e.printStackTrace();
				NXLog.debug("jsonstring to NPOption exception:" + e.toString());
			}
		} else {
			// Fallback for any other name. The first public NPAccount method whose name matches
			// exactly, case included, and whose count of non-injected parameters equals the
			// argument count is invoked. If no overload fits, nothing is called and nothing is
			// sent to Unity.
			for (final Method method : methods) {
				if (!method.getName().equals(methodName)) {
					continue;
				}
				Class<?>[] paramTypes = method.getParameterTypes();
				final ArrayList<Object> arrObjs = new ArrayList<Object>();
				int addCount = 0;
				// Counts the parameters the bridge supplies itself, by matching substrings of the
				// type name. For example, a method taking (Activity, String, NPListener) has
				// addCount 2, so it matches only when argData has one element.
				for (int idx = 0; idx < paramTypes.length; idx++) {
					Class<?> idxParamType = paramTypes[idx];
					if (idxParamType.getName().contains("Activity") || idxParamType.getName().contains("NPListener") || idxParamType.getName().contains("NPBannerListener") || idxParamType.getName().contains("NPCloseListener") || idxParamType.getName().contains("NPGCMListener")) {
						addCount++;
					}
				}
				
				// Overloads with a different count are skipped. Among overloads with the same
				// count, the order that getMethods returns decides which one is used.
				if ((argData.size() + addCount) != paramTypes.length)
					continue;
				// argument count matches this overload
				NXLog.debug("ORG ARGS " + jsonArgData);
				NXLog.debug("ARGS " + argData.toString());
				
				// iArgIdx walks argData and advances only for parameters filled from it; injected
				// parameters continue before the increment, so JSON arguments keep their order
				// around them.
				int iArgIdx = 0;
				for (int i = 0; i < paramTypes.length; i++) {
					Class<?> clazz = paramTypes[i];
					if (clazz.getName().contains("Activity")) {
						arrObjs.add(act);
						continue;
					} else if (clazz.getName().contains("NPListener")) {
						// Login calls get a listener that is also kept in loginListener, because
						// onActivityResult later passes that stored listener to NPAccount.
						if (methodName.equalsIgnoreCase("login") || methodName.equalsIgnoreCase("loginForKakao") ||  methodName.equalsIgnoreCase("nxLogin")) {
							arrObjs.add(makeLoginListener(callbackID));
						} else {
							arrObjs.add(new NPListener() {
								@Override
								public void onResult(NXToyResult npToyResult) {
									UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(npToyResult) + "$" + callbackID);
								}
							});
						}
						continue;
					} else if (clazz.getName().contains("NPBannerListener")) {
						arrObjs.add(new NPBannerListener() {
							@Override
							public void onBannerClick(Activity act, String data) {
								UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnBannerClick", data + "$" + callbackID);
								NXLog.debug("onbannerclick " + data);
							}
							
							@Override
							public void onDismissBanner() {
								// Dismiss carries no payload, so the message is just "$" and the
								// callbackID.
								UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnBannerDismiss", "$" + callbackID);

							}

							@Override
							public void onFailed(NXToyResult npToyResult) {
								UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnBannerFailed", new Gson().toJson(npToyResult) + "$" + callbackID);
								NXLog.debug(npToyResult.toString());
							}
						});
						continue;
					} else if (clazz.getName().contains("NPCloseListener")) {
						arrObjs.add(new NPCloseListener() {
							
							@Override
							public void onClose(NXToyCloseResult toyCloseResult) {
								UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnClose", new Gson().toJson(toyCloseResult) + "$" + callbackID);
							}
						});
						continue;
					} else if(clazz.getName().contains("NPGCMListener")) {
						arrObjs.add(new NPGCMListener() {
							
							@Override
							public void onResult(int result) {
								// The GCM result is sent as a bare number with no callbackID
								// attached.
								UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnGCMResult", String.valueOf(result));								
							}
						});
						continue;
					} else if(clazz.getName().contains("int")) {
						// A Gson Double is narrowed by truncation, so 2.9 becomes 2. A numeric
						// String is parsed, and any other value is passed unchanged.
						Object o = argData.get(iArgIdx);
						NXLog.debug("inarg name = " + o.getClass());
						if(o.getClass().getName().contains("double") || o.getClass().getName().contains("Double")){
							arrObjs.add(Integer.valueOf(((Double)o).intValue()));
						}else if(o.getClass().getName().contains("String")){
							arrObjs.add(Integer.parseInt((String)o));
						}else{
							arrObjs.add(o);
						}						
					} else if(clazz.getName().contains("long") || clazz.getName().contains("Long")) {
						// Same conversion for long parameters; the name test covers both primitive
						// long and java.lang.Long.
						Object o = argData.get(iArgIdx);
						NXLog.debug("inarg name = " + o.getClass());
						if(o.getClass().getName().contains("double") || o.getClass().getName().contains("Double")){
							arrObjs.add(Long.valueOf(((Double)o).longValue()));
						}else if(o.getClass().getName().contains("String")){
							arrObjs.add(Long.parseLong((String)o));
						}else{
							arrObjs.add(o);
						}
					}else if(clazz.getName().contains("double") || clazz.getName().contains("Double")) {
						// A Double is passed unchanged and a String is parsed, so "1.5" becomes
						// 1.5.
						Object o = argData.get(iArgIdx);
						NXLog.debug("inarg name = " + o.getClass());
						if(o.getClass().getName().contains("double") || o.getClass().getName().contains("Double")){
							arrObjs.add(o);
						}else if(o.getClass().getName().contains("String")){
							arrObjs.add(Double.parseDouble((String)o));
						}else{
							arrObjs.add(o);
						}						
					}else if(clazz.getName().contains("boolean") || clazz.getName().contains("Boolean")) {
						// Only a String is converted: Boolean.parseBoolean gives true for "true"
						// in any letter case and false for all other text.
						Object o = argData.get(iArgIdx);
						NXLog.debug("inarg name = " + o.getClass());
						if(o.getClass().getName().contains("String")){
							arrObjs.add(Boolean.parseBoolean((String)o));
						}else{
							arrObjs.add(o);
						}						
					}else {
						// Any other type, such as String or a list, receives the Gson value
						// directly; a mismatched type surfaces as IllegalArgumentException from
						// invoke.
						arrObjs.add(argData.get(iArgIdx));
					}
					iArgIdx++;
				}
				// The call runs later on the activity's UI thread. A failure is printed and answered
				// to the callbackID as an OnResult: 10005 for arguments the method does not take,
				// 10001 when the call itself fails.
				act.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							method.invoke(account, arrObjs.toArray());
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
							UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(new NXToyResult(10005, e.toString())) + "$" + callbackID);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
							UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(new NXToyResult(10001, e.toString())) + "$" + callbackID);
						} catch (InvocationTargetException e) {
							e.printStackTrace();
							UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(new NXToyResult(10001, e.getCause().toString())) + "$" + callbackID);
						}
					}
				});
				
				// Returns after the first fitting overload, so each ExecuteMethod call schedules
				// at most one reflective call.
				return;
			}
		}
	}

	/**
	 * Gets the country.
	 *
	 * @return the country
	 */
	public NXLocale.COUNTRY getCountry() {
		// This getter and those below answer synchronously with the wrapped NPAccount values and
		// send nothing through UnitySendMessage.
		return account.getCountry();
	}

	/**
	 * Gets the country letter code.
	 *
	 * @return the country letter code
	 */
	public String getCountryLetterCode() {
		return account.getCountryLetterCode();
	}

	/**
	 * Gets the locale.
	 *
	 * @return the locale
	 */
	public NXLocale.LOCALE getLocale() {
		return account.getLocale();
	}

	/**
	 * Gets the login type.
	 *
	 * @return the login type
	 */
	public int getLoginType(){
		return account.getLoginType();
	}
	
	/**
	 * Checks if is enable game platform.
	 *
	 * @return true, if is enable game platform
	 */
	public boolean isEnableGamePlatform(){
		return account.isEnableGamePlatform();
	}
	
	/** The login listener. */
	private NPListener loginListener;

	/**
	 * Creates the login listener and keeps it for onActivityResult.
	 *
	 * @param callbackID the callback id
	 * @return the login listener
	 */
	public NPListener makeLoginListener(final String callbackID) {

		// Each call replaces the stored listener, so only the most recent login's callbackID
		// receives the results routed through onActivityResult.
		loginListener = new NPListener() {
			@Override
			public void onResult(NXToyResult result) {				
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$" + callbackID);
			}
		};
		return loginListener;
	}

	/**
	 * On activity result.
	 *
	 * @param activity the activity
	 * @param requestCode the request code
	 * @param resultCode the result code
	 * @param data the result data
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Hands over the last login listener so the result can reach Unity; before any login call
		// the field is still null and null is passed.
		account.onActivityResult(activity, requestCode, resultCode, data, loginListener);
	}

	/**
	 * On request permissions result.
	 *
	 * @param activity the activity
	 * @param requestCode the request code
	 * @param permissions the permissions
	 * @param grantResults the grant results
	 */
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		// Forwarded unchanged to NPAccount; this method sends no Unity message of its own.
		account.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}
	
	/**
	 * Show ending banner.
	 *
	 * @param activity the activity
	 * @param callbackID the callback id
	 */
	public void showEndingBanner(final Activity activity, final String callbackID) {
		// Unlike the banner listener in ExecuteMethod, this one also reports onExit, and its
		// messages use the OnEndingBanner names.
		account.showEndingBanner(activity, new NPEndingBannerListener() {
			
			@Override
			public void onBannerClick(Activity activity, String data) {
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerClick", data + "$" + callbackID);
				NXLog.debug("onbannerclick " + data);
				
			}
			
			@Override
			public void onDismissBanner() {
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerDismiss", "$" + callbackID);
				NXLog.debug("onDismissBanner");
				
			}
			
			@Override
			public void onFailed(NXToyResult npToyResult) {
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerFailed", new Gson().toJson(npToyResult) + "$" + callbackID);
				NXLog.debug(npToyResult.toString());
				
			}
			
			@Override
			public void onExit(Activity activity) {
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerExit", "$" + callbackID);
				NXLog.debug("OnExit");
			}
		});
	}
	
	/**
	 * Gets the UUID.
	 *
	 * @return the UUID
	 */
	public String getUUID()
	{
		return account.getUUID();
	}

	public String getMapFieldDefaultValues()
	{
		// The object NPAccount returns is turned into text with toString before it reaches Unity.
		return account.getMapFieldDefaultValues().toString();
	}
	
	public String getMapNexonDeviceId()
	{
		return account.getMapNexonDeviceId();
	}

	public String getMapJsonClientMetadata()
	{
		return account.getMapJsonClientMetadata().toString();
	}
	
	public String getNpOptionJsonStr(){
		// Serialized with Gson, so Unity receives the current options in the same JSON form that
		// the setOptions branch parses.
		return new Gson().toJson(account.getOptions());
	}
}
