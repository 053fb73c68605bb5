/*
 * Stateless helpers for an ad mediation layer: time arithmetic in seconds and milliseconds, local
 * versus UTC midnights, and lookup tables between ad unit names, numeric codes and tracking
 * labels. They also sanitize strings, convert kotlinx JSON into typed lists and maps, format
 * doubles without exponents, and poll for free memory. Every clock-based helper builds on
 * getTimestampNativeMs and getLocalTimeOffsetMs, so local results shift with that offset. The only
 * shared state touched is admonConfig on the AdmonMediation instance, read by the memory wait and
 * by the exception path of the mediation-source lookup.
 */
package `in`.mellavo.admon.util

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

object MediationUtil {
    /**
     * Floors a millisecond instant to the start of its day; oneDayInMillis is an Int, but dividing
     * a Long by it keeps Long arithmetic. UTC example: 90,000,000 / 86,400,000 = 1, so the result
     * is 86,400,000. In the local branch the offset is added before flooring and removed after, so
     * the result is the UTC instant of local midnight; with a 3,600,000 offset, 90,000,000 becomes
     * 93,600,000, floors to 86,400,000 and returns 82,800,000.
     */
    fun getMidNightTimeStampMsUsingUtc(time: Long, isUtc: Boolean = false): Long {
        return if (isUtc) {
            // time is in utc
            val oneDayInMillis = 24 * 60 * 60 * 1000
            return time / oneDayInMillis * oneDayInMillis;

        } else {
            // time is in local
            val localTimeZoneOffset = getLocalTimeOffsetMs()
            val timeInSecondsWith5HoursMinuteAdded = time + localTimeZoneOffset
            val oneDayInMillis = 24 * 60 * 60 * 1000
            val dateTimeWithMidNightTime =
                timeInSecondsWith5HoursMinuteAdded / oneDayInMillis * oneDayInMillis
            dateTimeWithMidNightTime - localTimeZoneOffset
        }
    }

    /**
     * Normalizes the input to milliseconds through convertToMilliSeconds before subtracting the
     * offset, so a seconds or milliseconds input gives a millisecond result.
     */
    fun convertLocalToUtcInMs(time: Long): Long {
        return convertToMilliSeconds(time) - getLocalTimeOffsetMs()
    }

    /**
     * Works in seconds: the millisecond offset is divided by 1000 before subtracting, so the input
     * must already be in seconds.
     */
    fun convertLocalToUtcMs(time: Long): Long {
        return time - getLocalTimeOffsetMs() / 1000
    }

    fun convertUtcToLocalSeconds(time: Long): Long {
        return time + getLocalTimeOffsetMs() / 1000
    }

    /**
     * Case-sensitive substring checks in a fixed order, so the first match wins; a name containing
     * both "IT" and "RV" yields 1. Names with none of the markers give -1.
     */
    fun getAdTypeForAdUnitName(adUnitName: String): Int {
        return when {
            "IT" in adUnitName -> 1
            "RV" in adUnitName -> 3
            "BN" in adUnitName -> 2
            "AO" in adUnitName -> 4
            else -> -1
        }
    }

    /**
     * Labels are chosen from psAdType alone; unlisted types give an empty string.
     */
    fun getAdTypeTrackingNameForAdUnit(adUnit: AdUnit): String {
        return when (adUnit.psAdType) {
            2 -> "banner"
            1 -> "interstitial"
            3 -> "w2e"
            4 -> "app_open"
            8 -> "audio_skippable"
            7 -> "audio_rewarded"
            else -> ""
        }
    }

    /**
     * Integer division drops the sub-second part, so 1,234,999 ms becomes 1,234 s.
     */
    fun getCurrentTimestamp(): Long {
        return getTimestampNativeMs() / 1000
    }
    /**
     * The JvmName keeps the property getter from clashing on the JVM with the getCurrentTimestamp
     * function above.
     */
    @get:JvmName("currentTimestampValue")
    val currentTimestamp: Long get() = getCurrentTimestamp()

    fun getCurrentTimestampMs(): Long {
        return getTimestampNativeMs()
    }
    @get:JvmName("currentTimestampMsValue")
    val currentTimestampMs: Long get() = getCurrentTimestampMs()

