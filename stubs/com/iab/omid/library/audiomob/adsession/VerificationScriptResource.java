// Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.audiomob, not served): only the members the evtavio SDK calls.
package com.iab.omid.library.audiomob.adsession;

import java.net.URL;

/**
 * Keeps none of the vendor key, URL or parameters it is made from, unlike the OM SDK class, which
 * holds them for its verification scripts.
 */
public final class VerificationScriptResource {
    private VerificationScriptResource() {
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL resourceUrl, String verificationParameters) {
        if (vendorKey == null || vendorKey.isEmpty()) throw new IllegalArgumentException("VendorKey is null or empty");
        if (resourceUrl == null) throw new IllegalArgumentException("ResourceURL is null");
        return new VerificationScriptResource();
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL resourceUrl) {
        if (resourceUrl == null) throw new IllegalArgumentException("ResourceURL is null");
        return new VerificationScriptResource();
    }
}
