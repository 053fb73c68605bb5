/*
 * Decides which ad formats take Amazon APS bids before an AppLovin MAX load, and registers the
 * Amazon SDK when at least one does. loadAdmonAPSEligibleVariants fills a static list of variant
 * ids per format (banner, interstitial, rewarded) from runtime strings, and each isAmazon…Enabled
 * check tests the MAX variant for its format against that list. Because init bails out when no
 * format is enabled, the lists must be loaded before init or Amazon is never registered. The lists
 * and initDone are static, so every instance shares them.
 */
package in.mellavo.admon.src.admonNetwork.max.aps;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.admonNetwork.max.MaxMediationProvider;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSRuntime;

import java.util.ArrayList;
import java.util.List;

public class MaxMediationAPS {
    private static  List<Integer> apsBNEligibleVariants = new ArrayList<>();
    private static  List<Integer> apsITEligibleVariants = new ArrayList<>();
    private static List<Integer> apsRVEligibleVariants = new ArrayList<>();
    private static boolean initDone = false;
    // Runtime value is an underscore-separated list of variant ids; "-1" means none
    private List<Integer> loadAPSRuntimes(String variantType) {
        List<Integer> apsEligibleVariantsList = new ArrayList<>();
        try {
            String apsVariantsListString = PSRuntime.getRawRuntimeString(variantType);
            if (apsVariantsListString == null || apsVariantsListString.equals("") || apsVariantsListString.equals("null")) {
                return apsEligibleVariantsList;
            }
            Log.d("WordBliss", "max log: Checking runtime data aps " + apsVariantsListString);
            if (apsVariantsListString.equals("-1")) {
                return apsEligibleVariantsList;
            }
            String[] apsVariantsArray = apsVariantsListString.split("_");
            // A value made only of underscores, such as "__", splits to a zero-length array and
            // returns empty here.
            if (apsVariantsArray.length == 0) {
                return apsEligibleVariantsList;
            }
            for (String apsVariantString : apsVariantsArray) {
                apsEligibleVariantsList.add(Integer.parseInt(apsVariantString));
            }
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
        return apsEligibleVariantsList;
    }

    public boolean getInitDone() {
        return MaxMediationAPS.initDone;
    }

    /**
     * Registers the app with Amazon only when some format is enabled; otherwise initDone stays
     * false.
     */
    public void init(Activity context) {
        if(!isAmazonAdsEnabled()){
            return;
        }
        AdRegistration.getInstance("YOUR_APS_APP_KEY", context);
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        // MRAID 1.0 to 3.0 are declared together with the CUSTOM policy on the next line.
        AdRegistration.setMRAIDSupportedVersions(new String[] {"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
        // Set before the test-mode switch, so getInitDone reports true whether or not testing is
        // on.
        initDone = true;
        if(AdsGameSpecific.shouldEnableTestMode()){
            AdRegistration.enableTesting(true);
            AdRegistration.enableLogging(true);
        }
        Log.d("WordBliss", "amazon log: init done");
    }

    public boolean isAmazonAdsEnabled() {
        // True if any single format's MAX variant is listed; an empty list never matches.
        if(isAmazonBannerAdsEnabled() || isAmazonVIAdsEnabled() || isAmazonRVAdsEnabled()){
            return true;
        }
        return false;
    }

    public boolean isAmazonBannerAdsEnabled() {
        if (MaxMediationAPS.apsBNEligibleVariants.contains(MaxMediationProvider.getMaxBannerVariant())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAmazonRVAdsEnabled() {
        if (MaxMediationAPS.apsRVEligibleVariants.contains(MaxMediationProvider.getMaxVideoVariant())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAmazonVIAdsEnabled() {
        if (MaxMediationAPS.apsITEligibleVariants.contains(MaxMediationProvider.getMaxInterstitialVariant())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces all three lists each call, so calling it again picks up new runtime values for
     * later checks.
     */
    public void loadAdmonAPSEligibleVariants() {
        MaxMediationAPS.apsBNEligibleVariants = loadAPSRuntimes("aapsev_bn");
        MaxMediationAPS.apsITEligibleVariants = loadAPSRuntimes("aapsev_it");
        MaxMediationAPS.apsRVEligibleVariants = loadAPSRuntimes("aapsev_rv");
    }
}
