/*
 * Maps ad unit names such as ODSK1 to ad unit ids, using an in-memory map filled from a JSON array
 * of experiment variants. loadJsonAdUnits first restores the map from JSON saved in settings, then
 * starts a download with this object as the callback. On success, the fresh JSON is parsed into
 * the map and saved under the same settings key for the next start. updateAdUnitMap reads only the
 * array element at the experiment variant index and writes keys built from the ad kind, the
 * network and a 1-based position. Entries are only added or overwritten, never removed, so a key
 * from older data keeps its id if newer data omits it.
 */
package `in`.mellavo.admon.audio.audioAdsCaching

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.platform
import `in`.mellavo.admon.features.DataBaseHelper
import `in`.mellavo.admon.util.DownloadManager
import `in`.mellavo.admon.util.DownloadManagerCallback
import `in`.mellavo.admon.util.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object AudioInfra: DownloadManagerCallback {

    /**
     * Holds keys like ODSK1 or AMRA2 and their ids, filled only by updateAdUnitMap.
     */
    private val audioAdUnitMap = mutableMapOf<String, String>()

    // Evtavio units use a fixed id; OD units fall back to defaults until the remote map is loaded
    fun getAdUnitIdForAdUnitName(adUnitName: String): String {
        // These two names always resolve to the same id, whatever the map holds.
        if(adUnitName == "AMSK1" ||  adUnitName== "AUSK1"){
            return "evtavioSkippable"
        } else if (audioAdUnitMap.isEmpty()) {
            if(adUnitName == "ODSK1"){
                return "YOUR_OD_SKIPPABLE_AD_UNIT_ID"
            } else if(adUnitName == "ODRA1"){
                return "YOUR_OD_REWARDED_AD_UNIT_ID"
            }
            Logger.d("mediation log: adsSdk: audioads:  audioInfra: returning empty adUnitId")
            return ""
        }
        // For example, after parsing a variant whose skippable.od is ["x","y"], ODSK2 returns "y"
        // and an unknown name returns "".
        return audioAdUnitMap.getOrElse(adUnitName){""}
    }

    fun getAudioJsonUrl(): String {
        // The staging flag picks which path segment the URL uses, and the gid selects the per-app
        // folder.
        val envStr = if(AdmonMediation.getInstance().admonConfig.isStagingBuild) {
            "staging"
        } else {
            "prod"
        }
        return "https://assets.example/ps_core_web/runtime/${AdmonMediation.getInstance().admonConfig.gid}/$envStr/audio_ads.json"
    }

    fun loadDownloadedAdUnits(){
        Logger.d("mediation log: adsSdk: audioads:  audioInfra: adUnitData")
        // This key is the same one onSuccess writes, so this reads the copy saved by the last
        // successful download.
        val unitData = DataBaseHelper.getFromSettings("audio_json_adunits")
        if(unitData != null && unitData != ""){
            Logger.d("mediation log: adsSdk: audioads:  audioInfra: adUnitData =  $unitData")

            // Malformed saved text makes parseToJsonElement throw, and this method does not catch
            // it.
            val jsonElement: JsonElement = Json.parseToJsonElement(unitData)
            updateAdUnitMap(jsonElement)
        }
        else{
            Logger.d("mediation log: adsSdk: audioads:  audioInfra: adUnitData is nulllllll")
        }
    }
    fun loadJsonAdUnits() {
        Logger.d("mediation log: adsSdk: audioads:  audioInfra: starter")
        val coroutineScope = CoroutineScope(platform.coroutineDispatcher + SupervisorJob())
        // The saved copy is loaded first, so lookups work before the download finishes or if it
        // fails; a later onSuccess then overwrites matching keys.
        loadDownloadedAdUnits()
        Logger.d("mediation log: adsSdk: audioads:  audioInfra: downloadManager")
        DownloadManager.downloadJson(coroutineScope, getAudioJsonUrl(), this)
    }

    /**
     * On failure, the map keeps whatever the saved copy provided, and nothing is saved.
     */
    override fun onFailure(error: String?) {
        Logger.d("mediation log: adsSdk: audioads: AudioInfra: failure to download the json error = $error")
    }

    override fun onSuccess(data: JsonElement) {

        Logger.d("mediation log: adsSdk: audioads:  audioInfra: onSuccess data = $data")
        updateAdUnitMap(data)
        Logger.d("mediation log: adsSdk: audioads:  audioInfra: onSuccess data 2 = $data")
        Logger.d("mediation log: adsSdk: audioads:  audioInfra: onSuccess Json.encodeToString. = ${Json.encodeToString(
            data
        )}")
        // The whole downloaded element is saved after the map update, even if no variant in it
        // could be parsed.
        DataBaseHelper.saveToSettings("audio_json_adunits", Json.encodeToString(data))
    }
    fun updateAdUnitMap( data: JsonElement){
        // Expects an array of objects, each optionally holding "skippable" and "rewarded" objects
        // that contain "od" and "am" arrays of strings.
        try {
            // Check if the options array is empty (fallback case)
            if(data !is JsonArray || data.isEmpty()){
                Logger.d("mediation log: adsSdk: audioads:  audioInfra: updateAdUnitMap  JsonElement is either null or not jsonArray")
                return
            }

            // A negative index makes the lookup below throw, which the catch at the end absorbs.
            val variantIndex = AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_audio_psg")

            Logger.d("mediation log: adsSdk: audioads:  audioInfra: updateAdUnitMap  JsonElement =  $JsonElement")
            val jsonArrayTemp: JsonArray = data.jsonArray

            Logger.d("mediation log: adsSdk: audioads:  audioInfra: updateAdUnitMap  jsonArray =  $jsonArrayTemp")

            if(jsonArrayTemp.isEmpty()){
                Logger.d("mediation log: adsSdk: audioads: audioInfra: jsonArray is empty returning")
                return
            }

            // For example, variant index 2 with a 2-element array logs and leaves the map
            // unchanged.
            if (variantIndex >= jsonArrayTemp.size) {
                Logger.d("mediation log: adsSdk: audioads: Invalid variant index: $variantIndex")
                return
            }

            // Throws if the element is not an object; the catch handles it.
            val variantObject = jsonArrayTemp[variantIndex].jsonObject
            if(variantObject.isEmpty()){
                Logger.d("mediation log: adsSdk: audioads: audioInfra: no data is present in current variant of json hence returning")
                return
            }else{
                Logger.d("mediation log: adsSdk: audioads:  audioInfra: updateAdUnitMap  variantObject =  $variantObject")

                // Parse skippable ads
                variantObject["skippable"]?.let { skippable ->
                    val skippableObject = skippable.jsonObject
                    // OD entries are stored even when empty, while AM entries skip empty strings,
                    // so an empty AM slot keeps any earlier id under that key.
                    skippableObject["od"]?.let { odArray ->
                        odArray.jsonArray.forEachIndexed { index, value ->
                            audioAdUnitMap["ODSK${index + 1}"] = value.jsonPrimitive.content
                        }
                    }
                    skippableObject["am"]?.let { amArray ->
                        amArray.jsonArray.forEachIndexed { index, value ->
                            if(value.jsonPrimitive.content.isNotEmpty()) {
                                audioAdUnitMap["AMSK${index + 1}"] = value.jsonPrimitive.content
                            }
                        }
                    }
                }

                // Parse rewarded ads
                variantObject["rewarded"]?.let { rewarded ->
                    val rewardedObject = rewarded.jsonObject
                    rewardedObject["od"]?.let { odArray ->
                        odArray.jsonArray.forEachIndexed { index, value ->
                            audioAdUnitMap["ODRA${index + 1}"] = value.jsonPrimitive.content
                        }
                    }
                    rewardedObject["am"]?.let { amArray ->
                        amArray.jsonArray.forEachIndexed { index, value ->
                            if(value.jsonPrimitive.content.isNotEmpty()) {
                                audioAdUnitMap["AMRA${index + 1}"] = value.jsonPrimitive.content
                            }
                        }
                    }
                }



                Logger.d("mediation log: adsSdk: audioads: Audioinfra: Parsed Ad Units: $audioAdUnitMap")

            }
            Logger.d("mediation log: adsSdk: audioads: Audioinfra: updateAdUnitMap finished")

        }
        catch (e:Exception){
            Logger.d("mediation log: adsSdk: audioads: Error parsing JSON variant: ${e.message}")
        }
    }
}
