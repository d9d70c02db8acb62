/*
 * Wraps one parameter entry of an adapter's event spec and keeps only its parameter name.
 */
package com.lanlevel.nxsignal.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One parameter spec of a supported event.
 */
public class NxAdapterColumnSpec {

    private String parameterName;

    /**
     * getString throws JSONException when the name key is absent, so a spec without it cannot be
     * built.
     */
    public NxAdapterColumnSpec(JSONObject spec) throws JSONException {
        parameterName = spec.getString(JsonKeys.ADAPTER_PARAMETER_NAME);
    }

    public String getParameterName() {
        return parameterName;
    }
}
