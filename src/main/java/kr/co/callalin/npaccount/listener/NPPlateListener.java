package kr.co.callalin.npaccount.listener;

import kr.co.callalin.toy.api.result.NXToyResult;

/**
 * Called when an item of the base plate (menu) is chosen.
 */
public interface NPPlateListener {
	void onActionPerformedResult(NXToyResult result);
}
