/*
 * Holds rewarded-video settings delivered through Flutter method calls: the reload switch, the
 * list of interstitial inclusion values, the caching flag, whether the last video was seen
 * completely and when a video started. The abstract setRvCachingParameters leaves caching argument
 * parsing to the concrete controller.
 */
package in.mellavo.admon.src.controller;

import androidx.annotation.NonNull;

import in.mellavo.admon.src.supplemental.MediationUtil;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

abstract class MediationRvController {
    private boolean rvReloadSwitch = false;
    private List<Integer> itInclusionSwitch = new ArrayList<>();
    /**
     * Boxed Boolean, so passing null to the setter makes isRvCachingEnabledForUser throw when
     * unboxing.
     */
    private Boolean rvCachingEnabledForUser = false;
    private boolean videoSeenCompletely = false;
    /**
     * Static, so every instance shares the start time; it reads 0 until setVideoStartTime runs.
     */
    private static long videoStartedTime;

    public List<Integer> getInterstitialInclusionSwitch() {
        return itInclusionSwitch;
    }

    public boolean getRewardedVideoReloadSwitch() {
        return rvReloadSwitch;
    }

    public boolean getVideoSeenCompletely() {
        return videoSeenCompletely;
    }

    public long getVideoStartTime() {
        return videoStartedTime;
    }

    public boolean isRvCachingEnabledForUser() {
        return rvCachingEnabledForUser;
    }

    /**
     * Splits on '_' into integers, so '1_3_5' becomes [1, 3, 5]. A string that
     * MediationUtil.isStringValid rejects keeps the previous list, and a non-numeric piece throws
     * NumberFormatException.
     */
    public void setInterstitialInclusionSwitch(@NonNull MethodCall methodCall) {
        String itInclusionSwitchString = methodCall.argument("itInclusionSwitch");
        if (MediationUtil.isStringValid(itInclusionSwitchString)) {
            itInclusionSwitch = Arrays.stream(itInclusionSwitchString.split("_")).map(Integer::parseInt).collect(Collectors.toList());
        }
    }

    public void setRewardedVideoReloadSwitch(@NonNull MethodCall methodCall) {
        // Only the exact string '1' turns the switch on; any other value, including a missing
        // argument, turns it off.
        rvReloadSwitch = Objects.equals(methodCall.argument("rvReloadSwitch"), "1");
    }

    public void setRvCachingEnabledForUser(Boolean enabled) {
        rvCachingEnabledForUser = enabled;
    }

    public void setVideoSeenCompletely(boolean value) {
        videoSeenCompletely = value;
    }

    public void setVideoStartTime() {
        videoStartedTime = MediationUtil.getCurrentTimestamp();
    }

    protected abstract void setRvCachingParameters(MethodCall methodCall);
}
