package `in`.mellavo.admon.util

import `in`.mellavo.admon.AdmonMediation
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object GameInfo {
    private var curScreen = ""
    private var lastScreen = ""
    internal var puzzleInfo = ""

    /**
     * Gets the name of the last screen.
     *
     * @return The name of the last screen.
     */
    val lastScreenName: String
        get() = lastScreen

    /**
     * Gets the name of the current screen.
     *
     * @return The name of the current screen.
     */
    val screenName: String
        get() = curScreen

    /**
     * Handles screen change event data, updates the stored screen and puzzle info, and logs the data.
     *
     * @param screenChangeJsonData Metadata for screen change.
     */
    fun onScreenChange(screenChangeJsonData: String) {
        // If parsing fails or the JSON is not an object, every stored field keeps its previous
        // value.
        try {
            val jsonObject = Json.parseToJsonElement(screenChangeJsonData).jsonObject
            if (AdmonMediation.instance.featureController.screenTransitionAds.featureEligibility) {
                // A missing or non-boolean flag counts as false.
                val hasUpcomingPopups = jsonObject["isPopup"]?.jsonPrimitive?.booleanOrNull ?: false
                
                var curGamePage = MediationUtil.sanitizeToLowercaseAlphabets(
                    jsonObject["prevScreen"]?.jsonPrimitive?.contentOrNull ?: ""
                )
                val nextGamePopupOccured = jsonObject["upcomingPopup"]?.jsonPrimitive?.booleanOrNull ?: false
                val isAdUpcoming = jsonObject["upcomingAd"]?.jsonPrimitive?.booleanOrNull ?: false
                val isFTUEUpcoming = jsonObject["upcomingFTUE"]?.jsonPrimitive?.booleanOrNull ?: false
                
                // Once a valid screen is stored, it wins over the reported prevScreen. The
                // reported value is used only while curScreen does not pass isStringValid.
                if (MediationUtil.isStringValid(curScreen) && curGamePage != curScreen) {
                    curGamePage = curScreen
                }
                
                // lastScreen has to be set before curScreen is overwritten.
                lastScreen = curGamePage
                curScreen = MediationUtil.sanitizeToLowercaseAlphabets(
                    jsonObject["curScreen"]?.jsonPrimitive?.contentOrNull ?: ""
                )
                
                // This is passed the screen being left, not the new curScreen.
                AdmonMediation.instance.featureController.screenTransitionAds.onScreenChange(
                    hasUpcomingPopups, curGamePage, nextGamePopupOccured, isAdUpcoming, isFTUEUpcoming
                )
            } else {
                // When the feature is not eligible, prevScreen from the JSON is ignored.
                lastScreen = curScreen
                curScreen = MediationUtil.sanitizeToLowercaseAlphabets(
                    jsonObject["curScreen"]?.jsonPrimitive?.contentOrNull ?: ""
                )
            }
            
            // This runs whether or not the feature is eligible, and a missing key overwrites any
            // earlier puzzle info.
            puzzleInfo = MediationUtil.sanitizeToLowercaseAlphabets(
                jsonObject["puzzleInfo"]?.jsonPrimitive?.contentOrNull ?: ""
            )
            
            Logger.d("mediation log: adsSdk: game screen data: onScreenChange $jsonObject")
        } catch (ex: Exception) {
            AdmonMediation.instance.admonConfig.logException(ex)
            Logger.d("mediation log: adsSdk: game screen data: exception ${ex.message}")
        }
    }

    /**
     * Retrieves information about the current puzzle.
     *
     * @return Information about the current puzzle.
     */
    fun getPuzzleInfo(): String {
        return puzzleInfo
    }
}
