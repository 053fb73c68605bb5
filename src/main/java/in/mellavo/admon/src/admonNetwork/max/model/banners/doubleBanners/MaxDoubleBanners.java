/*
 * Keeps one AppLovin MAX banner view per ad unit for the two-banner layout, tracked through three
 * concurrent maps: slot name to AdUnitBanner, ad unit id to name, and ad unit id to view. Units
 * are registered by name first. Then bannerCreateAdView builds a hidden view for each unit that
 * getAdUnitWithNullAdView returns, setDynamicBids puts bid parameters on that view, load asks MAX
 * for an ad, and showBanner or hideBanner pin the view to a bottom corner or hide it. MAX load
 * events come back through the inner Listener, which updates the unit's state and notifies the
 * feature controller.
 */
package in.mellavo.admon.src.admonNetwork.max.model.banners.doubleBanners;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import in.mellavo.admon.AdmonMediation;
import in.mellavo.admon.AndroidData;
import in.mellavo.admon.features.doubleBanners.DoubleBannersInterface;
import in.mellavo.admon.model.adUnitModel.AdUnitBanner;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.common.Analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The MAX side of the two banners on tablets (DoubleBanners): one MaxAdView per ad unit, created
 * hidden over the game's content, loaded on request and shown at the bottom left or right.
 */
public class MaxDoubleBanners implements DoubleBannersInterface {
    /**
     * Keyed by slot name; Listener looks units up here by name, so a unit removed from this map no
     * longer receives load results.
     */
    private final Map<String, AdUnitBanner> nameToAdUnit = new ConcurrentHashMap<>();
    /**
     * Filled only through updateAdUnitIdToNameMap; getAdUnitForAdUnitId needs an entry both here
     * and in nameToAdUnit to return a unit.
     */
    private final Map<String, String> adUnitIdToName = new ConcurrentHashMap<>();
    /**
     * A view's presence marks its unit as initialised; entries are added only in
     * bannerCreateAdView and are not removed anywhere in this class.
     */
    private final Map<String, MaxAdView> adUnitIdToView = new ConcurrentHashMap<>();

