/*
 * Parses a colon-separated string of five integers into the banner retry settings. The defaults
 * declared on the fields stay in place until a parse writes over them.
 */
package in.mellavo.admon.src.admonNetwork.max.features.banner.loadFailRetry;

import android.util.Log;

import in.mellavo.common.Analytics;

public class BannerLoadFailRetryRuntime {
    public int minDiff = 0;
    public int bannerStartDelay = 15;
    public int bannerRetryDelay = 5;
    public int bannerNotShownRetryDelay = 30;
    public int bannerShowFailRetryDelay = 30;

    /**
     * Expects "minDiff:start:retry:notShown:showFail". For example, "2:10:5:30:30" sets minDiff to
     * 2 and the four delays to 10, 5, 30 and 30. Parts after the fifth are ignored, and null input
     * is caught and returns false.
     */
    public boolean loadRuntime(String data) {
        try {
            String[] data_parts = data.split(":");
            // Fewer than five parts returns false before any field changes.
            if (data_parts.length < 5)
                return false;

            // Fields are written in order, so a non-numeric fourth part throws after the first
            // three are already overwritten. The catch then returns false with those values kept.
            minDiff = Integer.parseInt(data_parts[0]);
            bannerStartDelay = Integer.parseInt(data_parts[1]);
            bannerRetryDelay = Integer.parseInt(data_parts[2]);
            bannerNotShownRetryDelay = Integer.parseInt(data_parts[3]);
            bannerShowFailRetryDelay = Integer.parseInt(data_parts[4]);

            Log.d("WordBliss", "mediation log: max: feature: banner: retry: runtime: minDiff " + minDiff);
            Log.d("WordBliss", "mediation log: max: feature: banner: retry: runtime: bannerStartDelay " + bannerStartDelay);
            Log.d("WordBliss", "mediation log: max: feature: banner: retry: runtime: bannerRetryDelay " + bannerRetryDelay);
            Log.d("WordBliss", "mediation log: max: feature: banner: retry: runtime: bannerNotShownRetryDelay " + bannerNotShownRetryDelay);
            Log.d("WordBliss", "mediation log: max: feature: banner: retry: runtime: bannerShowFailRetryDelay " + bannerShowFailRetryDelay);


            return true;
        } catch (Exception e) {
            Log.d("WordBliss", "mediation log: max: feature: banner: retry: runtime: exception while parsing caching runtime " + e.getMessage());
            Analytics.logException(e);
        }
        return false;
    }
}
