/*
 * Single shared controller for a cross-promo rewarded video whose SDK work is delegated to an
 * XpromoVideosListeners implementation. setCallbacks must come first, because init returns early
 * without a listener and load and show call it directly. init starts the SDK and the first load.
 * The SDK then reports through the on* methods, which update isInitialized, isLoaded, the retry
 * count and timing fields, and schedule reloads. Each step sends an ad_tracking_max counter.
 */
package in.mellavo.admon.src.xpromo;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import java.util.concurrent.TimeUnit;

public class XpromoVideos {

  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static XpromoVideos xpromoVideos;

  private boolean isInitialized = false;
  private boolean isLoaded = false;
  private boolean videoSeenCompletely = false;

  private int retryAttempt = 0;

  /**
   * Both times are epoch seconds and are used to report load durations.
   */
  private long lastRequestTime = 0;
  private long lastLoadTime = 0;

  /**
   * Epoch seconds, reset when a video is displayed or a reward is granted; onAdClose measures
   * watch time from it.
   */
  private long videoStartedTime = MediationUtil.getCurrentTimestamp();
  private XpromoVideosListeners xpromoVideosListeners;

  private XpromoVideos() {}

  public static XpromoVideos getInstance() {
    if (xpromoVideos == null) {
      xpromoVideos = new XpromoVideos();
    }
    return xpromoVideos;
  }

  /**
   * Returns early while a video is loaded, so reload calls from callbacks and retries do not stack
   * requests.
   */
  private void load() {
    Log.d("WordBliss", "mediation log: xpromo: load");
    if (isLoaded) {
      return;
    }
    xpromoVideosListeners.loadPspnAd();
    lastRequestTime = MediationUtil.getCurrentTimestamp();
    sendAdTracking("request", "", "", "");
  }

  /**
   * The revenue slot carries whatever value the caller passes, such as a placement, a duration, a
   * retry count or the online flag.
   */
  private void sendAdTracking(String status, String revenue, String adUnit, String adNetwork) {
    Track.trackCounter(
        "ad_tracking_max",
        "ads_sdk_init",
        status,
        Mediation.getInstance().getScreen(),
        revenue,
        adUnit,
        adNetwork,
        "",
        "");
  }

  /**
   * The load is requested right away; isInitialized becomes true only when onInitSuccess arrives.
   */
  public void init(String deviceId, String privacyPolicy, boolean deviceFlow) {
    Log.d("WordBliss", "mediation log: xpromo: init");
    if (xpromoVideosListeners == null) {
      Log.d("WordBliss", "mediation log: xpromo: XpromoVideoListeners not implemented");
      return;
    }
    xpromoVideosListeners.initPspnAd(deviceId, privacyPolicy, deviceFlow);
    load();
  }

  /**
   * When tracking, the online state is sent in the revenue slot.
   */
  public boolean isAvailable(boolean track) {
    Log.d("WordBliss", "mediation log: xpromo: isAvailable: " + isInitialized + " " + isLoaded);
    boolean isAvailable = isInitialized && isLoaded;
    if (track && !isAvailable) {
      sendAdTracking("not_available", "" + PSUtil.isOnline(), "", "");
    }
    return isAvailable;
  }

  public boolean isInitialized() {
    return isInitialized;
  }

  public void onAdClicked(String finalPlacement, String adSource) {
    Log.d("WordBliss", "mediation log: xpromo: clicked callback");
    sendAdTracking("click", adSource, "", "");
  }

  /**
   * Durations are in seconds. A reward is granted after at least 5 seconds with the completion
   * callback, or after more than 15 seconds without it; closing at 10 seconds without completion
   * gives no reward. A reload is always requested afterwards.
   */
  public void onAdClose(String finalPlacement) {
    Log.d("WordBliss", "mediation log: xpromo: close callback");
    long duration = MediationUtil.getCurrentTimestamp() - videoStartedTime;
    if ((videoSeenCompletely && duration >= 5) || duration > 15) {
      videoStartedTime = MediationUtil.getCurrentTimestamp();
      videoSeenCompletely = false;
      AdsGameSpecific.grantVideoReward();
      sendAdTracking("grant", finalPlacement, "", "");
    } else {
      AdsGameSpecific.rewardedVideoClosed("");
    }
    sendAdTracking("close", finalPlacement, "", "");
    load();
  }

