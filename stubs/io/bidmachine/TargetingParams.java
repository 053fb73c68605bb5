// Stand-in for the BidMachine SDK (not served): only the members this project calls.
package io.bidmachine;

import java.util.ArrayList;
import java.util.List;

public class TargetingParams {
    private List<ExternalUserId> externalUserIds = new ArrayList<>();
    public TargetingParams setExternalUserIds(List<ExternalUserId> ids) { externalUserIds = ids; return this; }
    public List<ExternalUserId> getExternalUserIds() { return externalUserIds; }
}
