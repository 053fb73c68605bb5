// Stand-in for io.bidmachine.ExternalUserId (ad SDK, not served): only the members this project calls.
package io.bidmachine;

public class ExternalUserId {
}
