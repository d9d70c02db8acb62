package kr.co.callalin.npaccount.listener;

import kr.co.callalin.toy.api.result.NXToyCloseResult;

/**
 * Called when a screen (notice, board) closes.
 */
public interface NPCloseListener {
	void onClose(NXToyCloseResult result);
}
