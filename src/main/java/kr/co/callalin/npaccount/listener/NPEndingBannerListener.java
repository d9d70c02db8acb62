package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import kr.co.callalin.toy.api.result.NXToyResult;

/**
 * Outcome of the ending banner: as a banner, plus onExit when the user chooses to end the game.
 */
public interface NPEndingBannerListener {
	void onBannerClick(Activity activity, String data);

	void onDismissBanner();

	void onFailed(NXToyResult result);

	void onExit(Activity activity);
}
