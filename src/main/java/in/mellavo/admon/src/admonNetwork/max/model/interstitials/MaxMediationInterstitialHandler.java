/*
 * Routes interstitial work (loading, showing, bid and floor queries, ad-unit name lists, SDK
 * lifecycle callbacks and ad-unit updates) to one of three back ends. The choice is made on each
 * call from the mediation handler's caching flags: the V3 controller, the V2 controller, or the
 * single-ad-unit object MaxMediationInterstitials.maxITObj. V3 is checked first in every two-flag
 * dispatch, so a user with both V2 and V3 enabled is served by V3. The flags are reread on every
 * call, so a flag change between calls moves later calls to a different back end. Both controllers
 * are obtained in the constructor, so either is ready whichever flag is set.
 */
package in.mellavo.admon.src.admonNetwork.max.model.interstitials;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.admonNetwork.max.model.interstitials.multipleAdUnit.MaxMediationInterstitialsController;
import in.mellavo.admon.src.admonNetwork.max.model.interstitials.multipleAdUnitV3.MaxMediationInterstitialsControllerV3;
import in.mellavo.admon.src.admonNetwork.max.model.interstitials.singleAdUnit.MaxMediationInterstitials;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;

import org.json.JSONObject;

public class MaxMediationInterstitialHandler {

    /**
     * Shared handler handed out by getMaxMediationInterstitialHandler; it stays null until that
     * method is first called.
     */
    private static MaxMediationInterstitialHandler maxMediationInterstitialHandler;

    /**
     * V2 controller, used only when V2 caching is enabled and V3 is not.
     */
    private MaxMediationInterstitialsController _maxMediationInterstitialsController;

    /**
     * V3 controller, which takes precedence over V2 wherever both are checked.
     */
    private MaxMediationInterstitialsControllerV3 _maxMediationInterstitialsControllerV3;



    /**
     * Both controllers are fetched from their own factory methods with the same MaxAds, whatever
     * the current flags. On a fresh object the fields start null, so both null checks pass.
     */
    private MaxMediationInterstitialHandler(MaxAds maxAds){
        if(_maxMediationInterstitialsController==null){
          _maxMediationInterstitialsController =  MaxMediationInterstitialsController.getMaxMediationInterstitialsControllerInstance(maxAds);
        }
        if(_maxMediationInterstitialsControllerV3==null){
            _maxMediationInterstitialsControllerV3 = MaxMediationInterstitialsControllerV3.getMaxMediationInterstitialsControllerInstance(maxAds);
        }
    }

    /**
     * Builds the handler on the first call only; the mxAds argument of any later call is ignored
     * and the existing instance is returned.
     */
    public static MaxMediationInterstitialHandler getMaxMediationInterstitialHandler(MaxAds mxAds){
        if(maxMediationInterstitialHandler==null){
            maxMediationInterstitialHandler = new MaxMediationInterstitialHandler(mxAds);

        }
        return maxMediationInterstitialHandler;
    }

