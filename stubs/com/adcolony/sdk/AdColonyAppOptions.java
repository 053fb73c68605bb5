// Stand-in for the AdColony SDK's com.adcolony.sdk.AdColonyAppOptions: keeps the privacy consent strings.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
    private final Map<String, String> consentStrings = new HashMap<>();

    /**
     * This stub ignores both arguments; AdColony itself records the requirement.
     */
    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        consentStrings.put(framework, consent);
        return this;
    }

    public String getPrivacyConsentString(String framework) {
        return consentStrings.get(framework);
    }
}
