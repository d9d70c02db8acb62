/*
 * Builds results for one request type. makeBaseResult supplies an empty instance for errors raised
 * before any response exists, and makeResult parses the UTF-8 response body with Gson. Both set
 * requestTag to the type's code.
 */
package kr.co.callalin.toy.api.request.tools.result;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;

/**
 * Reads the response JSON {errorCode, errorText, errorDetail, result:{...}} into the result class,
 * and tags every result with the request type's code.
 */
public class NXToyJsonResultMaker implements NXToyResultMaker {

    private final NXToyRequestType type;

    public NXToyJsonResultMaker(NXToyRequestType type) {
        this.type = type;
    }

    @Override
    public NXToyResult makeBaseResult(Class resultClass) {
        NXToyResult result;
        try {
            // Needs an accessible no-argument constructor; if reflection fails, a plain
            // NXToyResult is returned, so callers cannot rely on getting the subclass.
            result = (NXToyResult) resultClass.newInstance();
        } catch (Exception e) {
            result = new NXToyResult();
        }
        result.requestTag = type.getCode();
        return result;
    }

    @Override
    public NXToyResult makeResult(Class resultClass, byte[] data) throws Exception {
        NXToyResult result = (NXToyResult) new Gson().fromJson(new String(data, StandardCharsets.UTF_8), resultClass);
        if (result == null) {
            // Gson returns null for an empty or all-whitespace body, and that case is turned into
            // an exception here.
            throw new Exception("empty response");
        }
        result.requestTag = type.getCode();
        return result;
    }
}
