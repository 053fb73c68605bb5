/*
 * Wraps the EvtaVio plugin for skippable audio banner ads, from setup through display to the
 * playback callbacks. initialiseEvtaVioSDK creates the plugin, registers the lifecycle callback
 * and starts a 10-second availability poll. The plugin's onSDKInitialized callback sets
 * _isInitialised, which gates the public methods. showAd adds a full-screen overlay layout and
 * asks the plugin to play the ad. Playback callbacks then reach the onAdPlayback* methods. These
 * clear the overlay, update shared-preference timestamps and send tracking events through
 * AudioAdController. The main-thread handler runs both the poll and the overlay removal.
 */
package in.mellavo.admon.src.audio.evtaVio;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtavio.sdk.EvtavioPlugin;
import com.evtavio.sdk.data.callbacks.AdEcpm;
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus;
import com.evtavio.sdk.data.callbacks.EvtavioAdData;
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm;
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence;
import com.evtavio.sdk.data.enums.BannerSize;
import com.evtavio.sdk.data.enums.FailureReason;
import com.evtavio.sdk.data.enums.InitializationStatus;
import com.evtavio.sdk.data.enums.PauseAdEnum;
import com.evtavio.sdk.data.models.BannerConfiguration;
import com.evtavio.sdk.data.models.CountdownConfiguration;
import com.evtavio.sdk.data.models.Moment;
import com.evtavio.sdk.data.models.ReportAdConfiguration;
import com.evtavio.sdk.data.models.SkippableBannerAdConfiguration;
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.audio.AudioAdController;
import in.mellavo.admon.src.audio.model.EvtaVioUiConfig;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.controller.TrackingHandler;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.model.FileManager;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

/**
 * Wraps the EvtaVio SDK for audio ads. It initialises the SDK, shows the skippable banner ad and
 * forwards lifecycle events to AudioAdController tracking.
 */
public class EvtaVioMediation {

    /**
     * Receives every tracking event, the placement-name updates, retry requests and the destroy
     * threshold used by this wrapper.
     */
    private final AudioAdController _audioAdController;
    private EvtavioPlugin _evtaVioPlugin;

    /**
     * Set only inside onSDKInitialized, not when the plugin is created. Calls made between
     * initialiseEvtaVioSDK and that callback are therefore ignored by showAd, forceCloseAd,
     * handleActivityState and getAvailableCPM.
     */
    private boolean _isInitialised = false;
    private boolean _consentGranted = false;
    private boolean _isAdAvailable = false;
    private boolean _isAdAvailableForTracking = false;
    private double _availableCPM = 0.0;
    /**
     * Counts playback starts since the last forced destroy. It is reset to 0 once it reaches the
     * controller's destroy count.
     */
    private int _numAdShownBackToBack = 0;
    /**
     * Written just before playAd and read when playback starts, so the gap between the two is
     * reported as the time to view.
     */
    private long _showAttemptAt = 0;
    private boolean _adAvailabilityChecked = false;
    /**
     * Selects the UI config whose layout and view ids showAd uses. The same value is reported with
     * the logo_position event.
     */
    private int uiVariant = 0;
    private boolean isPolling = false;
    /**
     * Holds the overlay currently added by showAd, or null. Only removeOverlayView clears it.
     */
    private View _overlayView;
    /**
     * Bound to the main looper, so the poll and the overlay removal both run on the UI thread,
     * whichever thread schedules them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fires tracking only when availability changes between two ticks, not on every tick. The
     * first tracked value is false, so an ad that is missing at the first tick fires nothing. An
     * ad that appears fires load with its eCPM, and an ad that later disappears fires load_fail
     * with the device volume.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            boolean currentAvailable = _evtaVioPlugin.isAdAvailable("skippable_320x50");

            if (currentAvailable != _isAdAvailableForTracking) {
                if (currentAvailable) {
                    _audioAdController.fireAdTracking("audio_mob", "load", "", "" + _evtaVioPlugin.getAdEcpm("skippable_320x50"));
                } else {
                    // fire fail tracking
                    Activity activity = Mediation.getInstance().getMActivity();
                    int volumePercentage = DeviceInfo.getDeviceVolumePercentage(activity);
                    _audioAdController.fireAdTracking("audio_mob", "load_fail", "fail", "" + volumePercentage);
                }

                // Storing the new state here is what stops the same event from firing again on the
                // next tick.
                _isAdAvailableForTracking = currentAvailable;
            }

            // Reposts itself every 10000 ms. Once started, the poll keeps running for the life of
            // this object, because no code here removes the callback.
            handler.postDelayed(this, 10000);
        }
    };

    public EvtaVioMediation(AudioAdController audioAdController) {
        _audioAdController = audioAdController;
    }

    /**
     * Clears the field before posting the removal. A showAd that runs afterwards can then store
     * its new overlay without the pending removal touching it, since the posted task only holds
     * the old view it captured.
     */
    private void removeOverlayView() {
        final View overlay = _overlayView;
        _overlayView = null;
        if (overlay == null) return;
        handler.post(() -> {
            // The parent check makes the removal a no-op if the view was never attached or has
            // already been detached.
            if (overlay.getParent() instanceof ViewGroup) {
                ((ViewGroup) overlay.getParent()).removeView(overlay);
            }
        });
    }

