/*
 * Controls whether mediation SDK initialization is held back on a first launch, and whether an
 * XpromoVideos ad can stand in for a rewarded video meanwhile (the PSPN flow). initialize(variant)
 * loads one of two runtimes and enables the feature only for a non-zero variant on first launch.
 * shouldDelayAdsInit combines that flag with the puzzle position, a prior rewarded attempt and
 * whether mediation init is done. checkAdsSdkInitDelay releases the pending dart-config and
 * mediation init once the delay no longer applies. Callers supply the puzzle numbers through
 * setters, and updateAdsSdkInitDelayParameters runs the check once the start puzzle is known.
 */
package in.mellavo.admon.src.feature.adsSdkInitDelay;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.admon.src.xpromo.XpromoVideos;
import in.mellavo.common.Track;

import java.util.concurrent.TimeUnit;

public class AdsSdkInitDelay {

    private final AdsSdkInitDelayRuntime adsSdkInitDelayRuntime = new AdsSdkInitDelayRuntime();

    private int experimentVariant = 0;
    private boolean isFeatureEnabled = false;
    private int puzzleNumber = 1;
    /**
     * A negative value means no start puzzle has been set, which makes the puzzle condition in
     * shouldDelayAdsInit hold for any puzzle.
     */
    private int minAdsStartPuzzle = -1;
    /**
     * Nothing in this class sets it back to false, so a single rewarded attempt ends the delay
     * from then on.
     */
    private boolean rewardedVideoAttempted = false;
    private boolean canShowPspnAd = false;

    private void updateEligibility() {
        Log.d("WordBliss", "mediation log: max: feature: Ads Sdk Init Delay: updateEligibility");
        if (experimentVariant == 0) {
            return;
        }
        // if not first launch
        if (!Mediation.getInstance().gameSpecificAdmonCallback.getFirstLaunch()) {
            return;
        }
        isFeatureEnabled = true;
    }

    /**
     * When needCheckAvailabilty is true, the call counts as a rewarded-video attempt: it marks the
     * attempt and re-checks, which can release the pending init. Availability is queried before
     * that flag flips, so this call still sees the delay as active.
     */
    public boolean canShowPspnAd(boolean needCheckAvailabilty) {
        boolean pspnAdAvailable = false;
        if (shouldDelayAdsInit() && getPspnFlowSwitch()) {
            pspnAdAvailable = XpromoVideos.getInstance().isAvailable(needCheckAvailabilty);
            // The flag is only updated while the delay and the PSPN switch both hold; otherwise it
            // keeps its previous value.
            setCanShowPspnAd(pspnAdAvailable);
        }
        if (needCheckAvailabilty) {
            setRewardedVideoAttempted(true);
            checkAdsSdkInitDelay();
        }
        return pspnAdAvailable;
    }

    public void checkAdsSdkInitDelay() {
        Mediation mediation = Mediation.getInstance();
        // Nothing is released while the delay still applies.
        if (mediation.getFeatureController().getAdsSdkInitDelay().shouldDelayAdsInit()) {
            return;
        }
        if (mediation.getDartConfigLoadedPending()) {
            mediation.mediationDartConfigLoaded();
            if (mediation.getConsentStatusFlag()) {
                Mediation.grantConsents();
            } else {
                Mediation.revokeConsents();
            }
            // Ten seconds after the config is applied, the attempted flags are reset and default
            // SDK init runs on the main looper.
            long delayInMillis = TimeUnit.SECONDS.toMillis(10);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                mediation.setMediationInitAttempted(false);
                mediation.setDartConfigLoadedAttempted(false);
                Mediation.initMediationSdkDefault();
            }, delayInMillis);

