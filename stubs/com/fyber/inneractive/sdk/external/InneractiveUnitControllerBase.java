// Stand-in for the Fyber (DT Exchange) SDK (an ad SDK: its ad service is not rebuilt): only the members this project calls.
package com.fyber.inneractive.sdk.external;

abstract class InneractiveUnitControllerBase<T> implements InneractiveUnitController<T> {
    T eventsListener;
    InneractiveAdSpot spot;
    @Override public void setEventsListener(T listener) { eventsListener = listener; }
    public T getEventsListener() { return eventsListener; }
    @Override public void setAdSpot(InneractiveAdSpot spot) { this.spot = spot; }
}
