// Stand-in for com.tapjoy.TJConnectListener (ad SDK, not served): only the members this project calls.
package com.tapjoy;

public interface TJConnectListener {
}
