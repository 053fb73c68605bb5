/*
 * Loads the stored JSON for the configured gid and replaces each field with the value under its
 * matching key. Day keys are converted to Long and array entries to numbers or strings. Fields
 * keep their previous values when the text is blank. A parse error stops the copy partway: fields
 * assigned before it are already replaced and the rest stay unchanged.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.AdmonMediation
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/**
 * The old Flutter historic client's data ("<gid>-HistoricalClient.json"), read for the one-time
 * migration. Keys are named as these fields; day maps are keyed by the day's midnight in seconds
 * and hold [cpm sum, impressions] or [clear time sum, puzzle count]. A missing file or key leaves
 * the field empty.
 */
class HistoricClientMigration {
    var timeToCPMnImpsBN: MutableMap<Long, Pair<Double, Int>> = mutableMapOf()
    var timeToCPMnImpsIT: MutableMap<Long, Pair<Double, Int>> = mutableMapOf()
    var timeToCPMnImpsRV: MutableMap<Long, Pair<Double, Int>> = mutableMapOf()
    var timeToCPMnImpsAO: MutableMap<Long, Pair<Double, Int>> = mutableMapOf()
    var bannerCPMs: MutableList<Double> = mutableListOf()
    var interstitialCPMs: MutableList<Double> = mutableListOf()
    var rewardedVideoCPMs: MutableList<Double> = mutableListOf()
    var appOpenCPMs: MutableList<Double> = mutableListOf()
    var audioCPMs: MutableList<Double> = mutableListOf()
    var timeToPuzzleClearNCount: MutableMap<Long, Pair<Double, Int>> = mutableMapOf()
    var last100PuzzleType: MutableList<String> = mutableListOf()
    var last100PuzzleClearTime: MutableList<Long> = mutableListOf()
    var last100PuzzleClearInterstitialRelation: MutableList<Long> = mutableListOf()
    var crashesPerDauData: MutableList<Pair<Int, Int>> = mutableListOf()

    fun readFlutterJson() {
        try {
            val text = Migration_androidKt.getOldHistoricClientJsonString(AdmonMediation.instance.admonConfig.gid)
            if (text.isBlank()) return
            val json = Json.parseToJsonElement(text).jsonObject
            // A key whose value is not an object yields an empty map. Otherwise each entry's key
            // must be a whole number and its value an array of a number and an integer, so
            // "86400": [12.5, 3] becomes 86400L to (12.5, 3). Anything else throws and ends the
            // read.
            fun dayMap(key: String) = (json[key] as? JsonObject)?.entries?.associate { (day, v) ->
                day.toLong() to Pair(v.jsonArray[0].jsonPrimitive.double, v.jsonArray[1].jsonPrimitive.int)
            }?.toMutableMap() ?: mutableMapOf()
            // A non-array value yields an empty list, but every element of an array must be a
            // primitive or the read stops.
            fun list(key: String) = (json[key] as? JsonArray)?.map { it.jsonPrimitive } ?: emptyList()
            timeToCPMnImpsBN = dayMap("timeToCPMnImpsBN")
            timeToCPMnImpsIT = dayMap("timeToCPMnImpsIT")
            timeToCPMnImpsRV = dayMap("timeToCPMnImpsRV")
            timeToCPMnImpsAO = dayMap("timeToCPMnImpsAO")
            bannerCPMs = list("bannerCPMs").map { it.double }.toMutableList()
            interstitialCPMs = list("interstitialCPMs").map { it.double }.toMutableList()
            rewardedVideoCPMs = list("rewardedVideoCPMs").map { it.double }.toMutableList()
            appOpenCPMs = list("appOpenCPMs").map { it.double }.toMutableList()
            audioCPMs = list("audioCPMs").map { it.double }.toMutableList()
            timeToPuzzleClearNCount = dayMap("timeToPuzzleClearNCount")
            // content gives the string without its JSON quotes.
            last100PuzzleType = list("last100PuzzleType").map { it.content }.toMutableList()
            last100PuzzleClearTime = list("last100PuzzleClearTime").map { it.long }.toMutableList()
            last100PuzzleClearInterstitialRelation = list("last100PuzzleClearInterstitialRelation").map { it.long }.toMutableList()
            // Each entry must itself be an array holding at least two integers.
            crashesPerDauData = ((json["crashesPerDauData"] as? JsonArray) ?: JsonArray(emptyList())).map {
                Pair(it.jsonArray[0].jsonPrimitive.int, it.jsonArray[1].jsonPrimitive.int)
            }.toMutableList()
        } catch (e: Exception) {
            // readFlutterJson returns normally even on failure; the exception only reaches the
            // config's logException.
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }
}
