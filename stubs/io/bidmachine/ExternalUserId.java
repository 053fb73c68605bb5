// Stand-in for the BidMachine SDK (not served): only the members this project calls.
package io.bidmachine;

public class ExternalUserId {
    public ExternalUserId(String sourceId, String value) {}
}