    /**
     * The 24L literal makes the product Long, so a large n cannot overflow Int; a negative n gives
     * a later midnight.
     */
    fun getDMinusNthDayMidnightTimestampLocalMs(n: Int): Long {
        return getTodayMidNightTimeStampLocalMs() - (n * 24L * 60 * 60 * 1000)
    }

    /**
     * Inverse of getAdTypeForAdUnitName for types 1 to 4, plus identifiers for 7 and 8; unknown
     * types give an empty string.
     */
    fun getIdentifierForAdType(adType: Int): String {
        return when (adType) {
            3 -> "RV"
            4 -> "AO"
            1 -> "IT"
            2 -> "BN"
            7 -> "RA"
            8 -> "SK"
            else -> ""
        }
    }

    fun getIlrdTrackK(mediationSource: Int): String {
        return when (mediationSource) {
            3 -> "postbid_ilrd"
            1 -> "max_ilrd"
            5 -> "admob_ilrd"
            else -> ""
        }
    }

    /**
     * The offset is added in milliseconds before dividing by 1000, so only the final result is
     * truncated to seconds.
     */
    fun getLocalTimestamp(): Long {
        return (getCurrentTimestampMs() + getLocalTimeOffsetMs()) / 1000
    }

    fun getLocalTimestampMs(): Long {
        return getCurrentTimestampMs() + getLocalTimeOffsetMs()
    }

    /**
     * Returns the first two characters unchanged in case; any name shorter than two characters,
     * including empty, gives an empty string.
     */
    fun getMediationCodeForAdUnitName(adUnitName: String): String {
        if (adUnitName.isEmpty() || adUnitName.length < 2) {
            return "";
        }

        return adUnitName.substring(0, 2)
    }

    /**
     * Chains the two lookups, so "mxRV1" gives "mx", then "MX" after uppercasing, then 1. Any
     * exception is logged through admonConfig and reported as -1, the same value as an unknown
     * code.
     */
    fun getMediationSourceForAdUnitName(adUnitName: String): Int {
        return try {
            getMediationSourceForMediationCode(getMediationCodeForAdUnitName((adUnitName)))

        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            -1
        }
    }

    /**
     * Matching is case-insensitive because the code is uppercased first; unknown codes give -1.
     */
    fun getMediationSourceForMediationCode(mediationCode: String): Int {
        return when (mediationCode.uppercase()) {
            "LP" -> 4
            "AM" -> 5
            "MX" -> 1
            "OD" -> 2
            "PB" -> 3
            "AU" -> 7
            else -> -1
        }
    }

    /**
     * Source 6 has a name here although getMediationSourceForMediationCode never returns 6.
     */
    fun getMediationSourceName(mediationSource: Int): String {
        return when (mediationSource) {
            1 -> "MAX"
            3 -> "POSTBID"
            6 -> "PREBID"
            5 -> "ADMOB"
            2 -> "ODEEO"
            4 -> "IS"
            7 -> "EVTAVIO"
            else -> ""
        }
    }

    fun getNameForGamePlacement(placementType: Int): String {
        return when (placementType) {
            1 -> "interstitial"
            3 -> "w2e"
            2 -> "banner"
            4 -> "app_open"
            5 -> "mid_interstitial"
            7 -> "screen_transition"
            6 -> "audio"
            else -> ""
        }
    }

    /**
     * Unknown keys are passed through unchanged rather than mapped to an empty string.
     */
    fun getNetworkNameForKey(networkKey: String): String {
        return when (networkKey) {
            "im" -> "inmobi"
            "am" -> "admob"
            "ap" -> "applovin"
            "bd" -> "bidmachine"
            else -> networkKey
        }
    }

    /**
     * Uses the default isUtc = false, so this is the UTC instant of the current local midnight.
     */
    fun getTodayMidNightTimeStampLocalMs(): Long {
        return getMidNightTimeStampMsUsingUtc(getCurrentTimestampMs())
    }
    @get:JvmName("todayMidNightTimeStampLocalMsValue")
    val todayMidNightTimeStampLocalMs: Long get() = getTodayMidNightTimeStampLocalMs()

