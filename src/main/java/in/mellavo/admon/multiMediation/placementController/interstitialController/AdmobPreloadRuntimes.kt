/*
 * Plain mutable holder: the three lists start empty and the two numbers start at zero, and readers
 * see those values until a runtime is loaded.
 */
package `in`.mellavo.admon.multiMediation.placementController.interstitialController

/** AdMob preload settings, filled by InterstitialCachingRuntimes.loadRuntimes (fields 13-16). */
class AdmobPreloadRuntimes {
    var preloadMultiplierThreshold = mutableListOf<String>()
    var maxAdsToPreload = mutableListOf<Int>()
    var preloadDestroyThreshold = mutableListOf<String>()
    var retryCountBeforeFloorDecrease = 0
    var floorDecreaseMultiplier = 0.0
}
