/*
 * Selects and shows banner ads. The candidate names are the keys of the banner ad model's
 * name-to-ad-unit map, filtered by the shared DecisionMaker, and showing is delegated to the
 * DecisionMaker with ad type 2. A show marks status tracking as pending, and
 * sendShowStatusTracking reports the MaxAds banner state until a call with fromCache true clears
 * that flag. Flutter banner visibility is kept in a local flag and forwarded to
 * FlutterViewActivity or to the DecisionMaker.
 */
package in.mellavo.admon.src.controller;

import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.model.DecisionMaker;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterViewActivity;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

public class BannerController {

    /**
     * Raised by each show; only a sendShowStatusTracking call with fromCache true clears it, so
     * calls with false keep reporting.
     */
    private boolean showTrackingPending = false;
    private boolean showFlutterBanner = false;

    public void addBannerToFlutterView() {
        DecisionMaker decisionMaker = Mediation.getInstance().getDecisionMaker();
        decisionMaker.addBannerToFlutterView(Mediation.getInstance().getMActivity(true));
    }

    public String getEligibleAdUnitNames(){
        // Builds a:b: from the map keys in the set's iteration order, ending with a trailing
        // colon, and lets the DecisionMaker drop invalid names.
        Set<String> keys = Mediation.getInstance().getBannerAdModel().getNameToAdUnitMap().keySet();
        StringBuilder adUnitNames = new StringBuilder();
        for (String key: keys) {
            adUnitNames.append(key).append(":");
        }
        return Mediation.getInstance().getDecisionMaker().filterInvalidAdUnitNames(adUnitNames.toString());
    }

    public String[] getEligibleSortedAdUnitCpmArray(boolean isItUsingAdjustedCpm){
        // String.split drops trailing empty strings, so a trailing colon in the filtered list adds
        // no empty entry. The array is then sorted highest raw CPM first, with unknown units
        // counted as 0.
        String []adUnitNames = getEligibleAdUnitNames().split(":");
        DecisionMaker decisionMaker = Mediation.getInstance().getDecisionMaker();
        Arrays.sort(adUnitNames, (o1, o2) -> {
            double cpm1 = 0, cpm2 = 0;
            if (decisionMaker.getAdUnitForAdUnitName(o1) != null) {
                cpm1 = decisionMaker.getAdUnitForAdUnitName(o1).getCpm();
            }
            if (decisionMaker.getAdUnitForAdUnitName(o2) != null) {
                cpm2 = decisionMaker.getAdUnitForAdUnitName(o2).getCpm();
            }
            return Double.compare(cpm2, cpm1);
        });
        // Each entry becomes name:cpm with six decimals in Locale.US, e.g. CPM 1.25 gives
        // NAME:1.250000. Units missing from the DecisionMaker get :0.
        for (int i=0; i < adUnitNames.length; i++){
            AdUnit adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitNames[i]);
            if (adUnit == null) {
                adUnitNames[i] = adUnitNames[i] + ":0";
            }
            else {
                adUnitNames[i] = adUnitNames[i] + ":" + String.format(Locale.US, "%.6f", adUnit.getCpm());
            }
        }
        return adUnitNames;
    }

    public boolean getShouldShowFlutterBanner(){
        return showFlutterBanner;
    }

    public boolean hideBanner(){
        boolean hide = false;
        // Returns false without asking the DecisionMaker while initialisation is pending.
        if (Mediation.getInstance().getMediationInitPending()) {
            return hide;
        }
        return Mediation.getInstance().getDecisionMaker().hideBanner();
    }

    public boolean isAnyAdAvailable(boolean logEnabled) {
        boolean isReady = false;
        if (Mediation.getInstance().getMediationInitPending()) {
            return false;
        }
        // 2 is the banner ad type
        isReady = Mediation.getInstance().getDecisionMaker().isAnyAdUnitAvailable(getEligibleAdUnitNames(), 2);
        return isReady;
    }

    public void sendShowStatusTracking(boolean fromCache){
        try {
            // The counter's value field is the current banner availability. additionalInfo joins
            // the unit-computed, init-complete, available and loading flags, each followed by @.
            if (showTrackingPending) {
                MaxAds maxAds = MaxAds.getInstance();
                boolean addUnitComputed = maxAds.getAdUnitsComputed();
                boolean initDone = maxAds.getMaxInitComplete();
                boolean isAdAvailable = maxAds.getMaxMediationBannerHandler().isAnyBannerAvailable();
                boolean isAdLoading = maxAds.getMaxMediationBannerHandler().isAnyBannerLoadInProgress();
                String additionalInfo = ""+ (addUnitComputed ? "True" : "False") + "@" +
                        (initDone ? "True" : "False") + "@" +
                        (isAdAvailable ? "True" : "False") + "@" +
                        (isAdLoading ? "True" : "False") + "@";
                Track.trackCounter("ad_tracking_debug", "BANNER", "show_status", "", (maxAds.getMaxMediationBannerHandler().isAnyBannerAvailable() ? "True" : "False"), additionalInfo, "", "", "");
            }
            // Only a fromCache call clears the pending flag, and it reports once first if the flag
            // is still set.
            if (fromCache){
                showTrackingPending = false;
            }
        } catch (Exception e){
            Analytics.logException(e);
        }
    }

    public void setShouldShowFlutterBanner(boolean toShow){
        showFlutterBanner = toShow;
    }

    public boolean showAnyAdAvailable() {
        boolean adShown = false;
        // Records the request time on the banner model before the show attempt.
        Mediation.getInstance().getBannerAdModel().setGameViewRequestTime();
        String[] adUnitNames = getEligibleAdUnitNames().split(":");
        // Pending is raised before the show. If the show call has not cleared it through a
        // fromCache report, status is reported here with fromCache false, which leaves the flag
        // set.
        showTrackingPending = true;
        adShown = Mediation.getInstance().getDecisionMaker().showAnyAdUnitAvailable(adUnitNames, 2);
        if (showTrackingPending) {
            sendShowStatusTracking(false);
        }
        return adShown;
    }

    public boolean showOrHideFlutterBanner(String isItShow){
        boolean booleanVal = false;
        // Only the exact string "true" shows the banner, and any other value hides it. A null
        // argument throws on equals, and otherwise the method returns true.
        if (isItShow.equals("true")){
            booleanVal = true;
        }
        FlutterViewActivity.showOrHideBanner(booleanVal);
        return true;
    }

    public void showOrHideFlutterBanner(boolean isItToShowBanner){
        DecisionMaker decisionMaker = Mediation.getInstance().getDecisionMaker();
        decisionMaker.showOrHideFlutterBanner(Mediation.getInstance().getMActivity(true), isItToShowBanner);
    }
}
