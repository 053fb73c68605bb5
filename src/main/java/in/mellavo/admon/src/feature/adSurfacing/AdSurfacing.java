/*
 * Initializes the banner, interstitial and video ad-surfacing features that the game callback
 * enables, then reports the runtime values of each eligible feature to Mediation as one JSON
 * string. Disabled features are never initialized, so their eligibility stays false and their key
 * is left out of the report.
 */
package in.mellavo.admon.src.feature.adSurfacing;

import android.util.Log;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.feature.adSurfacing.banner.AdSurfacingBanner;
import in.mellavo.admon.src.feature.adSurfacing.interstitial.AdSurfacingInterstitial;
import in.mellavo.admon.src.feature.adSurfacing.video.AdSurfacingVideo;
import in.mellavo.common.Analytics;

import org.json.JSONObject;

public class AdSurfacing {
    private final AdSurfacingBanner _adSurfacingBanner = new AdSurfacingBanner();
    private final AdSurfacingInterstitial _adSurfacingInterstitial = new AdSurfacingInterstitial();
    private final AdSurfacingVideo _adSurfacingVideo = new AdSurfacingVideo();

    public AdSurfacingBanner getAdSurfacingBanner() {
        return _adSurfacingBanner;
    }

    public void initialize() {
        //banner
        if (Mediation.getInstance().gameSpecificAdmonCallback.getIsAdSurfacingBannerFeatureEnabled()) {
            _adSurfacingBanner.initialize();
        }

        //interstitial
        if (Mediation.getInstance().gameSpecificAdmonCallback.getIsAdSurfacingInterstitialFeatureEnabled()) {
            _adSurfacingInterstitial.initialize();
        }

        //video
        if (Mediation.getInstance().gameSpecificAdmonCallback.getIsAdSurfacingVideoFeatureEnabled()) {
            _adSurfacingVideo.initialize();
        }

        // Sent even when no feature is eligible, in which case the string is "{}".
        sendAdSurfacingDataToGame();
    }

    private void sendAdSurfacingDataToGame() {
        JSONObject asRuntimes = new JSONObject();

        try {
            // Each eligible feature adds its own object under a short key, so an eligible banner
            // alone with start puzzle 5 gives {"asb":{"bsp":5}}.
            if (_adSurfacingBanner.isFeatureEligible()) {
                asRuntimes.put("asb", _adSurfacingBanner.getRuntimeJsonObject());
            }
            if (_adSurfacingInterstitial.isFeatureEligible()) {
                asRuntimes.put("asi", _adSurfacingInterstitial.getRuntimeJsonObject());
            }
            if (_adSurfacingVideo.isFeatureEligible()) {
                asRuntimes.put("asv", _adSurfacingVideo.getRuntimeJsonObject());
            }

        } catch (Exception e) {
            Log.d("WordBliss", "mediation log: adSurfacing: exception while creating JSON object");
            Analytics.logException(e);
        }

        Mediation.getInstance().updateAdSurfacingValues(asRuntimes.toString()) ;
    }
}
