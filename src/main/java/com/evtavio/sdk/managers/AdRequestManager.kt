/*
 * Builds an ad request from device, settings, session and regulatory data, sends it through an API
 * client obtained from networkModule, and turns the reply into a list of InternalAudioAd objects
 * paired with an AdRequestResult. requestAd is the entry point: it checks that an API key and
 * bundle ID are set, then getAdsResponse calls getAd, which runs the network call inside
 * safeApiCall and builds the body with createAdRequest. A successful reply goes to
 * handleAdRequestSuccess, which builds each ad with createAudioAd and then fills in the banner
 * bitmap; every failure path ends in handleAdRequestFailure. The advertisingId field, set through
 * onAdvertisingIdRetrieve, picks between the tracking and non-tracking base and path URLs, so its
 * value at request time decides the endpoint.
 */
package com.evtavio.sdk.managers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.evtavio.sdk.AppResources
import com.evtavio.sdk.data.enums.AdRequestResult
import com.evtavio.sdk.data.enums.InternalBannerSize
import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.models.EvtavioCompanionBanner
import com.evtavio.sdk.data.models.BannerContent
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.data.network.ImageDownloadService
import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.requests.App
import com.evtavio.sdk.data.requests.EvtavioAdRequest
import com.evtavio.sdk.data.requests.CompanionBanner
import com.evtavio.sdk.data.requests.Creative
import com.evtavio.sdk.data.requests.Device
import com.evtavio.sdk.data.requests.Impression
import com.evtavio.sdk.data.requests.Platform
import com.evtavio.sdk.data.requests.PlatformName
import com.evtavio.sdk.data.requests.Regs
import com.evtavio.sdk.data.requests.Sdk
import com.evtavio.sdk.data.requests.Session
import com.evtavio.sdk.data.requests.Settings
import com.evtavio.sdk.data.requests.Size
import com.evtavio.sdk.data.responses.Ad
import com.evtavio.sdk.data.responses.EvtavioAds
import com.evtavio.sdk.interfaces.managers.IAdRequestManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdClientCallback
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdUtility
import com.evtavio.sdk.interfaces.utility.IDeviceUtility
import com.evtavio.sdk.interfaces.utility.IRegulatoryService
import com.evtavio.sdk.interfaces.utility.ISafeCall
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.VolumeService
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.utility.ApiStatusCodes
import retrofit2.Response

/**
 * Serves callers through IAdRequestManager, receives the advertising ID through
 * IAdvertisingIdClientCallback, and takes safeApiCall, used by getAd, from ISafeCall.
 */
