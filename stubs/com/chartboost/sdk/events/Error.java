// Stand-in for the Chartboost SDK (not served): only the members this project calls.
package com.chartboost.sdk.events;

/** Base of the SDK's error types: each carries a code enum with a number. */
abstract class Error<C extends Enum<C>> {
    private final C code;
    Error(C code) { this.code = code; }
    public C getCode() { return code; }
    @Override public String toString() { return getClass().getSimpleName() + ": " + code; }
}
