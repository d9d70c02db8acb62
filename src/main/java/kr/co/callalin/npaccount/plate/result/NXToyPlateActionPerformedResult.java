package kr.co.callalin.npaccount.plate.result;

import kr.co.callalin.toy.api.result.NXToyResult;

/**
 * A plate item's action for the game to perform; result holds the item's meta as JSON.
 */
public class NXToyPlateActionPerformedResult extends NXToyResult {

    public String result;

    public NXToyPlateActionPerformedResult(int code, String message, String detail) {
        super(code, message, detail);
    }
}
