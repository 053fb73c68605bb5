// Stand-in for the MobileFuse SDK (not served): only the members this project calls.
package com.mobilefuse.sdk;

public class MobileFuseTargetingData {
    public static void setExtendedUserId(String partner, String id) {}
}
