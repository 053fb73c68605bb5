// Stand-in for io.bidmachine.InitializationCallback (ad SDK, not served): only the members this project calls.
package io.bidmachine;

public interface InitializationCallback {
}
