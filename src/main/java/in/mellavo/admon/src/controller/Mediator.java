/*
 * Holds mediation session state for the native side of a Flutter app. It defines constant route,
 * network and placement-type names and ad type codes, and mutable per-user flags, placement lists,
 * multipliers, retry counts and the current activities. Values are written through setters, one of
 * which reads straight from a Flutter MethodCall, and read back by getters. Apart from choosing
 * between two activities, the class does no validation or computation. Fields default to off, zero
 * or empty, except the app open multiplier and placement names, and the uid, which stays null
 * until setUid runs.
 */
package in.mellavo.admon.src.controller;

import android.app.Activity;

import io.flutter.plugin.common.MethodCall;

import java.util.Objects;

class Mediator
{
    /**
     * Route name and network identifiers; the two network names are not final, so code in this
     * package can reassign them.
     */
    public static final String FLUTTER_ROUTE_NAME = "mediation";
    public static String AD_MEDIATION_IRON_SOURCE= "ironSource";
    public static String AD_MEDIATION_MAX= "max";
    /**
     * Matches the colon-separated placement name fields below; this class stores those strings as
     * given and never splits or joins them.
     */
    public static final String SEPARATOR = ":";

    public static final String SEGMENT = "SEGMENT";
    public static final String VIDEO = "VIDEO";
    public static final String VIDEO_1 = "VIDEO_1";
    public static final String VIDEO_2 = "VIDEO_2";
    public static final String VIDEO_3 = "VIDEO_3";
    public static final String REWARDED = "REWARDED";
    public static final String INTERSTITIAL = "INTERSTITIAL";
    public static final String BANNER = "BANNER";
    public static final String BANNER_FLUTTER = "BANNER_FLUTTER";
    public static final String MULTIPLE_BANNER = "MULTIPLE_BANNER";
    public static final String MULTIPLE_INTERSTITIAL = "MULTIPLE_INTERSTITIAL";
    public static final String W2E = "W2E";
    public static final String APP_OPEN = "APP_OPEN";

    public static final String RV_BACKFILL = "RV_BACKFILL";

    /**
     * Mediation-side and PS-side ad type codes share the values 1 to 4, so an interstitial is 1 in
     * both. The interstitial model compares getPsAdType() with the literal 1, which equals
     * PS_AD_TYPE_INTERSTITIAL.
     */
    public static final int MEDIATION_AD_TYPE_INTERSTITIAL = 1;
    public static final int MEDIATION_AD_TYPE_BANNER = 2;
    public static final int MEDIATION_AD_TYPE_REWARDED = 3;
    public static final int MEDIATION_AD_TYPE_APP_OPEN = 4;

    public static final int PS_AD_TYPE_INTERSTITIAL = 1;
    public static final int PS_AD_TYPE_BANNER = 2;
    public static final int PS_AD_TYPE_REWARDED = 3;
    public static final int PS_AD_TYPE_APP_OPEN = 4;

    private String screen = "";
    private String puzzleInfo = "";
    /**
     * Null until setUid is called, unlike screen and puzzleInfo, which start empty.
     */
    private String uid;
    /**
     * These boxed Boolean fields are unboxed by their boolean getters. Passing null to a Boolean
     * setter makes the matching getter throw NullPointerException, so pass only true or false.
     */
    private Boolean dartUnitsComputed = false, isSessionDataReceived = false;
    private Boolean rvCachingEnabledForUser = false, itCachingEnabledForUser = false, rvButtonFillEnabledForUser = false;
    /**
     * Placement name lists held as single colon-joined strings, empty until set.
     */
    private String itColonSeparatedPlacementNames= "";
    private String rvColonSeparatedPlacementNames = "";
    private boolean rvReloadSwitch = false, itReloadSwitch = false;
    private boolean rvAsItEnabled = false, rvbAsItEnabled = false;
    /**
     * Multipliers for rv and rvb default to 0, while itAsAppOpen defaults to 1.2.
     */
    private double rvMultiplierValue = 0, rvbMultiplierValue = 0;
    private Boolean isITAsAppOpenBackFillEnabled = false;
    private Boolean appOpenExpEligible = false;
    private double itAsAppOpenMultiplierValue = 1.2;
    /**
     * Defaults to the single APP_OPEN key, so readers get a non-empty value before any setter
     * runs.
     */
    private String appOpenPlacementNames = APP_OPEN;
    private Boolean isAdAppPause = false;
    private boolean itImprovementImpression = false;
    /**
     * Cooldown, retry counts and sampling rate are stored exactly as given, with no range check,
     * so zero or negative values reach readers unchanged.
     */
    private int itImprovementsCoolDownTime = 0;
    private boolean viewFailItRetrySwitch = false, viewFailRvRetrySwitch = false;
    private int itRetryCount = 0, rvRetryCount = 0;
    private int memoryTrackingUnderSamplingRate = 0;
    private boolean memoryTrackingViewSwitch = false;
    /**
     * Both activities start null, and getMActivity() returns only the regular one, so code that
     * needs it must run after setMActivity.
     */
    private Activity mActivity = null, mFlutterActivity = null;

