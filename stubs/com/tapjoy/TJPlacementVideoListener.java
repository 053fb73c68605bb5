// Stand-in for com.tapjoy.TJPlacementVideoListener (ad SDK, not served): only the members this project calls.
package com.tapjoy;

public interface TJPlacementVideoListener {
}
