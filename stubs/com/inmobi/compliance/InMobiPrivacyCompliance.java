// Stand-in for the InMobi SDK (not served): only the members this project calls.
package com.inmobi.compliance;

public class InMobiPrivacyCompliance {
    private static Boolean doNotSell;
    public static void setDoNotSell(boolean value) { doNotSell = value; }
    public static Boolean getDoNotSell() { return doNotSell; }
}
