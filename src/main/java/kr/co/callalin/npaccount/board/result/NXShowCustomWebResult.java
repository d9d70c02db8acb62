package kr.co.callalin.npaccount.board.result;

import kr.co.callalin.toy.api.result.NXToyResult;

/**
 * The custom web view is showing.
 */
public class NXShowCustomWebResult extends NXToyResult {

    public NXShowCustomWebResult() {
    }
}
