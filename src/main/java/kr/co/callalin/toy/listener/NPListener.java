/*
 * Single-method callback handed one NXToyResult, whose errorCode carries any failure.
 */
package kr.co.callalin.toy.listener;

import kr.co.callalin.toy.api.result.NXToyResult;

public interface NPListener {

    void onResult(NXToyResult result);
}