            // The reported duration is the current timestamp minus the recorded mediation init
            // attempt time.
            Track.trackCounter(
                    "ad_tracking_max",
                    "ads_sdk_init",
                    "init_callback",
                    "" + mediation.getFeatureController().getAdsSdkInitDelay().getPuzzleNumber(),
                    "success",
                    "",
                    "" + (MediationUtil.getCurrentTimestamp() - mediation.getMediationInitAttemptTimestamp()),
                    "",
                    ""
            );
        }
        // Runs whether or not the dart config was pending.
        if (mediation.getMediationInitPending()) {
            Mediation.initMediation();
        }
    }

    public boolean checkAndShowPspnAds() {
        // Showing the video turns the PSPN flow off, so later calls return false until both the
        // switch and the flag are set again.
        if (getCanShowPspnAd()) {
            // XPromo Video
            XpromoVideos.getInstance().show();
            turnOffPspnFlow();
            return true;
        }
        return false;
    }

    public boolean getCanShowPspnAd() {
        return canShowPspnAd;
    }

    public boolean getPspnFlowSwitch() {
        return adsSdkInitDelayRuntime.pspnFlow == 1;
    }

    public int getPuzzleNumber() {
        return puzzleNumber;
    }

    public void initialize(int variant) {
        Log.d("WordBliss", "mediation log: max: feature: Ads Sdk Init Delay: init");
        if (variant == 0) {
            return;
        }
        experimentVariant = variant;
        loadRuntime();
        updateEligibility();
    }

    public boolean isFeatureEnabled() {
        Log.d("WordBliss", "mediation log: max: feature: Ads Sdk Init Delay: isFeatureEnabled");
        return isFeatureEnabled;
    }

    public void loadRuntime() {
        Log.d("WordBliss", "mediation log: max: feature: Ads Sdk Init Delay: loadRuntime: variant - " + experimentVariant);
        String runtimeData1 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_ads_sdk_init_var1");
        String runtimeData2 = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_ads_sdk_init_var2");
        // Both runtime strings must be valid even though only one is used; otherwise the runtime
        // keeps its defaults (nValue 2, pspnFlow 1).
        if (!MediationUtil.isStringValid(runtimeData1) || !MediationUtil.isStringValid(runtimeData2)) {
            return;
        }
        String runtimeData = "";
        // Variants other than 1 and 2 pass an empty string, which the runtime ignores.
        switch (experimentVariant) {
            case 1:
                runtimeData = runtimeData1;
                break;
            case 2:
                runtimeData = runtimeData2;
                break;
        }
        adsSdkInitDelayRuntime.loadRuntime(runtimeData);
    }

    public void setAdsStartPuzzle(int puzzleNumber) {
        Log.d("WordBliss", "mediation log: max: feature: Ads Sdk Init Delay: setAdsStartPuzzle - " + puzzleNumber);
        minAdsStartPuzzle = puzzleNumber;
    }

    public void setCanShowPspnAd(boolean val) {
        Log.d("WordBliss", "mediation log: max: feature: Ads Sdk Init Delay: setCanShowPspnAd - " + val);
        canShowPspnAd = val;
    }

    public void setPspnFlowSwitch(int switchVal) {
        Log.d("WordBliss", "mediation log: max: feature: Ads Sdk Init Delay: setPspnFlowSwitch - " + switchVal);
        adsSdkInitDelayRuntime.pspnFlow = switchVal;
    }

    public void setPuzzleNumber(int puzzleNumber) {
        Log.d("WordBliss", "mediation log: max: feature: Ads Sdk Init Delay: setPuzzleNumber - " + puzzleNumber);
        this.puzzleNumber = puzzleNumber;
    }

    public void setRewardedVideoAttempted(boolean val) {
        Log.d("WordBliss", "mediation log: max: feature: Ads Sdk Init Delay: setRewardedVideoAttempted - " + val);
        rewardedVideoAttempted = val;
    }

    public boolean shouldDelayAdsInit() {
        Log.d("WordBliss", "mediation log: max: feature: Ads Sdk Init Delay: shouldDelayAdsInit - " +
                isFeatureEnabled() + " - " + (minAdsStartPuzzle < 0 || puzzleNumber < minAdsStartPuzzle - adsSdkInitDelayRuntime.nValue) + " - " + !rewardedVideoAttempted);
        // Example with nValue 2 and start puzzle 10: puzzles up to 7 pass the puzzle check (7 < 8)
        // and puzzle 8 fails it, so the delay ends nValue puzzles before ads start.
        return isFeatureEnabled() &&
                (minAdsStartPuzzle < 0 || puzzleNumber < minAdsStartPuzzle - adsSdkInitDelayRuntime.nValue) &&
                !rewardedVideoAttempted &&
                !Mediation.getInstance().getMediationInitDone();
    }

    public void turnOffPspnFlow() {
        setPspnFlowSwitch(0);
        setCanShowPspnAd(false);
    }

    public void updateAdsSdkInitDelayParameters(int minAdsStartPuzzle, String androidKey, String androidClientId, boolean isEnableGoogleAnalytics) {
        Mediation mediationInstance = Mediation.getInstance();
        // Returns before storing the start puzzle when the feature is disabled, so
        // minAdsStartPuzzle then stays -1.
        if (!mediationInstance.getFeatureController().getAdsSdkInitDelay().isFeatureEnabled()) {
            return;
        }
        mediationInstance.getFeatureController().getAdsSdkInitDelay().setAdsStartPuzzle(minAdsStartPuzzle);
        // Initializes XpromoVideos only while the PSPN switch is on and it reports that it is not
        // yet initialized.
        boolean shouldInitialiseSdk = mediationInstance.getFeatureController().getAdsSdkInitDelay().getPspnFlowSwitch() &&
                !XpromoVideos.getInstance().isInitialized();
        if (shouldInitialiseSdk) {
            XpromoVideos.getInstance().init(androidKey, androidClientId, isEnableGoogleAnalytics);
        }
        checkAdsSdkInitDelay();
    }
}
