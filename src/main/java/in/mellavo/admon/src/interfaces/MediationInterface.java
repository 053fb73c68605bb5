/*
 * Contract for a mediation layer: initialization, ad units updated from a JSON string, tracking
 * events, lookup by id or by name, showing ads for a placement, consent, and Android lifecycle and
 * back-press callbacks forwarded by the host.
 */
package in.mellavo.admon.src.interfaces;

import in.mellavo.admon.model.adUnitModel.AdUnit;

public interface MediationInterface {
    void init(boolean isInitCall);

    void setMediationUid(String uid);

    void updateAdUnits(String adUnitsJson);

    void sendAdTrackingWithAdUnitId(AdUnit adUnit, String tracker_name);

    void sendAdTrackingWithAdUnitId(AdUnit adUnit, String tracker_name, String ecpm, String logSessionId);

    void sendDebugAdTrackingWithAdUnitId(AdUnit retrievedAdUnit, String adSdkName);

    boolean showAnyAdUnitAvailable(String placementName, int fromContext);

    AdUnit getAdUnitForAdUnitId(String adUnitId);

    AdUnit getAdUnitForAdUnitName(String adUnitName);

    void checkAndInitAdUnits();

    int[] getAdUnitsLoadedForAllAdTypes();

    void grantConsent(boolean setAgeRestrictedUser);

    void revokeConsent(boolean setAgeRestrictedUser);

    void handleOnLowMemoryWarning();

    void onCreate();

    void onStart();

    void onStop();

    void onRestart();

    void onResume();

    void onPause();

    void onDestroy();

    void initMediationDefault();

    void onBackPressed();

    /**
     * Implementations that do not override this report that no full-screen ad is playing.
     */
    default boolean isAnyFullScreenAdPlaying() {
        return false;
    }

    /**
     * Without an override, every ad unit id reports zero loads.
     */
    default int getLoadCountForAdUnit(String adUnitId) {
        return 0;
    }
}
