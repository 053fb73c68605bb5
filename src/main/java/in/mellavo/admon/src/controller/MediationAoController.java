/*
 * Holds the app-open switches and the multiplier for comparing interstitials against app-open ads,
 * and declares the list, rank, show and timing operations that a concrete app-open controller must
 * supply. The flags start off and change only through the setters here.
 */
package in.mellavo.admon.src.controller;

import in.mellavo.admon.model.adUnitModel.AdUnit;

abstract class MediationAoController {
    /**
     * Private, so subclasses read and change these only through the accessors below.
     */
    private boolean isITCompareSwitchOnForAppOpen = false;
    private boolean isAppOpenBackfillSwitchEnabled = false;
    private boolean appOpenExpEligible = false;
    /**
     * Defaults to 1.2 until setItAsAppOpenMultiplierValue replaces it; subclasses reach it through
     * getItAsAppOpenMultiplierValue.
     */
    private double  itAsAppOpenMultiplierValue = 1.2;

    public boolean getAppOpenExpEligible() {
        return appOpenExpEligible;
    }

    public boolean getIsAppOpenBackfillSwitchEnabled() {
        return isAppOpenBackfillSwitchEnabled;
    }

    public boolean getIsItCompareSwitchOnForAppOpen() {
        return isITCompareSwitchOnForAppOpen;
    }

    public double getItAsAppOpenMultiplierValue() {
        return itAsAppOpenMultiplierValue;
    }

    public void setAppOpenExpEligible(boolean appOpenExpEligible) {
        this.appOpenExpEligible = appOpenExpEligible;
    }

    public void setIsAppOpenBackfillSwitchEnabled(boolean appOpenBackfillStatus) {
        isAppOpenBackfillSwitchEnabled = appOpenBackfillStatus;
    }

    public void setItAsAppOpenMultiplierValue(double mulVal) {
        itAsAppOpenMultiplierValue = mulVal;
    }

    public void setItCompareSwitchForAppOpen(boolean enabled) {
        isITCompareSwitchOnForAppOpen = enabled;
    }

    public abstract String[] getAdUnitsToSurface();

    public abstract double getAdjustedCpm(AdUnit adUnit);

    public abstract double getCpmComparisonMultiplier(AdUnit adUnit);

    public abstract String getDefaultAppOpenAdUnitNames();

    public abstract String getEligibleAdUnitNames();

    public abstract String[] getEligibleSortedAdUnitCpmArray(boolean isItUsingAdjustedCpm);

    public abstract long getTimeSinceLastAo();

    public abstract boolean isAnyAdAvailable(boolean logEnabled);

    public abstract boolean setFlagsForAppOpenAds(String isItCompareSwitchOn, String isRvBackfillEnabled, String itAsAppOpenMultiplier);

    public abstract boolean showAnyAdAvailable();
}