    /**
     * Builds the listener passed to the plugin. Its methods translate SDK events into the public
     * onAdPlayback* methods of this class or into tracking calls.
     */
    private IEvtavioCallback setupCallbacksForAdLifecycle() {
        return new IEvtavioCallback() {
            @Override
            public void onAdClicked(@androidx.annotation.NonNull String adUnitId) {
                Log.d("WordBliss", "mediation log: audioAds: evtaVio: OnAdClicked");
            }

            @Override
            public void onAdDataAvailable(@androidx.annotation.NonNull EvtavioAdData evtavioAdData) {
                Log.d("WordBliss", "audioads: evtavio: onAdDataAvailable: evtavioAdData = " + evtavioAdData);
            }

            @Override
            public void onAdFailed(@androidx.annotation.NonNull String adUnitOrdinal, @androidx.annotation.NonNull FailureReason failureReason) {
                Log.d("WordBliss", "mediation log: audioAds: evtaVio: onAdFailed Reason = : " + failureReason);
                Activity activity = Mediation.getInstance().getMActivity();
                int volumePercentage = DeviceInfo.getDeviceVolumePercentage(activity);
                _audioAdController.fireAdTracking("audio_mob", "load_fail", "fail", "" + volumePercentage);
                _audioAdController.checkAndRetryOnViewFail();
            }

            @Override
            public void onAdPaid(@androidx.annotation.NonNull EvtavioAdEcpm evtavioAdEcpm) {
                // Converts eCPM (revenue per thousand impressions) into revenue for this one
                // impression. For example, an eCPM of 2.5 gives 2.5 / 1000 = 0.0025.
                double revenue = evtavioAdEcpm.getEcpm() / 1000.0F;
                _audioAdController.fireILRDTracking("audio_mob", "", "", "" , revenue);
            }

            @Override
            public void onAdPlaybackPaused(@androidx.annotation.NonNull PauseAdEnum pauseAdEnum) {
                // Pause reasons arrive here with their enum name in the tracking event. The PAUSED
                // status in the switch below only logs.
                Log.d("WordBliss", "mediation log: audioAds: evtaVio: onAdPlaybackPaused: " + pauseAdEnum);
                _audioAdController.fireAdTracking("audio_mob", "pause", pauseAdEnum.toString());
            }

            @Override
            public void onAdPlaybackStatusChanged(@Nullable EvtavioAdSequence evtavioAdSequence, @androidx.annotation.NonNull AdPlaybackStatus adPlaybackStatus) {

                // Only STOPPED, FINISHED, SKIPPED, STARTED and RESUMED reach handler methods.
                // CANCELED, PAUSED and FAILED are logged and change no state.
                switch (adPlaybackStatus) {

                    case STOPPED:
                        Log.d("WordBliss", "audioads: evtavio: onAdPlaybackStatusChanged: STOPPED");
                        onAdPlaybackStopped();
                        break;
                    case FINISHED:
                        Log.d("WordBliss", "audioads: evtavio: onAdPlaybackStatusChanged: FINISHED");
                        onAdPlaybackCompleted();
                        break;
                    case CANCELED:
                        Log.d("WordBliss", "audioads: evtavio: onAdPlaybackStatusChanged: CANCELED");

                        break;
                    case SKIPPED:
                        Log.d("WordBliss", "audioads: evtavio: onAdPlaybackStatusChanged: SKIPPED");
                        onAdPlaybackSkipped();
                        break;
                    case STARTED:
                        onAdPlaybackStarted();
                        Log.d("WordBliss", "audioads: evtavio: onAdPlaybackStatusChanged: STARTED");

                        break;
                    case PAUSED:
                        Log.d("WordBliss", "audioads: evtavio: onAdPlaybackStatusChanged: PAUSED");

                        break;
                    case RESUMED:
                        Log.d("WordBliss", "audioads: evtavio: onAdPlaybackStatusChanged: RESUMED");
                        onAdPlaybackResumed();
                        break;
                    case FAILED:
                        Log.d("WordBliss", "audioads: evtavio: onAdPlaybackStatusChanged: FAILED");

                        break;
                }
            }

            @Override
            public void onSDKInitialized(@androidx.annotation.NonNull InitializationStatus initializationStatus) {
                // Marks the wrapper ready whatever status value is passed. It then fires the init
                // callback and the first ad request events.
                _isInitialised = true;
                Log.d("WordBliss", "mediation log: audioAds: evtaVio: initialized");
                _audioAdController.fireAdTracking("audio_mob", "init_callback", "success");
                _audioAdController.fireAdTracking("audio_mob", "request", "");
            }
        };
    }

