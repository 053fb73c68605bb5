/*
 * Fetches an Amazon video interstitial bid (320x480) and stores it with ironSource as "APS"
 * network data under the INTERSTITIAL ad-unit key. After a failed bid, or after the bid payload is
 * stored, it starts an ironSource interstitial load. Request, success and failure counters are
 * tracked. An exception while building the payload is logged, and in that case no interstitial
 * load is started.
 */
package in.mellavo.admon.src.admonNetwork.ironsource.aps;

import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.SDKUtilities;
import com.ironsource.mediationsdk.IronSource;

import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class IronsourceMediationAPSVideoInterstitials {
    public IronsourceMediationAPSVideoInterstitials() {
    }

    public void getAmazonInterstitialBids() {
        DTBAdRequest adLoader = new DTBAdRequest();
        // The same slot id string is repeated below as the uuid in the bid payload; the two must
        // stay equal.
        adLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, "YOUR_APS_INTERSTITIAL_SLOT_ID"));
        Log.d("WordBliss", "mediation log: ironsource: amazon: interstitial: getting new bids and cleared previous keywords");
        Track.trackCounter("ad_tracking", "video_interstitial", "bid_requested", "amazon_bid", "", "", "", "", "");
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NotNull AdError adError) {
                Log.d("WordBliss", "mediation log: ironsource: amazon: interstitial: bid failed with keywords: " + adError.getMessage());
                // Unlike the banner flow there is no refresh flag here: a failed bid always goes
                // on to load the interstitial.
                IronSource.loadInterstitial();
                Track.trackCounter("ad_tracking", "video_interstitial", "bid_fail", "amazon_bid", "", "", "", "", "");
            }

            @Override
            public void onSuccess(@NotNull DTBAdResponse dtbAdResponse) {
                Log.d("WordBliss", "mediation log: ironsource: amazon: interstitial: bid success with keywords: " + dtbAdResponse);
                try {
                    JSONObject interstitialObject = new JSONObject();
                    interstitialObject.put("bidInfo", SDKUtilities.getBidInfo(dtbAdResponse));
                    interstitialObject.put("pricePointEncoded", SDKUtilities.getPricePoint(dtbAdResponse));
                    interstitialObject.put("uuid", "YOUR_APS_INTERSTITIAL_SLOT_ID");
                    JSONObject mediationObject = new JSONObject();
                    mediationObject.put(IronSource.AD_UNIT.INTERSTITIAL.toString(), interstitialObject);
                    // Network data is set before loadInterstitial so the ironSource auction
                    // receives this bid.
                    IronSource.setNetworkData("APS", mediationObject);
                    IronSource.loadInterstitial();
                    Track.trackCounter("ad_tracking", "video_interstitial", "bid_success", "amazon_bid", "", "", "", "", "");
                } catch (Exception e) {
                    Log.e("WordBliss", "mediation log: ironsource: amazon: interstitial: unable to set information for mediation object");
                    Analytics.logException(e);
                }
            }
        });
    }
}
