// Stand-in for the Fyber (DT Exchange) SDK (not served): only the members this project calls.
package com.fyber.inneractive.sdk.external;

public interface InneractiveUnitController<T> {
    class AdDisplayError extends Exception {
        public AdDisplayError(String message) { super(message); }
    }
    void setEventsListener(T listener);
    void setAdSpot(InneractiveAdSpot spot);
}
