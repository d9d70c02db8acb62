package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import kr.co.callalin.toy.api.result.NXToyResult;

/**
 * Outcome of a full-screen banner: a click with the banner's landing data, a dismiss, or a failure.
 */
public interface NPBannerListener {
	void onBannerClick(Activity activity, String data);

	void onDismissBanner();

	void onFailed(NXToyResult result);
}