    /**
     * this force closes the ad
     */
    public void forceCloseAd(Activity activity) {

        // Does nothing before initialisation. After a stop it resets time_since_last_audio to 0
        // and stores the close timestamp, the same writes made on completion and skip.
        if(!_isInitialised) {
            return;
        }
        activity.runOnUiThread(() -> {
            try {

                Log.d("WordBliss", "mediation log: audioAds: evtaVio: forceCloseAd: " + _isInitialised);
                _evtaVioPlugin.stopAd();
                FileManager.saveLongDataInSharedPref("prefs_mediation", "time_since_last_audio", 0);
                FileManager.saveLongDataInSharedPref("prefs_mediation", "last_audio_close_timestamp", MediationUtil.getCurrentTimestamp());
            } catch (Exception ex) {
                Log.d("WordBliss", "mediation log: audioAds: evtaVio: forceCloseAd: " + ex);
                Analytics.logException(ex);
            }
        });
    }

    /**
     * this retrieves the CPM of the available ad
     */
    public double getAvailableCPM() {
        // Returns 0 when the plugin is not ready or no ad is loaded, so the plugin is asked for
        // the eCPM of the skippable_320x50 unit only when it can supply one.
        if (!_isInitialised || !isAdAvailable())
            return 0;
        AdEcpm adEcpm = _evtaVioPlugin.getAdEcpm("skippable_320x50");
        Log.d("WordBliss", "mediation log: audioAds: evtaVio: getAvailableCPM: " + adEcpm.getValue());

        return adEcpm.getValue();
    }

    /**
     * resumes or pauses the sdk and its ad along with the activity
     */
    public void handleActivityState(boolean isResumed, Activity activity) {
        Log.d("WordBliss", "mediation log: audioAds: evtaVio: handleActivityState: " + isResumed + " " + _isInitialised);
        // Before initialisation, the lifecycle and the ad are left alone in both directions.
        if (!_isInitialised) return;

        // Resuming restarts the plugin lifecycle and then any paused ad. Pausing does the reverse,
        // stopping the lifecycle and then pausing the ad.
        if (isResumed) {
            _evtaVioPlugin.resumeLifeCycle();
            _evtaVioPlugin.resumePausedAd();
        } else {
            _evtaVioPlugin.pauseLifeCycle();
            _evtaVioPlugin.pauseAd();
        }
    }

    /*
     * this initialised the sdk
     */
    public void initialiseEvtaVioSDK(Activity activity) {
        // Returns at once only after the init callback has fired. A missing or invalid API key
        // also returns early, so no plugin and no poll exist.
        if (_isInitialised) return;

        // skip if no valid api key is configured
        String apiKey = Mediation.getInstance().gameSpecificAdmonCallback.getEvtaVioApiKey();
        // Without a valid API key the SDK is not created, and _evtaVioPlugin stays null.
        if(!MediationUtil.isStringValid(apiKey)) return;

        Log.d("WordBliss", "mediation log: audioAds: evtaVio: initialiseEvtaVioSDK");
        // Uses the activity, the game's API key and the application id. The callbacks are attached
        // right after creation.
        _evtaVioPlugin = EvtavioPlugin.Companion.initialize(activity, apiKey, AdsGameSpecific.getApplicationId(), false, null);
        _evtaVioPlugin.setCallbacks(setupCallbacksForAdLifecycle());
        // The poll starts here, before onSDKInitialized, but its first tick comes 10 seconds
        // later.
        startAdAvailableCheck();

    }

