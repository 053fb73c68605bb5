/*
 * Loads a MAX rewarded ad, fetching an Amazon APS video bid before the first load only. The first
 * call requests a 320x480 video slot. Its callback attaches either the response or the error as a
 * local extra parameter and then calls loadAd. Every later call on the same instance skips Amazon
 * and loads the MAX ad directly.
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
import com.applovin.mediation.ads.MaxRewardedAd;

import in.mellavo.common.Analytics;

public class MaxMediationAPSRewardedVideos {

    /**
     * Per instance, so a new instance requests an Amazon bid again.
     */
    private boolean initialLoadDone = false;

    public void getAmazonRewardedVideoBids(MaxRewardedAd maxRewardedAd) {

        if (!initialLoadDone) {

            // Set before the request, so a failed or throwing first request is not retried on
            // later calls.
            initialLoadDone = true;

            final DTBAdRequest loader = new DTBAdRequest(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
            loader.setSizes(new DTBAdSize.DTBVideo(320, 480, "YOUR_APS_REWARDED_VIDEO_SLOT_ID"));

            Log.d("WordBliss", "max log: amazon log: getting new bids for amazon reward video");

            try {
                loader.loadAd(new DTBAdCallback() {

                    @Override
                    public void onFailure(@NonNull AdError adError) {
                        Log.d("WordBliss", "max log: amazon log: rv on fail " + adError);
                        maxRewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
                        // MAX is still loaded on failure, with the error passed under
                        // "amazon_ad_error".
                        maxRewardedAd.loadAd();
                    }

                    @Override
                    public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                        Log.d("WordBliss", "max log: amazon log: rv on success " + dtbAdResponse);
                        maxRewardedAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                        maxRewardedAd.loadAd();

                    }
                });
            } catch (Exception e) {
                Analytics.logException(e);
            }
        } else {
            // Later loads reuse the parameters set by the first callback, because none are set
            // here.
            maxRewardedAd.loadAd();
        }
    }
}
