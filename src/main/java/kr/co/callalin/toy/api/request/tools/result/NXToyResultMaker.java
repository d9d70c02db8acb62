package kr.co.callalin.toy.api.request.tools.result;

import kr.co.callalin.toy.api.result.NXToyResult;

/**
 * Makes a request's result: an empty one for local errors, or one read from the response body.
 */
public interface NXToyResultMaker {

    NXToyResult makeBaseResult(Class resultClass);

    NXToyResult makeResult(Class resultClass, byte[] data) throws Exception;
}
