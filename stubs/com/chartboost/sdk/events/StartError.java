// Stand-in for the Chartboost SDK (not served): only the members this project calls.
package com.chartboost.sdk.events;

public class StartError extends Error<StartError.Code> {
    public enum Code { INVALID_CREDENTIALS }
    public StartError(Code code) { super(code); }
}
