// Stand-in for com.tapjoy.TJPlacementListener (ad SDK, not served): only the members this project calls.
package com.tapjoy;

public interface TJPlacementListener {
}
