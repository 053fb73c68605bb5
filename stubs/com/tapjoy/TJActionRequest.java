// Stand-in for com.tapjoy.TJActionRequest (ad SDK, not served): only the members this project calls.
package com.tapjoy;

public class TJActionRequest {
}
