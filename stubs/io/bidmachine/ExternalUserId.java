// Stand-in for the BidMachine SDK (not served): only the members this project calls.
package io.bidmachine;

public class ExternalUserId {
    private final String sourceId, value;
    public ExternalUserId(String sourceId, String value) { this.sourceId = sourceId; this.value = value; }
    public String getSourceId() { return sourceId; }
    public String getValue() { return value; }
}
