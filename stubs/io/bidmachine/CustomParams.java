// Stand-in for io.bidmachine.CustomParams (ad SDK, not served): only the members this project calls.
package io.bidmachine;

public class CustomParams {
}
