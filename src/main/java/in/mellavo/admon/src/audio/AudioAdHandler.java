/*
 * Routes audio-ad requests from the Flutter method channel either to AudioAdController or to the
 * mediation decision maker's audio controller. The choice depends on whether the audio ads caching
 * feature is on and the user-phase limited ad types count is below one. One shared static instance
 * holds the eligibility flag and UI variant for the second path, while a static switch can block
 * eligibility updates on both paths. handleDartCall reads string arguments and dispatches to the
 * static native methods. Eligibility must be stored by updateAdsEligibilityNative before
 * updateAdsEligibility checks it and starts SDK initialization on a background thread.
 */
package in.mellavo.admon.src.audio;

import android.util.Log;

import in.mellavo.admon.audio.audioAdsCaching.AudioAdsCaching;
import in.mellavo.admon.audio.evtaVioAds.EvtaVioAds;
import in.mellavo.admon.audio.odeeo.OdeeoAds;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.UidIntegration;
import in.mellavo.common.Analytics;

import io.flutter.plugin.common.MethodCall;

public class AudioAdHandler {
    /**
     * Created eagerly, and the static methods read this field directly rather than through
     * getAudioAdHandler.
     */
    private static AudioAdHandler audioAdHandler = new AudioAdHandler();
    private boolean isEligible = false;
    private int uiVariant = 0;
    /**
     * Static and shared by every caller; when false, eligibility updates are dropped and the
     * second path never starts SDK initialization.
     */
    private static boolean customAudioAdSwitch = true;

    public static void forceCloseAdNative() {
        Log.d("WordBliss", "mediation log: audioAds: AudioAdHandler: forceCloseAd");
        // Each static entry point makes the same routing choice: false goes to AudioAdController,
        // true goes to the decision maker's audio controller.
        if (!audioAdHandler.isAudioAdsCachingEnabled()) {
            AudioAdController.forceCloseAdNative();
        } else {
            Mediation.getInstance().getDecisionMaker().getAudioController().forceCloseAd();
        }
    }

    public static AudioAdHandler getAudioAdHandler() {
        if (audioAdHandler == null) {
            audioAdHandler = new AudioAdHandler();
        }
        return audioAdHandler;
    }

    public static boolean isAdAvailableNative() {
        Log.d("WordBliss", "mediation log: audioads: AudioAdHandler: is ad available call at java");
        if (!audioAdHandler.isAudioAdsCachingEnabled()) {
            return AudioAdController.isAdAvailableNative();
        } else {
            return Mediation.getInstance().getDecisionMaker().getAudioController().isAnyAdAvailable();
        }
    }

    public static int isFeatureOnForTheUser() {
        // Counts eligibility recorded on either path, so this returns 1 if either flag is set.
        return audioAdHandler.isEligible || AudioAdController.getAudioAdControllerInstance().getIsEligible()
                ? 1 : 0;
    }

    public static void showAdNative(String screenName, int puzzleNum, int overrideUiVariant) {
        Log.d("WordBliss", "mediation log: audioAds: AudioAdHandler: show call for audio ads overrideUiVaraint = " + overrideUiVariant);
        if (!audioAdHandler.isAudioAdsCachingEnabled()) {
            AudioAdController.showAdNative(screenName, puzzleNum, overrideUiVariant);
        } else {
            // On this path a variant of -1 means no override, so the method returns without
            // showing an ad and without firing the failure callback. For example, override 2 with
            // a stored variant of 0 stores 2 and pushes it to both SDKs.
            if (overrideUiVariant != -1) {
                if (overrideUiVariant != audioAdHandler.uiVariant) {
                    audioAdHandler.updateUiVariant(overrideUiVariant);
                }
            } else {
                return;
            }
            // Pushed here even when unchanged, so both SDKs hold the current variant before the
            // show attempt.
            OdeeoAds.INSTANCE.updateUiVariant(audioAdHandler.uiVariant);
            EvtaVioAds.INSTANCE.updateUiVariant(audioAdHandler.uiVariant);
            // When no ad could be shown, the game callback gets code 0, empty strings and false.
            if (!Mediation.getInstance().getDecisionMaker().getAudioController().showAnyAdAvailable()) {
                Mediation.getInstance().gameSpecificAdmonCallback.afterAudioAdViewFail(0, "", "", false);
            }
        }
    }

    public static void updateAdsEligibilityNative(boolean isEligible, int uiVariant) {
        Log.d("WordBliss", "mediation log: audioads: AudioAdHandler: updateAdsEligibilityNative isEligible = " + isEligible + " uiVariant = " + uiVariant);
        // With the switch off, the update is ignored before routing, so neither path records it.
        if (!customAudioAdSwitch) return;
        if (!audioAdHandler.isAudioAdsCachingEnabled()) {
            AudioAdController.updateAdsEligibilityNative(isEligible, uiVariant);
        } else {
            audioAdHandler.isEligible = isEligible;
            audioAdHandler.uiVariant = uiVariant;
        }
    }

