package `in`.mellavo.admon.multiMediation.placementController.bannerController

/** Banner price-ceiling (PCB) settings, filled by BannerCachingRuntimes.loadRuntimes; until a runtime sets minDiff it is off. */
class BannerPriceCeiling {
    var minDiff = Int.MAX_VALUE
    var bannerImpsForBucket = mutableListOf<String>()
    var adLoadBucket = mutableListOf<Int>()
    var ceilMultipliers = mutableListOf<String>()
    var floorMultipliers = mutableListOf<String>()
    var minCpmCeil = 0.0
    var maxCpmFloor = 0.0
}
