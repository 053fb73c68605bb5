/*
 * Decides whether Amazon APS bidding is used and starts the APS SDK. It reads three lists of
 * eligible variant numbers from runtime strings, one each for banner, interstitial and rewarded.
 * Each isAmazon check compares MaxAds' current variant for its format against its list.
 * loadAdmonAPSEligibleVariants must run before init: the lists start empty, so init would
 * otherwise find no format enabled and return without registering.
 */
package in.mellavo.admon.src.admonNetwork.max.networks.aps;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.MRAIDPolicy;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSRuntime;

import java.util.ArrayList;
import java.util.List;

public class MaxMediationAPS {

    /**
     * Static, so every instance shares these lists and each load replaces them.
     */
    private static List<Integer> apsBNEligibleVariants = new ArrayList<>();
    private static List<Integer> apsITEligibleVariants = new ArrayList<>();
    private static List<Integer> apsRVEligibleVariants = new ArrayList<>();

    private static boolean initDone = false;

    /**
     * Parses an underscore-separated runtime string: "1_3_5" gives [1, 3, 5]; null, empty, "null"
     * or "-1" give an empty list.
     */
    private List<Integer> loadAPSRuntimes(String apsRuntimeVariants){
        List<Integer> result = new ArrayList<>();
        try{
            String data = PSRuntime.getRawRuntimeString(apsRuntimeVariants);
            if (data != null && !data.isEmpty() && !data.equals("null")) {
                Log.d("WordBliss", "max log: Checking runtime data aps " + data);
                if (data.equals("-1")) {
                    return result;
                } else {
                    String dataArr[] = data.split("_");
                    // Reached when the string holds only underscores, since split drops trailing
                    // empty parts.
                    if (dataArr.length == 0) {
                        return result;
                    }
                    for (int i = 0; i < dataArr.length; i++) {
                        result.add(Integer.parseInt(dataArr[i]));
                    }
                }
            } else {
                return result;
            }
        }
        catch (Exception e){
            Analytics.logException(e);
        }
        return result;
    }

    public boolean getInitDone() {
        return initDone;
    }

    public void init(Activity activity) {
        if(!isAmazonAdsEnabled()){
            return;
        }
        AdRegistration.getInstance("YOUR_APS_APP_ID", activity);
        AdRegistration.setMRAIDSupportedVersions(new String[] { "1.0", "2.0", "3.0" });
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
        // Set before the optional test-mode toggles, so it reflects only that registration and
        // MRAID setup ran.
        initDone = true;
        if(AdsGameSpecific.shouldEnableTestMode()){
            AdRegistration.enableTesting(true);
            AdRegistration.enableLogging(true);
        }
        Log.d("WordBliss", "amazon log: init done");
    }

    public boolean isAmazonAdsEnabled(){
        // APS starts if any single format's current variant is eligible.
        return isAmazonBannerAdsEnabled() || isAmazonVIAdsEnabled() || isAmazonRVAdsEnabled();
    }

    public boolean isAmazonBannerAdsEnabled(){
        int bannerVariant = MaxAds.getInstance().getBannerVariant();
        return apsBNEligibleVariants.contains(bannerVariant);
    }


    public boolean isAmazonRVAdsEnabled(){
        int rvVariant = MaxAds.getInstance().getVideoVariant();
        return apsRVEligibleVariants.contains(rvVariant);
    }


    public boolean isAmazonVIAdsEnabled(){
        int itVariant = MaxAds.getInstance().getInterstitialVariant();
        return apsITEligibleVariants.contains(itVariant);
    }

    public void loadAdmonAPSEligibleVariants(){

        apsBNEligibleVariants = loadAPSRuntimes("aapsev_bn");
        apsITEligibleVariants = loadAPSRuntimes("aapsev_it");
        apsRVEligibleVariants = loadAPSRuntimes("aapsev_rv");
    }
}
