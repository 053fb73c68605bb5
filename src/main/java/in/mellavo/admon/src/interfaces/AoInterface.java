/*
 * Contract for counting loaded app-open units, initializing them, and appending their names.
 */
package in.mellavo.admon.src.interfaces;

public interface AoInterface {
    int numberOfAppOpenAdUnitsLoaded();

    void checkAndInitAppOpenAds();

    String appendAppOpenCachingAdUnitNames(String adUnitNames);
}
