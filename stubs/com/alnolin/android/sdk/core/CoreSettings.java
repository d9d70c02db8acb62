// Stand-in for the LEGO ID sign-in SDK's settings (the SDK's core is not in the tree): the
// experience, the timeouts, and whether EndpointConfigurator has made the endpoint list.
package com.alnolin.android.sdk.core;

public class CoreSettings {

    public static String EXPERIENCE;
    public static int TIME_OUT_CONNECTION;
    public static int TIME_OUT_SOCKET;

    private static final CoreSettings instance = new CoreSettings();

    /** Set by EndpointConfigurator. */
    public boolean endpointReady;

    public static CoreSettings getInstance() {
        return instance;
    }

    public boolean isEndpointReady() {
        return endpointReady;
    }
}
