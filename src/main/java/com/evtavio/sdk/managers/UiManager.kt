/*
 * Runs the on-screen side of an audio ad: it binds the host app's views from an ad configuration,
 * reacts to playback and pause events, and keeps the countdown text, progress bar, skip, stop and
 * unmute controls and the companion banner in step with playback. prepareForAd binds views and
 * click listeners and stores the ad unit id. playAd stores the ad, its timing in milliseconds and
 * whether it is skippable. The ready, started and timer callbacks then update the shared view
 * fields, and onAdPlaybackCompleted hides everything and sets adCompleted so late banner loads
 * stop. Handlers are registered in init and removed by unsubscribeCallbacks.
 */
package com.evtavio.sdk.managers

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.evtavio.sdk.AppResources
import com.evtavio.sdk.data.enums.InternalBannerSize
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.EvtavioCompanionBanner
import com.evtavio.sdk.data.models.BannerContent
import com.evtavio.sdk.data.models.CompanionBanner
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.ReportAdConfiguration
import com.evtavio.sdk.data.models.RewardedBannerAdConfiguration
import com.evtavio.sdk.data.models.SkippableBannerAdConfiguration
import com.evtavio.sdk.data.responses.AudioAd
import com.evtavio.sdk.interfaces.managers.IAdPauseManager
import com.evtavio.sdk.interfaces.managers.IPlaybackTrackerCallback
import com.evtavio.sdk.interfaces.managers.IUiManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.VolumeService
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.utility.URLUtils

/**
 * Registers its playback and pause handlers in init, so every instance is subscribed as soon as it
 * is built. The image loader defaults to one built from the same context and error handler.
 */