  public void onAdDisplayFailed(String finalPlacement) {
    Log.d("WordBliss", "mediation log: xpromo: view failed callback");
    long timeToLoad = MediationUtil.getCurrentTimestamp() - lastLoadTime;
    sendAdTracking("view_fail", "" + timeToLoad, "", "");
    load();
  }

  public void onAdDisplayed(String pspnAdType) {
    Log.d("WordBliss", "mediation log: xpromo: view callback");
    videoStartedTime = MediationUtil.getCurrentTimestamp();
    AdsGameSpecific.setFlagNotShowAppOpenAdOnResume("RV");
    long timeToLoad = MediationUtil.getCurrentTimestamp() - lastLoadTime;
    sendAdTracking("view", "" + timeToLoad, "", "");
  }

  /**
   * Retry delays are 2 seconds after the first failure, 8 after the third, and 64 from the sixth
   * on. The delayed load runs on the main thread and does nothing if a load has succeeded by then.
   */
  public void onAdLoadFailed(String[] params) {
    Log.d("WordBliss", "mediation log: xpromo: load failed callback");
    isLoaded = false;
    retryAttempt++;
    // exponential backoff, capped at 2^6 seconds
    long delayMs = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
    new Handler(Looper.getMainLooper()).postDelayed(this::load, delayMs);
    long timeToLoadFail = MediationUtil.getCurrentTimestamp() - lastRequestTime;
    sendAdTracking("load_fail", "" + timeToLoadFail, "", "");
    sendAdTracking("retry", "" + retryAttempt, "", "");
  }

  /**
   * Resetting the counter makes the next failure start again at a 2-second delay.
   */
  public void onAdLoaded(String[] params) {
    Log.d("WordBliss", "mediation log: xpromo: loaded callback");
    isLoaded = true;
    retryAttempt = 0;
    lastLoadTime = MediationUtil.getCurrentTimestamp();
    AdsGameSpecific.updatePlacementLoadStatus(true, null, true);
    long timeToLoad = MediationUtil.getCurrentTimestamp() - lastRequestTime;
    sendAdTracking("load", "" + timeToLoad, "", "");
  }

  public void onAdRequested(String[] params) {
    Log.d("WordBliss", "mediation log: xpromo: request sent callback");
  }

  public void onInitFailed(String error) {
    Log.d("WordBliss", "mediation log: xpromo: initialisation failed callback");
  }

  public void onInitSuccess() {
    Log.d("WordBliss", "mediation log: xpromo: initialisation successful callback");
    isInitialized = true;
  }

  /**
   * Only records completion; the reward itself is decided in onAdClose.
   */
  public void onRewardGranted(String pspnAdType) {
    Log.d("WordBliss", "mediation log: xpromo: reward granted callback");
    videoSeenCompletely = true;
    sendAdTracking("grant_approved", pspnAdType, "", "");
    sendAdTracking("video_completed", pspnAdType, "", "");
  }

  public void setCallbacks(XpromoVideosListeners xpromoVideosListeners) {
    this.xpromoVideosListeners = xpromoVideosListeners;
  }

  /**
   * Clearing isLoaded keeps the ad unavailable until the next onAdLoaded; the reload comes from
   * onAdClose or onAdDisplayFailed.
   */
  public void show() {
    Log.d("WordBliss", "mediation log: xpromo: show");
    if (!isAvailable(false)) {
      return;
    }
    xpromoVideosListeners.showPspnAd();
    isLoaded = false;
  }
}
