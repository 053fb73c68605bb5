/*
 * App-open display and hide hooks with empty bodies, plus a flag setter that returns true for any
 * switches it is given.
 */
package `in`.mellavo.admon.multiMediation.placementController.appOpenController

class AppOpenController {
    fun onAdDisplayed() {

    }

    fun onAdHidden() {

    }

    fun setFlagsForAppOpenAds(itCompareSwitch: String, backFillSwitch: String, itMultiplier: String): Boolean {
        return true
    }
}
