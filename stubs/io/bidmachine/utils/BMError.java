// Stand-in for io.bidmachine.utils.BMError (ad SDK, not served): only the members this project calls.
package io.bidmachine.utils;

public class BMError {
}
