package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import kr.co.callalin.toy.api.result.NXToyResult;

/**
 * Replies of the banner (NXBannerManager.showBanner): a click with the banner's landInfo, the
 * banner closed, or no banner shown.
 */
public interface NPBannerListener {
	void onBannerClick(Activity activity, String data);

	void onDismissBanner();

	void onFailed(NXToyResult result);
}
