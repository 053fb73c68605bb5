// Stand-in for the BidMachine SDK (not served): only the members this project calls.
package io.bidmachine;

public class CustomParams {
    public CustomParams addParam(String key, String value) { return this; }
}
