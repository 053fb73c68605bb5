/*
 * Fills a caller-supplied reward callback URL template with user, ad and device values, then sends
 * it through a persistent HTTP request. rewardedServerCallback launches a coroutine on the main
 * dispatcher. There, createRewardedUrl replaces each placeholder, derives an event token by
 * hashing the impression id plus access key, and stamps the current UTC time. A non-null result
 * goes to PersistentHttpRequest.send. User id, placement name and ad unit name are URL-encoded
 * first; if encoding fails, the raw text is used.
 */
package mobi.renreria.sdk.internal.core.ad.source

import android.content.Context
import java.math.BigInteger
import java.net.URLEncoder
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.service.AdPrivacyService
import mobi.renreria.sdk.internal.common.service.PersistentHttpRequest
import mobi.renreria.sdk.internal.common.utcNowEpochMillis

/**
 * Placeholders are matched literally by String.replace, so every occurrence in a template is
 * substituted, and any placeholder absent from the template is simply skipped.
 */
private const val timestampPlaceholder = "{TIMESTAMP}"
private const val userIdPlaceholder = "{USER_ID}"
private const val idfaPlaceholder = "{IDFA}"
private const val eventIdPlaceholder = "{EVENT_ID}"
private const val eventTokenPlaceholder = "{EVENT_TOKEN}"
private const val ipPlaceholder = "{IP}"
private const val countryPlaceholder = "{COUNTRY}"
private const val platformPlaceholder = "{PLATFORM}"
private const val packageNamePlaceholder = "{PACKAGE_NAME}"
private const val placementNamePlaceholder = "{PLACEMENT_NAME}"
private const val adUnitIdPlaceholder = "{AD_UNIT_ID}"
private const val adUnitNamePlaceholder = "{AD_UNIT_NAME}"
private const val networkNamePlaceholder = "{NETWORK_NAME}"
private const val rewardCallbackUrlTemplate = "https://httpstat.us/204?" +
        "user_id=$userIdPlaceholder&" +
        "package_name=$packageNamePlaceholder&" +
        "platform=$platformPlaceholder&" +
        "country=$countryPlaceholder&" +
        "network_name=$networkNamePlaceholder&" +
        "placement_name=$placementNamePlaceholder&" +
        "ad_unit_id=$adUnitIdPlaceholder&" +
        "ad_unit_name=$adUnitNamePlaceholder&" +
        "idfa=$idfaPlaceholder&" +
        "ip=$ipPlaceholder&" +
        "event_id=$eventIdPlaceholder&" +
        "event_token=$eventTokenPlaceholder&" +
        "timestamp=$timestampPlaceholder"
/**
 * One scope is shared by every callback, and its launches run on the main dispatcher.
 */
private val mainScope = CoroutineScope(Dispatchers.Main)

private suspend fun String.createRewardedUrl(
    appContext: Context,
    adPrivacyService: AdPrivacyService,
    userId: String,
    country: String,
    adUnitId: String,
    adUnitName: String,
    networkName: String,
    placementName: String,
    ip: String,
    impressionId: String,
    accessKey: String,
): String? {
    // An empty template means there is no callback to make, so null tells the caller to send
    // nothing.
    if (isEmpty()) return null

    return this
        .replace(userIdPlaceholder, userId.urlEncode())
        .replace(packageNamePlaceholder, appContext.packageName)
        .replace(countryPlaceholder, country)
        .replace(placementNamePlaceholder, placementName.urlEncode())
        .replace(platformPlaceholder, "android")
        .replace(networkNamePlaceholder, networkName)
        .replace(adUnitIdPlaceholder, adUnitId)
        .replace(adUnitNamePlaceholder, adUnitName.urlEncode())
        .replace(idfaPlaceholder, adPrivacyService().id)
        .replace(ipPlaceholder, ip)
        .replace(eventIdPlaceholder, impressionId)
        .replace(eventTokenPlaceholder, (impressionId + accessKey).sha1())
        .replace(timestampPlaceholder, utcNowEpochMillis().toString())
}

/**
 * Returns the launched Job so a caller can cancel or join it. The request, context and privacy
 * service default to AppServiceLocator instances but can be passed in.
 */
internal fun rewardedServerCallback(
    url: String,
    userId: String,
    country: String,
    networkName: String,
    placementName: String,
    adUnitId: String,
    adUnitName: String,
    ip: String,
    persistentHttpRequest: PersistentHttpRequest = AppServiceLocator.persistentHttpRequest,
    appContext: Context = AppServiceLocator.appContext,
    adPrivacyService: AdPrivacyService = AppServiceLocator.adPrivacyService,
    impressionId: String,
    accessKey: String,
): Job = mainScope.launch {
    url.createRewardedUrl(
        appContext,
        adPrivacyService,
        userId,
        country,
        adUnitId,
        adUnitName,
        networkName,
        placementName,
        ip,
        impressionId,
        accessKey
    )
        ?.let {
            // Reached only when the template was non-empty.
            persistentHttpRequest.send(it)
        }
}

/**
 * Yields the hex SHA-1 of the string's UTF-8 bytes, or an empty string if the digest cannot be
 * created.
 */
private fun String.sha1(): String =
    try {
        val md = MessageDigest.getInstance("SHA-1")
        val bigInt = BigInteger(1, md.digest(this.toByteArray())) // BigInteger drops leading zeros, so pad to the full hex length
        // A 20-byte digest gives 40 hex digits. A digest starting with byte 0x0a prints as "a…"
        // with only 39 digits, and padStart restores the leading "0".
        bigInt.toString(16).padStart(length = 40, padChar = '0')
    } catch (e: Exception) {
        ""
    }

private fun String.urlEncode() =
    try {
        // Uses form encoding, so "ad unit" becomes "ad+unit" and "&" becomes "%26", which keeps a
        // value from splitting the query string.
        URLEncoder.encode(this, "UTF-8")
    } catch (e: Exception) {
        // Falls back to the unencoded text so the callback is still sent.
        this
    }
