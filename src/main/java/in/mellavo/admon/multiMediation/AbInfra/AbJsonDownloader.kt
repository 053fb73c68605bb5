/*
 * Downloads a runtime JSON config chosen by game id and build type, keeps only its "psg" object
 * and writes it to a local file under a shared mutex. An instance later reads that file back and
 * builds a map from placement name to AdUnitPlacementData for banner, interstitial, reward and
 * app-open units. getAdUnits returns null until a download has saved a readable file. For each ad
 * type it picks one array entry by experiment variant and minimum build. Results collect in one
 * companion-level map shared by all instances and calls, and parse errors are passed to
 * logException rather than thrown.
 */
package `in`.mellavo.admon.multiMediation.AbInfra

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.features.DataBaseHelper
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class AbJsonDownloader {
    companion object {
        /**
         * URL template whose "<gid>" and "<buildType>" placeholders are filled in by
         * downloadAndSaveAdUnitJson.
         */
        private const val RUNTIME_PATH = "https://runtime-config.example/core_web/runtime/<gid>/<buildType>/runtime.json"
        private const val DOWNLOAD_INTERVAL_MINUTES = 15L
        /**
         * Nothing in this code clears this map, so entries from earlier getAdUnits calls stay. A
         * placement name that repeats across ad types or mediators is overwritten by the one
         * parsed last, in the order bn, it, rv, ao.
         */
        private var finalAdUnits: MutableMap<String,AdUnitPlacementData> = mutableMapOf()
        /**
         * Held by both the file save and the file load, so reads and writes of the stored JSON in
         * this process run one at a time. Mutex is not reentrant, so code holding it must not call
         * the other locked path.
         */
        internal val fileReadWriteLock = Mutex()
        private const val STAGING = "staging"
        private const val PROD = "prod"

        /**
         * A new HttpClient is created per call and closed in finally. Only a 2xx status yields the
         * body; any other status or exception yields null.
         */
        private suspend fun downloadString(url: String): String? {
            val client = HttpClient()
            try {
                val response: HttpResponse = client.get(url)
                return when (response.status.value) {
                    in 200..299 -> response.bodyAsText()
                    else -> {
                        Logger.d("HTTP Error: ${response.status.value}")
                        null
                    }
                }
            } catch (e: Exception) {
                Logger.d("Download failed: ${e.message}")
                return null
            } finally {
                client.close()
            }
        }

        /**
         * Returns right after launching the coroutine, so callers cannot tell when or whether the
         * file was updated. The outer catch only covers config reads and URL building before
         * launch.
         */
        fun downloadAndSaveAdUnitJson(){
            try {
                Logger.d("mediation log: adsSdk: multiMediation: parsing json: Downloading json")
                val gameID = AdmonMediation.instance.admonConfig.gid
                val finalFilePath = if (AdmonMediation.instance.admonConfig.isStagingBuild) STAGING else PROD
                // For example, gid 42 on a staging build gives
                // ".../runtime/42/staging/runtime.json".
                val finalUrlPath = RUNTIME_PATH.replace("<gid>", gameID.toString()).replace("<buildType>", finalFilePath)
                CoroutineManager.launchDefault {
                    val result = downloadString(finalUrlPath)
                    try {
                        // A failed download returns early without touching the file, so the last
                        // saved copy stays in use.
                        if (result == null) return@launchDefault
                        val jsonData = Json.decodeFromString(JsonElement.serializer(), result)
                        // jsonObject throws if the top level is not an object; the catch below
                        // logs that.
                        val adUnitData = jsonData.jsonObject["psg"]
                        if (adUnitData == null) return@launchDefault
                        Logger.d("mediation log: adsSdk: multiMediation: parsing json: value downloaded: ${adUnitData}.")
                        // Only the "psg" subtree is re-encoded, so the file holds an object with
                        // keys such as bn, it, rv and ao, which loadAdUnitDataFromFile decodes
                        // directly.
                        val jsonString = Json.encodeToString(JsonElement.serializer(), adUnitData)
                        fileReadWriteLock.withLock {
                            DataBaseHelper.saveToFile("AD_UNIT_JSON_STORE.json",jsonString)
                        }
                    } catch (ex: Exception) {
                        AdmonMediation.instance.admonConfig.logException(ex)
                    }
                }
            } catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(e)
            }

        }
    }

    /**
     * Yields null when the file is missing, empty or not a JSON object. Decoding happens while the
     * lock is still held.
     */
    private suspend fun loadAdUnitDataFromFile(): JsonObject? {
        return fileReadWriteLock.withLock {
            val savedValue = DataBaseHelper.getFromFile("AD_UNIT_JSON_STORE.json")
            Logger.d("mediation log: adsSdk: multiMediation: abInfra: file loaded value is: ${savedValue}")
            try {
                if (savedValue.isNullOrEmpty()) null else Json.decodeFromString(JsonObject.serializer(), savedValue)
            } catch (ex: Exception){
                AdmonMediation.instance.admonConfig.logException(ex)
                null
            }
        }
    }

    /**
     * Returns the shared companion map itself, not a copy. If buildVar is not an integer, no
     * entries are added but the map is still returned, possibly holding older entries.
     */
    suspend fun getAdUnits(buildVar: String): MutableMap<String, AdUnitPlacementData>? {
        val jsonData = loadAdUnitDataFromFile() ?: return null
        // When the override flag is true, banner, interstitial and reward all use
        // multiMedExpVariant. App-open always reads its own experiment.
        var bannerUnitVariant = if (MultiMediationEligibility.instance.bannerVarOverrideWithMultiMed) MultiMediationEligibility.instance.multiMedExpVariant else AdmonMediation.instance.admonConfig.getExperimentVariant("admon_multi_mediation_banner_psg")
        var interUnitVariant = if (MultiMediationEligibility.instance.bannerVarOverrideWithMultiMed) MultiMediationEligibility.instance.multiMedExpVariant else AdmonMediation.instance.admonConfig.getExperimentVariant("admon_multi_mediation_inter_psg")
        var rewardUnitVariant = if (MultiMediationEligibility.instance.bannerVarOverrideWithMultiMed) MultiMediationEligibility.instance.multiMedExpVariant else AdmonMediation.instance.admonConfig.getExperimentVariant("admon_multi_mediation_w2e_psg")

        val adBannerUnits = jsonData["bn"]?.jsonArray
        getAdUnitDataForAdType(adBannerUnits, buildVar, bannerUnitVariant)
        val adInterUnits = jsonData["it"]?.jsonArray
        getAdUnitDataForAdType(adInterUnits, buildVar, interUnitVariant)
        val adRewardUnits = jsonData["rv"]?.jsonArray
        getAdUnitDataForAdType(adRewardUnits, buildVar, rewardUnitVariant)
        val adAppOpenUnits = jsonData["ao"]?.jsonArray
        getAdUnitDataForAdType(adAppOpenUnits, buildVar, AdmonMediation.instance.admonConfig.getExperimentVariant("admon_multi_mediation_appopen_psg"))
        Logger.d("mediation log: adsSdk: multiMediation: abInfra: final parsed adUnits are: ${finalAdUnits}")
        return finalAdUnits
    }

    /**
     * adVariant is an index into the array; one at or past the end falls back to 0. For example,
     * size 3 with variant 5 uses 0.
     */
    private fun getAdUnitDataForAdType(adUnits: JsonArray?,buildVar: String, adVariant:Int) {
        try {
            if (adUnits.isNullOrEmpty()) return
            var adUnitVariant = adVariant
            if (adUnits.size <= adVariant) adUnitVariant = 0
            val currentBuild = buildVar.toIntOrNull() ?: return
            val adUnitData = getAdUnitDataBasedOnMinBuild(adUnits, currentBuild, adUnitVariant) ?: return
            // The selected entry maps each mediator type to an object of placement name to {"d",
            // "fl"}.
            for (mediatorType in adUnitData.keys) {
                val mediationData = adUnitData[mediatorType]?.jsonObject ?: continue
                try {
                    for (placement in mediationData.keys) {
                        val placementData = mediationData[placement]?.jsonObject ?: continue
                        // A missing "d" becomes an empty string, not a skipped placement.
                        val defaultData = placementData["d"]?.jsonPrimitive?.content ?: ""
                        val fraudList = mutableMapOf<Double,String>()
                        if (!placementData["fl"]?.jsonArray.isNullOrEmpty()) {
                            for (fraudData in placementData["fl"]?.jsonArray!!) {
                                // Each "fl" item is expected as "adUid:revenue". For example,
                                // "abc:1.5" stores fraudList[1.5] = "abc". Items without exactly
                                // one colon are ignored, and a repeated revenue keeps the last
                                // uid.
                                val fraudListData = fraudData.jsonPrimitive.content.split(":")
                                if (fraudListData.size ==2){
                                    try {
                                        val adUid = fraudListData[0].trim()
                                        val revenue = fraudListData[1].trim().toDouble()
                                        fraudList[revenue] = adUid
                                    } catch (nfe: NumberFormatException){
                                        AdmonMediation.instance.admonConfig.logException(nfe)
                                    }
                                }
                            }
                        }
                        val adUnit = AdUnitPlacementData(defaultData,fraudList)
                        finalAdUnits[placement] = adUnit
                    }
                } catch (e:Exception){
                    AdmonMediation.instance.admonConfig.logException(e)
                }
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    /**
     * Entry 0 acts as a container holding "d" and "bd" objects, while other indices are variant
     * objects carrying their own "ver". A ver of 0 means no minimum build.
     */
    private fun getAdUnitDataBasedOnMinBuild(adJsonList: JsonArray, currentBuild: Int, variant:Int): Map<String, JsonElement>? {
        // Reads "ver" from the requested variant's entry, which is not always entry 0; an invalid
        // index or a missing or non-numeric value gives null.
        val variant0Ver = try { adJsonList[variant].jsonObject["ver"]?.jsonPrimitive?.content?.toIntOrNull() } catch (_: Exception) { null }
        // Use the requested variant if its min build fits, else the default ("d") entry, else "bd"
        val selectedAdJson: JsonObject? = if (variant != 0 && variant0Ver != null && (variant0Ver == 0 || variant0Ver <= currentBuild)) {
            adJsonList[variant].jsonObject
        } else {
            // Example with variant 2 whose ver is 120 and build 110: 120 > 110, so control reaches
            // here. If entry 0's "d" has ver 100, "d" is used; if its ver is missing or above 110,
            // "bd" is taken with no version check. Variant 0 always comes here.
            val defaultVer = try { adJsonList[0].jsonObject["d"]?.jsonObject?.get("ver")?.jsonPrimitive?.content?.toIntOrNull() } catch (_: Exception) { null }
            if (defaultVer != null && (defaultVer == 0 || defaultVer <= currentBuild)) {
                adJsonList[0].jsonObject["d"]?.jsonObject
            } else {
                adJsonList[0].jsonObject["bd"]?.jsonObject
            }
        }
        selectedAdJson?.let {
            // Dropping "ver" matters: left in, its primitive value would make the mediator loop's
            // jsonObject call throw, and the outer catch would abandon the remaining mediators for
            // that ad type.
            val finalData = it.toMutableMap()
            finalData.remove("ver") // remove version key
            return finalData
        } ?: return null
    }
}
