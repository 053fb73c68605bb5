/*
 * Decides whether Amazon APS bidding is active and registers the Amazon SDK for ironSource
 * mediation. loadAdmonAPSEligibleVariants parses runtime data into a static list of eligible
 * integer variants. isAmazonAdsEnabled checks the user's ironSource segment against that list, and
 * init registers the SDK only when that check passes, then sets the static initDone flag. Both the
 * list and the flag are static, so every instance shares them. The variants must be loaded before
 * init; with an empty list the check fails and init does nothing.
 */
package in.mellavo.admon.src.admonNetwork.ironsource.aps;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.admonNetwork.ironsource.IronsourceMediationProvider;
import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;

import java.util.ArrayList;
import java.util.List;

public class IronsourceMediationAPS {
    /**
     * Set only by init after registration succeeds; the banner code reads it through getInitDone
     * before routing a load through an Amazon bid.
     */
    private static boolean initDone = false;
    private static List<Integer> apsEligibleVariants = new ArrayList<Integer>();

    public IronsourceMediationAPS(){    }

    public boolean getInitDone(){
        return initDone;
    }

    public void init(Activity activity){
        if(isAmazonAdsEnabled()) {
            AdRegistration.getInstance("YOUR_APS_APP_KEY", activity);
            String[] mraidSupportedVersion = new String[]{"1.0", "2.0", "3.0"};
            AdRegistration.setMRAIDSupportedVersions(mraidSupportedVersion);
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
            // Tags Amazon ad requests as coming through ironSource mediation.
            AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.IRON_SOURCE));
            initDone = true;
            if (AdsGameSpecific.shouldEnableTestMode()) {
                AdRegistration.enableTesting(true);
                AdRegistration.enableLogging(true);
            }
            Log.d("WordBliss", "mediation log: ironsource: amazon: init done");
        }
    }

    public boolean isAmazonAdsEnabled(){
        // True only when the segment is in the list, so an empty or unloaded list disables Amazon
        // ads.
        if(apsEligibleVariants.contains(IronsourceMediationProvider.getUserISSegment()))
            return true;
        else
            return false;
    }

    public boolean isAmazonExpEligible() {
        // Parses the chosen variant of the "admon_is" experiment as an integer; a non-numeric
        // variant throws NumberFormatException, which is not caught here.
        if (apsEligibleVariants.contains(Integer.parseInt(Experiment.getChosenVariant("admon_is"))))
            return true;
        else
            return false;
    }

    public void loadAdmonAPSEligibleVariants(){
        // The list is replaced first, so null, "-1" or unparsable data leaves it empty or partly
        // filled: for "3_5_x", 3 and 5 are added before the parse of "x" throws and is logged.
        apsEligibleVariants = new ArrayList<Integer>();
        try {
            String runtimeData = AdsGameSpecific.loadAPSRuntime();
            if(runtimeData == null)
                return;
            Log.d("WordBliss", "mediation log: ironsource: amazon: Checking runtime data aps " + runtimeData + " " + apsEligibleVariants);
            // "-1" marks that no variant is eligible, leaving the list empty.
            if(runtimeData.equals("-1"))
                return;
            // Variants are underscore-separated integers, so "2_4" yields [2, 4].
            String[] runtimeDataList = runtimeData.split("_");
            for(String s : runtimeDataList){
                apsEligibleVariants.add(Integer.parseInt(s));
            }
        }catch (Exception e){
            Analytics.logException(e);
        }
    }
}
