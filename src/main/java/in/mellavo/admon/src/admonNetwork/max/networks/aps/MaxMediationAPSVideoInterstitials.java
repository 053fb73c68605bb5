/*
 * Loads a MAX video interstitial, fetching an Amazon APS video bid before the first load only. The
 * first call on an instance requests a 320x480 video slot. Its callback stores the Amazon response
 * or error on the interstitial as a local extra parameter and then starts the MAX load. Every
 * later call skips Amazon and loads directly.
 */
package in.mellavo.admon.src.admonNetwork.max.networks.aps;

import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxInterstitialAd;

import in.mellavo.common.Analytics;

public class MaxMediationAPSVideoInterstitials {

    /**
     * Per instance; a new instance repeats the Amazon request on its first call.
     */
    private boolean initialLoadDone = false;

    public void getAmazonVideoInterstitialBids(MaxInterstitialAd maxVideoInterstitialAd) {

        if (!initialLoadDone) {

            // Flipped before the request, so neither a failure callback nor an exception from
            // loadAd causes a second Amazon request.
            initialLoadDone = true;

            final DTBAdRequest loader = new DTBAdRequest(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
            loader.setSizes(new DTBAdSize.DTBVideo(320, 480, "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_ID"));

            Log.d("WordBliss", "max log: amazon log: getting new bids for amazon interstitial");

            try {
                loader.loadAd(new DTBAdCallback() {

                    @Override
                    public void onFailure(@NonNull AdError adError) {
                        Log.d("WordBliss", "max log: amazon log: vi on fail " + adError);
                        maxVideoInterstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                        // On failure the error goes under "amazon_ad_error" and the MAX load still
                        // runs.
                        maxVideoInterstitialAd.loadAd();
                    }

                    @Override
                    public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                        Log.d("WordBliss", "max log: amazon log: vi on success " + dtbAdResponse);
                        maxVideoInterstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                        maxVideoInterstitialAd.loadAd();

                    }
                });

            } catch (Exception e) {
                // When loadAd throws, only the logging happens; this call does not load the
                // interstitial.
                Analytics.logException(e);
            }
        } else {
            // Later loads set no new parameters and reuse those from the first callback.
            maxVideoInterstitialAd.loadAd();
        }
    }
}
