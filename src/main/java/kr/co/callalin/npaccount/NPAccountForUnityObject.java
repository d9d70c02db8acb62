/*
 * Gives a Unity caller one object through which it reaches NPAccountForUnity. The constructors
 * call NPAccountForUnity.getInstance with the activity, and the second form also passes a client
 * ID. ExecuteMethod routes each call by its base name. A named getter call stores its result in a
 * public field of this object, which the caller reads after the call returns. Any other name is
 * passed on unchanged to the singleton's own ExecuteMethod.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;

/**
 * unity proxy
 */
public class NPAccountForUnityObject
{
	/**
	 * Result slots: each is written only by its matching ExecuteMethod branch and keeps its last
	 * value until that branch runs again. Before that, it holds the Java default of 0, false or
	 * null.
	 */
	public int country;
	public int locale;
	public int loginType;
	public String uuid;

	public boolean isEnableGamePlatform;
	public String mapNexonDeviceId;
	public String npOptionJsonStr;
	public String getMapFieldDefaultValues;
	public String mapJsonClientMetadata;
	public String countryLetterCode;

	public NPAccountForUnityObject(Activity activity)
	{
		NPAccountForUnity.getInstance(activity);
	}

	public NPAccountForUnityObject(Activity activity, String clientId)
	{
		NPAccountForUnity.getInstance(activity, clientId);
	}

	/**
	 * Compares baseName against fixed names with equals, so baseName must not be null. funcName is
	 * used only when forwarding, and param only for showEndingBanner and forwarding.
	 */
	public void ExecuteMethod(Activity activity, String baseName, String funcName, String param)
	{
		// Method Split
		if(baseName.equals("showEndingBanner"))
			NPAccountForUnity.getInstance(activity).showEndingBanner(activity, param);

		else if (baseName.equals("loadCountry"))
			this.country = NPAccountForUnity.getInstance(activity).getCountry().getCountryCodeNumber();

		else if (baseName.equals("loadLocale"))
			this.locale = NPAccountForUnity.getInstance(activity).getLocale().getLocaleCodeNumber();

		else if (baseName.equals("loadLoginType"))
			this.loginType = NPAccountForUnity.getInstance(activity).getLoginType();

		else if (baseName.equals("loadUUID"))
			this.uuid = NPAccountForUnity.getInstance(activity).getUUID();

		else if (baseName.equals("isEnableGamePlatform"))
			this.isEnableGamePlatform = NPAccountForUnity.getInstance(activity).isEnableGamePlatform();

		else if (baseName.equals("getMapNexonDeviceId"))
			this.mapNexonDeviceId = NPAccountForUnity.getInstance(activity).getMapNexonDeviceId();

		else if (baseName.equals("getOptions"))
			this.npOptionJsonStr = NPAccountForUnity.getInstance(activity).getNpOptionJsonStr();

		else if (baseName.equals("getMapFieldDefaultValues"))
			this.getMapFieldDefaultValues = NPAccountForUnity.getInstance(activity).getMapFieldDefaultValues();

		else if (baseName.equals("getMapJsonClientMetadata"))
			this.mapJsonClientMetadata = NPAccountForUnity.getInstance(activity).getMapJsonClientMetadata();

		else if (baseName.equals("getCountryLetterCode"))
			this.countryLetterCode = NPAccountForUnity.getInstance(activity).getCountryLetterCode();

		else
			NPAccountForUnity.getInstance(activity).ExecuteMethod(activity, baseName, funcName, param);
	}
}
