// Stand-in for the Tapjoy SDK (not served): only the members this project calls.
package com.tapjoy;

public class TJError {
    public final String message;
    public TJError(String message) { this.message = message; }
}
