/*
 * Fetches an Amazon banner bid and passes it to ironSource as "APS" network data under the BANNER
 * ad-unit key. The request is sized 320x50 on phones or 728x90 on tablets. When refreshLoad is
 * set, the ironSource banner load is chained after the bid resolves, whether it succeeds or fails,
 * so the auction can include a winning bid. Counters are tracked for the request, a success and a
 * failure. The slot id field is also sent back as the uuid in the bid payload.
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
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import in.mellavo.Util;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class IronsourceMediationAPSBanners {
    /**
     * Instance state: once a tablet call overwrites this with the tablet slot id, it stays
     * overwritten for this object.
     */
    private String amazonBannerAdSlotId = "YOUR_APS_BANNER_SLOT_ID";

    public IronsourceMediationAPSBanners() {
    }

    /**
     * With refreshLoad false, only the ironSource network data is refreshed and no banner load is
     * started.
     */
    public void getAmazonBannerBids(IronSourceBannerLayout ironSourceBannerLayout, final boolean refreshLoad) {
        if(Util.isTablet())
            amazonBannerAdSlotId = "YOUR_APS_TABLET_BANNER_SLOT_ID";
        int width =320, height= 50;
        if(Util.isTablet()){
            width = 728;
            height = 90;
        }
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(new DTBAdSize(width, height, amazonBannerAdSlotId));
        Log.d("WordBliss", "mediation log: ironsource: amazon: banner: getting new bids and cleared previous keywords");
        Track.trackCounter("ad_tracking", "banner", "bid_requested", "amazon_bid", "", "", "", "", "");
        // Copy of the layout captured by the anonymous callback, which runs after this method
        // returns.
        final IronSourceBannerLayout finalIronSourceBannerLayout = ironSourceBannerLayout;
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NotNull AdError adError) {
                Log.d("WordBliss", "mediation log: ironsource: amazon: banner: bid failed with keywords: "+adError.getMessage());
                // A failed bid still loads the banner when requested, so the ad does not depend on
                // Amazon responding with a bid.
                if(refreshLoad)
                    IronSource.loadBanner(finalIronSourceBannerLayout);
                Track.trackCounter("ad_tracking", "banner", "bid_fail", "amazon_bid", "", "", "", "", "");
            }

            @Override
            public void onSuccess(@NotNull DTBAdResponse dtbAdResponse) {
                Log.d("WordBliss", "mediation log: ironsource: amazon: banner: bid success with keywords: "+dtbAdResponse);
                try {
                    JSONObject bannerObject = new JSONObject();
                    bannerObject.put("bidInfo", SDKUtilities.getBidInfo(dtbAdResponse));
                    bannerObject.put("pricePointEncoded", SDKUtilities.getPricePoint(dtbAdResponse));
                    bannerObject.put("uuid", amazonBannerAdSlotId);
                    // Width and height come from the first ad in the response; an empty ad list
                    // throws into the catch below, which skips both setNetworkData and the banner
                    // load.
                    bannerObject.put("width", dtbAdResponse.getDTBAds().get(0).getWidth());
                    bannerObject.put("height", dtbAdResponse.getDTBAds().get(0).getHeight());
                    JSONObject mediationObject = new JSONObject();
                    mediationObject.put(IronSource.AD_UNIT.BANNER.toString(), bannerObject);
                    // The bid must be stored with ironSource before loadBanner, or the load would
                    // run without it.
                    IronSource.setNetworkData("APS", mediationObject);
                    if(refreshLoad)
                        IronSource.loadBanner(finalIronSourceBannerLayout);
                    Track.trackCounter("ad_tracking", "banner", "bid_success", "amazon_bid", "", "", "", "", "");
                }catch (Exception e){
                    Log.e("WordBliss", "mediation log: ironsource: amazon: banner: unable to set information for mediation object");
                    Analytics.logException(e);
                }
            }
        });
    }
}
