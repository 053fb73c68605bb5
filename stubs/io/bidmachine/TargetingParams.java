// Stand-in for io.bidmachine.TargetingParams (ad SDK, not served): only the members this project calls.
package io.bidmachine;

public class TargetingParams {
}
