// Stand-in for com.mbridge.msdk.out.MBridgeIds (ad SDK, not served): only the members this project calls.
package com.mbridge.msdk.out;

public class MBridgeIds {
    private final String unitId;

    public MBridgeIds(String placementId, String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() { return unitId; }
}