    /**
     * Package-private, so only classes in this package can create one; all state comes from the
     * field initializers.
     */
    Mediator()
    {
    }

    public String _getUid() {
        return uid;
    }

    public boolean getAppOpenExpEligible() {
        return appOpenExpEligible;
    }

    public String getAppOpenPlacementNames() {
        return appOpenPlacementNames;
    }

    public boolean getInterstitialReloadSwitch() {
        return itReloadSwitch;
    }

    public boolean getIsAdAppPause() {
        return  isAdAppPause;
    }

    public boolean getIsSessionDataReceived() {
        return isSessionDataReceived;
    }

    public double getItAsAppOpenMultiplierValue() {
        return itAsAppOpenMultiplierValue;
    }

    public String getItColonSeparatedPlacementNames() {
        return itColonSeparatedPlacementNames;
    }

    public boolean getItImprovementImpression() {
        return itImprovementImpression;
    }

    public int getItImprovementsCoolDownTime() {
        return itImprovementsCoolDownTime;
    }

    public Activity getMActivity() {
        return mActivity;
    }

    public Activity getMFlutterActivity() {
        return mFlutterActivity;
    }

    public int getItRetryCount() {
        return itRetryCount;
    }

    public int getMemoryTrackingUnderSamplingRate() {
        return memoryTrackingUnderSamplingRate;
    }

    public boolean getMemoryTrackingViewSwitch() {
        return memoryTrackingViewSwitch;
    }

    public String getPuzzleInfo() {
        return puzzleInfo;
    }

    public boolean getRewardedVideoReloadSwitch() {
        return rvReloadSwitch;
    }

    public boolean getRvAsItEnabled() {
        return rvAsItEnabled;
    }

    public String getRvColonSeparatedPlacementNames() {
        return rvColonSeparatedPlacementNames;
    }

    public double getRvMultiplierValue() {
        return rvMultiplierValue;
    }

    public int getRvRetryCount() {
        return rvRetryCount;
    }

    public boolean getRvbAsItEnabled() {
        return rvbAsItEnabled;
    }

    public double getRvbMultiplierValue() {
        return rvbMultiplierValue;
    }

    public String getScreen() {
        return screen;
    }

    public boolean getViewFailItRetrySwitch() {
        return viewFailItRetrySwitch;
    }

    public boolean getViewFailRvRetrySwitch() {
        return viewFailRvRetrySwitch;
    }

    public boolean isDartUnitsComputed() {
        return dartUnitsComputed;
    }

    public boolean isItAsAppOpenBackFillEnabledForUser() {
        return isITAsAppOpenBackFillEnabled;
    }

    public boolean isItCachingEnabledForUser() {
        return itCachingEnabledForUser;
    }

    public boolean isRVButtonFillEnabledForUser() {
        return rvButtonFillEnabledForUser;
    }

    public boolean isRvCachingEnabledForUser() {
        return rvCachingEnabledForUser;
    }

    public void setAppOpenExpEligible(boolean appOpenExpEligible) {
        this.appOpenExpEligible = appOpenExpEligible;
    }

    public void setAppOpenPlacementNames(String appOpenPlacementNames) {
        this.appOpenPlacementNames = appOpenPlacementNames;
    }

    /**
     * Takes a Boolean, so a null passed here surfaces later as an exception in
     * isDartUnitsComputed.
     */
    public void setDartUnitsComputed(Boolean dartUnitsComputed) {
        this.dartUnitsComputed = dartUnitsComputed;
    }

    public void setInterstitialReloadSwitch(boolean itReloadSwitch)
    {
        this.itReloadSwitch = itReloadSwitch;
    }

    public void setIsAdAppPause(boolean isAdAppPause) {
        this.isAdAppPause = isAdAppPause;
    }

