package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the sign-in plugins (NPNexonCom "nexon", NPLegoId "legoid"). NPAccount creates them and
 * hands each sign-in of their type to them. extraData carries what a plugin's screens need from
 * NPAccount (the current session as JSON). Each plugin keeps its state in its own preferences file,
 * "NPAuthPlugin_<service name>".
 */
public abstract class NPAuthPlugin {

	protected Context applicationContext;
	public String extraData = "";

	public NPAuthPlugin(Context context) {
		this.applicationContext = context.getApplicationContext();
	}

	public SharedPreferences getPref() {
		return applicationContext.getSharedPreferences("NPAuthPlugin_" + getServiceName(), Context.MODE_PRIVATE);
	}

	public SharedPreferences.Editor getEditor() {
		return getPref().edit();
	}

	public abstract String getServiceName();

	public abstract boolean isConnected();

	public abstract void login(Activity activity, NPAuthListener listener);

	public abstract void logout(Context context, NPAuthListener listener);

	public abstract void getFriends(Context context, boolean more, NPAuthFriendsListener listener);

	public abstract void getUserInfo(Context context, NPAuthListener listener);

	public abstract void getAccessToken(Context context, NPAuthListener listener);

	public abstract void isConnect(Context context, NPAuthListener listener);
}