    /**
     * Controllers are given only the ad unit id plus callerMode, while the single-unit fallback
     * receives the whole AdUnit.
     */
    public void checkAndLoad(AdUnit adUnit, String callerMode){
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            _maxMediationInterstitialsControllerV3.load(adUnit.getAdUnitId(),false,callerMode);
        }else if(Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()){
            _maxMediationInterstitialsController.load(adUnit.getAdUnitId(), false, callerMode);
        }else{
            MaxMediationInterstitials.maxITObj.checkAndLoad(adUnit,callerMode);
        }
    }

    /**
     * In V3 and V2 modes key is passed to load as the ad unit id and numberOfBids is unused. In
     * fallback mode key is unused and numberOfBids is passed on. Every branch uses the caller mode
     * "view".
     */
    public boolean getBids(String key, int numberOfBids){
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            return _maxMediationInterstitialsControllerV3.load(key, false, "view");
        }else if(Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()){
            return _maxMediationInterstitialsController.load(key, false, "view");
        }else{
            return MaxMediationInterstitials.maxITObj.getBids(numberOfBids, "view");
        }
    }

    /**
     * Only the V3 controller receives maxAd; V2 and the fallback compute their data without it.
     */
    public String getCPMDataForAllAdUnits(MaxAd maxAd){
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            return _maxMediationInterstitialsControllerV3.getCPMDataForAllAdUnits(maxAd);
        }else if(Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()){
            return _maxMediationInterstitialsController.getCPMDataForAllAdUnits();
        }else{
            return MaxMediationInterstitials.maxITObj.getCPMDataForAllAdUnits();
        }
    }

    /**
     * Single-unit mode has no floor, so 0 is returned there.
     */
    public double getCpmFloor(){
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            return _maxMediationInterstitialsControllerV3.getCpmFloor();
        }else if(Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()){
            return _maxMediationInterstitialsController.getCpmFloor();
        }else{
            return 0;
        }
    }

    /**
     * "INTERSTITIAL" is the single-unit name, the same literal returned by
     * getInitializedAdUnitNames and appended by getInterstitialInclusionAdUnitNames.
     */
    public String getDefaultInterstitialAdUnitNames(){
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            return  _maxMediationInterstitialsControllerV3.getDefaultInterstitialAdUnitNames();
        }else if(Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()){
            return _maxMediationInterstitialsController.getDefaultInterstitialAdUnitNames();
        }else{
            return "INTERSTITIAL";
        }
    }

    /**
     * Only V3 has a floor switch; V2 and single-unit modes both report false.
     */
    public boolean getFloorSwitch() {
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            return _maxMediationInterstitialsControllerV3.getFloorSwitch();
        }else{
            return false;
        }
    }

    /**
     * defaultValue reaches only the controllers; single-unit mode ignores it and returns
     * "INTERSTITIAL".
     */
    public String getInitializedAdUnitNames(String defaultValue){
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            return _maxMediationInterstitialsControllerV3.getInitializedAdUnitNames(defaultValue);
        }else if(Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()){
            return _maxMediationInterstitialsController.getInitializedAdUnitNames(defaultValue);
        }else{
            return "INTERSTITIAL";
        }
    }

    /**
     * Appends the active mode's names to the given default. V3 appends the controller's string
     * with no separator, so any ":" must come from that string. V2 adds ":" plus the ad model's
     * first interstitial name. Fallback with default "A" yields "A:INTERSTITIAL". A null default
     * becomes the text "null" through string concatenation.
     */
    public String getInterstitialInclusionAdUnitNames(String defaultInclusionAdUnitNames){
        String returnString;
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            returnString =  defaultInclusionAdUnitNames+_maxMediationInterstitialsControllerV3.getInterstitialInclusionAdUnitNames();
        }else if(Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()){
            returnString = defaultInclusionAdUnitNames+":"+Mediation.getInstance().getInterstitialAdModel().getFirstInterstitialName();
        }else{
            returnString = defaultInclusionAdUnitNames+":INTERSTITIAL";
        }

        return returnString;
    }

    /**
     * Reload thresholds are tracked only by the V3 controller; other modes always report false.
     */
    public boolean getIsInterstitialReloadThresholdCalculated(){
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            return _maxMediationInterstitialsControllerV3.getIsInterstitialReloadThresholdCalculated();
        }else{
            return false;
        }

    }

    /**
     * Read from the interstitial V3 controller even though it concerns rewarded video; false
     * outside V3.
     */
    public boolean getIsRewardedVideoReloadThresholdCalculated(){
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            return _maxMediationInterstitialsControllerV3.getIsRewardedVideoReloadThresholdCalculated();
        }else{
            return false;
        }
    }

    /**
     * Returned whatever the current mode, so callers can reach the V2 controller even while V3 or
     * single-unit mode is active.
     */
    public MaxMediationInterstitialsController getMaxMediationInterstitialsController() {
        return _maxMediationInterstitialsController;
    }

    public MaxMediationInterstitialsControllerV3 getMaxMediationInterstitialsControllerV3() {
        return _maxMediationInterstitialsControllerV3;
    }

    /**
     * Single-unit mode reports exactly one ad unit.
     */
    public int getNumberOfAdUnitsInitialised(){
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            return _maxMediationInterstitialsControllerV3.getNumberOfAdUnitsInitialised();
        }else if(Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()){
            return _maxMediationInterstitialsController.getNumberOfAdUnitsInitialised();
        }else{
            return 1;
        }
    }

    /**
     * Without braces only the first return depends on the V3 check; V2 and single-unit modes both
     * get 25.
     */
    public int getPriceHistImps(){
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser())
            return _maxMediationInterstitialsControllerV3.getPriceHistImps();

            return 25;
    }

    /**
     * Not dispatched by mode; read straight from the mediation handler.
     */
    public double getRvMultiplierValue(){
        return Mediation.getInstance().getMediationItHandler().getRvMultiplierValue();
    }

    /**
     * Like getRvbSwitch, this comes from the mediation handler rather than from either controller.
     */
    public boolean getRvSwitch() {
        return Mediation.getInstance().getMediationItHandler().getRvSwitchForItCachingV2OrV3();
    }

    public boolean getRvbSwitch() {
        return Mediation.getInstance().getMediationItHandler().getRvbSwitchForItCachingV2OrV3();
    }

    /**
     * Initialises only the back end selected at this moment. Calls made after a flag change reach
     * a back end this call did not initialise.
     */
    public void init(){
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            _maxMediationInterstitialsControllerV3.init();
        }else if(Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()){
            _maxMediationInterstitialsController.init();
        }else{
            MaxMediationInterstitials.maxITObj.init();
        }
    }

    /**
     * The fallback looks the unit up by name, while the controllers take the AdUnit itself.
     */
    public boolean isAdUnitAvailable(AdUnit adUnit){
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            return _maxMediationInterstitialsControllerV3.isAdUnitAvailable(adUnit);
        }else if(Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()){
            return _maxMediationInterstitialsController.isAdUnitAvailable(adUnit);
        }else{
            return MaxMediationInterstitials.maxITObj.isAdUnitAvailable(adUnit.getName());
        }
    }

    /**
     * Reports the active back end's ad-playing flag; back ends that are not selected are not
     * consulted.
     */
    public boolean isAnyFullScreenAdPlaying(){
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            return _maxMediationInterstitialsControllerV3.getIsAdPlaying();
        }else if(Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()){
            return _maxMediationInterstitialsController.getIsAdPlaying();
        }else{
            return MaxMediationInterstitials.maxITObj.getIsAdPlaying();
        }
    }


    /**
     * False means every dispatching method here uses the single-unit fallback.
     */
    public boolean isCachingMultipleInterstitialsOn() {
        return Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser() ||
                Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser();
    }

    /**
     * The fallback has no dedicated check and instead looks up the unit named "RV_BACKFILL".
     */
    public boolean isRvBackFillAdUnitAvailable() {
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            return _maxMediationInterstitialsControllerV3.isRvBackFillAdUnitAvailable();
        }else if(Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()){
            return _maxMediationInterstitialsController.isRvBackFillAdUnitAvailable();
        }else{
            return MaxMediationInterstitials.maxITObj.isAdUnitAvailable("RV_BACKFILL");
        }
    }

    /**
     * Reads three runtime values and joins them with "##" only when all three are non-null. For
     * example, "a", "b" and "c" give "a##b##c". If any value is null the result is "". If reading
     * the values throws, the exception is logged and "" is returned. The caching flags are not
     * checked here.
     */
    public String loadAdmonITCachingV3Runtime(){
        try {
            String set1Value = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_caching_inter_set1");
            String set2Value = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_caching_inter_set2");
            String set3Value = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_caching_inter_set3");

            if((set1Value!=null && set2Value!=null)&&set3Value!=null){
                return set1Value+"##"+set2Value+"##"+set3Value;
            }else{
                return "";
            }

        }catch (Exception e){
            Analytics.logException(e);
        }
        return "";
    }

    /**
     * Lifecycle callbacks are routed by the mode current when they arrive. An ad loaded under one
     * mode is handled by the newly selected back end if the flags changed in between.
     */
    public void onAdClicked(MaxAd maxAd){
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            _maxMediationInterstitialsControllerV3.onAdClicked(maxAd);
        }else if(Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()){
            _maxMediationInterstitialsController.onAdClicked(maxAd);
        }else{
            MaxMediationInterstitials.maxITObj.onAdClicked(maxAd);
        }

    }

    /**
     * The MaxError is forwarded unchanged alongside the ad, so the back end decides how a failed
     * display is handled.
     */
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError){
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            _maxMediationInterstitialsControllerV3.onAdDisplayFailed(maxAd,maxError);
        }else if(Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()){
            _maxMediationInterstitialsController.onAdDisplayFailed(maxAd,maxError);
        }else{
            MaxMediationInterstitials.maxITObj.onAdDisplayFailed(maxAd,maxError);
        }
    }

    /**
     * Display notice goes to the active back end, which owns the ad-playing flag read by
     * isAnyFullScreenAdPlaying.
     */
    public void onAdDisplayed(MaxAd maxAd){
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            _maxMediationInterstitialsControllerV3.onAdDisplayed(maxAd);
        }else if(Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()){
            _maxMediationInterstitialsController.onAdDisplayed(maxAd);
        }else{
            MaxMediationInterstitials.maxITObj.onAdDisplayed(maxAd);
        }
    }

    /**
     * Hidden notice goes to the same back end, keeping its state in step with the display
     * callbacks above.
     */
    public void onAdHidden(MaxAd maxAd){
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            _maxMediationInterstitialsControllerV3.onAdHidden(maxAd);
        }else if(Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()){
            _maxMediationInterstitialsController.onAdHidden(maxAd);
        }else{
            MaxMediationInterstitials.maxITObj.onAdHidden(maxAd);
        }
    }

    /**
     * Load failure carries only the ad unit id, since no MaxAd exists for a failed load.
     */
    public void onAdLoadFailed(String adUUnitId, MaxError maxError){
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            _maxMediationInterstitialsControllerV3.onAdLoadFailed(adUUnitId,maxError);
        }else if(Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()){
            _maxMediationInterstitialsController.onAdLoadFailed(adUUnitId,maxError);
        }else{
            MaxMediationInterstitials.maxITObj.onAdLoadFailed(adUUnitId,maxError);
        }
    }

    /**
     * Loaded ads are forwarded for caching by the back end chosen at arrival time.
     */
    public void onAdLoaded(MaxAd maxAd){
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            _maxMediationInterstitialsControllerV3.onAdLoaded(maxAd);
        }else if(Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()){
            _maxMediationInterstitialsController.onAdLoaded(maxAd);
        }else{
            MaxMediationInterstitials.maxITObj.onAdLoaded(maxAd);
        }
    }

    /**
     * V3 ignores adUnit and asks MaxAds to check and reload everything. V2 reloads unless adUnit
     * is named like the ad model's first interstitial. Otherwise a reload happens only when V1
     * caching is on and psAdType is 3. With no caching flag set nothing is reloaded.
     */
    public void reloadAdUnits(AdUnit adUnit){
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){

            MaxAds.getInstance().checkAndReload();

        }else if(Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()){
            if(!adUnit.getName().equals(Mediation.getInstance().getInterstitialAdModel().getFirstInterstitialName()))
                _maxMediationInterstitialsController.reLoadInterstitialAd();
        }else{
            if(Mediation.getInstance().getMediationItHandler().isItCachingV1EnabledForUser()){
                if(adUnit.getPsAdType()== 3){
                    MaxMediationInterstitials.maxITObj.reLoadInterstitialAd();
                }
            }
        }
    }

    /**
     * Only V3 makes this comparison; every other mode returns false.
     */
    public boolean shouldCompareCpmToAppendRv() {
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            return _maxMediationInterstitialsControllerV3.shouldCompareCpmToAppendRv();
        }
        return false;
    }

    /**
     * The boolean reports the active back end's answer, so false may come from any of the three.
     */
    public boolean showAd(String callerMode){
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            return _maxMediationInterstitialsControllerV3.showAd(callerMode);
        }else if(Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()){
            return _maxMediationInterstitialsController.showAd(callerMode);
        }else{
            return MaxMediationInterstitials.maxITObj.showAd(callerMode);
        }
    }


    /**
     * There is no single-unit branch; in that mode the body is dropped without effect.
     */
    public void updateAdUnit(JSONObject body){
        if(Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser()){
            _maxMediationInterstitialsControllerV3.updateAdUnit(body);
        }else if(Mediation.getInstance().getMediationItHandler().isItCachingV2EnabledForUser()){
           _maxMediationInterstitialsController.updateAdUnit(body);
        }
    }
}