    public void setIsSessionDataReceived(Boolean isSessionDataReceived) {
        this.isSessionDataReceived = isSessionDataReceived;
    }

    public void setItAsAppOpenBackFillEnabledForUser(Boolean itAsAppOpenBackFillEnabled) {
        isITAsAppOpenBackFillEnabled = itAsAppOpenBackFillEnabled;
    }

    public void setItAsAppOpenMultiplierValue(double itAsAppOpenMultiplierValue) {
        this.itAsAppOpenMultiplierValue = itAsAppOpenMultiplierValue;
    }

    public void setItCachingEnabledForUser(Boolean itCachingEnabledForUser) {
        this.itCachingEnabledForUser = itCachingEnabledForUser;
    }

    public void setItColonSeparatedPlacementNames(String itColonSeparatedPlacementNames)
    {
        this.itColonSeparatedPlacementNames = itColonSeparatedPlacementNames;
    }

    public void setItImprovementImpression(boolean itImprovementImpression) {
        this.itImprovementImpression = itImprovementImpression;
    }

    public void setItImprovementsCoolDownTime(int itImprovementsCoolDownTime) {
        this.itImprovementsCoolDownTime = itImprovementsCoolDownTime;
    }

    /**
     * The field keeps a strong reference to the activity until it is replaced or set to null.
     */
    public void setMActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void setMFlutterActivity(Activity mFlutterActivity) {
        this.mFlutterActivity = mFlutterActivity;
    }

    public void setItRetryCount(int itRetryCount) {
        this.itRetryCount = itRetryCount;
    }

    public void setMemoryTrackingUnderSamplingRate(int memoryTrackingUnderSamplingRate) {
        this.memoryTrackingUnderSamplingRate = memoryTrackingUnderSamplingRate;
    }

    public void setMemoryTrackingViewSwitch(boolean memoryTrackingViewSwitch) {
        this.memoryTrackingViewSwitch = memoryTrackingViewSwitch;
    }

    public void setPuzzleInfo(String puzzleInfo) {
        this.puzzleInfo = puzzleInfo;
    }

    public void setRVButtonFillEnabledForUser(Boolean rvButtonFillEnabledForUser) {
        this.rvButtonFillEnabledForUser = rvButtonFillEnabledForUser;
    }

    /**
     * Reads the "rvReloadSwitch" argument from the Flutter call and turns the switch on only for
     * the exact String "1". A missing argument gives null and so false. An Integer 1 also gives
     * false, because Objects.equals compares it with a String. Each call overwrites the previous
     * value, and call must be non-null.
     */
    public void setRewardedVideoReloadSwitch(MethodCall call) {
        this.rvReloadSwitch = Objects.equals(call.argument("rvReloadSwitch"), "1");
    }

    public void setRvAsItEnabled(Boolean rvAsItEnabled) {
        this.rvAsItEnabled = rvAsItEnabled;
    }

    public void setRvCachingEnabledForUser(Boolean rvCachingEnabledForUser) {
        this.rvCachingEnabledForUser = rvCachingEnabledForUser;
    }

    public void setRvColonSeparatedPlacementNames(String rvColonSeparatedPlacementNames) {
        this.rvColonSeparatedPlacementNames = rvColonSeparatedPlacementNames;
    }

    public void setRvMultiplierValue(double rvMultiplierValue) {
        this.rvMultiplierValue = rvMultiplierValue;
    }

    public void setRvRetryCount(int rvRetryCount) {
        this.rvRetryCount = rvRetryCount;
    }

    public void setRvbAsItEnabled(Boolean rvbAsItEnabled) {
        this.rvbAsItEnabled = rvbAsItEnabled;
    }

    public void setRvbMultiplierValue(double rvbMultiplierValue) {
        this.rvbMultiplierValue = rvbMultiplierValue;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setViewFailItRetrySwitch(boolean viewFailItRetrySwitch) {
        this.viewFailItRetrySwitch = viewFailItRetrySwitch;
    }

    public void setViewFailRvRetrySwitch(boolean viewFailRvRetrySwitch) {
        this.viewFailRvRetrySwitch = viewFailRvRetrySwitch;
    }

    /**
     * Returns the Flutter activity when isFlutter is true and the regular one otherwise. Either
     * may be null if its setter has not run, and getMActivity(false) returns the same as
     * getMActivity().
     */
    public Activity getMActivity(boolean isFlutter)
    {
        if (isFlutter)
            return mFlutterActivity;

        return mActivity;
    }

}
