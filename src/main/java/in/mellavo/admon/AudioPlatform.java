package in.mellavo.admon;

import org.jetbrains.annotations.NotNull;

/**
 * Audio ad calls, grouped by SDK prefix: evtaVio for EvtaVio and odeeo for Odeeo.
 */
public interface AudioPlatform {
    void evtaVioInitialize(@NotNull String appId, boolean debugMode);
    void evtaVioResumeAd();
    void evtaVioForceCloseAd();
    void evtaVioPauseAd();


    boolean getIsOdeeoInitialized();



    void odeeoInitialize(@NotNull String appId, int adShowCountInSession);
    /**
     * Takes the same per-session ad show count that odeeoInitialize takes.
     */
    void odeeoUpdateVariant(int adShowCountInSession);
    void odeeoGrantConsent();
    void odeeoRevokeConsent();

    void odeeoResumeAd();
    void odeeoPauseAd();
}