    /**
     * Checks run in order and the first true group decides, so a unit matching both the first and
     * second groups is labelled "w2e"; otherwise the unit's own trackP is used.
     */
    fun getTrackP(adUnit: AdUnit): String {
        return when {
            adUnit.isInterstitialShownAsRewardedVideo() || adUnit.isRvBackfillShownAsRewardedVideo() -> "w2e"
            adUnit.isRewardedVideoShownAsInterstitial() || adUnit.isRvBackfillShownAsInterstitial() -> "interstitial"
            adUnit.isInterstitialShownAsAppOpen() || adUnit.isRvBackfillShownAsAppOpen() -> "app_open"
            adUnit.isRvShownAsMidPuzzleAd() || adUnit.isRvBackFillShownAsMidPuzzleAd() || adUnit.isInterstitialShownAsMidPuzzleAd() -> "mid_interstitial"
            else -> adUnit.trackP
        }
    }

    /**
     * Returns one fixed tracker name for every mediationSource.
     */
    fun getTrackerForMediationSource(mediationSource: Int): String {
        return "ad_tracking_max"
    }

    /**
     * Only null and "" are invalid; a whitespace-only string counts as valid.
     */
    fun isStringValid(str: String?): Boolean {
        return !(str == null || str.isEmpty())
    }

    /**
     * Adds the offset and floors to the day without subtracting it again, turning the
     * local-midnight instant from getMidNightTimeStampMsUsingUtc back into the UTC midnight of the
     * same calendar date: 82,800,000 plus a 3,600,000 offset gives 86,400,000, which is already a
     * day boundary.
     */
    fun localMidnightToUtcMidnight(localMidnightTimeMs: Long): Long {
        val localTimeZoneOffset = getLocalTimeOffsetMs()
        val timeInSecondsWith5HoursMinuteAdded = localMidnightTimeMs + localTimeZoneOffset
        val oneDayInMillis = 24 * 60 * 60 * 1000
        val dateTimeWithMidNightTime =
            timeInSecondsWith5HoursMinuteAdded / oneDayInMillis * oneDayInMillis;

        return dateTimeWithMidNightTime
    }

    fun log(logLevel: Logger.LogLevel, tag: String, message: String) {
        return nativeLog(logLevel, tag, message)
    }

    /**
     * Keeps both letter cases, so " Main Menu 2 " becomes "MainMenu".
     */
    fun sanitizeData(data: String): String {
        // Trim leading and trailing whitespaces
        val trimmedData = data.trim()
        // Keep only alphabetic characters
        return trimmedData.replace("[^a-zA-Z]".toRegex(), "")
    }

    /**
     * Lowercases before filtering, so " Main Menu 2 " becomes "mainmenu"; letters outside a to z,
     * such as accented ones, are dropped.
     */
    fun sanitizeToLowercaseAlphabets(screen: String): String {
        return screen.trim().lowercase().filter { it in 'a'..'z' }
    }

