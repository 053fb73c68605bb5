// Stand-in for com.tapjoy.TJPlacement (ad SDK, not served): only the members this project calls.
package com.tapjoy;

public class TJPlacement {
}
