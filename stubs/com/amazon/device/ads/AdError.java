// Stand-in for Amazon Publisher Services (APS, not served): only the members this project calls.
package com.amazon.device.ads;

public class AdError {
    private final String message;
    AdError(String message) { this.message = message; }
    public String getMessage() { return message; }
}
