// Stand-in for the InMobi SDK (not served): only the members this project calls.
package com.inmobi.compliance;

public class InMobiPrivacyCompliance {
    public static void setDoNotSell(boolean value) {}
}
