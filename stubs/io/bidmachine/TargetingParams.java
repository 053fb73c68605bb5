// Stand-in for the BidMachine SDK (not served): only the members this project calls.
package io.bidmachine;

import java.util.List;

public class TargetingParams {
    public TargetingParams setExternalUserIds(List<ExternalUserId> ids) { return this; }
}
