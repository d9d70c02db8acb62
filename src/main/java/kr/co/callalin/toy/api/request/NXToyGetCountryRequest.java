/*
 * Requests the device's country: it adds no params, so only the session headers that
 * NXToyRequest.exec() sets go out, and the decrypted reply is built as an NXToyCountryResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyCountryResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Gets the country the server places the device in.
 */
public class NXToyGetCountryRequest extends NXToyRequest {

    public NXToyGetCountryRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyCountryResult.class;
    }
}
