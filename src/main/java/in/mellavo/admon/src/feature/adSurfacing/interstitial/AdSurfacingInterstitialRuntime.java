/*
 * Parses a four-field colon-separated string into an interstitial start puzzle and three string
 * settings. Only the first field is parsed as an int; the other three are stored as text.
 */
package in.mellavo.admon.src.feature.adSurfacing.interstitial;

import android.util.Log;

import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

public class AdSurfacingInterstitialRuntime {
    private int interstitialStartPuzzle = 0;
    private String interstitialPuzzleBucket;
    private String interstitialFrequency;
    private String interstitialCooldown;

    public String getInterstitialCooldown() {
        return interstitialCooldown;
    }

    public String getInterstitialFrequency() {
        return interstitialFrequency;
    }

    public String getInterstitialPuzzleBucket() {
        return interstitialPuzzleBucket;
    }

    public int getInterstitialStartPuzzle() {
        return interstitialStartPuzzle;
    }

    public boolean loadAdInfraInterstitialRuntime(String runtimeData) {
        try {
            // Format: interstitialStartPuzzle:interstitialPuzzleBucket:interstitialFrequency:interstitialCooldown
            if (!MediationUtil.isStringValid(runtimeData)) {
                return false;
            }

            // The -1 limit keeps trailing empty fields, so a string ending in ':' still counts
            // toward the four needed.
            String[] interstitialRuntimesData = runtimeData.split(":", -1);

            // Fewer than four fields returns false with nothing changed, and fields after the
            // fourth are ignored. For "3:b1:2:30" the start puzzle becomes 3 and the others "b1",
            // "2" and "30".
            if (interstitialRuntimesData.length >= 4) {
                // A field that fails MediationUtil.isStringValid keeps its current value, from an
                // earlier call or the default.
                if (MediationUtil.isStringValid(interstitialRuntimesData[0])) {
                    // A first field that fails to parse, such as "x", throws before the later
                    // fields are read, so the method returns false and they keep their earlier
                    // values.
                    interstitialStartPuzzle = Integer.parseInt(interstitialRuntimesData[0]);
                }
                if (MediationUtil.isStringValid(interstitialRuntimesData[1])) {
                    interstitialPuzzleBucket = interstitialRuntimesData[1];
                }
                if (MediationUtil.isStringValid(interstitialRuntimesData[2])) {
                    interstitialFrequency = interstitialRuntimesData[2];
                }
                if (MediationUtil.isStringValid(interstitialRuntimesData[3])) {
                    interstitialCooldown = interstitialRuntimesData[3];
                }

                Log.d("WordBliss", "mediation log: adSurfacing: interstitial: interstitialStartPuzzle " + interstitialStartPuzzle);
                Log.d("WordBliss", "mediation log: adSurfacing: interstitial: interstitialPuzzleBucket " + interstitialPuzzleBucket);
                Log.d("WordBliss", "mediation log: adSurfacing: interstitial: interstitialFrequency " + interstitialFrequency);
                Log.d("WordBliss", "mediation log: adSurfacing: interstitial: interstitialCooldown " + interstitialCooldown);

                return true;
            }
        } catch (Exception e) {
            Log.d("WordBliss", "mediation log: adSurfacing: interstitial: error while reading runtime values " + e.getMessage());
            Analytics.logException(e);
        }

        return false;
    }
}
