package kr.co.callalin.npaccount.board.result;

import kr.co.callalin.toy.api.result.NXToyResult;

/**
 * A goUrl on the custom web view has ended (loaded, failed, or nothing showing).
 */
public class NXPGoUrlCustomWebResult extends NXToyResult {

    public NXPGoUrlCustomWebResult() {
    }
}
