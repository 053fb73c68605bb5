/*
 * Runs MAX app-open ads for ad units held in Mediation's app-open model. Setup starts when
 * setUpdatedAdUnitId supplies an id; checkAndInitAppOpenAdUnit then registers one APP_OPEN unit,
 * and init creates a MaxAppOpenAd per unit and starts loading through getBids, load and
 * checkAndLoad. SDK callbacks come back through MaxAds into onAdLoaded, onAdLoadFailed,
 * onAdDisplayed and onAdHidden. These share static state with the request side: the object map,
 * the in-progress load counter and the ad-playing flag. A failed load schedules a retry with
 * exponential delay, and a hidden ad triggers new bids for its unit.
 */
package in.mellavo.admon.src.admonNetwork.max.model.appOpen.singleAdUnit;

import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;

import in.mellavo.admon.model.adTypeModel.AppOpenAdModel;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitAo;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationConstants;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MaxMediationAppOpen {
    /**
     * Keyed by ad unit id; static, so every caller of this class sees the same objects.
     */
    private final static HashMap<String, MaxAppOpenAd> maxAppOpenAds = new HashMap<>();
    public static MaxMediationAppOpen maxAppOpenObj = new MaxMediationAppOpen();
    /**
     * An empty string or the literal "null" means no app-open unit has been supplied, and
     * checkAndInitAppOpenAdUnit then does nothing.
     */
    public static String updatedAdUnitId = "";

    private static boolean isInitDone = false;
    /**
     * Incremented for each load request and decremented in the load callbacks for known units.
     * While it is above zero, getBids and load start nothing new, and initAdUnitHelper keeps
     * replaced objects alive.
     */
    private static int loadInProgressCount = 0;
    private static boolean isAdPlaying = false;

    /**
     * Resolves the name to a unit, then the unit to its id, then the id to its object. An unknown
     * name or any exception gives null, and the exception is logged.
     */
    private MaxAppOpenAd getObjectForAdUnitName(String adUnitName) {
        try {

            AdUnit adUnit = Mediation.getInstance().getAppOpenAdModel().getAdUnitForName(adUnitName);
            if (adUnit == null) return null;

            return maxAppOpenAds.get(adUnit.getAdUnitId());
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return null;
    }

    private void initAdUnitHelper(AdUnitAo adUnit) {
        Log.d("WordBliss", "mediation log: max: AppOpen: initializing adunit: " + adUnit.getAdUnitId());

        // The object is bound to Mediation's current activity, and the MaxAds singleton receives
        // its load, revenue and review callbacks, which then reach this class.
        MaxAppOpenAd appOpenAd = new MaxAppOpenAd(adUnit.getAdUnitId(), Mediation.getInstance().getMActivity());
        appOpenAd.setListener(MaxAds.getInstance());
        appOpenAd.setRevenueListener(MaxAds.getInstance());
        appOpenAd.setAdReviewListener(MaxAds.getInstance());

        // An object that is loading or showing is left alive, so its callbacks still arrive.
        MaxAppOpenAd previousAd = maxAppOpenAds.put(adUnit.getAdUnitId(), appOpenAd);
        if (previousAd != null && loadInProgressCount == 0 && !isAdPlaying) {
            previousAd.destroy();
        }
    }

    public void checkAndInitAppOpenAdUnit() {
        // The guards run in order: limited init with no id returns, then a missing or "null" id
        // returns. After that, setup also needs either eligibility flag, computed dart units and
        // no earlier init.
        if(Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitEnabled() && updatedAdUnitId.isEmpty()) return;

        if(updatedAdUnitId.isEmpty()|| updatedAdUnitId.equals("null"))return;

        if((Mediation.getInstance().getMediationAoHandler().getAppOpenExpEligible()
                || Mediation.getInstance().getFeatureController().getAdsSdk().getStaEligibility())
                && Mediation.getInstance().isDartUnitsComputed() && !isInitDone){

            // The flag is set before any work, so the setup below runs at most once while the
            // class is loaded.
            isInitDone = true;

            String updatedAppOpenAdUnit = "";
            if (!updatedAdUnitId.equals("null") && !updatedAdUnitId.isEmpty()) {
                updatedAppOpenAdUnit = updatedAdUnitId;
            }

            AdUnitAo appOpenAd = new AdUnitAo(6, "APP_OPEN", 4, updatedAppOpenAdUnit, "app_open", "max_app_open", 4, 1);

            // The unit is put into the model by name before init iterates the model, so init's
            // loop creates its object.
            maxAppOpenObj.initAdUnit(appOpenAd);
            init();
        }
    }

    public void checkAndLoad(AdUnit adUnit, String trackP) {
        try {
            // Nothing is requested when selective init rejects the id, when no object exists, or
            // when the object already holds a ready ad.
            if (!MaxAds.getInstance().checkAndVerifyAdUnitBasedOnSelectiveInit(adUnit.getAdUnitId())) return;

            MaxAppOpenAd objectForAdUnitId = maxAppOpenAds.get(adUnit.getAdUnitId());
            if(objectForAdUnitId == null) return;

            if(objectForAdUnitId.isReady()) return;

            Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();

            // The counter is raised on the calling thread before the UI-thread post, so a getBids
            // call made before loadAd actually runs already sees a load in progress.
            loadInProgressCount++;

            MaxAds.getInstance().sendDebugAdTrackingWithAdUnitId(adUnit, loadInProgressCount + "");

            Mediation.getInstance().getMActivity().runOnUiThread(() -> {
                // The request time is stamped just before loadAd, and the load time later reported
                // in onAdLoaded and onAdLoadFailed is measured from it.
                adUnit.setAdRequestTime();
                objectForAdUnitId.loadAd();
                adUnit.updateDataBeforeRequest(trackP);
                MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "request", adUnit.getRequestCount() + "", "");
                Mediation.getInstance().getUnifiedTracking().requestTracking(adUnit, trackP);
            });
        }catch (Exception e){
            Analytics.logException(e);
        }
    }

    /**
     * Returns false without requesting while a load is counted. True only means load was run, even
     * if every unit was skipped.
     */
    public boolean getBids(int psAdType, String trackP) {
        if(loadInProgressCount>0){
            Log.i("WordBliss","mediation log: max: AppOpen: load already in progress - for psAdType:"+psAdType+" - "+loadInProgressCount);
            return false;
        }

        load(psAdType, trackP);

        return true;
    }

    public boolean getIsAdPlaying() {
        return isAdPlaying;
    }

    public void init() {
        for (Map.Entry<String, AdUnitAo> entry : Mediation.getInstance().getAppOpenAdModel().getNameToAdUnitMap(1).entrySet()) {
            AdUnitAo adUnit = entry.getValue();
            initAdUnitHelper(adUnit);
            Mediation.getInstance().getAppOpenAdModel().updateAdUnitIdToNameMap(adUnit.getAdUnitId(),adUnit.getName());
        }

        Track.trackCounter("ad_tracking_max", "app_open_init", MediationConstants.AD_MEDIATION_MAX, "", "", "", "", "", "");

        // psAdType 0 makes load consider every unit, so this initial request covers all registered
        // units.
        getBids(0, "initial_request");
    }

    public void initAdUnit(AdUnitAo adUnit) {
        Mediation.getInstance().getAppOpenAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
    }

    public boolean isAdUnitAvailable(String adUnitName) {
        MaxAppOpenAd objectForAdUnitId = getObjectForAdUnitName(adUnitName);

        if (objectForAdUnitId != null) {
            return objectForAdUnitId.isReady();
        }

        return false;
    }

    /**
     * Repeats the in-progress guard so direct callers also respect it; psAdType 0 loads every
     * unit, any other value loads only units of that type.
     */
    public void load(int psAdType,String trackP) {

        if(loadInProgressCount>0) return;

        for (Map.Entry<String, AdUnitAo> entry : Mediation.getInstance().getAppOpenAdModel().getNameToAdUnitMap(1).entrySet()){

            AdUnit adUnit = entry.getValue();

            if(psAdType != 0 && adUnit.getPsAdType()!=psAdType) continue;

            checkAndLoad(adUnit, trackP);
        }
    }

    public void onAdClicked(MaxAd ad) {
        Log.d("WordBliss", "mediation log: appOpen: AdClick: "+ad.getPlacement()+": clicked");
    }

    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d("WordBliss", "mediation log: appOpen: display failed for  "+ad.getPlacement()+": onAdDisplayFailed with error : "+error);
    }

    public void onAdDisplayed(MaxAd ad) {
        Log.d("WordBliss", "mediation log: max: appOpen: "+ad.getPlacement()+": onAdDisplayed, network " + ad.getNetworkName());
        // While this flag is true, initAdUnitHelper keeps a replaced object alive instead of
        // destroying it.
        isAdPlaying = true;
    }

    public void onAdHidden(MaxAd ad) {
        // The unit is looked up through MaxAds; when it is found, the playing flag and the unit's
        // current-use state are cleared, and new bids are requested by unit name.
        AdUnit adUnit = MaxAds.getInstance().getAdUnitForAdUnitId(ad.getAdUnitId());

        if(adUnit==null) return;
        isAdPlaying = false;

        adUnit.resetCurrentlyUsedAs();

        MaxAds.getInstance().getBids(adUnit.getName());
    }

    public void onAdLoadFailed(String adUnitId, MaxError error) {

        AdUnitAo adUnit = Mediation.getInstance().getAppOpenAdModel().getAdUnitForAdUnitId(adUnitId);

        if(adUnit==null) {
            Track.trackCounter("debug", "ad_tracking", "app_open","fail","ad_unit_null", "", "", "", "");
            return;
        }

        // Decrementing here lets getBids and load start requests again once every counted load has
        // ended.
        loadInProgressCount--;

        Log.i("WordBliss", "mediation log: appOpen: "+adUnit.getName()+": appOpen failed to load:"+loadInProgressCount+" - "+error);

        String additionalData = adUnit.getAdUnitId() + "@";
        if (error.getWaterfall() != null) {
            additionalData += error.getWaterfall().getName();
        }
        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "load_fail", adUnit.getAdTimeToLoad() + "", error.toString().substring(0, 50), additionalData);

        String trackKey = "ad_tracking_max"+"-" + adUnit.getTrackP() + "-" + "load_fail";
        Track.trackCounter("exception", "", error.toString(), trackKey, "", "", "", "", "");

        // Calculate the delay before attempting a retry
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, adUnit.getRetryAttempt())));
        Log.d("WordBliss", "mediation log: appOpen: "+adUnit.getName()+": load failure, retry after: "+delayMillis + " " + adUnit.getRetryAttempt());
        // Retry after the calculated delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String additionalData = adUnit.getAdUnitId() + "@";
                if (error.getWaterfall() != null) {
                    additionalData += error.getWaterfall().getName();
                }
                MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "retry", adUnit.getRetryAttempt() + "", "", additionalData);
                MaxMediationAppOpen.this.checkAndLoad(adUnit, "retry_request");
            }
        }, delayMillis);
    }

    public void onAdLoaded(MaxAd ad) {

        AdUnit adUnit = Mediation.getInstance().getAppOpenAdModel().getAdUnitForAdUnitId(ad.getAdUnitId());

        if(adUnit==null) {
            Track.trackCounter("debug", "ad_tracking", "app_open","loaded","ad_unit_null", "", "", "", "");
            return;
        }

        // MAX reports revenue per impression, so multiplying by 1000 gives CPM; for example 0.0025
        // becomes 2.5.
        adUnit.setCpm(ad.getRevenue()*1000);

        loadInProgressCount--;

        MaxAppOpenAd adObjectForAdUnitId = maxAppOpenAds.get(adUnit.getAdUnitId());

        if(adObjectForAdUnitId==null) return;

        String status = "load";
        // The unit is marked loaded only when the object reports ready; otherwise the event is
        // tracked with the status "load_s_fail".
        if(!adObjectForAdUnitId.isReady()){
            status = "load_s_fail";
            Log.d("WordBliss", "mediation log: appOpen: "+adUnit.getName()+": is loaded: fail"+ad.getNetworkName()+" - "+adUnit.getAdUnitId());
        } else {
            adUnit.setLoaded(true);
        }

        String additionalData = adUnit.getAdUnitId() + "@";
        additionalData += ad.getNetworkPlacement()+"@";
        if (ad.getWaterfall() != null) {
            additionalData += ad.getWaterfall().getName();
        }

        String additionalData2 = adUnit.getAdTimeToLoad() + "@";
        additionalData2 += adUnit.getTimeFromLastLoad() + "@";
        additionalData2 += adUnit.getRequestCount() + "";

        String additionalData3 = ad.getNetworkName()+"@";
        try {
            // Formatting with Locale.US always uses a dot as the decimal separator; for example
            // 0.0025 becomes "0.002500".
            Formatter formatter = new Formatter(Locale.US);
            formatter.format("%.6f", ad.getRevenue());
            additionalData3 += formatter.toString();
            formatter.close();
        }catch (Exception e){
            Analytics.logException(e);
        }

        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, status, additionalData2, additionalData3, additionalData);
        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "load_status", "", adUnit.getName(), additionalData);
    }

    public void setUpdatedAdUnitId(String updatedAdUnitId) {
        MaxMediationAppOpen.updatedAdUnitId = updatedAdUnitId;
    }

    /**
     * The ad is shown on the UI thread and true is returned once that is queued. An unavailable
     * unit is tracked as "view_error", any exception as "exception", and both give false.
     */
    public boolean showAd(String adUnitName) {
        AdUnitAo adUnit = Mediation.getInstance().getAppOpenAdModel().getAdUnitForName(adUnitName);
        try {
            if (isAdUnitAvailable(adUnitName)) {
                Mediation.getInstance().getMActivity().runOnUiThread(() -> {
                    if (adUnit != null) {
                        try {
                            MaxAppOpenAd adObj = maxAppOpenAds.get(adUnit.getAdUnitId());
                            if (adObj != null) {
                                adObj.showAd(adUnit.getName());
                            }
                        } catch (Exception e) {
                            Analytics.logException(e);
                        }
                    }
                });

                Mediation.getInstance().getUnifiedTracking().viewRequest(adUnit);

                // Only cpm is reset here; the unit's loaded flag is left as it was.
                adUnit.setCpm(0.0);
                MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "view_request", "", "" + PSUtil.isOnline(), adUnit.getAdUnitId());

                return true;

            } else {
                MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "view_error", "", "" + PSUtil.isOnline(), adUnit.getAdUnitId());
            }
        } catch (Exception e) {
            MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "exception", "", "");
            Analytics.logException(e);
        }

        return false;
    }

    public void updateAdUnit(AdUnit adUnit) {
        // Ignored until setup has run. After that, it builds a fresh object for the unit and
        // refreshes both the id-to-name and name-to-unit maps.
        if(!isInitDone) return;
        initAdUnitHelper((AdUnitAo) adUnit);

        AppOpenAdModel appOpenAdModel = Mediation.getInstance().getAppOpenAdModel();

        appOpenAdModel.updateAdUnitIdToNameMap(adUnit.getAdUnitId(), adUnit.getName());
        appOpenAdModel.updateNameToAdUnitMap(adUnit.getName(), (AdUnitAo) adUnit);
    }
}
