/*
 * Adds a "nexon" sign-in service to the auth plugin framework, where login and serial-number
 * queries run as dialogs shown through the activity's fragment manager. A successful login's JSON
 * result, read from the toyresult key, is saved to preferences under one key. Logout overwrites
 * that key with an empty string. isConnect and getUserInfo answer 0 or 90200 depending on whether
 * the stored value passes NXStringUtil.isNull. Friends lists and access tokens are not fetched
 * from anywhere.
 */
package com.callalin.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.android.ui.NPGetNexonSNDialog;
import com.callalin.android.ui.NPNXComLoginDialog;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.api.result.NXToyLoginResult;

public class NPNexonCom extends NPAuthPlugin {
	public static	String		SERVICE_NAME				= "nexon";
	public static	final String	KEY_TOY_RESULT				= "toyresult";
	public static	final String	KEY_TOY_SESSION			= "toysession";
	
	private static final int	CODE_NX_NOT_CONNECT		= 90901;
	private static final int	CODE_NX_UNKNOWN_ERR		= 90900;
	
	private static final String NPSNS_PREF_NXCOM = "nxcom";
	
	public NPGoogleSignIn googleSignIn;
	
	public NPNexonCom(Context context) {
		super(context);
	}

	@Override
	public 	String getServiceName() {
		return SERVICE_NAME;
	}
	
	@Override
	public 	boolean isConnected() {
		// Always false here; the check against the stored login is done by isConnect instead.
		return false;
	}
	
	@Override
	public void login(Activity activity, NPAuthListener authListener) {
		// The Google sign-in helper is made on the first login, then reused and handed to each
		// login dialog.
		if (googleSignIn == null)
			googleSignIn = new NPGoogleSignIn(activity);
		
		// dialog mode 0: login
		NPNXComLoginDialog nxcomDialog = NPNXComLoginDialog.newInstance(NPNXComLoginDialog.CODE_USING_TYPE_LOGIN, extraData);
		nxcomDialog.setResultListener(new NPAuthListener() {
			@Override
			public void onResult(int result, String error, Bundle actionResult) {
				String toyresult = actionResult.getString(NPNexonCom.KEY_TOY_RESULT);
				
				NXToyLoginResult res = NXJsonUtil.fromObject(toyresult, NXToyLoginResult.class);
				// Only errorCode 0 stores the result; the caller's listener is told in either
				// case, with the dialog's values passed on unchanged.
				if (res.errorCode == 0)
					getEditor().putString(NPSNS_PREF_NXCOM, toyresult).commit();
				
				authListener.onResult(result, error, actionResult);
			}
		});
		nxcomDialog.setGoogleSignIn(googleSignIn);
		nxcomDialog.show(activity.getFragmentManager(), "NPNXComLoginDialog");
	}

	@Override
	public void logout(Context ctx, NPAuthListener authListener) {
		getEditor().putString(NPSNS_PREF_NXCOM, "").commit();
		
		if (authListener != null) {
			authListener.onResult(0, null, null);
		}
	}

	@Override
	public void getFriends(Context ctx, boolean more, NPAuthFriendsListener authFriendsListener) {
		// Always fails with 90200, the same code isConnect gives when no login is stored.
		authFriendsListener.onResult(90200, null, false, null);
	}

	@Override
	public void getUserInfo(Context ctx, final NPAuthListener userInfoListener) {
		isConnect(ctx, new NPAuthListener() {
			@Override
			public void onResult(int result, String error, Bundle actionResult) {
				userInfoListener.onResult(result, error, actionResult);
			}
		});
	}

	@Override
	public void getAccessToken(Context ctx, NPAuthListener authListener) {
		Bundle b = new Bundle();
		b.putString("KEY_ACCESSTOKEN", "");
		b.putString("KEY_SECRETTOKEN", "");
		// Both tokens are empty strings and the result is always 0.
		authListener.onResult(0, null, b);
	}

	@Override
	public void isConnect(final Context ctx, final NPAuthListener authListener) {
		String sn = getPref().getString(NPSNS_PREF_NXCOM, "");
		if (NXStringUtil.isNull(sn))  {
			authListener.onResult(90200, null, null);
		} else {
			authListener.onResult(0, null, null);
		}
	}

	/**
	 * Unlike login, the dialog's result goes straight to the caller, with nothing saved and no
	 * Google sign-in helper attached.
	 */
	public void queryNpsn(Activity activity, NPAuthListener authListener) {
		// dialog mode 1: query npsn
		NPNXComLoginDialog nxcomDialog = NPNXComLoginDialog.newInstance(NPNXComLoginDialog.CODE_USING_TYPE_GET_NPSN, extraData);
		nxcomDialog.setResultListener(authListener);
		nxcomDialog.show(activity.getFragmentManager(), "NPNXComLoginDialog");
	}
	
	public void getNexonSN(Activity activity, NPAuthListener authListener) {
		NPGetNexonSNDialog getSnDialog = NPGetNexonSNDialog.newInstance(extraData);
		getSnDialog.setResultListener(authListener);
		getSnDialog.show(activity.getFragmentManager(), "NPGetNexonSNDialog");
	}	
}
