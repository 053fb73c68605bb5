// Stand-in for com.tapjoy.Tapjoy (ad SDK, not served): only the members this project calls.
package com.tapjoy;

public class Tapjoy {
}
