/*
 * Receives the finished NXToyResult from NXToyRequest.onPostExec(). Errors arrive inside the
 * result rather than as a separate call.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyResult;

public interface NXToyRequestListener {

    void onComplete(NXToyResult result);
}
