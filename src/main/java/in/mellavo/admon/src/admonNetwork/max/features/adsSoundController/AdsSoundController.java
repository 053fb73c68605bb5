/*
 * Decides at init whether the user may hear ad sound, and later unmutes the AppLovin SDK and
 * reports the resulting mute state. Eligibility needs a game callback, the server-side sound
 * feature flag, and a non-zero experiment variant. enableSoundAndSendTracking relies on init
 * having run first; otherwise eligibility is still false and it only tracks the current state.
 */
package in.mellavo.admon.src.admonNetwork.max.features.adsSoundController;

import android.util.Log;

import com.applovin.sdk.AppLovinSdk;

import in.mellavo.admon.src.controller.GameSpecificAdmonCallback;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

public class AdsSoundController {
    private final Mediation mediation;
    /**
     * Stays false unless init passes every check; nothing else sets it.
     */
    private boolean featureEligibility = false;

    public AdsSoundController(Mediation mediation) {
        this.mediation = mediation;
    }

    private void enableAdsSound() {
        Log.d("WordBliss", "mediation log: max: AdsSoundController: setting muted false");
        AppLovinSdk.getInstance(mediation.getMActivity()).getSettings().setMuted(false);
    }

    private boolean getAdsSoundControllerFeatureEligibility() {
        return featureEligibility;
    }

    /**
     * Unmuting happens before tracking, so the tracked value reflects the state after any unmute,
     * and an ineligible user is reported with whatever mute setting the SDK already had.
     */
    public void enableSoundAndSendTracking() {
        try {
            // enable ads sound if the user is eligible
            if (getAdsSoundControllerFeatureEligibility())
                enableAdsSound();

            // check if tracking is needed or not
            GameSpecificAdmonCallback gameSpecificAdmonCallback = mediation.gameSpecificAdmonCallback;
            // Tracking uses the same server flag as init, so no event is sent when the feature is
            // off on the server, even for a user who was made eligible.
            if (gameSpecificAdmonCallback == null || !gameSpecificAdmonCallback.getIsAdsSoundFeatureEnabled())
                return;

            // Sends "True" when ads are not muted and "False" when they are.
            Track.trackCounter("ad_tracking_max", "", "ad_sound", "",
                    AppLovinSdk.getInstance(mediation.getMActivity()).getSettings().isMuted() ? "False" : "True", "", "", "", "");
        } catch (Exception e) {
            // Any failure, such as a missing activity or SDK error, is logged and swallowed, so
            // callers never see an exception from here.
            Analytics.logException(e);
        }
    }

    /**
     * Checks run cheapest-first and stop early; any failed check leaves featureEligibility false.
     */
    public void init() {
        // check if server has enabled this feature
        GameSpecificAdmonCallback gameSpecificAdmonCallback = mediation.gameSpecificAdmonCallback;
        if (gameSpecificAdmonCallback == null || !gameSpecificAdmonCallback.getIsAdsSoundFeatureEnabled())
            return;

        // check if user is eligible for this feature
        String experimentIdentifier = "admon_ad_sound";
        int variant = mediation.gameSpecificAdmonCallback.getExperimentVariant(experimentIdentifier);
        // Variant 0 leaves the user ineligible; every other variant value enables the feature.
        if (variant == 0)
            return;

        // eligible
        featureEligibility = true;
        Log.d("WordBliss", "mediation log: max: AdsSoundController: Feature Enabled");
    }
}
