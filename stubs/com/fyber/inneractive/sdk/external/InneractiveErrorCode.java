// Stand-in for com.fyber.inneractive.sdk.external.InneractiveErrorCode (ad SDK, not served): only the members this project calls.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    ;
}