    /**
     * this checks if the ad is loaded and available to be shown
     */
    public boolean isAdAvailable() {
        // Also refreshes _isAdAvailable as a side effect of the check.
        if (_evtaVioPlugin == null || !_isInitialised) return false;
        _isAdAvailable = _evtaVioPlugin.isAdAvailable("skippable_320x50");
        Log.d("WordBliss", "mediation log: audioAds: evtaVio: isAdAvailable: " + _isAdAvailable);
        return _isAdAvailable;
    }

    /**
     * this tracks a completed ad
     */
    public void onAdPlaybackCompleted() {
        Log.d("WordBliss", "mediation log: audioAds: evtaVio: onAdPlaybackCompleted");
        // Clears the overlay and the playing placement, notifies the game and records the close
        // time. It then fires a new request event, which the skip and stop paths do not.
        removeOverlayView();
        _audioAdController.setPlacementNamePlaying("");
        _adAvailabilityChecked = false;
        TrackingHandler.getInstance().trackDeviceVolumePercentage("audio", "end");
        AdsGameSpecific.afterAudioAdClose();
        _audioAdController.fireAdTracking("audio_mob", "close", "success");
        FileManager.saveLongDataInSharedPref("prefs_mediation", "time_since_last_audio", 0);
        FileManager.saveLongDataInSharedPref("prefs_mediation", "last_audio_close_timestamp", MediationUtil.getCurrentTimestamp());
        _audioAdController.fireAdTracking("audio_mob", "request", "");
    }

    /**
     * this tracks an ad resume event
     */
    public void onAdPlaybackResumed() {
        Log.d("WordBliss", "mediation log: audioAds: evtaVio: onAdPlaybackResumed");
        _audioAdController.fireAdTracking("audio_mob", "resume", "");
    }

    /**
     * this tracks an ad skipped event
     */
    public void onAdPlaybackSkipped() {
        Log.d("WordBliss", "mediation log: audioAds: evtaVio: onAdPlaybackSkipped");
        // Same cleanup as completion, but it fires skipped and does not track the end volume or
        // send a new request.
        removeOverlayView();
        _audioAdController.setPlacementNamePlaying("");
        _adAvailabilityChecked = false;
        AdsGameSpecific.afterAudioAdClose();
        _audioAdController.fireAdTracking("audio_mob", "skipped", "");
        FileManager.saveLongDataInSharedPref("prefs_mediation", "time_since_last_audio", 0);
        FileManager.saveLongDataInSharedPref("prefs_mediation", "last_audio_close_timestamp", MediationUtil.getCurrentTimestamp());
    }

    /**
     * this tracks an ad start
     */
    public void onAdPlaybackStarted() {
        // Marks this network as the one playing before any other bookkeeping.
        _audioAdController.setPlacementNamePlaying("evtavio");

        Activity activity = Mediation.getInstance().getMActivity();
        // If the app is already paused when playback begins, the ad and lifecycle are paused at
        // once through the same path used on activity pause.
        if (PSUtil.getAppPaused()) {
            handleActivityState(false, activity);
        }

        _numAdShownBackToBack++;
        _availableCPM = 0;

        // For example, with a destroy count of 3, the third start in a row resets the counter to 0
        // and asks the controller to force-destroy evtavio ads. A destroy count of 1 or less
        // triggers this on every start.
        if (_numAdShownBackToBack >= _audioAdController.getDestroyCount()) {
            _numAdShownBackToBack = 0;
            _audioAdController.forceDestroyAds("evtavio");
        }

        TrackingHandler.getInstance().trackDeviceVolumePercentage("audio", "start");
        AdsGameSpecific.afterAudioAdView();
        long currentTime = MediationUtil.getCurrentTimestamp();
        // With a show attempt at 1000 and a start at 3500, the event carries "2500". A start that
        // arrives without an earlier showAd measures from 0.
        long showDelay = currentTime - _showAttemptAt;
        String ttv = "" + showDelay;
        _audioAdController.fireAdTracking("audio_mob", "view", "", ttv);
        _audioAdController.fireAdTracking("audio_mob", "logo_position", String.valueOf(uiVariant));
    }

