// Stand-in for the LEGO ID sign-in SDK's endpoint configurator (not in the tree): makes the endpoint
// list of the named environment (its pages under the LEGO ID host) and marks the endpoint ready; an
// empty environment fails.
package com.alnolin.android.sdk.legoid;

import android.content.Context;

import com.alnolin.android.sdk.core.CoreSettings;
import com.alnolin.android.sdk.core.LegoCookieHandler;
import com.alnolin.android.sdk.core.LegoIdEndpointEntries;
import com.alnolin.android.sdk.legoid.Interfaces.IEndpointConfigurator;

public class EndpointConfigurator {

    private final IEndpointConfigurator obs;
    private final String providerName;

    public EndpointConfigurator(IEndpointConfigurator obs, Context context, String providerName) {
        this.obs = obs;
        this.providerName = providerName;
    }

    public void executeRequest() {
        if (providerName == null || providerName.trim().isEmpty()) {
            obs.onEndpointConfiguratorFailed("no environment");
            return;
        }
        String base = LegoCookieHandler.HOST + "/" + providerName;
        LegoIdEndpointEntries.getInstance().entries.put("MobileLoginUrl", base + "/mobile/login");
        LegoIdEndpointEntries.getInstance().entries.put("MobileRegistrationUrl", base + "/mobile/register");
        CoreSettings.getInstance().endpointReady = true;
        obs.onEndpointConfiguratorComplete();
    }
}
