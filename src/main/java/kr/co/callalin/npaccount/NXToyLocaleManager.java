package kr.co.callalin.npaccount;

import android.content.Context;

/**
 * The SDK's texts. getInstance(Context) is called first (by NPAccount); the rest use getInstance().
 */
public class NXToyLocaleManager {

	private static NXToyLocaleManager instance;
	private final Context context;

	private NXToyLocaleManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized NXToyLocaleManager getInstance(Context context) {
		if (instance == null) {
			instance = new NXToyLocaleManager(context);
		}
		return instance;
	}

	public static NXToyLocaleManager getInstance() {
		return instance;
	}

	public String getString(int resId) {
		return context.getString(resId);
	}
}
