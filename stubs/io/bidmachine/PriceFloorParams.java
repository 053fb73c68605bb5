// Stand-in for io.bidmachine.PriceFloorParams (ad SDK, not served): only the members this project calls.
package io.bidmachine;

public class PriceFloorParams {
}