    /**
     * this tracks an ad stop
     */
    public void onAdPlaybackStopped() {
        Log.d("WordBliss", "mediation log: audioAds: evtaVio: onAdPlaybackStopped");
        // Unlike completion and skip, a stop does not update the close timestamps in shared
        // preferences.
        removeOverlayView();
        _audioAdController.setPlacementNamePlaying("");
        _adAvailabilityChecked = false;
        AdsGameSpecific.afterAudioAdClose();
        _audioAdController.fireAdTracking("audio_mob", "stopped", "");
    }

    /*
    this method shows the actual ad
     */
    public void showAd(Activity activity) {
        Log.d("WordBliss", "mediation log: audioAds: evtaVio: showAd");

        // Nothing is tracked or shown before the init callback. The view_request event below is
        // fired only once the plugin is ready.
        if (!_isInitialised) {
            return;
        }

        ProgressBar progressBar = new ProgressBar(activity);
        BannerSize bannerSize = BannerSize.MOBILE_LEADERBOARD;
        // The config chosen by uiVariant supplies the layout resource and the ids for the skip
        // text, timer text and banner container.
        EvtaVioUiConfig model = AdsGameSpecific.getEvtaVioUiConfig(uiVariant);

        _audioAdController.fireAdTracking("audio_mob", "view_request", "");
        activity.runOnUiThread(() -> {
            try {
                // The layout is added on top of the whole content view. The ids from the UI config
                // are then looked up in that layout, so they must exist in it.
                removeOverlayView();
                View view = activity.getLayoutInflater().inflate(model.getEvtaVioBannerUi(), null);
                activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                _overlayView = view;

                TextView skipTextView = view.findViewById(model.getAdSkip());
                TextView timerTextView = view.findViewById(model.getAdTimerRectangle());
                ViewGroup audioViewGroup = view.findViewById(model.getAdRectangle());
                // The report image and button are created in code rather than found in the layout.
                // The report configuration still receives both.
                ImageView reportImageView = new ImageView(activity);
                Button reportTextView = new Button(activity);

                BannerConfiguration bannerConfiguration = new BannerConfiguration(bannerSize, audioViewGroup);
                CountdownConfiguration countdownConfiguration = new CountdownConfiguration(timerTextView, progressBar);
                ReportAdConfiguration reportingConfiguration = new ReportAdConfiguration(reportImageView, reportTextView);
                // Combines the banner container, countdown views, report views and skip text into
                // the single configuration playAd takes.
                SkippableBannerAdConfiguration skippableBannerAdConfiguration = new SkippableBannerAdConfiguration(bannerConfiguration, countdownConfiguration, reportingConfiguration, skipTextView);
                _showAttemptAt = MediationUtil.getCurrentTimestamp();
                // Plays the skippable_320x50 unit that the poll and availability checks also
                // query.
                _evtaVioPlugin.playAd(skippableBannerAdConfiguration, "skippable_320x50", new Moment("0-1-0", null));
            } catch (Exception ex) {
                Log.d("WordBliss", "mediation log: audioAds: evtaVio: exception in showAd: " + ex);
                // If anything in the setup or the play call throws, the overlay just added is
                // removed, so no empty layer is left on screen.
                removeOverlayView();
                Analytics.logException(ex);
            }
        });
    }

    public void startAdAvailableCheck() {
        // Schedules only the first tick. Each tick then reposts itself, so calling this again adds
        // a second, independent chain of ticks.
        handler.postDelayed(pollRunnable, 10000); // 10 sec interval
    }

    /**
     * this updates the consent status
     */
    public void updateConsentStatus(boolean status) {
        // Stores the consent flag. No code in this class reads it.
        _consentGranted = status;
    }

    public void updateUiVariant(int uiVariant) {
        // Takes effect on the next showAd call and on the next logo_position event.
        this.uiVariant = uiVariant;
    }
}