internal class AdRequestManager(
    val amDebug: IAMDebug,
    private val deviceId: String?,
    private val sdkVersion: String,
    private val networkModule: NetworkModule,
    private val advertisingIdUtility: IAdvertisingIdUtility,
    private val deviceUtility: IDeviceUtility,
    private val evtavioSettings: EvtavioSettings,
    private val regulatoryService: IRegulatoryService,
    private val sessionRepository: SessionRepository,
    private val volumeService: VolumeService,
    private val errorHandler: ErrorHandler,
): IAdRequestManager, IAdvertisingIdClientCallback, ISafeCall {

    /**
     * Keeps its initial value until onAdvertisingIdRetrieve replaces it; getAd and both URL
     * helpers read it on every request, so the latest stored value is always the one used.
     */
    private var advertisingId : String = ""

    private val imageDownloadService = ImageDownloadService()

    /**
     * Divides cpm.value to give estimatedRevenue for one impression, e.g. a cpm value of 2.5 gives
     * 0.0025.
     */
    private val revenueDivision = 1000f
    /**
     * Turns the session's millisecond skip threshold into seconds, e.g. 5000 becomes 5.
     */
    private val milliToSeconds = 1000L



    /**
     * Reads settings, device data, session limits and regulatory strings at call time, so each
     * request carries their current values rather than values captured at construction.
     */
    private suspend fun createAdRequest(
        context: Context,
        adFormat: Placement,
        bannerSize: InternalBannerSize,
        bundleID: String,
        advertisingId: String,
        deviceId: String?,
        isTestAds: Boolean,
        currentVolume: Float,
        sdkVersion: String,
        isCached: Boolean,
        adUnitId: String,
        moment: Moment? = null
    ): EvtavioAdRequest {

        // Only this result, not the raw advertisingId argument, goes into the Device sent with the
        // request.
        val fetchAdvertisingId = advertisingIdUtility.fetchAdvertisingId(advertisingId, deviceId)
        val appName = context.resources.getString(AppResources.string.app_name)
        val app = App(bundleID, appName)
        val backgroundAudioEnabled = evtavioSettings.backgroundModeEnabled
        val geoLocationEnabled = evtavioSettings.sendGeoLocation
        val userConsentEnabled = regulatoryService.sendConsentStrings
        val trackingPreferenceEnabled =  evtavioSettings.trackingPreference
        val settings = Settings(backgroundAudioEnabled,geoLocationEnabled, userConsentEnabled, trackingPreferenceEnabled)
        val sdk = Sdk("ANDROID", sdkVersion, settings)
        val platform = Platform(PlatformName.ANDROID, sdkVersion)
        val isDeviceIdAvailable = evtavioSettings.isDeviceIdAvailable
        val device: Device =
            deviceUtility.createDevice(
                context,
                platform,
                fetchAdvertisingId,
                deviceId,
                currentVolume,
                isDeviceIdAvailable
            )

        // Requested companion banner dimensions: MOBILE_LEADERBOARD sends 320x50, MEDIUM_RECTANGLE
        // sends 300x250, and every other size sends 0x0.
        val width: Int
        val height: Int
        when (bannerSize) {
            InternalBannerSize.MOBILE_LEADERBOARD -> {
                width = 320
                height = 50
            }
            InternalBannerSize.MEDIUM_RECTANGLE -> {
                width = 300
                height = 250
            }
            else -> {
                width = 0
                height = 0
            }
        }

        val sessionId = sessionRepository.sessionId

        val session = Session(sessionId)

        val maxAds = sessionRepository.maxAds
        val contentRating = regulatoryService.contentRating
        val mimeTypes = sessionRepository.audioMimeTypes

        val size = Size(width, height)
        val bannerMimeTypes = sessionRepository.bannerMimeTypes
        val allowMarkup = sessionRepository.allowMarkup
        val companionBanner = CompanionBanner(size, bannerMimeTypes, allowMarkup)
        val creative = Creative(mimeTypes, companionBanner)
        // Gives an array holding one copy of the moment, or an empty array when moment is null.
        val momentsArray = getMomentsArray(moment)
        val impression = Impression(isTestAds, maxAds, isCached, contentRating, adUnitId, adFormat, creative, momentsArray)
        val gdprApplies = sessionRepository.gdprApplies
        val coppaApplies = sessionRepository.coppaApplies
        val gppString = regulatoryService.gppString
        val tcString = regulatoryService.tcString
        val usPrivacyString = regulatoryService.usPrivacyString
        val regs = Regs(gdprApplies, coppaApplies, gppString, tcString, usPrivacyString)

        return EvtavioAdRequest(session, app, device, impression, sdk, regs, null)
    }

    /**
     * Maps one response Ad to the internal model; the banner bitmap stays null here and is filled
     * in afterwards by handleAdRequestSuccess or loadImage.
     */
    private fun createAudioAd(
        ad: Ad,
        adFormat: Placement,
        bannerSize: InternalBannerSize
    ): InternalAudioAd {
        val minAdDurationForSkipButtonToAppear = sessionRepository.minAdDurationForSkipButtonToAppear
        val minAdDurationInSeconds = (minAdDurationForSkipButtonToAppear / milliToSeconds)

        // Both conditions must hold: with a 5000 ms threshold (5 s), a 4-second SKIPPABLE ad gets
        // no skip button, a 5-second one does, and any other placement never does.
        val isSkippable = (adFormat==Placement.SKIPPABLE) && ad.creative.duration >= minAdDurationInSeconds

        return InternalAudioAd(
            estimatedRevenue = ad.cpm.value / revenueDivision,
            cpm = ad.cpm,
            duration = ad.creative.duration,
            id = ad.id,
            audioClip = ad.creative.url,
            placement = adFormat,
            companionBanner = createCompanionBannerImage(
                ad,
                bannerSize),
            verification = ad.verification,
            audioTrackingEvents = ad.creative.trackingEvents,
            bannerTrackingEvents = ad.creative.companionBanner?.trackingEvents,
            showSkipBtn = isSkippable
        )
    }

    /**
     * Only handleAdRequestSuccess reaches this, through createAudioAd, which never passes bitmap,
     * so image always starts null.
     */
    private fun createCompanionBannerImage(
        ad: Ad,
        bannerSize: InternalBannerSize,
        bitmap: Bitmap? = null
    ): com.evtavio.sdk.data.models.CompanionBanner {

        val isAllowMarkup = sessionRepository.allowMarkup

        // HTML content is chosen only when the session allows markup and the markup is non-empty;
        // the condition has already checked markup for null before the forced unwrap. Otherwise
        // ImageContent gets the banner URL, which is null when the ad has no companion banner, and
        // that same case sets backupBanner to true.
        return EvtavioCompanionBanner(
            bannerSize = bannerSize,
            content = if (isAllowMarkup && ad.creative.companionBanner?.markup?.isNotEmpty() == true)
                BannerContent.HtmlContent(
                    htmlString = ad.creative.companionBanner?.markup!!
                )
            else
                BannerContent.ImageContent(
                    imageUrl = ad.creative.companionBanner?.url
                ),
            image = bitmap,
            backupBanner = (ad.creative.companionBanner == null),
            clickThroughUrl = ad.creative.companionBanner?.clickthroughUrl
        )
    }

    /**
     * A new API client is provided on every call, using the session's current timeout and the base
     * URL chosen from the current advertising ID. The request body is built inside the safeApiCall
     * block, so exceptions thrown while building it go through safeApiCall as well. A missing
     * bundle ID or API key falls back to an empty string, although requestAd has already checked
     * both.
     */
    private suspend fun getAd(
        context: Context,
        adFormat: Placement,
        bannerSize: InternalBannerSize,
        isTestAds: Boolean,
        isCached: Boolean,
        adUnitId: String,
        moment: Moment? = null
    ): Resource<Response<EvtavioAds>> {

        return safeApiCall {
            networkModule.provideAdsApi(
                remoteDataSource = RemoteDataSource(getAdRequestBaseURL()),
                timeout = sessionRepository.requestTimeout
            ).getAd(
                adRequest = createAdRequest(
                    context,
                    adFormat,
                    bannerSize,
                    evtavioSettings.bundleId ?: "",
                    advertisingId,
                    deviceId,
                    isTestAds,
                    volumeService.getCurrentVolume(),
                    sdkVersion,
                    isCached,
                    adUnitId,
                    moment
                ),
                pathUrl = getAdRequestPathURL(),
                apiKey = evtavioSettings.apiKey ?: "",
                headers = sessionRepository.headers
            )
        }
    }

    /**
     * Tracking and non-tracking endpoints differ in base URL here and in path in
     * getAdRequestPathURL; both use the same validity check, so they always agree for a given
     * advertisingId.
     */
    private fun getAdRequestBaseURL(): String {
        val isAdvertisingIdValid = evtavioSettings.isAdvertisingIdValid(advertisingId)
        return if (isAdvertisingIdValid) {
            sessionRepository.baseTrackingURL
        } else {
            sessionRepository.baseNonTrackingURL
        }
    }

    private fun getAdRequestPathURL(): String {
        val isAdvertisingIdValid = evtavioSettings.isAdvertisingIdValid(advertisingId)
        return if (isAdvertisingIdValid) {
            sessionRepository.pathTrackingURL
        } else {
            sessionRepository.pathNonTrackingURL
        }
    }

    private suspend fun getAdsResponse(
        context: Context,
        adFormat: Placement,
        bannerSize: InternalBannerSize,
        isTestAds: Boolean,
        isCached: Boolean,
        adUnitId: String,
        moment: Moment? = null
    ): Pair<AdRequestResult, List<InternalAudioAd>?> {
        // Loading is treated as FAILED with no ads. Any exception reaching here becomes a failure
        // with a null error code, which lands in the default branch of handleAdRequestFailure and
        // records no error.
        return try {
            when (val response = getAd(context, adFormat, bannerSize, isTestAds, isCached, adUnitId, moment)) {
                is Resource.Success -> {
                    handleAdRequestSuccess(context, response.value, adFormat, bannerSize, isCached)
                }
                is Resource.Failed -> {
                    handleAdRequestFailure(response.errorType, response.message, isCached)
                }
                is Resource.Loading -> {
                    Pair(AdRequestResult.FAILED, null)
                }
            }
        } catch (e: Exception) {
            handleAdRequestFailure(null, e.message, isCached)
        }
    }

    private fun getMomentsArray(moment: Moment?): Array<Moment> {
        return moment?.let { Moment(it.amid,it.customEventName) }?.let { arrayOf(it) } ?: arrayOf()
    }

    /**
     * Maps an error code to a result and always returns a null ad list. NO_AD_AVAILABLE gives
     * NO_AD_AVAILABLE; INCORRECT_API and every other code give FAILED. In the first two branches
     * isCached chooses log over print; the default branch always uses log.
     */
    private fun handleAdRequestFailure(
        errorCode: Int?,
        errorMessage: String?,
        isCached: Boolean
    ): Pair<AdRequestResult, List<InternalAudioAd>?> =
        when (errorCode) {
            ApiStatusCodes.NO_AD_AVAILABLE -> {
                logAdResult(isCached, "Ad request ended: no ad available.")
                AdRequestResult.NO_AD_AVAILABLE
            }
            ApiStatusCodes.INCORRECT_API -> {
                logAdResult(
                    isCached,
                    "Ad request failed: authentication error, please check that you have added your asset to the dashboard and your API key is correct."
                )
                AdRequestResult.FAILED
            }
            else -> {
                logAdResult(true, "Ad request failed. Error: $errorMessage")
                AdRequestResult.FAILED
            }
        }.let { result ->
            if (errorCode != null && errorCode in 400..599) {
                errorHandler.recordError(UnknownError(errorCode, errorMessage))
            }
            Pair(result, null)
        }

    private suspend fun handleAdRequestSuccess(
        context: Context,
        response: Response<EvtavioAds>,
        adFormat: Placement,
        bannerSize: InternalBannerSize,
        isCached: Boolean,
    ): Pair<AdRequestResult, List<InternalAudioAd>?> {
        // Resource.Success can still hold a non-success HTTP code, so any code other than
        // SUCCESS_CODE goes to the failure path with the response message.
        if (response.code() != ApiStatusCodes.SUCCESS_CODE) {
            return handleAdRequestFailure(response.code(), response.message(), isCached)
        }

        val ads = response.body()?.ads
        // A success code with a missing or empty ad list is still a failure, passed on with the
        // success code, so the result depends on how handleAdRequestFailure maps that code.
        if (ads.isNullOrEmpty()) {
            return handleAdRequestFailure(response.code(), "response.body()?.ads is null or empty", isCached)
        }

        val audioAds: MutableList<InternalAudioAd> = mutableListOf()
        // Ads are handled in order, and each banner download is awaited before the next ad starts,
        // so the total time grows with the number of ads.
        ads.forEach {
            val audioAd = createAudioAd(it, adFormat, bannerSize)
            val companionBannerUrl: String? = it.creative.companionBanner?.url

            // The download happens only when background mode is on and the ad has a banner URL;
            // otherwise the bundled fallback drawable is used as the image, but backupBanner is
            // left as createCompanionBannerImage set it.
            if (evtavioSettings.backgroundModeEnabled && companionBannerUrl != null) {
                loadImage(context ,companionBannerUrl, audioAd)
            } else {
                val drawable = ContextCompat.getDrawable(context, AppResources.drawable.fallback_banner_rectangle)
                audioAd.companionBanner?.image = drawable?.toBitmap()
            }
            audioAds.add(audioAd)
        }

        amDebug.log("Ad request completed.")
        return Pair(AdRequestResult.FINISHED, audioAds)
    }

    /**
     * Missing or empty bytes give the fallback drawable and set backupBanner to true. An exception
     * is only logged, which leaves the image null. BitmapFactory returns null for data it cannot
     * decode, so undecodable bytes also leave the image null.
     */
    private suspend fun loadImage(context: Context, imageUrl: String, audioAd: InternalAudioAd) {
        try {
            val imageBytes: ByteArray? = imageDownloadService.downloadImage(imageUrl)
            if (imageBytes != null && imageBytes.isNotEmpty()) {
                val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                audioAd.companionBanner?.image = bitmap
                amDebug.print("Ad request completed.")
            } else {
                val drawable = ContextCompat.getDrawable(context, AppResources.drawable.fallback_banner_rectangle)
                audioAd.companionBanner?.image = drawable?.toBitmap()
                audioAd.companionBanner?.backupBanner = true
                amDebug.print("Ad request completed.")
            }
        } catch (e: Exception) {
            amDebug.log("Error while loading the image.")
        }
    }

    /**
     * With debugOnly true the message goes to amDebug.log, otherwise to amDebug.print.
     */
    private fun logAdResult(debugOnly: Boolean, message: String) = if (debugOnly) amDebug.log(message) else {
        amDebug.print(message)
    }

    /**
     * Affects only requests started after this call; a request already in flight keeps the URL it
     * chose.
     */
    override fun onAdvertisingIdRetrieve(advertisingId: String) {
        this.advertisingId = advertisingId
    }

    override suspend fun requestAd(
        context: Context,
        bannerSize: InternalBannerSize,
        adFormat: Placement,
        isTestAds: Boolean,
        isCached: Boolean,
        adUnitId: String,
        moment: Moment?
    ): Pair<AdRequestResult, List<InternalAudioAd>?> {
        // Both values must be non-null before any network work; if either is missing, this prints
        // a message and returns FAILED with no ads.
        if (evtavioSettings.apiKey != null && evtavioSettings.bundleId != null) {
            amDebug.log("Ad request started.")
            return getAdsResponse(context, adFormat, bannerSize, isTestAds, isCached, adUnitId, moment)
        } else {
            amDebug.print("Can't request and play ad: API key or bundle ID is missing. Please ensure the initialize function is called.")
            return Pair(AdRequestResult.FAILED, null)
        }
    }

}
