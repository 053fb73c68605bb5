/*
 * Adds an Amazon video bid to the first load of a MAX interstitial. The first call asks Amazon for
 * a 320x480 video bid, stores either the response or the error on the interstitial as a local
 * extra, and then starts the MAX load. Each later call on the same instance calls loadAd directly
 * and asks Amazon for nothing.
 */
package in.mellavo.admon.src.admonNetwork.max.aps;

import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxInterstitialAd;

import in.mellavo.common.Analytics;

public class MaxMediationAPSVideoInterstitials {
    /**
     * Kept per instance, so a new helper makes one Amazon request again.
     */
    private boolean initialLoadDone = false;

    // Amazon bids are only requested for the first load; later loads go straight to MAX
    public void getAmazonVideoInterstitialBids(MaxInterstitialAd maxVideoInterstitialAd) {
        if (!initialLoadDone) {
            // Flipped before the request, so a failed bid or a thrown exception still uses up the
            // single Amazon attempt.
            initialLoadDone = true;
            DTBAdRequest dtbInterstitialRequest = new DTBAdRequest();
            dtbInterstitialRequest.setSizes(new DTBAdSize.DTBVideo(320, 480, "YOUR_APS_VI_SLOT_ID"));
            Log.d("WordBliss", "max log: amazon log: getting new bids for amazon interstitial");
            try {
                // Both outcomes end in a MAX load. Only the extra's key differs:
                // "amazon_ad_response" on success, "amazon_ad_error" on failure.
                dtbInterstitialRequest.loadAd(new DTBAdCallback() {
                    @Override
                    public void onFailure(@NonNull AdError adError) {
                        Log.d("WordBliss", "max log: amazon log: vi on fail "+adError);
                        maxVideoInterstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                        maxVideoInterstitialAd.loadAd();
                    }

                    @Override
                    public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                        Log.d("WordBliss", "max log: amazon log: vi on success "+dtbAdResponse);
                        maxVideoInterstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                        maxVideoInterstitialAd.loadAd();
                    }
                });
            } catch (Exception ex) {
                Analytics.logException(ex);
            }
        } else {
            maxVideoInterstitialAd.loadAd();
        }
    }
}
