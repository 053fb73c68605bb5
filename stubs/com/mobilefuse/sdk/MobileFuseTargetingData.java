// Stand-in for the MobileFuse SDK (not served): only the members this project calls.
package com.mobilefuse.sdk;

import java.util.HashMap;
import java.util.Map;

public class MobileFuseTargetingData {
    private static final Map<String, String> extendedUserIds = new HashMap<>();
    public static void setExtendedUserId(String partner, String id) { extendedUserIds.put(partner, id); }
    public static Map<String, String> getExtendedUserIds() { return extendedUserIds; }
}
