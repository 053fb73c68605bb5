/*
 * Requests an Amazon APS banner bid and then loads the given MAX banner view with the result. The
 * slot id and size depend on whether the device is a tablet: 728x90 on tablets, 320x50 otherwise.
 * Both callbacks attach the outcome to the view as a local extra parameter before calling loadAd.
 * The MAX load therefore always waits for the Amazon request to finish.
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
import com.applovin.mediation.ads.MaxAdView;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

public class MaxMediationAPSBanners {

    /**
     * Once replaced with the tablet slot id, it keeps that value for the life of this instance.
     */
    private String amazonBannerAdSlotId = "YOUR_APS_BANNER_SLOT_ID";

    public void getAmazonBannerBids(MaxAdView maxAdView) {

        if(PSUtil.isTablet()){
            amazonBannerAdSlotId = "YOUR_APS_TABLET_BANNER_SLOT_ID";
        }

        int width = 0, height = 0;
        if(PSUtil.isTablet()){
            width = 728;
            height = 90;
        }
        else{
            width = 320;
            height = 50;
        }
        final DTBAdRequest loader = new DTBAdRequest(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        loader.setSizes(new DTBAdSize(width, height, amazonBannerAdSlotId));
        Log.d("WordBliss", "max log: amazon log: getting new bids for amazon banner and cleared previous keywords");
        try{
            // If loadAd throws, the exception is logged and no MAX load is started from here.
            loader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(@NonNull AdError adError) {
                    Log.d("WordBliss", "max log: amazon log: banner on fail " + adError);
                    // On failure the error is passed under "amazon_ad_error", so the view still
                    // loads without the Amazon bid.
                    maxAdView.setLocalExtraParameter("amazon_ad_error", adError);
                    maxAdView.loadAd();
                }

                @Override
                public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                    Log.d("WordBliss", "max log: amazon log: banner on success " + dtbAdResponse);
                    maxAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                    // Runs after the response is attached, so MAX can read the Amazon bid in this
                    // load.
                    maxAdView.loadAd();

                }
            });
        }
        catch (Exception e){
            Analytics.logException(e);
        }
    }
}
