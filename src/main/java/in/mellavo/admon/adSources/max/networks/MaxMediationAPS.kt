/*
 * Decides, for each ad format, whether APS bidding is on, and then starts the APS platform once.
 * For each of banner, interstitial and rewarded, it reads a runtime config value listing eligible
 * variant ids and checks whether that format's multi-mediation controller is on one of them. The
 * three flags set this way are read through the getters. The APS platform is started only if at
 * least one flag is on and the game id maps to an app id. The public initDone field is what
 * MaxMediationAPSBanners checks before it asks for a banner bid, so init must have succeeded
 * before any bids are requested.
 */
package `in`.mellavo.admon.adSources.max.networks

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.Logger

class MaxMediationAPS {

    /**
     * These flags start false and are only ever set to true here, never reset, so a repeated init
     * cannot turn a format off.
     */
    private var isBannerApsEnabled = false
    private var isInterApsEnabled = false
    private var isW2eApsEnabled = false

    /**
     * Set only after initAPSPlatform returns without throwing, so a failed or skipped init leaves
     * this false and a later init call tries again.
     */
    var initDone = false
        private set

    companion object {
        /**
         * Created on the first getInstance call and then reused for the life of the process.
         */
        private var instance: MaxMediationAPS? = null

        fun getInstance(): MaxMediationAPS {
            if (instance == null) {
                instance = MaxMediationAPS()
            }
            return instance!!
        }
    }

    fun isAmazonBannerAdsEnabled(): Boolean = isBannerApsEnabled

    fun isAmazonVIAdsEnabled(): Boolean = isInterApsEnabled

    fun isAmazonRVAdsEnabled(): Boolean = isW2eApsEnabled

    // The runtime value holds the eligible variant ids separated by "_"
    private fun loadAPSRuntimes(key: String): List<Int> {
        // Returns an empty list when the value is empty, "null" or "-1", or when reading it
        // throws. Any part that is not an integer is logged and skipped, so "3_x_5" yields [3, 5].
        val runtime = mutableListOf<Int>()
        try {
            val data = AdmonMediation.getInstance().admonConfig.getRuntime(key)
            if (data.isNotEmpty() && data != "null" && data != "-1") {
                Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Checking runtime data for $key: $data")
                val parts = data.split("_")
                if (parts.isNotEmpty()) {
                    for (singleData in parts) {
                        try {
                            runtime.add(singleData.toInt())
                        } catch (e: NumberFormatException) {
                            AdmonMediation.getInstance().admonConfig.logException(e)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return runtime
    }

    /**
     * Each format is switched on only when its controller's current variant is in that format's
     * runtime list. For example, the list "2_4" with banner variant 4 enables banner APS, while
     * variant 3 leaves it off.
     */
    private fun loadAdmonAPSEligibleVariants() {
        val varBN = MultiMediationDecisionMaker.getInstance().bannerController.variant
        val varIT = MultiMediationDecisionMaker.getInstance().interstitialController.variant
        val varW2E = MultiMediationDecisionMaker.getInstance().rewardedController.variant

        val eligibleVarsBN = loadAPSRuntimes("aapsev_bn_psg")
        if (eligibleVarsBN.contains(varBN)) {
            AdmonMediation.getInstance().admonConfig.trackCounter("aps_test", "init_callback", "BANNER", "", "", "", "")
            isBannerApsEnabled = true
        }

        val eligibleVarsIT = loadAPSRuntimes("aapsev_it_psg")
        if (eligibleVarsIT.contains(varIT)) {
            AdmonMediation.getInstance().admonConfig.trackCounter("aps_test", "init_callback", "INTERSTITIAL", "", "", "", "")
            isInterApsEnabled = true
        }

        val eligibleVarsW2E = loadAPSRuntimes("aapsev_rv_psg")
        if (eligibleVarsW2E.contains(varW2E)) {
            AdmonMediation.getInstance().admonConfig.trackCounter("aps_test", "init_callback", "REWARDED", "", "", "", "")
            isW2eApsEnabled = true
        }

        // Logs one summary counter for all three formats, each field joined with "@". For example,
        // variants 1, 2 and 3 give "1@2@3", and the flags give "true@false@false".
        AdmonMediation.getInstance().admonConfig.trackCounter(
            "aps_test", "ELIGIBILITY",
            "$varBN@$varIT@$varW2E",
            eligibleVarsBN.joinToString("@"),
            eligibleVarsIT.joinToString("@"),
            eligibleVarsW2E.joinToString("@"),
            "$isBannerApsEnabled@$isInterApsEnabled@$isW2eApsEnabled"
        )

        Logger.d("mediation log: adsSdk: multiMediation: maxAPS: bannerStatus: $isBannerApsEnabled")
        Logger.d("mediation log: adsSdk: multiMediation: maxAPS: InterstitialStatus: $isInterApsEnabled")
        Logger.d("mediation log: adsSdk: multiMediation: maxAPS: w2eStatus: $isW2eApsEnabled")
    }

    fun init() {
        try {
            // Guard that makes init run only once after a success. Until then, every call reloads
            // the runtimes and may switch on more formats.
            if (initDone) return

            loadAdmonAPSEligibleVariants()
            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Runtimes Loaded - BN: $isBannerApsEnabled, IT: $isInterApsEnabled, W2E: $isW2eApsEnabled")

            // Without any enabled format, initDone stays false, so banner bidding falls back to
            // loading MAX banners with no APS request.
            if (!isBannerApsEnabled && !isInterApsEnabled && !isW2eApsEnabled) {
                Logger.d("mediation log: adsSdk: multiMediation: maxAPS: No adTypes Enabled for APS, skipping init")
                return
            }

            val gameId = AdmonMediation.getInstance().admonConfig.gid
            // A game with no APS app id also leaves initDone false, even though the format flags
            // may already be true.
            val apsAppId = ApsConstants.INSTANCE.getAppId(gameId)
            if (apsAppId.isNullOrEmpty()) {
                Logger.d("mediation log: adsSdk: multiMediation: maxAPS: ApsAppId is null for gameId: $gameId, returning..")
                return
            }

            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: Initializing APS with AppId: $apsAppId for gameId: $gameId")
            initAPSPlatform(apsAppId)
            initDone = true
            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: APS SDK init done successfully")
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: maxAPS: APS init failed with exception: ${e.message}")
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }
}
