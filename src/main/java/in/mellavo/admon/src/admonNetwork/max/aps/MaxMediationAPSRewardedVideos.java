/*
 * Adds an Amazon video bid to the first load of a MAX rewarded ad. The first call requests a
 * 320x480 video bid, attaches the response or error to the ad as a local extra, and then loads it.
 * Every later call on the same instance loads the ad straight away with no new Amazon request.
 */
package in.mellavo.admon.src.admonNetwork.max.aps;

import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxRewardedAd;

import in.mellavo.common.Analytics;

public class MaxMediationAPSRewardedVideos {
    /**
     * Per instance, so each new helper asks Amazon for a bid once.
     */
    private boolean initialLoadDone = false;

    // Amazon bids are only requested for the first load; later loads go straight to MAX
    public void getAmazonRewardedVideoBids(MaxRewardedAd maxRewardedAd) {
        if (!initialLoadDone) {
            // Set before the request, so a failed or throwing request still counts as the first
            // load and is not retried.
            initialLoadDone = true;
            DTBAdRequest loader = new DTBAdRequest();
            loader.setSizes(new DTBAdSize.DTBVideo(320, 480, "YOUR_APS_RV_SLOT_ID"));
            Log.d("WordBliss", "max log: amazon log: getting new bids for amazon reward video");
            try {
                // Whether the bid succeeds or fails, the MAX load still starts, with the outcome
                // under "amazon_ad_response" or "amazon_ad_error".
                loader.loadAd(new DTBAdCallback() {
                    @Override
                    public void onFailure(@NonNull AdError adError) {
                        Log.d("WordBliss", "max log: amazon log: rv on fail "+adError);
                        maxRewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
                        maxRewardedAd.loadAd();
                    }

                    @Override
                    public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                        Log.d("WordBliss", "max log: amazon log: rv on success "+dtbAdResponse);
                        maxRewardedAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                        maxRewardedAd.loadAd();
                    }
                });
            } catch (Exception ex) {
                Analytics.logException(ex);
            }
        } else {
            maxRewardedAd.loadAd();
        }
    }
}
