package kr.co.callalin.npaccount.listener;

import kr.co.callalin.toy.api.result.NXToyResult;

/**
 * Told the result of a plate item's action.
 */
public interface NPPlateListener {
    void onActionPerformedResult(NXToyResult result);
}
