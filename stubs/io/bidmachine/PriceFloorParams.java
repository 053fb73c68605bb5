// Stand-in for the BidMachine SDK (not served): only the members this project calls.
package io.bidmachine;

import java.util.ArrayList;
import java.util.List;

public class PriceFloorParams {
    private final List<Double> floors = new ArrayList<>();
    public PriceFloorParams addPriceFloor(double price) { floors.add(price); return this; }
    public double highest() { double m = 0; for (double f : floors) m = Math.max(m, f); return m; }
}
