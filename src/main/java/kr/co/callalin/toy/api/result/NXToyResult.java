/*
 * Base of every result. The constructors all chain to the four-argument one, filling missing text
 * with "" and the tag with 0. toString serializes the runtime object, subclass fields included, as
 * JSON.
 */
package kr.co.callalin.toy.api.result;

import com.google.gson.Gson;

public class NXToyResult {

    public int errorCode;

    public String errorText;

    public String errorDetail;

    public int requestTag;

    public NXToyResult() {
        this(0, "", "");
    }

    public NXToyResult(int code, String message) {
        this(code, message, "");
    }

    public NXToyResult(int code, String message, String detail) {
        this(code, message, detail, 0);
    }

    public NXToyResult(int code, String message, String detail, int requestTag) {
        this.errorCode = code;
        this.errorText = message;
        this.errorDetail = detail;
        this.requestTag = requestTag;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
