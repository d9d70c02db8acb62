package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import kr.co.callalin.toy.api.result.NXToyResult;

/**
 * Replies of the ending banner (NXBannerManager.showEndingBanner): the banner's replies plus the
 * "quit game" button.
 */
public interface NPEndingBannerListener {
	void onBannerClick(Activity activity, String data);

	void onDismissBanner();

	void onFailed(NXToyResult result);

	void onExit(Activity activity);
}
