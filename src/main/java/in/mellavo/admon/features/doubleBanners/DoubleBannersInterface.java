/*
 * Declares banner ad unit operations: showing and hiding, loading, finding units by name, by ad
 * unit ID or by a null ad view, updating the ID-to-name and name-to-unit maps, counting
 * initialised and loaded units, and setting dynamic bids.
 */
package in.mellavo.admon.features.doubleBanners;

import in.mellavo.admon.model.adUnitModel.AdUnitBanner;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DoubleBannersInterface {

    // Banner Visibility
    void showBanner(@NotNull AdUnitBanner adUnit, boolean show, @NotNull String adUnitName);

    void hideBanner(@NotNull AdUnitBanner adUnit);

    // Banner Loading
    boolean load(@NotNull AdUnitBanner adUnit);

    // AdUnit Management
    @Nullable
    AdUnitBanner getAdUnitWithNullAdView();

    @NotNull
    List<AdUnitBanner> getAllAdUnits();
    @Nullable
    AdUnitBanner getAdUnitForName(@NotNull String adUnitName);

    @Nullable
    AdUnitBanner getAdUnitForAdUnitId(@NotNull String adUnitId);

    void updateAdUnitIdToNameMap(@NotNull String adUnitId, @NotNull String adUnitName);

    /**
     * The unit parameter is nullable, so callers may pass null for a name.
     */
    void updateNameToAdUnitMap(@NotNull String adUnitName, @Nullable AdUnitBanner adUnit);

    /**
     * The ad unit ID may be null when creating a unit, but the name is required.
     */
    @NotNull AdUnitBanner createBannerAdUnit(@NotNull String adUnitName, @Nullable String adUnitId);

    long getNumberOfAdUnitsInitialised();
    int getNumberOfAdUnitsLoaded();

    // Dynamic Bids Support
    boolean setDynamicBids(@NotNull AdUnitBanner adUnit, @NotNull String type, @NotNull String keyValueMap, boolean checkInitialisationNow);

    boolean checkAndVerifyAdUnitBasedOnSelectiveInit(@NotNull String adUnit);

    // AdView Management
    void bannerCreateAdView(@NotNull AdUnitBanner adUnit);
}
