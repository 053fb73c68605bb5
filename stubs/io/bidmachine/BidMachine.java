// Stand-in for io.bidmachine.BidMachine (ad SDK, not served): only the members this project calls.
package io.bidmachine;

public class BidMachine {
}
