package kr.co.callalin.toy.api.request.tools.net;

import kr.co.callalin.toy.api.request.NXToyRequestType;

/**
 * Korean services (service id below 1000): the same server URL setting serves both.
 */
public class NXToyKorHttpNetwork extends NXToyHttpNetwork {

    public NXToyKorHttpNetwork(NXToyRequestType type) {
        super(type);
    }
}