internal class UiManager(
    val context: Context,
    private val playbackManager: PlaybackManager,
    private val amDebug: IAMDebug,
    private val clickthroughManager: ClickthroughManager,
    private val adPauseManager: IAdPauseManager,
    private val sessionRepository: SessionRepository,
    private val volumeService: VolumeService,
    private val errorHandler: ErrorHandler,
    private val imageLoader: ImageLoader = ImageLoader(context, errorHandler)
): IUiManager, IPlaybackTrackerCallback {
    /**
     * Used both ways: playAd multiplies seconds by it to get milliseconds, and the countdown
     * divides milliseconds by it to get whole seconds.
     */
    private val milliToSeconds = 1000L
    /**
     * Each progress bar max and progress is a millisecond value divided by this with integer
     * division, so both sides of the bar use the same scale.
     */
    private val milliSecondsDivisor = 60 // This will need to work with adProgressBar.setMax
    private val rectangleFallbackDrawable = AppResources.drawable.fallback_banner_rectangle
    private val leaderboardFallbackDrawable = AppResources.drawable.fallback_banner_leaderboard
    /**
     * Selects the branch in onAdPlaybackStarted. Both playAd and onAdReadyToPlay write it from the
     * ad's companion banner, falling back to NO_BANNER.
     */
    private var bannerSize: InternalBannerSize = InternalBannerSize.NO_BANNER
    /**
     * reportAd replaces every occurrence of this token in the session's report URL with the ad id.
     */
    private val adIdPlaceholder = "{{AD_ID}}"
    /**
     * Set by onAdPlaybackCompleted and cleared by prepareForAd. While it is true,
     * loadBannerContent and showFallbackBanner return at once, so a download that finishes after
     * the ad ends cannot put a banner back on screen.
     */
    private var adCompleted: Boolean = false
    /**
     * Each listener gets the banner, its container, the ad and then the skip button, countdown
     * text, progress bar, report button and info icon, in that order.
     */
    override var onBannerDisplayed: MutableList<(CompanionBanner?, View?, InternalAudioAd?, View?, View?, View?, View?, View?) -> Unit> = mutableListOf()

    // Stored Ad Elements
    private var audioAd: InternalAudioAd? = null
    /**
     * Set last in prepareForAd and cleared on completion. Each WebView client copies the value
     * current when the WebView is created, and reportAd does nothing while it is null.
     */
    private var adUnitId: String? = null
    // Binding Elements
    private var countdownText: TextView? = null
    /**
     * The views below come from the ad configuration and may each be null. Every use goes through
     * a safe call, so a missing view is simply skipped.
     */
    private var adProgressBar: ProgressBar? = null
    private var skipButton: View? = null
    private var unmutePrompt: View? = null
    private var raiseVolumeButton: View? = null
    private var stopButton: View? = null
    private var adPlayingNotice: View? = null
    private var bannerLeaderBoard: ViewGroup? = null
    private var bannerRectangle: ViewGroup? = null
    private var reportButton: Button? = null
    private var infoIcon: ImageView? = null
    /**
     * Set by playAd from showSkipBtn. It decides which countdown formula countDownTimerLong and
     * setProgressBar use.
     */
    private var skippable = false
    /**
     * Both timer fields hold milliseconds; playAd converts them from the seconds it receives.
     */
    private var timerTotalDuration = 0L
    private var timerStartingPoint = 0L
    /**
     * Added before dividing by 1000, so the shown seconds round up for most fractions. For
     * example, 2,100 ms left gives (2100 + 900) / 1000 = 3 rather than 2.
     */
    private val timeBuffer = 900L
    /**
     * Both pause handlers ignore which reason changed and recompute the prompt from the full
     * current set of reasons.
     */
    private val onPauseReasonAdded: (PauseAdEnum) -> Unit = fun(_: PauseAdEnum) { updateUnmutePrompt() }
    private val onPauseReasonRemoved: (PauseAdEnum) -> Unit = fun(_: PauseAdEnum) { updateUnmutePrompt() }
    /**
     * Before playback it refreshes the unmute prompt, stores the banner size and shows the
     * starting countdown. A skippable ad starts from the skip delay; any other ad starts from its
     * duration.
     */
    private val onAdReadyToPlay: (InternalAudioAd) -> Unit = { audioAd ->
        updateUnmutePrompt()
        this.bannerSize = audioAd.companionBanner?.bannerSize ?: InternalBannerSize.NO_BANNER
        if (audioAd.showSkipBtn){
            setSkippableAdCountdownProgressAndText()
        } else {
            setRewardedAdCountdownProgressAndText(audioAd)
        }
    }
    /**
     * Hides stop and skip, then lays out the banner for the stored size. unsubscribeCallbacks
     * removes whatever this property holds at that time, so the lambda registered in init must
     * still be here when it runs.
     */
    var onAdPlaybackStarted: (InternalAudioAd) -> Unit = { startedAudioAd ->
        stopButton?.visibility = View.GONE
        skipButton?.visibility = View.GONE
        when (bannerSize) {
            // With no banner, only the playing notice and the countdown are shown.
            InternalBannerSize.NO_BANNER -> handleNoBanner()
            InternalBannerSize.MEDIUM_RECTANGLE -> handleBanner(startedAudioAd, bannerRectangle, rectangleFallbackDrawable)
            InternalBannerSize.MOBILE_LEADERBOARD -> handleBanner(startedAudioAd, bannerLeaderBoard, leaderboardFallbackDrawable)
            else -> {}
        }
    }
    /**
     * On resume the unmute prompt and the stop button are hidden together.
     */
    private val onAdResume: () -> Unit = {
        hideUnmutePrompt()
    }

    /**
     * Drops the view references only while no ad is stored. Banner and report views are not
     * touched here; initializeUiElements clears the banners itself, and initializeReportAd
     * reassigns the report views.
     */
    private fun clearAllViewElements() {
        if (this.audioAd == null){
            skipButton = null
            adPlayingNotice = null
            raiseVolumeButton = null
            stopButton = null
            unmutePrompt = null
            countdownText = null
            adProgressBar = null
        }
    }

    /**
     * A value of 0 means no placeholder image. FIT_XY stretches the image to fill the container.
     * The view is not clickable, so taps reach the container's own click listener.
     */
    private fun createImageView(@DrawableRes fallbackDrawable: Int = 0): ImageView {
        return ImageView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            scaleType = ImageView.ScaleType.FIT_XY
            if (fallbackDrawable != 0) {
                setImageResource(fallbackDrawable)
            }
            isClickable = false
        }
    }

    @SuppressLint("ClickableViewAccessibility", "SetJavaScriptEnabled")
    private fun createWebView(): WebView {
        // The client is built with the adUnitId current at creation time, so prepareForAd must
        // have stored it before a banner is loaded.
        return WebView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Settings apply only to this banner WebView, which holds one inline HTML document per
            // load.
            settings.apply {
                // Basic JavaScript support for visual elements
                javaScriptEnabled = true

                // Hide scroll bars
                isVerticalScrollBarEnabled = false
                isHorizontalScrollBarEnabled = false

                // Set zoom level appropriately for the ad placement
                useWideViewPort = true
                loadWithOverviewMode = true

                // Set text zoom to normal size
                textZoom = 100

                // Block content and file access
                allowContentAccess = false
                allowFileAccess = false

                // Disable DOM storage
                domStorageEnabled = false

                // Set the initial scale to fit content
                setInitialScale(100)
            }

            // Set up click handling through our clickthrough manager
            webViewClient = CustomWebViewClient(clickthroughManager, this.context, adUnitId)

            // Consume move events so the banner content can't be dragged or scrolled
            setOnTouchListener { _, event ->
                event?.action == MotionEvent.ACTION_MOVE
            }
        }
    }

    /**
     * In both branches the countdown is shown straight away, whether or not the banner content has
     * finished loading.
     */
    private fun handleBanner(audioAd: InternalAudioAd, bannerView: ViewGroup?, @DrawableRes fallbackDrawable: Int) {
        // Requires the companion banner to be an EvtavioCompanionBanner. A null or any other type
        // makes this cast throw.
        val evtavioCompanionBanner = audioAd.companionBanner as EvtavioCompanionBanner

        // A null flag counts as false here, so only an explicit true skips the download.
        if (evtavioCompanionBanner.backupBanner == true) {
            showFallbackBanner(bannerView, fallbackDrawable)
        } else {
            // This callback runs only once the content is shown: it notifies listeners and
            // collapses the report controls to the info icon.
            loadBannerContent(evtavioCompanionBanner.content, bannerView, fallbackDrawable) {
                notifyBannerDisplayed(audioAd.companionBanner, bannerView, audioAd)
                handleReportAdButtonsVisibility()
            }
        }
        showCountdownTimer()
    }

    /**
     * Used when the ad has no companion banner: the notice takes the banner's place beside the
     * timer.
     */
    private fun handleNoBanner() {
        showAdPlayingNotice()
        showCountdownTimer()
    }

    /**
     * Sets the collapsed report state: info icon visible, report button hidden.
     * setupComponentInteractions switches between the two.
     */
    private fun handleReportAdButtonsVisibility() {
        infoIcon?.let { toggleVisibility(it, true) }
        reportButton?.let { toggleVisibility(it, false) }
    }

    /**
     * The stop button belongs to the unmute prompt, so it is hidden with it.
     */
    private fun hideUnmutePrompt() {
        unmutePrompt?.visibility = View.GONE
        stopButton?.visibility = View.GONE
    }

    /**
     * Only one container is stored, by size. Any size other than MOBILE_LEADERBOARD goes into the
     * rectangle slot. The leaderboard starts GONE and takes no layout space; the rectangle starts
     * INVISIBLE and keeps its space.
     */
    private fun initializeBanners(bannerSize: InternalBannerSize, bannerContainer: ViewGroup?) {
        if (bannerSize == InternalBannerSize.MOBILE_LEADERBOARD) {
            this.bannerLeaderBoard = bannerContainer
        } else {
            this.bannerRectangle = bannerContainer
        }

        bannerLeaderBoard?.apply {
            isClickable = true
            visibility = View.GONE
        }

        bannerRectangle?.apply {
            isClickable = true
            visibility = View.INVISIBLE
        }
    }

    /**
     * Click handling is wired only when both the button and the icon are present.
     */
    private fun initializeReportAd(reportConfiguration: ReportAdConfiguration) {
        infoIcon = reportConfiguration.infoIcon
        reportButton = reportConfiguration.reportAdButton

        reportButton?.let { button ->
            infoIcon?.let { icon -> setupComponentInteractions(button, icon) }
        }
    }

    /**
     * Rewarded layouts bind the unmute prompt with its raise-volume and stop buttons but no skip
     * button; the prompt and stop button start hidden.
     */
    private fun initializeRewardedBannerUiElements(rewardedBannerAdConfiguration: RewardedBannerAdConfiguration) {
        this.countdownText = rewardedBannerAdConfiguration.countdownConfiguration.countdownText
        initializeBanners(rewardedBannerAdConfiguration.bannerConfiguration.bannerSize.toInternal(), rewardedBannerAdConfiguration.bannerConfiguration.bannerContainer
        )
        this.adProgressBar = rewardedBannerAdConfiguration.countdownConfiguration.timerFill
        this.unmutePrompt = rewardedBannerAdConfiguration.unmutePrompt.unmutePrompt
        this.raiseVolumeButton = rewardedBannerAdConfiguration.unmutePrompt.raiseVolumeButton
        this.stopButton = rewardedBannerAdConfiguration.unmutePrompt.stopAdButton
        unmutePrompt?.visibility = View.GONE
        stopButton?.visibility = View.GONE
    }

    /**
     * The skip button starts hidden. updateBannerUiViews reveals it once the skip delay has run
     * out.
     */
    private fun initializeSkippableBannerUiElements(skippableBannerAdConfiguration: SkippableBannerAdConfiguration) {
        this.countdownText = skippableBannerAdConfiguration.countdownConfiguration.countdownText
        initializeBanners( skippableBannerAdConfiguration.bannerConfiguration.bannerSize.toInternal(),  skippableBannerAdConfiguration.bannerConfiguration.bannerContainer)
        this.adProgressBar = skippableBannerAdConfiguration.countdownConfiguration.timerFill
        this.skipButton = skippableBannerAdConfiguration.skipButton
        unmutePrompt?.visibility = View.GONE
        skipButton?.visibility = View.GONE
    }

    /**
     * Clears the container first so content from a previous ad is removed. Null or unknown content
     * leaves the container empty, and onBannerShowSuccess is not called.
     */
    private fun loadBannerContent(
        bannerContent: BannerContent?,
        container: ViewGroup?,
        @DrawableRes fallbackDrawable: Int,
        onBannerShowSuccess: () -> Unit
    ) {
        if (adCompleted) return
        container?.removeAllViews()
        when (bannerContent) {
            is BannerContent.ImageContent -> loadImageBanner(
                imageUrl = bannerContent.imageUrl,
                container = container,
                fallbackDrawable = fallbackDrawable,
                onBannerShowSuccess = onBannerShowSuccess
            )

            is BannerContent.HtmlContent -> loadHtmlBanner(
                htmlString = bannerContent.htmlString,
                container = container,
                onBannerShowSuccess = onBannerShowSuccess
            )

            else -> { /* No valid content type provided */ }
        }
    }

    /**
     * The null base URL and UTF-8 HTML are handed to the WebView. Success is reported as soon as
     * the view is added, not when the page finishes loading.
     */
    private fun loadHtmlBanner(htmlString: String, container: ViewGroup?, onBannerShowSuccess: () -> Unit) {

        val webView = createWebView()
        webView.loadDataWithBaseURL(
            null,
            htmlString,
            "text/html",
            "UTF-8",
            null
        )
        container?.apply {
            addView(webView)
            visibility = View.VISIBLE
        }
        onBannerShowSuccess()

    }

    /**
     * The empty image view is added and the container shown before the download starts. On failure
     * the banner is marked as a backup, so a later handleBanner for the same ad goes straight to
     * the fallback.
     */
    private fun loadImageBanner(imageUrl: String?, container: ViewGroup?, @DrawableRes fallbackDrawable: Int, onBannerShowSuccess: () -> Unit) {

        val imageView = createImageView()
        container?.apply {
            addView(imageView)
            visibility = View.VISIBLE
        }
        imageLoader.downloadImage(
            url = imageUrl,
            imageView = imageView,
            fallbackDrawable = fallbackDrawable,
            onFailure = {
                (audioAd?.companionBanner as? EvtavioCompanionBanner)?.backupBanner = true
                showFallbackBanner(container, fallbackDrawable)
            },
            onSuccess = {
                onBannerShowSuccess()
            }
        )
    }

    /**
     * Passes the view fields as they are at call time, so any that are unbound arrive as null.
     */
    private fun notifyBannerDisplayed(banner: CompanionBanner?, view: View?, audioAd: InternalAudioAd?) {
        onBannerDisplayed.forEach { it.invoke(
            banner,
            view,
            audioAd,
            skipButton,
            countdownText,
            adProgressBar,
            reportButton,
            infoIcon) }
    }

    /**
     * Opens a report only while both an ad id and an ad unit id are set, that is between
     * prepareForAd with playAd and completion.
     */
    private fun reportAd() {
        val adId = audioAd?.id
        if (adId != null && adUnitId != null){
            val url = sessionRepository.adReportURL.replace(adIdPlaceholder, adId)
            URLUtils.openURL(context, url)
        }
    }

    /**
     * The URL is captured when playAd runs. Both containers get the listener, even though only one
     * of them is bound.
     */
    private fun setBannerImageClickListener(clickThroughUrl: String?) {
        bannerLeaderBoard?.setOnClickListener {  clickthroughManager.clickThrough(context, clickThroughUrl, adUnitId)  }
        bannerRectangle?.setOnClickListener {  clickthroughManager.clickThrough(context, clickThroughUrl, adUnitId)  }
    }

    @SuppressLint("SetTextI18n")
    private fun setProgressBar(currentPosition: Long, contentDuration: Long) {
        // Skippable example: duration 30,000, position 2,000, skip delay 5,000. Remaining is
        // 28,000, skipTime is 28,000 − 25,000 + 900 = 3,900, so the text shows 3. Max is 5,000/60
        // = 83 and progress is 83 − 33 = 50. Non-skippable example: total 30,000, start 20,000,
        // position 5,000. Remaining is 15,000, so the text shows 15, max is 500 and progress is
        // 333 − 83 = 250. Any exception is recorded and logged, not rethrown.
        try {
            val timeUntilSkipAppears = sessionRepository.getTimeUntilSkipAppears()
            val countDownTimerLong = countDownTimerLong(currentPosition, contentDuration)

            if (skippable) {
                // Calculate how much time is left until the skip button appears
                val skipTime =
                    countDownTimerLong - (contentDuration - timeUntilSkipAppears) + timeBuffer

                // Update countdown text
                countdownText?.text = (skipTime / milliToSeconds).toString()

                // Scale progress bar appropriately
                adProgressBar?.max = (timeUntilSkipAppears / milliSecondsDivisor).toInt()

                // Update progress bar
                adProgressBar?.progress =
                    ((timeUntilSkipAppears / milliSecondsDivisor) - (currentPosition / milliSecondsDivisor)).toInt()
            } else {
                // Countdown for non-skippable ads
                val countdownSeconds =
                    ((countDownTimerLong + timeBuffer) / milliToSeconds).toInt()
                countdownText?.text = countdownSeconds.toString()

                // Update progress bar for non-skippable ad
                adProgressBar?.max = (timerTotalDuration / milliSecondsDivisor).toInt()

                // Calculate current progress and update progress bar
                val currentProgress =
                    (timerStartingPoint / milliSecondsDivisor) - (currentPosition / milliSecondsDivisor)
                adProgressBar?.progress = currentProgress.toInt()
            }
        } catch (e: Exception) {
            errorHandler.recordError(
                UnknownError(
                    message = "UiManager: Failed to update progress bar: ${e.message}"
                ), audioAd?.id
            )
            amDebug.log("Failed to update progressbar: ${e.message}")
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setRewardedAdCountdownProgressAndText(audioAd: AudioAd) {
        // Only the text is set, to the duration converted to Int; the progress bar is left as it
        // was.
        val duration = audioAd.duration.toInt()
        countdownText?.text = duration.toString()
    }

    private fun setSkipButtonClickListener() {
        // A skip request goes to the playback manager; the UI itself changes when playback
        // callbacks arrive.
        skipButton?.setOnClickListener { playbackManager.skipAd() }
    }

    @SuppressLint("SetTextI18n")
    private fun setSkippableAdCountdownProgressAndText() {
        // Starts with a full bar. For a 5,000 ms delay the text is 5 and max and progress are both
        // 83.
        val timeUntilSkipAppears = sessionRepository.getTimeUntilSkipAppears()
        countdownText?.text = (timeUntilSkipAppears / milliToSeconds).toString()
        adProgressBar?.max = (timeUntilSkipAppears / milliSecondsDivisor).toInt()
        adProgressBar?.progress = (timeUntilSkipAppears / milliSecondsDivisor).toInt()
    }

    private fun setStopButtonClickListener() {
        // Cancels the whole ad through the playback manager.
        stopButton?.setOnClickListener { playbackManager.cancelAd() }
    }

    private fun setTurnUpVolumeClickListener() {
        // Raises the device volume so the volume-lowered pause reason can clear, which in turn
        // hides the prompt.
        raiseVolumeButton?.setOnClickListener { volumeService.setMinVolume() }
    }

    /**
     * The two views take turns: exactly one is visible after each click.
     */
    private fun setupComponentInteractions(reportButton: Button, infoIcon: ImageView) {
        // Info icon click - show report button, hide info icon
        infoIcon.setOnClickListener {
            toggleVisibility(infoIcon, false)
            toggleVisibility(reportButton, true)
        }

        // Report button click - handle reporting and revert view
        reportButton.setOnClickListener {
            reportAd()
            toggleVisibility(reportButton, false)
            toggleVisibility(infoIcon, true)
        }
    }

    private fun showAdPlayingNotice() {
        adPlayingNotice?.visibility = View.VISIBLE
    }

    private fun showCountdownTimer() {
        countdownText?.visibility = View.VISIBLE
        adProgressBar?.visibility = View.VISIBLE
    }

    /**
     * The container is emptied and given a stretched placeholder image. Listeners are notified
     * even when the container is null, so they still learn that the ad's banner was handled.
     */
    private fun showFallbackBanner(container: ViewGroup?, @DrawableRes fallbackDrawable: Int) {
        if (adCompleted) return
        container?.apply {
            removeAllViews()
            addView(createImageView(fallbackDrawable = fallbackDrawable))
            visibility = View.VISIBLE
            isClickable = false
            handleReportAdButtonsVisibility()
        }
        notifyBannerDisplayed(audioAd?.companionBanner, container, audioAd)
    }

    private fun showUnmutePrompt() {
        unmutePrompt?.visibility = View.VISIBLE
        // The stop button is only shown while no ad is stored.
        audioAd ?: run {
            stopButton?.visibility = View.VISIBLE
        }
    }

    /**
     * Hiding uses GONE, so the view gives up its layout space.
     */
    private fun toggleVisibility(view: View, show: Boolean) {
        view.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * A null position is ignored. A non-skippable ad always updates the bar. A skippable ad
     * updates the bar until skipTime reaches 0, then shows skip and hides the timer views. For
     * example, 30,000 duration, 10,000 position and 5,000 delay give 20,000 − 25,000 = −5,000. The
     * GONE check makes this swap happen once, not on every tick.
     */
    private fun updateBannerUiViews(currentPosition: Long?, contentDuration: Long) {
        currentPosition?.let {
            val countDownTimerLong = countDownTimerLong(it, contentDuration)

            // Handle non-skippable case first
            if (!skippable) {
                setProgressBar(it, contentDuration)
                return
            }

            // Calculate remaining time until skip appears
            val timeUntilSkipAppears = sessionRepository.getTimeUntilSkipAppears()
            val skipTime = countDownTimerLong - (contentDuration - timeUntilSkipAppears)

            // If more time remains until skip appears, update progress
            if (skipTime > 0) {
                setProgressBar(it, contentDuration)
            } else {
                // Handle skip button visibility when timer completes
                if (skipButton?.visibility == View.GONE) {
                    skipButton?.visibility = View.VISIBLE
                    unmutePrompt?.visibility = View.GONE
                    adProgressBar?.visibility = View.GONE
                    countdownText?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Reads the ad from the playback manager, not the stored field. Skippable placements never
     * show the prompt; otherwise it is shown only while the PhoneVolumeLowered pause reason is
     * active.
     */
    private fun updateUnmutePrompt() {
        if (playbackManager.audioAd == null){
            hideUnmutePrompt()
            return
        }
        val adPlaying = playbackManager.audioAd
        if (adPlaying?.placement == Placement.SKIPPABLE){
            hideUnmutePrompt()
            return
        }
        if (adPauseManager.hasPauseReason(PauseAdEnum.PhoneVolumeLowered)) {
            showUnmutePrompt()
        } else {
            hideUnmutePrompt()
        }
    }

    /**
     * Skippable example: 30,000 − 12,000 = 18,000, which can go negative near the end.
     * Non-skippable example: total 30,000, start 20,000, position 5,000. The offset is 10,000 +
     * 5,000 = 15,000 and the remaining time is 15,000, never below 0.
     */
    private fun countDownTimerLong(currentPosition: Long?, contentDuration: Long): Long {
        return if (currentPosition == null){
            0L
        } else {
            if (skippable){
                contentDuration - currentPosition
            } else {
                // time remaining is the total duration minus the current position of the content,
                // offset by the time already elapsed before the ad call.
                val currentPositionOffset = (timerTotalDuration - timerStartingPoint) + currentPosition
                val timeRemaining = (timerTotalDuration - currentPositionOffset)
                timeRemaining.coerceAtLeast(0L)
            }
        }
    }

    /**
     * Both banner slots are nulled first so the size-based store in initializeBanners starts from
     * a clean state. A null or other configuration type throws, which also lets the report
     * configuration be read without a null check after the when.
     */
    override fun initializeUiElements(context: Context, adConfiguration: AdConfiguration?) {
        this.bannerLeaderBoard = null
        this.bannerRectangle = null
        clearAllViewElements()

        when (adConfiguration) {
            is SkippableBannerAdConfiguration -> {
                initializeSkippableBannerUiElements(adConfiguration)
            }
            is RewardedBannerAdConfiguration -> {
                initializeRewardedBannerUiElements(adConfiguration)
            }
            else -> {
                throw IllegalArgumentException("Unsupported ad configuration type: $adConfiguration")
            }
        }

        initializeReportAd(adConfiguration.reportAdConfiguration)
    }

    /**
     * A null ad gives no banner and a non-skippable countdown. The timer arguments are in seconds;
     * for example, 30 and 20 become 30,000 and 20,000.
     */
    fun playAd(audioAd: InternalAudioAd?, totalTimer: Long, timerStartingPointSecs: Long) {
        this.audioAd = audioAd
        val companionBanner = audioAd?.companionBanner
        setBannerImageClickListener(companionBanner?.clickThroughUrl)
        this.bannerSize = audioAd?.companionBanner?.bannerSize ?: InternalBannerSize.NO_BANNER
        this.skippable = audioAd?.showSkipBtn ?: false
        this.timerTotalDuration = totalTimer * milliToSeconds
        this.timerStartingPoint = timerStartingPointSecs * milliToSeconds
    }

    /**
     * adCompleted is reset first so this ad's banners may load. If binding throws, the remaining
     * listeners and adUnitId are not set, and the error is recorded with whatever ad is still
     * stored.
     */
    fun prepareForAd(adConfiguration: AdConfiguration?, adUnitId: String){
        try {
            adCompleted = false
            initializeUiElements(context, adConfiguration)
            setTurnUpVolumeClickListener()
            setSkipButtonClickListener()
            setStopButtonClickListener()
            this.adUnitId = adUnitId
        } catch (e: Exception) {
            amDebug.log("Failed to setup UI elements due to an invalid configuration.")
            errorHandler.recordError(UnknownError(code = 600 , message = "Failed to setup UI elements: ${e.message}"), audioAd?.id)
        }
    }

    /**
     * Holds its own copy of the ad unit id, fixed when the banner's WebView was created.
     */
    private class CustomWebViewClient(
        val clickthroughManager: ClickthroughManager,
        val context: Context,
        val adUnitId: String?
    ) : WebViewClient() {

        /**
         * Returning true for every request keeps the WebView on the banner. Each requested URL is
         * handed to the clickthrough manager instead.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Route navigation through the clickthrough manager
            request?.let { req -> req.url?.let { clickthroughManager.clickThrough(context, it.toString(), adUnitId) }  }
            // Prevent navigation to other pages
            return true
        }

        /**
         * Once loading finishes, runs a javascript: URL that sets a style property with that name
         * on the page body.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            // Set a content security policy property on the page body
            view?.loadUrl("javascript:document.body.style.setProperty('content-security-policy', \"default-src 'self' 'unsafe-inline'\");")
        }
    }

    /**
     * Removes the same references init added. Without this, the playback and pause managers keep
     * calling into this instance.
     */
    fun unsubscribeCallbacks(){
        playbackManager.onAdResume.remove(onAdResume)
        playbackManager.onAdPlaybackStarted.remove(onAdPlaybackStarted)
        adPauseManager.onPauseReasonAdded.remove(onPauseReasonAdded)
        adPauseManager.onPauseReasonRemoved.remove(onPauseReasonRemoved)
        playbackManager.onAdReadyToPlay.remove(onAdReadyToPlay)
    }

    /**
     * Handlers may fire before prepareForAd binds any views; the safe calls on null views make
     * those calls do nothing.
     */
    init{
        playbackManager.onAdResume.add(onAdResume)
        playbackManager.onAdPlaybackStarted.add(onAdPlaybackStarted)
        adPauseManager.onPauseReasonAdded.add(onPauseReasonAdded)
        adPauseManager.onPauseReasonRemoved.add(onPauseReasonRemoved)
        playbackManager.onAdReadyToPlay.add(onAdReadyToPlay)
    }

    // Implementation of IPlaybackTrackerCallback
    /**
     * IPlaybackTrackerCallback implementation for ad position updates
     */
    override fun onPostPlaybackTimer(currentPosition: Long?, contentDuration: Long) {
        // Called on each playback timer tick, with a position that may be null.
        updateBannerUiViews(currentPosition, contentDuration)
    }

    /**
     * adCompleted is set before pending image loads are cancelled, so a download callback that
     * still arrives is ignored. Clearing audioAd also lets the next initializeUiElements drop the
     * old view references. The playing notice becomes INVISIBLE and keeps its space; the other
     * views become GONE.
     */
    fun onAdPlaybackCompleted() {
        adCompleted = true
        imageLoader.cancelPendingOperations()
        audioAd = null
        adUnitId = null
        unmutePrompt?.visibility = View.GONE
        adPlayingNotice?.visibility = View.INVISIBLE
        countdownText?.visibility = View.GONE
        adProgressBar?.visibility = View.GONE
        skipButton?.visibility = View.GONE
        bannerLeaderBoard?.visibility = View.GONE
        bannerRectangle?.visibility = View.GONE
        stopButton?.visibility = View.GONE
        reportButton?.visibility = View.GONE
        infoIcon?.visibility = View.GONE
    }
}