    /**
     * The reified T chooses the parser per element, and jsonPrimitive throws
     * IllegalArgumentException when an element is not a primitive. A JsonNull, an unparsable value
     * or a wrong container type yields null and fails the whole call at the first bad element, so
     * no partial list is returned.
     */
    inline fun <reified T> JsonArray.toList(): List<T> {
        return this.map { jsonElement ->
            val value = when (T::class) {
                Double::class -> jsonElement.jsonPrimitive.doubleOrNull
                Int::class -> jsonElement.jsonPrimitive.intOrNull
                Long::class -> jsonElement.jsonPrimitive.longOrNull
                Float::class -> jsonElement.jsonPrimitive.floatOrNull
                Boolean::class -> jsonElement.jsonPrimitive.booleanOrNull
                String::class -> jsonElement.jsonPrimitive.contentOrNull
                JsonObject::class -> jsonElement as? JsonObject
                JsonArray::class -> jsonElement as? JsonArray
                // Pair::class matches any Pair type arguments, but elements are always built as
                // Pair<Int, Int>. A value beyond Int range is read as Long and then narrowed by
                // toInt.
                Pair::class -> {
                    if (jsonElement is JsonObject && jsonElement.containsKey("first") && jsonElement.containsKey(
                            "second"
                        )
                    ) {
                        val first = jsonElement["first"]?.jsonPrimitive?.intOrNull
                            ?: jsonElement["first"]?.jsonPrimitive?.longOrNull
                        val second = jsonElement["second"]?.jsonPrimitive?.intOrNull
                            ?: jsonElement["second"]?.jsonPrimitive?.longOrNull

                        if (first != null && second != null) {
                            Pair(first.toInt(), second.toInt())
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }

                else -> throw IllegalArgumentException("Unsupported type: ${T::class.simpleName}")
            }

            // Ensure non-null and cast safely
            value ?: throw IllegalArgumentException("Null value found for type: ${T::class.simpleName}")
        } as List<T>  // Cast list to correct type
    }


    /**
     * Every value in the object must be a JsonArray, and each element goes through the same typed
     * conversion as JsonArray.toList, so one bad element fails the whole map. Keys are remapped
     * only after all values convert; if keyMap sends two keys to the same A, mapKeys keeps the
     * later entry.
     */
    inline fun <reified A, reified B> JsonObject.toMapList(crossinline keyMap: (String) -> A): MutableMap<A, List<B>> {
        // Convert JsonObject to Map<String, List<B>>
        val initialMap: MutableMap<String, List<B>> = this.mapValues { entry ->
            val jsonArray = entry.value as? JsonArray
                ?: throw IllegalArgumentException("Expected JsonArray for key: ${entry.key}")

            jsonArray.map { element ->
                val value = when (B::class) {
                    Double::class -> element.jsonPrimitive.doubleOrNull
                    Int::class -> element.jsonPrimitive.intOrNull
                    Long::class -> element.jsonPrimitive.longOrNull
                    Float::class -> element.jsonPrimitive.floatOrNull
                    Boolean::class -> element.jsonPrimitive.booleanOrNull
                    String::class -> element.jsonPrimitive.contentOrNull
                    JsonObject::class -> element as? JsonObject
                    JsonArray::class -> element as? JsonArray
                    Pair::class -> {
                        if (element is JsonObject && element.containsKey("first") && element.containsKey(
                                "second"
                            )
                        ) {
                            val first = element["first"]?.jsonPrimitive?.intOrNull
                                ?: element["first"]?.jsonPrimitive?.longOrNull

                            val second = element["second"]?.jsonPrimitive?.intOrNull
                                ?: element["second"]?.jsonPrimitive?.longOrNull
                            // Convert both values to Int and return Pair
                            if (first != null && second != null) {
                                Pair(
                                    first.toInt(),
                                    second.toInt()
                                )
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    }

                    else -> throw IllegalArgumentException("Unsupported type: ${B::class.simpleName}")
                }

                // Check for null explicitly BEFORE smart casting
                if (value == null) {
                    throw IllegalArgumentException("Null value found for type: ${B::class.simpleName}")
                }

                value  // Smart cast works here as value is NOT null

            } as List<B> // Explicit cast to List<B>
        }.toMutableMap()

        // Now convert the keys using the key mapper
        return initialMap.mapKeys { (key, _) -> keyMap(key) }.toMutableMap()
    }


    /**
     * Each value must be an object with non-null "first" and "second" fields. A field the mapper
     * turns into null is reported as missing, just like an absent field. Key remapping happens
     * last, with the same later-entry-wins rule when keyMap collides.
     */
    inline fun <reified A, reified B, reified C> JsonObject.toMapPair(
        crossinline keyMap: (String) -> A,
        crossinline firstMap: (JsonElement) -> B?,
        crossinline secondMap: (JsonElement) -> C?
    ): MutableMap<A, Pair<B, C>> {
        // Convert JsonObject to Map<String, Pair<B, C>>
        val initialMap = this.mapValues { (key, value) ->
            val jsonObj = value as? JsonObject
                ?: throw IllegalArgumentException("Expected JsonObject for key: ${key}")

            // Extract "first" and "second" fields
            val first = jsonObj["first"]?.let { firstMap(it) }
                ?: throw IllegalArgumentException("Missing 'first' field in object for key: ${key}")


            val second = jsonObj["second"]?.let { secondMap(it) }
                ?: throw IllegalArgumentException("Missing 'second' field in object for key: ${key}")


            Pair(
                first,
                second
            )

        }.toMutableMap()

        // Now map the keys to type A
        return initialMap.mapKeys { (key, _) -> keyMap(key) }.toMutableMap()
    }

    /**
     * The JvmName is needed because this extension and the function below would otherwise have the
     * same JVM signature, taking one double.
     */
    @JvmName("doubleToNonScientificString")
    fun Double.toNonScientificString(): String = toNonScientificString(this)

    /**
     * Double.toString switches to exponent form for very small or large magnitudes. "NaN" and
     * "Infinity" contain no 'e', so they are returned unchanged. The mantissa's sign is stripped
     * here and restored at the end from the original string.
     */
    fun toNonScientificString(number: Double): String {
        // Convert double to a regular string
        val doubleString = number.toString()

        // If the string doesn't contain 'e', it's already in a regular format
        if (!doubleString.lowercase().contains("e")) {
            return doubleString
        }

        // Handle scientific notation
        val parts = doubleString.lowercase().split("e")
        val mantissa = parts[0].removePrefix("-")
        val exponent = parts[1].toInt()

        // Extract the integer and fractional parts from the mantissa
        val (integerPart, fractionalPart) = if (mantissa.contains(".")) {
            val temp = mantissa.split(".")
            temp[0] to temp[1]
        } else {
            mantissa to ""
        }

        // Combine the integer and fractional parts
        var result = integerPart + fractionalPart

        // Move the decimal point based on the exponent
        val totalLength = integerPart.length

        // Positive example: "1.0E7" gives digits "10" with one integer digit; 1 + 7 >= 2, so six
        // zeros are padded, giving "10000000" with no trailing ".0". With "1.2345678912E8", 9 <
        // 11, so the point is inserted, giving "123456789.12".
        if (exponent >= 0) {
            // If the exponent is positive, the decimal point shifts to the right
            if (totalLength + exponent >= result.length) {
                // Pad the result with zeros if necessary
                result += "0".repeat(totalLength + exponent - result.length)
            } else {
                // Insert the decimal point
                result = result.substring(0, totalLength + exponent) + "." + result.substring(
                    totalLength + exponent
                )
            }
        } else {
            // If the exponent is negative, the decimal point shifts to the left
            val decimalPosition = -exponent
            // Negative example: "1.5E-4" gives digits "15", one integer digit and a shift of 4; 1
            // > 4 fails, so three leading zeros are added, giving "0.00015".
            if (totalLength > decimalPosition) {
                // Insert the decimal point inside the string
                val insertionPoint = totalLength - decimalPosition
                result = result.substring(0, insertionPoint) + "." + result.substring(insertionPoint)
            } else {
                // Pad the string with leading zeros if necessary
                val leadingZeros = decimalPosition - totalLength
                result = "0." + "0".repeat(leadingZeros) + result
            }
        }

        return if (doubleString.startsWith("-")) "-$result" else result
    }

    /**
     * Polls admonConfig.availableMemory until it reaches 500 or more, suspending between checks.
     * With no upper bound on attempts, only reaching the threshold or coroutine cancellation
     * during delay ends it. A zero or negative interval makes delay return at once, so polling
     * continues without pausing.
     */
    suspend fun waitForMinMemoryAvailable(intervalInSeconds: Int) {
        while (true) {
            val availableMemory = AdmonMediation.getInstance().admonConfig.availableMemory
            Logger.d("mediation log: adsSdk: multiMediation: interstitialModel: current available memory is $availableMemory")

            // Exit the loop once available memory reaches 500
            if (availableMemory < 500) {
                // Wait for the specified time before rechecking
                delay(intervalInSeconds.toLong() * 1000)
            } else {
                break
            }
        }
    }

    /**
     * Values above 10,000,000,000 are taken as milliseconds; anything else, including exactly that
     * value, is multiplied by 1000, so 1,500,000,000 becomes 1,500,000,000,000.
     */
    fun convertToMilliSeconds(time: Long): Long {
        // If time > 10^10, assume it's already in millis, otherwise convert seconds to millis
        return if (time > 10_000_000_000L) time
        else time * 1000
    }

    /**
     * Plain subtraction of whole 86,400,000 ms days with no midnight alignment; the Long
     * multiplication avoids Int overflow for large n.
     */
    fun subtractNDays(baseTimeMs: Long, n: Int): Long {
        val millisPerDay = 24L * 60 * 60 * 1000 // milliseconds in one day
        val daysToSubtractMs = n * millisPerDay
        return baseTimeMs - daysToSubtractMs
    }
}
