package in.mellavo.admon.src.controller;

import java.util.List;

/**
 * Implemented by the game so the ad layer can read user and config data and call back into the
 * game. Only getRuntimeData, getGameId, getExperimentVariant, getEnvironment, getInstallTime,
 * getCalendarDayOfUser, getLastPurchaseTime, getIsPayer and makeGameCall must be implemented;
 * every other method has a default.
 */
public interface GameSpecificAdmonCallback {

    /**
     * method which admon can use to get different runtime parameters
     */
    public String getRuntimeData(String getDataKeysName);

    /**
     *
     * @param interstitialPosition
     * Lets the game decide whether to show an interstitial ad at the given position.
     */
    public default void checkAndShowItAd(int interstitialPosition){
    }

    /**
     * The default does nothing, so no currency is granted for an ad view unless the game overrides
     * this.
     */
    default void grantCoinOnAdView(int currencyValue, String customData){
    }

    /**
     * Defaults to an empty string, not null.
     */
    default String getTrackingId() {
        return "";
    }

    /**
     * Method to pass revenue data to the game for a js callback.
     */
    public default void sendRevenueJSCallback(String data) {
    }

    /**
     * Method to get game variant differentiator.
     */
    public int getGameId();

    /**
     * Method to get puzzle number
     */
    public default int getPuzzleNumber(){
        // Games that do not override this report puzzle 0.
        return 0;
    }

    /**
     * Method to get game variant of user
     */
    public int getExperimentVariant(String experiment);

    /**
     * Method to get environment variant
     */
    public String getEnvironment();

    /**
     * Method to get installation time of game
     */
    public long getInstallTime();

    /**
     * Method to get user install source
     */
    public default String getUserInstallSource(){
        return "";
    }

    /**
     * Method to get calendar day of user
     */
    public int getCalendarDayOfUser();

    /**
     * Method to get when was last time user made a purchase at local storage
     */
    public int getLastPurchaseTime();

    /**
     * Method to get if user is payer
     */
    public String getIsPayer();

    /**
     * Method to get if user bought the no ads package
     */
    public default boolean getIsNoAdsPackageBuyer(){
        return false;
    }

    /**
     * Method to get user email
     */
    public default String getUserEmail(){
        return "";
    }

    /**
     * Method to get the last build updated time
     */
    public default String getLastBuildUpdate(){
        return "";
    }

    /**
     * Method to get user country
     */
    public default String getCountry(){
        return "";
    }

    /**
     * Method to send a message to the game
     */
    public void makeGameCall(String methodName, String data, String callbackId);

    public default void afterAudioAdViewFail(int caseType, String triggerLog, String triggerData, boolean forceMute){
    }

    public default void setItAdOnTimeDataStatusInGame(boolean isFetching, int uriStatus){
    }

    public default String getEvtaVioApiKey(){
        return "";
    }

    /**
     * Unlike the other string getters, which default to "", this defaults to null, so callers must
     * handle null.
     */
    public default String getAdjustAdid(){ return null; }

    public default boolean getIsBannerLoadFailRetryEnabled(){
        return false;
    }

    /**
     * Eligibility arrives as a string, and the default ignores it.
     */
    public default void setFeatureEligibilityForAdLoadingNudge(String isItEligbleForAdLoadingNudge){

    }

    public default boolean getItAdsPersonalisationEnabled(){
        return false;
    }

    public default void setEvtaVioGamePosition(int position) {

    }

    /**
     * Feature switches in this interface default to false, so each feature stays off until the
     * game overrides its getter.
     */
    public default boolean getIsAdsSdkInitDelayEnabled(){
        return false;
    }

    public default boolean getIsCustomAdapterEnabled(){
        return false;
    }

    public default boolean getIsMultiMediationEnabled(){
        return false;
    }

    public default boolean getIsCustomAdUnitEnabled(){
        return false;
    }

    public default boolean getIsAudioAdsCachingFeatureEnabled(){
        return false;
    };

    public default boolean getIsITCachingV3Enabled(){
        return false;
    }

    public default boolean getIsForceCloseAdsEnabled(){
        return false;
    }

    public default boolean getIsPostBidAdsEnabled() {
        return false;
    }


    public default boolean getIsSequentialLoadingDisableSwitch() {
        return false;
    }

    public default boolean getIsSelectiveInitFeatureEnabled(){
        return false;
    }

    public default String getOdeeoAppKey(){
        return "";
    }

    public default String getOdeeoIconAdPlacementId(){
        return "";
    }

    public default boolean getIsAppOpenCachingEnabled(){
        return false;
    }

    public default void midPuzzleAdDismiss() {
    };

    public default boolean getIsOfferwallSurfacingOptsEnabled(){
        return false;
    }

    public default boolean getIsRequestEnrichmentFeatureEnabled(){
        return false;
    }

    public default boolean getIsEligibleForAdsInitDelay(){
        return false;
    }

    /**
     * By default no launch is treated as the first launch.
     */
    public default boolean getFirstLaunch() {
        return false;
    }

    public default boolean getIsIadsEnabled(){
        return false;
    }

    public default boolean getIsItAdOnTimeFeatureEnabled(){
        return false;
    }

    public default boolean getIsScreenTransitionAdsEnabled(){
        return false;
    }

    public default void screenTransitionAdDismiss(){
    }

    public default void afterAppOpenAdClose() {
    }

    public default boolean getIsSpinnerOptsEnabled(){
        return false;
    }

    public default boolean getIsDtBuild(){
        return false;
    }

    public default boolean getIsLimitedAdTypesInitEnabled(){
        return false;
    }
    public default boolean isCMPVariantUser(){
        return false;
    };

    public default boolean getIsAdsLoadingNudgeEnabled(){
        return false;
    }

    public default boolean getIsAdSurfacingInterstitialFeatureEnabled() {
        return false;
    };

    public default boolean getIsAdSurfacingVideoFeatureEnabled() {
        return false;
    };

    public default boolean getIsAdSurfacingBannerFeatureEnabled() {
        return false;
    };
    public default boolean getAdmonShowCallForBannersEnabled() {
        return false;
    };

    public default boolean getIsAdsSoundFeatureEnabled(){
        return false;
    }

    public default boolean getAdmonMemoryTrackingEnabled(){
        return false;
    }

    /**
     * Defaults to null, so callers must handle a game that supplies no activity class.
     */
    public default Class<?> getAppActivityClass(){
        return null;
    }

    /**
     * By default the user is never treated as being on a Flutter screen.
     */
    public default boolean isUserOnFlutterScreen(){
        return false;
    }

    public default boolean isLatUser(){
        return false;
    }

    public default boolean getIsW2eVariableRewardFeatureEnabled(){
        return false;
    }

    public default boolean getIsW2eLetterRevealV2Enabled(){
        return false;
    }

    /**
     * Default false means no screen qualifies for a variable grant unless the game overrides this.
     */
    public default boolean getIsScreenValidForW2eVariableGrant(String eligibleScreenForVariableGrant, List<String> ineligibleScreenForVariableGrant){
        return false;
    };

    public default void makeNativeInitDoneCall(){
    }
}
