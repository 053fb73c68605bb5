/*
 * Forwards the revenue of a MAX-mediated ad to Mintegral's revenue manager, but only when the game
 * enables the integration. It builds a params entity from the fixed app id "Adjust" and the Adjust
 * ad id, then attaches the ad's description, waterfall and revenue before tracking it against the
 * activity. Any exception goes to analytics and is not rethrown.
 */
package in.mellavo.admon.src.admonNetwork.max.mintegral;

import android.app.Activity;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.applovin.mediation.MaxAd;
import com.mbridge.msdk.out.reveue.MBridgeRevenueManager;
import com.mbridge.msdk.out.reveue.MBridgeRevenueParamsEntityForMax;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.Analytics;

public class MaxMediationMintegral {
    public static void returnOnAdSpendIntegration(MaxAd ad, Activity activity) {
        if (!AdsGameSpecific.getIsMintegralRoasIntegrationEnabled())
            return;
        try {
            String appId = "Adjust";
            String adId = Adjust.getAdid();

            // Generate client params
            MBridgeRevenueParamsEntityForMax revenueParams = new MBridgeRevenueParamsEntityForMax(appId, adId);

            revenueParams.setMaxAdInfo(ad.toString(), ad.getWaterfall().toString());
            revenueParams.setMaxRevenueInfo(ad.getRevenuePrecision(), ad.getRevenue());

            MBridgeRevenueManager.track(activity, revenueParams);
        } catch (Exception e) {
            Analytics.logException(e);
        }

        // This line runs even when tracking threw, because the catch only records the exception.
        Log.d("WordBliss", "mediation log: max: mintegral: Return On Ad Spend integration done");
    }

}
