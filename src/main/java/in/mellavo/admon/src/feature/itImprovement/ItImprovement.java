/*
 * Holds the settings for a per-user interstitial impression feature and answers whether that
 * feature may show an ad yet. The settings arrive from the Dart side as a Flutter MethodCall.
 * setItImprovementParameters must run first: it parses the string arguments, fills the fields,
 * marks the feature on and then tells the game side through the mediation callback. Until then
 * every flag is false and the cool-down is 0, so canShowITForITImpsPerDau returns false.
 */
package in.mellavo.admon.src.feature.itImprovement;

import in.mellavo.admon.src.controller.Mediation;

import io.flutter.plugin.common.MethodCall;

public class ItImprovement {
    private boolean isITImpsPerDauOn = false;
    private boolean itImprovementImpression = false;
    private boolean isItImprovementCurrentImpression = false;
    private int itImprovementsCoolDownTime = 0;

    /**
     * Needs both the current-impression flag and an elapsed time strictly above the cool-down.
     * With a cool-down of 30, a value of 30 gives false and 31 gives true.
     */
    public boolean canShowITForITImpsPerDau(int timeSinceAppStart) {
        boolean canShow = false;

        if (!getItImprovementCurrentImpression()) {
            return false;
        }

        int itFirstMinCoolDownTime = getItImprovementsCoolDownTime();
        if (timeSinceAppStart > itFirstMinCoolDownTime) {
            canShow = true;
        }

        return canShow;
    }

    public boolean getIsITImpsPerDauOn() {
        return isITImpsPerDauOn;
    }

    public boolean getItImprovementCurrentImpression() {
        return isItImprovementCurrentImpression;
    }

    public boolean getItImprovementImpression() {
        return itImprovementImpression;
    }

    public int getItImprovementsCoolDownTime() {
        return itImprovementsCoolDownTime;
    }

    /**
     * Takes no argument, so the flag can only be switched on, never back off.
     */
    public void setIsItImpsPerDauOn() {
        this.isITImpsPerDauOn = true;
    }

    public void setItImprovementCurrentImpression(boolean itImprovementCurrentImpression) {
        this.isItImprovementCurrentImpression = itImprovementCurrentImpression;
    }

    public void setItImprovementImpression(boolean itImprovementImpression) {
        this.itImprovementImpression = itImprovementImpression;
    }

    /**
     * Each argument is read as a String. A missing one means false, or a cool-down of 0.
     * Boolean.parseBoolean is true only for "true" in any letter case, so "1" gives false. A
     * non-numeric minTime makes Integer.parseInt throw before any field changes.
     */
    public void setItImprovementParameters(MethodCall call) {
        boolean _itImprovementImpression = call.argument("toShowImpression") != null && Boolean.parseBoolean((String) call.argument("toShowImpression"));
        boolean _itImprovementCurrentImpression = call.argument("toShowCurrentImpression") != null && Boolean.parseBoolean((String) call.argument("toShowCurrentImpression"));
        int _itFirstInterstitialMinCoolDownTime = call.argument("minTime") != null ? Integer.parseInt((String) call.argument("minTime")) : 0;

        setIsItImpsPerDauOn();
        setItImprovementImpression(_itImprovementImpression);
        setItImprovementCurrentImpression(_itImprovementCurrentImpression);
        setItImprovementsCoolDownTime(_itFirstInterstitialMinCoolDownTime);

        Mediation.getInstance().gameSpecificAdmonCallback.makeGameCall("mediationObj", "setIsITImpsPerDauFeatureOnForUser", "");
    }

    public void setItImprovementsCoolDownTime(int itImprovementsCoolDownTime) {
        this.itImprovementsCoolDownTime = itImprovementsCoolDownTime;
    }
}