    private void updateUiVariant(int uiVariant) {
        Log.d("WordBliss", "mediation log: audioAds: AudioAdHandler: update Ui variant");
        audioAdHandler.uiVariant = uiVariant;
        OdeeoAds.INSTANCE.updateUiVariant(uiVariant);
        EvtaVioAds.INSTANCE.updateUiVariant(uiVariant);
    }

    public boolean handleDartCall(MethodCall call) {
        // With the feature off, the whole call is handed to AudioAdController and its result is
        // returned as is.
        if (!AudioAdsCaching.INSTANCE.getIsFeatureEnabled()) {
            return AudioAdController.getAudioAdControllerInstance().handleDartCall(call);
        }
        try {
            String code = call.argument("methodName");
            if (code == null) return false;
            switch (code) {
                case "updateMediationStatus":
                case "sendNoMediationStatus":
                    // While the UID token is still awaited, only a pending flag for Odeeo SDK init
                    // is set instead of running the eligibility update now.
                    if (UidIntegration.getUidIntegrationObj().shouldWaitForUidToken()) {
                        Mediation.getInstance().getFeatureController().setIsOdeeoSdkInitPending(true);
                    } else {
                        updateAdsEligibility();
                    }
                    break;
                case "updateOdeeoAdsEligibilityNative": {
                    boolean isEligible = false;
                    String value;
                    // Arguments arrive as strings. parseBoolean gives true only for "true" in any
                    // letter case, and a non-numeric uiVariant makes parseInt throw, which the
                    // catch below absorbs.
                    if (call.hasArgument("isEligible") && (value = call.argument("isEligible")) != null) {
                        isEligible = Boolean.parseBoolean(value);
                    }
                    int uiVariant = 0;
                    if (call.hasArgument("uiVariant") && (value = call.argument("uiVariant")) != null) {
                        uiVariant = Integer.parseInt(value);
                    }
                    updateAdsEligibilityNative(isEligible, uiVariant);
                    break;
                }
                case "showAd": {
                    String screenName = "";
                    if (call.hasArgument("screenName")) {
                        String value = call.argument("screenName");
                        screenName = value != null ? value : screenName;
                    }
                    int puzzleNum = -1;
                    if (call.hasArgument("puzzleNum")) {
                        String value = call.argument("puzzleNum");
                        if (value != null) {
                            puzzleNum = Integer.parseInt(value);
                        }
                    }
                    // Defaults to -1 when absent, which makes showAdNative return without showing
                    // on the second path.
                    int uiSwitch = -1;
                    if (call.hasArgument("uiSwitch")) {
                        String value = call.argument("uiSwitch");
                        if (value != null) {
                            uiSwitch = Integer.parseInt(value);
                        }
                    }
                    showAdNative(screenName, puzzleNum, uiSwitch);
                    break;
                }
                case "isAdAvailable": {
                    // The only case that can return true; every other case falls through to false.
                    return isAdAvailableNative();
                }
                case "forceCloseAudioAd":
                    forceCloseAdNative();
                    break;
            }
        } catch (Exception ex) {
            // Any exception, such as a bad number string, is logged and the call reports false.
            Analytics.logException(ex);
        }
        return false;
    }

    public boolean isAudioAdsCachingEnabled() {
        if (!AudioAdsCaching.INSTANCE.getIsFeatureEnabled()) {
            return false;
        }
        // True only when the feature is on and the count is below 1. For example, 0 gives true and
        // 1 gives false.
        return Mediation.getInstance().getDecisionMaker().getUserPhaseLimitedAdTypes() < 1;
    }

    public void setCustomInitAudioAdsUserEligibility(boolean isCustomInitUserEligibility) {
        Log.d("WordBliss", "mediation log: audioads: AudioAdHandler: setting CustomAudioAdsSwitch = " + isCustomInitUserEligibility);
        customAudioAdSwitch = isCustomInitUserEligibility;
        // Forwarded so the controller on the other path applies the same switch.
        AudioAdController.getAudioAdControllerInstance().setCustomInitAudioAdsUserEligibility(isCustomInitUserEligibility);
    }

    public void updateAdsEligibility() {
        Log.d("WordBliss", "mediation log: audioAds: AudioAdHandler: customAudioAdSwitch = " + customAudioAdSwitch + " isEligible = " + isEligible);
        if (!audioAdHandler.isAudioAdsCachingEnabled()) {
            AudioAdController.getAudioAdControllerInstance().updateAdsEligibility();
            return;
        }
        if (customAudioAdSwitch && isEligible) {
            Log.d("WordBliss", "mediation log: audioads: AudioAdHandler: calling from java to initialize odeeo and evtavio");
            (new Thread(() -> Mediation.getInstance().getDecisionMaker().getAudioController().initialize())).start();
            return;
        }
        Log.d("WordBliss", "mediation log: audioads: AudioAdHandler: returning from here because audio ads is in eligible");
    }
}
