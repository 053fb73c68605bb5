/*
 * Requests an Amazon banner bid sized for the device, then starts the MAX banner load with the bid
 * result attached. Unlike the rewarded and interstitial helpers, it asks for a fresh bid on every
 * call. Phones ask for 320x50 and tablets for 728x90, each with its own slot id.
 */
package in.mellavo.admon.src.admonNetwork.max.aps;

import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxAdView;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

public class MaxMediationAPSBanners {
    private String amazonBannerAdSlotId = "YOUR_APS_BANNER_SLOT_ID";

    public void getAmazonBannerBids(MaxAdView maxAdView) {
        int bannerWidth = 320;
        int bannerHeight = 50;
        if (PSUtil.isTablet()) {
            // Overwrites the field rather than a local, so once a tablet is seen the tablet slot
            // id stays for every later call on this instance.
            amazonBannerAdSlotId = "YOUR_APS_TABLET_BANNER_SLOT_ID";
            bannerWidth = 728;
            bannerHeight = 90;
        }

        DTBAdRequest loader = new DTBAdRequest();
        loader.setSizes(new DTBAdSize(bannerWidth, bannerHeight, amazonBannerAdSlotId));

        Log.d("WordBliss", "max log: amazon log: getting new bids for amazon banner and cleared previous keywords");
        try {
            // Both callbacks start the MAX load, so the banner loads whether the bid succeeds or
            // fails. The result is passed as a local extra under "amazon_ad_response" or
            // "amazon_ad_error".
            loader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(@NonNull AdError adError) {
                    Log.d("WordBliss", "max log: amazon log: banner on fail "+adError);
                    maxAdView.setLocalExtraParameter("amazon_ad_error", adError);
                    maxAdView.loadAd();
                }

                @Override
                public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                    Log.d("WordBliss", "max log: amazon log: banner on success "+dtbAdResponse);
                    maxAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                    maxAdView.loadAd();
                }
            });
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
    }
}
