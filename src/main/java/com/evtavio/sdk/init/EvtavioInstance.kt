/*
 * Holds SDK-wide configuration and device details in one process-wide singleton whose public
 * fields other SDK code reads. init fills them in: it creates a random device ID, optionally
 * resolves an advertising ID, then records the key, bundle ID, API level, locale language, device
 * class and SDK version before starting the session request. The defaults apply until init runs,
 * and reading a lateinit field before then throws.
 */
package com.evtavio.sdk.init

import android.content.Context
import android.media.AudioManager
import android.os.Build
import androidx.annotation.Keep
import com.evtavio.sdk.R
import com.evtavio.sdk.enums.BannerSize
import com.evtavio.sdk.enums.LanguageType
import com.evtavio.sdk.enums.Placement
import com.evtavio.sdk.plugin.EvtavioPlugin
import com.evtavio.sdk.plugin.EvtavioPluginController
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Keep
object EvtavioInstance {

    /**
     * Picks the tablet or mobile string resource from the is_tablet flag, and falls back to
     * isMobile if the resource lookup throws.
     */
    private fun isTablet(context: Context): String {
        return try {
            if (context.resources.getBoolean(R.bool.is_tablet)) {
                context.resources.getString(R.string.tablet)
            } else {
                context.resources.getString(R.string.mobile)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            isMobile
        }
    }

    /**
     * Returns the music-stream volume as a fraction of its maximum, so level 6 of 15 gives 0.4.
     */
    fun getDeviceVolume(context: Context): Float {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val streamType = AudioManager.STREAM_MUSIC
        return audioManager.getStreamVolume(streamType)
            .toFloat() / audioManager.getStreamMaxVolume(streamType).toFloat()
    }

    lateinit var apiKey: String
    lateinit var bundleId: String
    lateinit var deviceID: String
    lateinit var deviceAndroidVersion: String
    var sdkVersion = "1.5.0"
    var advertising_id: String = ""
    var deviceType: String = "Mobile"
    var language: String = "ar"
    var isTestAds: Boolean = false
    var adType: Placement = Placement.REWARDED
    var bannerType: BannerSize = BannerSize.NO_BANNER
    var NOT_FOUND = "NOT_FOUND"
    var languageType = LanguageType.KOTLIN
    var isMobile = "mobile"

    internal fun init(
        apiKey: String,
        bundleId: String,
        context: Context,
        sendAdvertisingId: Boolean,
        languageType: LanguageType
    ) {
        val evtavioPlugin = EvtavioPlugin()
        // A new UUID is made on every init call, so this ID does not persist across launches.
        deviceID = UUID.randomUUID().toString()
        this.languageType = languageType

        if (sendAdvertisingId) {
            evtavioPlugin.determineAdvertisingInfo(context).toString()
            // Falls back to deviceID when no usable advertising ID is set after the lookup.
            if (advertising_id == NOT_FOUND || advertising_id.isEmpty()) {
                advertising_id = deviceID
            }
        }
        this.apiKey = apiKey
        this.bundleId = bundleId
        deviceAndroidVersion = Build.VERSION.SDK_INT.toString()
        language = Locale.getDefault().language.toString()
        deviceType = isTablet(context)
        sdkVersion = context.resources.getString(R.string.sdk_version)
        // The session request runs last, after every field is assigned. Java callers use the
        // non-suspending call, and Kotlin callers use a coroutine on the main dispatcher.
        if (languageType == LanguageType.JAVA) {
            EvtavioPluginController(context).getSessionResponseJava()
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                EvtavioPluginController(context).getSessionResponse()
            }
        }
    }

    internal fun setForceTestAds(testAds: Boolean) {
        isTestAds = testAds
    }
}
