package kr.co.callalin.npaccount.board.result;

import kr.co.callalin.toy.api.result.NXToyResult;

/**
 * The custom web view is closed.
 */
public class NXCloseCustomWebResult extends NXToyResult {

    public NXCloseCustomWebResult() {
    }
}
