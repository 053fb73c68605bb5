// Stand-in for net.pubnative.lite.sdk.UserDataManager (ad SDK, not served): only the members this project calls.
package net.pubnative.lite.sdk;

public class UserDataManager {
}
