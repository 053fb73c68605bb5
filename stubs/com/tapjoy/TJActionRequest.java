// Stand-in for the Tapjoy SDK (not served): only the members this project calls.
package com.tapjoy;

public interface TJActionRequest {
}
