/*
 * Adds no params, so only the session headers that exec() sets are sent. The decrypted reply is
 * built as an NXToyPromotionResult and passed to the listener.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyPromotionResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Gets the promotion banners.
 */
public class NXToyGetPromotionRequest extends NXToyRequest {

    public NXToyGetPromotionRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyPromotionResult.class;
    }
}
