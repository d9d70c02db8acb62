package kr.co.callalin.toy.api.request.tools.net;

import kr.co.callalin.toy.api.request.NXToyRequestType;

/**
 * Global services (service id 1000 and up): the same server URL setting serves both.
 */
public class NXToyAwsHttpNetwork extends NXToyHttpNetwork {

    public NXToyAwsHttpNetwork(NXToyRequestType type) {
        super(type);
    }
}
