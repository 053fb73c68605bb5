/*
 * Parses one runtime string into the banner start puzzle, which stays -1 unless a parse succeeds.
 */
package in.mellavo.admon.src.feature.adSurfacing.banner;

import android.util.Log;

import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

public class AdSurfacingBannerRuntime {
    private int bannerStartPuzzle = -1;

    public int getBannerStartPuzzle() {
        return bannerStartPuzzle;
    }

    public void loadAdInfraBannerRuntime(String runtimeData) {
        try {
            if (!MediationUtil.isStringValid(runtimeData)) {
                return;
            }

            // Integer.parseInt throws on text such as "5a", " 5" or a number beyond int range; the
            // catch logs it and keeps the previous value.
            bannerStartPuzzle = Integer.parseInt(runtimeData);

            Log.d("WordBliss", "mediation log: adSurfacing: banner: bannerStartPuzzle " + bannerStartPuzzle);

        } catch (Exception e) {
            Log.d("WordBliss", "mediation log: adSurfacing: banner: error while reading runtime values " + e.getMessage());
            Analytics.logException(e);
        }
    }
}
