/*
 * Keeps the interstitial caching state that InterstitialController reads and writes. This state is
 * one enabled flag and one itCachingData per caching version, rewarded and rewarded-backfill
 * multipliers shared by all versions, the user cooldown, the reload count and the time to the next
 * interstitial. Toggling version 2 or 3 also clears the stored INTERSTITIAL ad unit data in the
 * interstitial ad model.
 */
package in.mellavo.admon.src.controller;

abstract class MediationItController {

    protected boolean itCachingV1EnabledForUser = false;
    protected boolean itCachingV2EnabledForUser = false;
    protected boolean itCachingV3EnabledForUser = false;
    /**
     * These start at 0, so a rewarded unit's weighted CPM is 0 until a caching setter supplies a
     * multiplier: CPM 2.0 times 0 gives 0.
     */
    public double rvMultiplierValue = 0;
    public double rvbMultiplierValue = 0;
    public boolean itReloadSwitch = false;
    /**
     * Written by setUserCoolDownTime and directly by the subclass's tracking and native update
     * methods.
     */
    protected long _coolDownTime = 0;
    protected int reloadCount = 0;
    protected long timeToNextItAd = 0;
    protected itCachingData itCachingV1Data = new itCachingData();
    protected itCachingData itCachingV2Data = new itCachingData();
    protected itCachingData itCachingV3Data = new itCachingData();

    public long getCooldownTime() {
        return _coolDownTime;
    }

    public boolean getInterstitialReloadSwitch() {
        return this.itReloadSwitch;
    }

    public int getReloadCount() {
        return reloadCount;
    }

    public double getRvMultiplierValue() {
        return rvMultiplierValue;
    }

    public double getRvbMultiplierValue() {
        return rvbMultiplierValue;
    }

    public long getTimeToNextItAd() {
        return timeToNextItAd;
    }

    /**
     * Counts versions 2 and 3 only; with version 1 alone enabled, this returns false.
     */
    public boolean isCachingMultipleItEnabledForUser() {
        return itCachingV2EnabledForUser || itCachingV3EnabledForUser;
    }

    public boolean isItCachingV1EnabledForUser() {
        return itCachingV1EnabledForUser;
    }

    public boolean isItCachingV2EnabledForUser() {
        return itCachingV2EnabledForUser;
    }

    public boolean isItCachingV3EnabledForUser() {
        return itCachingV3EnabledForUser;
    }

    /**
     * Unlike the version-2 and version-3 setters, this does not clear stored ad unit data.
     */
    public void setItCachingV1EnabledForUser(boolean enabled) {
        itCachingV1EnabledForUser = enabled;
    }

    public void setItCachingV2EnabledForUser (boolean value) {
        itCachingV2EnabledForUser = value;
        Mediation.getInstance().getInterstitialAdModel().removeAdUnitData("INTERSTITIAL");
    }

    public void setItCachingV3EnabledForUser(boolean value) {
        itCachingV3EnabledForUser = value;
        Mediation.getInstance().getInterstitialAdModel().removeAdUnitData("INTERSTITIAL");
    }

    public void setReloadCount(int count) {
        reloadCount = count;
    }

    public void setTimeToNextItAd(long time) {
        timeToNextItAd = time;
    }

    public void setUserCoolDownTime(int cooldownTime) {
        _coolDownTime = cooldownTime;
    }
}
