// Stand-in for the LEGO ID sign-in SDK's endpoint list (the SDK's core is not in the tree), filled by
// EndpointConfigurator.
package com.alnolin.android.sdk.core;

import java.util.HashMap;
import java.util.Map;

public class LegoIdEndpointEntries {

    private static final LegoIdEndpointEntries instance = new LegoIdEndpointEntries();

    /** Filled by EndpointConfigurator. */
    public final Map<String, String> entries = new HashMap<>();

    public static LegoIdEndpointEntries getInstance() {
        return instance;
    }

    public String returnEntryFromResourcesHashMap(String key) {
        return entries.get(key);
    }
}
