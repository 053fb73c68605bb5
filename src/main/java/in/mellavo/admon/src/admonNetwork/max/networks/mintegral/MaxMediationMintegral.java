/*
 * When the Mintegral return-on-ad-spend flag is on, this sends a MAX ad's details and revenue to
 * the MBridge revenue tracker, tagged with the Adjust id from the game callback. Any exception is
 * logged to analytics and not thrown to the caller.
 */
package in.mellavo.admon.src.admonNetwork.max.networks.mintegral;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.mbridge.msdk.out.reveue.MBridgeRevenueManager;
import com.mbridge.msdk.out.reveue.MBridgeRevenueParamsEntityForMax;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;

public class MaxMediationMintegral {

    public static void returnOnAdSpendIntegration(final MaxAd ad, Activity activity) {
        // A null ad or null waterfall skips tracking, since both are read below.
        if (AdsGameSpecific.getIsMintegralRoasIntegrationEnabled() && ad != null && ad.getWaterfall() != null) {
            try {
                MBridgeRevenueParamsEntityForMax params = new MBridgeRevenueParamsEntityForMax("Adjust", Mediation.getInstance().gameSpecificAdmonCallback.getAdjustAdid());
                params.setMaxAdInfo(ad.toString(), ad.getWaterfall().toString());
                params.setMaxRevenueInfo(ad.getRevenuePrecision(), ad.getRevenue());
                MBridgeRevenueManager.track(activity, params);
            } catch (Exception e) {
                Analytics.logException(e);
            }
            // This runs even when tracking threw.
            Log.d("WordBliss", "mediation log: max: mintegral: Return On Ad Spend integration done");

        }
    }

}
