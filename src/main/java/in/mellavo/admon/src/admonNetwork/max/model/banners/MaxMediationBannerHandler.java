/*
 * Routes banner ad calls through one shared handler to one of two back ends: the multiple-ad-unit
 * banner cache when its caching mode is on, otherwise the static single-unit banner object. Most
 * public methods only check isMultipleBannerCachingOn and forward the call. On top of that
 * routing, the handler runs the load-fail retry feature: checkAndInitAdUnits and updateAdUnit can
 * delay the first load by a configured start delay, and showAd can start a main-thread show-retry
 * loop. The retry and first-load flags are shared between these entry points and the posted
 * callbacks.
 */
package in.mellavo.admon.src.admonNetwork.max.model.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

import in.mellavo.admon.model.adUnitModel.AdUnitBanner;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.admonNetwork.max.model.banners.multipleAdUnit.MaxMediationMultipleBanners;
import in.mellavo.admon.src.admonNetwork.max.model.banners.singleAdUnit.MaxMediationBanners;
import in.mellavo.admon.src.supplemental.MediationUtil;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MaxMediationBannerHandler {

	/**
	 * Created lazily by getMaxMediationBannerHandler; the MaxAds passed on the first call is the
	 * one kept, and arguments on later calls are ignored.
	 */
	private static MaxMediationBannerHandler maxMediationBannerHandler = null;
	private MaxMediationMultipleBanners _maxMediationMultipleBanners = null;
	private final MaxAds _maxAds;
	/**
	 * True only while the delayed first single-unit load posted by checkAndInitAdUnits is pending;
	 * the callback clears it before loading.
	 */
	private boolean isFirstLoadScheduled = false;
	/**
	 * Set on the first call to sendTrackingOnFirstLoadSuccess that finds the feature enabled, so
	 * banner_start is tracked at most once per handler.
	 */
	private boolean isFirstLoadCompleted = false;

	/**
	 * Set either when a retry callback is posted or, in showAd, when a show failed before the
	 * first load request was sent; in that second case no callback exists yet and
	 * checkAndRetryForBannerShowCall must start one.
	 */
	private boolean isShowRetryScheduled = false;
	/**
	 * Read only inside updateAdUnit's delayed callback to decide whether to show right after new
	 * units arrive.
	 */
	private boolean shouldShowBannerAtStart = false;

	/**
	 * Time of the delayed first load request, reported in banner_start; it stays 0 if no delayed
	 * start has run.
	 */
	private long firstBannerLoadRequestAt = 0L;

	private MaxMediationBannerHandler(MaxAds _maxAds)
	{
		// A new instance's field is always null at this point, so the multiple-banner instance is
		// always fetched here.
		if(_maxMediationMultipleBanners == null){
			_maxMediationMultipleBanners = MaxMediationMultipleBanners.getMaxMediationMultipleBannersInstance(_maxAds);
		}

		this._maxAds = _maxAds;
	}

	public static MaxMediationBannerHandler getMaxMediationBannerHandler(MaxAds _maxAds)
	{
		if(maxMediationBannerHandler == null)
		{
			maxMediationBannerHandler = new MaxMediationBannerHandler(_maxAds);
		}


		return maxMediationBannerHandler;
	}

	/**
	 * Each call posts exactly one attempt; the attempt itself calls back here to post the next
	 * one. A bannerShowFailRetryDelay of 5 gives a 5000 ms wait between attempts.
	 */
	private void scheduleBannerShowPlacementCall()
	{
		isShowRetryScheduled = true;

		int delaySeconds = _maxAds.getMaxFeatureControllerInstance().getBannerLoadFailRetryInstance().getBannerLoadFailRetryRuntime().bannerShowFailRetryDelay;

		long delay = TimeUnit.SECONDS.toMillis(delaySeconds);

		// Retry showing the banner until it is shown or no longer wanted
		Handler mHandler = new Handler(Looper.getMainLooper());
		// The callback runs on the main thread and reschedules itself. In multiple mode the loop
		// ends when a show succeeds or the banner is no longer wanted. In single mode it ends the
		// same way.
		mHandler.postDelayed(() -> {

			// Stay 0 unless the attempt fails; then they are joined as "load@show" in the tracking
			// event, e.g. 1000@900.
			long lastRequestTime = 0, lastShowTime = 0;
			boolean adLoadFailed = false;

			if (_maxMediationMultipleBanners.isMultipleBannerCachingOn()) {
				// checkAndShowBanner runs before getShouldShowBanner, so a show is tried even when
				// the banner is unwanted. The single-unit branch below tests getShouldShowBanner
				// first, so showBanner is skipped when unwanted.
				if (!_maxMediationMultipleBanners.checkAndShowBanner(null, true) && _maxMediationMultipleBanners.getShouldShowBanner()) {
					adLoadFailed = true;
					lastRequestTime = _maxMediationMultipleBanners.getLastBannerLoadTime();
					lastShowTime = _maxMediationMultipleBanners.getLastBannerShowTime();
					scheduleBannerShowPlacementCall();
				} else {
					isShowRetryScheduled = false;
				}
			} else {
				if (MaxMediationBanners.maxBNObj.getShouldShowBanner() && !MaxMediationBanners.maxBNObj.showBanner()) {
					adLoadFailed = true;
					lastRequestTime = MaxMediationBanners.maxBNObj.getLastBannerLoadTime();
					lastShowTime = MaxMediationBanners.maxBNObj.getLastBannerShowTime();

					scheduleBannerShowPlacementCall();
				} else {
					isShowRetryScheduled = false;
				}
			}

			// One show_fail_retry event is sent per failed attempt, after the next attempt has
			// been scheduled.
			if (adLoadFailed) {
				_maxAds.sendAdTracking("banner", "show_fail_retry", lastRequestTime + "@" + lastShowTime, "", "", "");
			}
		}, delay);
	}

	public void addBannerToFlutterView(Activity activity)
	{
		if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
		{
			_maxMediationMultipleBanners.addBannerToFlutterView(activity);
		}
		else
		{
			MaxMediationBanners.maxBNObj.addBannerToFlutterView(activity);
		}
	}

	/**
	 * Multiple mode initialises at once. Single mode with the retry feature enabled defers both
	 * init and the first load by bannerStartDelay; without the feature it only initialises, with
	 * no load from here.
	 */
	public void checkAndInitAdUnits()
	{
		if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
		{
			_maxMediationMultipleBanners.init();
		}
		else if(_maxAds.getMaxFeatureControllerInstance().getBannerLoadFailRetryInstance().isFeatureEnabled()) {

			isFirstLoadScheduled = true;

			int delaySeconds = _maxAds.getMaxFeatureControllerInstance().getBannerLoadFailRetryInstance().getBannerLoadFailRetryRuntime().bannerStartDelay;

			long delay = TimeUnit.SECONDS.toMillis(delaySeconds);

			// Handler() without a Looper binds to the calling thread's Looper, so this must run on
			// a thread that has one; the show-retry loop instead names the main Looper.
			new Handler().postDelayed(() -> {
				MaxMediationBanners.maxBNObj.init();
				isFirstLoadScheduled = false;
				// Recorded just before the load request so banner_start can report when the first
				// request went out.
				firstBannerLoadRequestAt = MediationUtil.getCurrentTimestamp();
				MaxMediationBanners.maxBNObj.load("initial_request");
				_maxAds.sendAdTracking("banner", "session_start", ""+delaySeconds, "", "", "");

			}, delay);
		}
		else
		{
			MaxMediationBanners.maxBNObj.init();
		}
	}

	/**
	 * Starts the loop that showAd left pending when the first load request was not yet sent. If a
	 * callback is already posted, this posts a second one alongside it.
	 */
	public void checkAndRetryForBannerShowCall()
	{
		if(isShowRetryScheduled)
		{
			isShowRetryScheduled = false;
			scheduleBannerShowPlacementCall();
		}
	}

	public int getAdUnitsActive() {
		if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
		{
			return _maxMediationMultipleBanners.getAdUnitsActive();
		}
		else
		{
			return MaxMediationBanners.maxBNObj.getAdUnitsActive();
		}
	}

	public boolean getFirstBannerLoadScheduled() {

		return isFirstLoadScheduled;
	}

	public MaxMediationMultipleBanners getMaxMediationMultipleBanners() {
		return _maxMediationMultipleBanners;
	}

	/**
	 * Single mode always counts its one unit as initialised.
	 */
	public int getNumberOfAdUnitsInitialised() {
		if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
		{
			return _maxMediationMultipleBanners.getNumberOfAdUnitsInitialised();
		}
		else
		{
			return 1;
		}
	}

	public int getNumberOfLoadedAdUnits() {

		if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
		{
			return _maxMediationMultipleBanners.getNumberOfLoadedAdUnits();
		}
		else
		{
			// Single mode reads the static loaded flag rather than querying maxBNObj, giving 1 or
			// 0.
			if(MaxMediationBanners.getIsBannerLoaded())
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
	}

	public int getTotalAdUnitsAllowedInSession() {
		if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
		{
			return _maxMediationMultipleBanners.getTotalAdUnitsAllowedInSession();
		}
		else
		{
			// Single mode reports its active unit count as the session total.
			return MaxMediationBanners.maxBNObj.getAdUnitsActive();
		}
	}

	public boolean hidePlacement() {
		if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
		{
			return _maxMediationMultipleBanners.hideBanner();
		}
		else
		{
			return MaxMediationBanners.maxBNObj.hideBanner();
		}
	}

	public boolean isAnyBannerAvailable() {
		if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
		{
			return _maxMediationMultipleBanners.isAnyBannerAvailable();
		}
		else
		{
			return MaxMediationBanners.maxBNObj.isAnyBannerAvailable();
		}
	}

	public boolean isAnyBannerLoadInProgress() {
		if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
		{
			return _maxMediationMultipleBanners.isAnyBannerLoadInProgress();
		}
		else
		{
			return MaxMediationBanners.maxBNObj.isAnyBannerLoadInProgress();
		}
	}

	public boolean isMultipleBannerCachingOn() {

		return _maxMediationMultipleBanners.isMultipleBannerCachingOn();
	}

	public void newCPMCeilAfterBannerImpressionReceived(String placementName, String newPlacementName)
	{
		if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
		{
			_maxMediationMultipleBanners.newCPMCeilAfterBannerImpressionReceived(placementName);
		}
		else
		{
			MaxMediationBanners.maxBNObj.newCPMCeilAfterBannerImpressionReceived(placementName);
		}
	}

	public void onAdClicked(MaxAd ad) {
		if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
		{
			_maxMediationMultipleBanners.onAdClicked(ad);
		}
		else
		{
			MaxMediationBanners.maxBNObj.onAdClicked(ad);
		}
	}

	public void onAdDisplayFailed(MaxAd ad, MaxError error) {

		if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
		{
			_maxMediationMultipleBanners.onAdDisplayFailed(ad, error);
		}
		else
		{
			MaxMediationBanners.maxBNObj.onAdDisplayFailed(ad, error);
		}
	}

	public void onAdExpanded(MaxAd ad) {

		if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
		{
			_maxMediationMultipleBanners.onAdExpanded(ad);
		}
		else
		{
			MaxMediationBanners.maxBNObj.onAdExpanded(ad);
		}
	}

	public void onAdLoadFailed(String adUnitId, MaxError error) {
		if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
		{
			_maxMediationMultipleBanners.onAdLoadFailed(adUnitId, error);
		}
		else
		{
			MaxMediationBanners.maxBNObj.onAdLoadFailed(adUnitId, error);
		}
	}

	public void onAdLoaded(MaxAd ad) {
		if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
		{
			_maxMediationMultipleBanners.onLoaded(ad);
		}
		else
		{
			MaxMediationBanners.maxBNObj.onLoaded(ad);
		}
	}

	/**
	 * Requires the retry feature; reports the stored first request time and the unit's last load
	 * time together.
	 */
	public void sendTrackingOnFirstLoadSuccess(AdUnitBanner adUnit) {

		if(_maxAds.getMaxFeatureControllerInstance().getBannerLoadFailRetryInstance().isFeatureEnabled() && !isFirstLoadCompleted)
		{
			isFirstLoadCompleted = true;
			_maxAds.sendAdTracking("banner", "banner_start", ""+firstBannerLoadRequestAt, ""+adUnit.getLastLoadTime(), "", "");
		}
	}

	/**
	 * Multiple mode receives the new ceiling with the floor and ceiling bounds; single mode
	 * receives the placement name, the new ceiling and the ceiling bound.
	 */
	public void setBannerPriceCeilingCPM(String placementName, String newCPMCeil, String CPMFloor, String CPMCeil) {
		if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
		{
			_maxMediationMultipleBanners.handlePriceCeilingUpdates(newCPMCeil, CPMFloor, CPMCeil);
		}
		else
		{
			MaxMediationBanners.maxBNObj.setPriceCeilingCPM(placementName, newCPMCeil, CPMCeil);
		}
	}

	public void setBannerShowStatusAtStart(boolean shouldShowBannerAtStart){
		this.shouldShowBannerAtStart = shouldShowBannerAtStart;
	}

	public void setShouldShowBanner(boolean shouldShowBanner) {
		if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
		{
			_maxMediationMultipleBanners.setShouldShowBanner(shouldShowBanner);
		}
		else
		{
			MaxMediationBanners.maxBNObj.setShouldShowBanner(shouldShowBanner);
		}
	}


	/**
	 * Tries one show on the active back end, then updates retry state. Example: with the feature
	 * on, a failed show and no retry pending, a sent first load request posts a retry at once,
	 * while an unsent one only sets isShowRetryScheduled for later.
	 */
	public boolean showAd() {

		boolean isShowBannerSuccess = false;
		boolean isFirstLoadSessionSent = false;

		if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
		{
			isShowBannerSuccess = _maxMediationMultipleBanners.checkAndShowBanner(null, false);
			// Read after the show attempt so the retry decision reflects the state the back end
			// reports at that moment.
			isFirstLoadSessionSent = _maxMediationMultipleBanners.doesFirstLoadRequestSent();
		}
		else
		{
			isShowBannerSuccess = MaxMediationBanners.maxBNObj.showBanner();
			isFirstLoadSessionSent = MaxMediationBanners.maxBNObj.doesFirstLoadRequestSent();
		}

		// With the feature off, a failed show leaves isShowRetryScheduled as it was; any success
		// clears it whether or not the feature is on.
		if(_maxAds.getMaxFeatureControllerInstance().getBannerLoadFailRetryInstance().isFeatureEnabled() && !isShowBannerSuccess) {

			if(!isShowRetryScheduled)
			{
				if(isFirstLoadSessionSent)
				{
					scheduleBannerShowPlacementCall();
				}
				else
				{
					isShowRetryScheduled = true;
				}
			}
		}
		else if(isShowBannerSuccess){
			isShowRetryScheduled = false;
		}

		return isShowBannerSuccess;
	}

	public void showOrHideFlutterBanner(Activity activity, boolean showBannerOnFlutter) {
		if(_maxMediationMultipleBanners.isMultipleBannerCachingOn())
		{
			_maxMediationMultipleBanners.showOrHideFlutterBanner(activity, showBannerOnFlutter);
		}
		else
		{
			MaxMediationBanners.maxBNObj.showOrHideFlutterBanner(activity, showBannerOnFlutter);
		}
	}

	/**
	 * With the retry feature enabled, the unit update, timestamp and session_start tracking are
	 * deferred by bannerStartDelay; otherwise the update is applied immediately with no tracking.
	 */
	public void updateAdUnit(JSONObject adUnitJson) {

		if(_maxAds.getMaxFeatureControllerInstance().getBannerLoadFailRetryInstance().isFeatureEnabled()) {

			int delaySeconds = _maxAds.getMaxFeatureControllerInstance().getBannerLoadFailRetryInstance().getBannerLoadFailRetryRuntime().bannerStartDelay;

			long delay = TimeUnit.SECONDS.toMillis(delaySeconds);

			// Runs on the caller's Looper, as in checkAndInitAdUnits; firstBannerLoadRequestAt is
			// overwritten on every delayed update, not only the first.
			new Handler().postDelayed(() -> {
				_maxMediationMultipleBanners.updateAdUnit(adUnitJson);
				firstBannerLoadRequestAt = MediationUtil.getCurrentTimestamp();

				// Show the banner now if it was requested at start and multiple banner units arrived
				if(shouldShowBannerAtStart)
				{
					// Both tests are made after the update, so the show only happens if multiple
					// caching is on once the new JSON is applied and the JSON carries a
					// MULTIPLE_BANNER key.
					if(_maxMediationMultipleBanners.isMultipleBannerCachingOn() && adUnitJson.has("MULTIPLE_BANNER"))
					{
						showAd();
					}
				}

				// The tracked value is the configured delay in seconds, e.g. "3", not the elapsed
				// time.
				_maxAds.sendAdTracking("banner", "session_start", ""+delaySeconds, "", "", "");

			}, delay);
		}
		else
		{
			_maxMediationMultipleBanners.updateAdUnit(adUnitJson);
		}
	}
}
