// Stand-in for the Vungle (Liftoff) ads SDK (not served): only the members this project calls.
package com.vungle.ads.fpd

class FirstPartyData {
    val customData: MutableMap<String, String> = HashMap()
    val revenue = Revenue()
}