    /**
     * DoubleBanners passes whether multiple-banner caching is on as the flag: it then refreshes
     * the slots itself, so the view's own auto refresh is stopped.
     */
    @Override
    public void showBanner(AdUnitBanner adUnit, boolean show, String adUnitName) {
        // With no view yet or no activity nothing changes, not even the unit's position.
        MaxAdView view = adUnitIdToView.get(adUnit.getAdUnitId());
        Activity activity = AndroidData.INSTANCE.getContext();
        if (view == null || activity == null) return;
        adUnit.setPosition(adUnitName);
        // Layout and visibility changes run on the UI thread, while the position is recorded on
        // the calling thread before that.
        activity.runOnUiThread(() -> {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            // Only the exact name "right" goes to the right edge; "left" and any other name go to
            // the left.
            params.gravity = Gravity.BOTTOM | ("right".equals(adUnitName) ? Gravity.RIGHT : Gravity.LEFT);
            view.setLayoutParams(params);
            if (show) view.stopAutoRefresh();
            else view.startAutoRefresh();
            view.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void hideBanner(AdUnitBanner adUnit) {
        MaxAdView view = adUnitIdToView.get(adUnit.getAdUnitId());
        Activity activity = AndroidData.INSTANCE.getContext();
        // Unlike showBanner, the position is cleared even when there is no view or activity.
        adUnit.setPosition("");
        if (view != null && activity != null) activity.runOnUiThread(() -> view.setVisibility(View.GONE));
    }

    @Override
    public boolean load(AdUnitBanner adUnit) {
        MaxAdView view = adUnitIdToView.get(adUnit.getAdUnitId());
        // False only when no view exists; true means the request was started, and the outcome
        // arrives later in Listener.onAdLoaded or onAdLoadFailed.
        if (view == null) return false;
        view.loadAd();
        return true;
    }

    @Override
    public AdUnitBanner getAdUnitWithNullAdView() {
        // by name, so banner_2 gets its view before banner_3
        for (AdUnitBanner adUnit : new TreeMap<>(nameToAdUnit).values()) {
            // Returns null once every registered unit has a view.
            if (!adUnitIdToView.containsKey(adUnit.getAdUnitId())) return adUnit;
        }
        return null;
    }

    @Override
    public List<AdUnitBanner> getAllAdUnits() {
        // A snapshot copy in no set order, so callers may change it without touching the map.
        return new ArrayList<>(nameToAdUnit.values());
    }

    @Override
    public AdUnitBanner getAdUnitForName(String adUnitName) {
        return nameToAdUnit.get(adUnitName);
    }

    @Override
    public AdUnitBanner getAdUnitForAdUnitId(String adUnitId) {
        String name = adUnitIdToName.get(adUnitId);
        // Two lookups, id to name and then name to unit; the result is null if either map lacks
        // the entry.
        return name == null ? null : nameToAdUnit.get(name);
    }

    @Override
    public void updateAdUnitIdToNameMap(String adUnitId, String adUnitName) {
        adUnitIdToName.put(adUnitId, adUnitName);
    }

    @Override
    public void updateNameToAdUnitMap(String adUnitName, AdUnitBanner adUnit) {
        // A null unit removes the name, since ConcurrentHashMap rejects null values.
        if (adUnit == null) nameToAdUnit.remove(adUnitName);
        else nameToAdUnit.put(adUnitName, adUnit);
    }

    @Override
    public AdUnitBanner createBannerAdUnit(String adUnitName, String adUnitId) {
        // A null id becomes the empty string; the other arguments are fixed for every MAX banner
        // unit.
        return new AdUnitBanner(3, adUnitName, 2, adUnitId == null ? "" : adUnitId, "banner", "max_banner", 2, 1);
    }

    @Override
    public long getNumberOfAdUnitsInitialised() {
        // Counts views made, so it can exceed the number of registered units if a name is removed
        // after its view exists.
        return adUnitIdToView.size();
    }

    @Override
    public int getNumberOfAdUnitsLoaded() {
        int loaded = 0;
        // Counts each unit's loaded flag, which Listener sets to true on load and to false on
        // failure.
        for (AdUnitBanner adUnit : nameToAdUnit.values()) if (adUnit.getLoaded()) loaded++;
        return loaded;
    }

    /**
     * DoubleBanners passes the CPM ceiling, the CPM floor and the sequential-loading switch, which
     * go to MAX as the multiple banners set them: an empty ceiling is 1000.0, an empty floor 0.0.
     */
    @Override
    public boolean setDynamicBids(AdUnitBanner adUnit, String type, String keyValueMap, boolean checkInitialisationNow) {
        MaxAdView view = adUnitIdToView.get(adUnit.getAdUnitId());
        // Returns false before bannerCreateAdView has made the view, so bids must be set after it.
        if (view == null) return false;
        view.setExtraParameter("mCv4b", type.isEmpty() ? "1000.0" : type);
        view.setExtraParameter("jC7Fp", keyValueMap.isEmpty() ? "0.0" : keyValueMap);
        // When the switch is on, nothing is written here, so a precache flag set earlier on this
        // view stays set.
        if (!checkInitialisationNow) view.setExtraParameter("disable_precache", "true");
        return true;
    }

    @Override
    public boolean checkAndVerifyAdUnitBasedOnSelectiveInit(String adUnit) {
        return MaxAds.getInstance().checkAndVerifyAdUnitBasedOnSelectiveInit(adUnit);
    }

    @Override
    public void bannerCreateAdView(AdUnitBanner adUnit) {
        Activity activity = AndroidData.INSTANCE.getContext();
        // A second call for the same id returns early, so each ad unit id has at most one view.
        if (activity == null || adUnitIdToView.containsKey(adUnit.getAdUnitId())) return;
        MaxAdView view = new MaxAdView(adUnit.getAdUnitId(), activity);
        view.setListener(new Listener(adUnit.getName()));
        // The view enters the map at once, before the UI thread attaches it, so load or
        // setDynamicBids may reach it before it is in the layout.
        adUnitIdToView.put(adUnit.getAdUnitId(), view);
        activity.runOnUiThread(() -> {
            // Attached gone, bottom-aligned and wrap-content over the activity's content;
            // showBanner later adds left or right gravity and makes it visible.
            view.setVisibility(View.GONE);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        });
        Log.d("WordBliss", "mediation log: max: double banners: view created for " + adUnit.getName());
    }

    /** Marks the unit loaded or not and hands the outcome on to DoubleBanners. */
    private class Listener implements MaxAdViewAdListener {
        private final String adUnitName;

        Listener(String adUnitName) {
            this.adUnitName = adUnitName;
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            // The unit is looked up by name when the event arrives, so a unit re-registered under
            // the same name gets the result, and a removed name drops it.
            AdUnitBanner adUnit = nameToAdUnit.get(adUnitName);
            if (adUnit == null) return;
            adUnit.setLoaded(true);
            adUnit.setLoadInProgress(false);
            // Load time is recorded, retries are cleared and the serving network is recorded
            // before the feature controller hears of the load.
            adUnit.setAdLoadTime();
            adUnit.resetRetryAttempt();
            adUnit.setNetworkServed(ad.getNetworkName());
            try {
                // Exceptions from the feature controller are logged here rather than thrown back
                // into the MAX callback.
                AdmonMediation.Companion.getInstance().getFeatureController().onAdLoaded(adUnitName);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            AdUnitBanner adUnit = nameToAdUnit.get(adUnitName);
            if (adUnit == null) return;
            adUnit.setLoaded(false);
            adUnit.setLoadInProgress(false);
            // Each failure adds one retry attempt; onAdLoaded resets the count.
            adUnit.incRetryAttempt();
            AdmonMediation.Companion.getInstance().getFeatureController().onAdLoadFailed(adUnitName);
        }

        /**
         * Display, hide, click and expand events change nothing in this class.
         */
        @Override
        public void onAdDisplayed(MaxAd ad) {
        }

        @Override
        public void onAdHidden(MaxAd ad) {
        }

        @Override
        public void onAdClicked(MaxAd ad) {
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        }

        @Override
        public void onAdExpanded(MaxAd ad) {
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
        }
    }
}
