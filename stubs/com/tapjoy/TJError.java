// Stand-in for com.tapjoy.TJError (ad SDK, not served): only the members this project calls.
package com.tapjoy;

public class TJError {
}
