/*
 * Drives one shared Renreria interstitial ad through load, retry, show and dismiss, with all state
 * in static fields so every caller sees the same ad. Ad units are registered by name, then init
 * builds the SDK listener and the ad and asks for a first load; setActivity must run before that,
 * since loads and shows are posted to that activity's UI thread. Loads are counted per ad type in
 * loadInProgressCount, raised in checkAndLoad and lowered when the SDK reports load success or
 * failure, and getBids, load and loadAdForPlacement refuse to start while that count is above
 * zero. SDK callbacks become tracking events through PSRenreriaAds, failed loads schedule a retry
 * with growing delays, and dismissals call reward or dismiss hooks in AdsGameSpecific.
 */
package in.mellavo.common.renreria;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mobi.renreria.sdk.publisher.Renreria;
import mobi.renreria.sdk.publisher.RenreriaAd;
import mobi.renreria.sdk.publisher.RenreriaAdError;
import mobi.renreria.sdk.publisher.RenreriaInterstitialAd;
import mobi.renreria.sdk.publisher.InterstitialListener;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class PSRenreriaInterstitials {

   /**
    * Passed to getBids and updatePlacementStatus as the interstitial's ad type, so it also picks
    * the loadInProgressCount slot that getBids checks.
    */
   public static final int RENRERIA_AD_TYPE_INTERSTITIAL = 1;

   private static Activity activity;
   private static boolean isInitDone = false;
   /**
    * Loads in progress indexed by psAdType, so valid types run 0 to 3 and any other index throws
    * ArrayIndexOutOfBoundsException; getTotalLoadInProgress sums all four slots.
    */
   private static int[] loadInProgressCount = new int[4];
   /**
    * Load failures since the last successful load: onFailed raises it and uses it for the retry
    * delay, onLoaded sets it back to zero, and each request event reports it.
    */
   private static int retryAttempt;
   /**
    * Set by onShown and cleared by onDismissed; while it is true, checkAndLoad starts no new load.
    */
   private static boolean isPlacementPlaying = false;
   private static RenreriaInterstitialAd interstitialAd;
   private static InterstitialListener interstitialListener;
    /**
     * adRequestTime is stamped when a load is posted and adLoadtime when it completes; their
     * differences are the latencies sent with load, load_fail, view and view_fail events.
     */
    private static long adLoadtime, adRequestTime;
    private static String keywords = null;
    private static Map<String, Object> localExtras = null;


   /**
    * Per placement name, whether checkAndLoad should rerun initAdUnitHelper before loading;
    * initAdUnitHelper itself stores false.
    */
   private static HashMap<String, Boolean> updateInterstitials = new HashMap<String, Boolean>();

       /**
        * Maps an ad unit id to its placement name, while adUnitsMap maps that name to the AdUnit,
        * so getAdUnitForAdUnitId resolves an id in two lookups.
        */
       private static HashMap<String, String> adUnitToPlacement = new HashMap<String, String>();
       private static HashMap<String, AdUnit> adUnitsMap = new HashMap<String, AdUnit>();


   /**
    * Returns true once a load of the shared ad is posted, and false if an ad is showing, or if one
    * is already loaded and the unit is not forced to reload. The load runs later on the UI thread,
    * so true means only that the request is queued.
    */
   public static boolean checkAndLoad(AdUnit adUnit) {
        Log.d("WordBliss", "ads log: interstitial: is loading "+adUnit.getAdUnitId());

       if (getIsPlacementPlaying() ) {
           Log.d("WordBliss", "ads log: interstitial: not loading - playing or present:"+adUnit+" - "+getIsPlacementPlaying());
           return false;
       }

       // A missing adLoadForced entry reads as null, which Boolean.TRUE.equals treats as not
       // forced, so only an explicit true lets a loaded ad be replaced.
       if (interstitialAd != null && interstitialAd.isAdLoaded() && !Boolean.TRUE.equals(AdsGameSpecific.adLoadForced.get(adUnit.getName()))) {
           Log.d("WordBliss", "ads log: interstitial: not loading - playing or present:"+adUnit+" - "+getIsPlacementPlaying());
           return false;
       }

      // The count goes up before the load is posted to the UI thread, so calls made before the
      // post runs already see a load in progress. onLoaded or onFailed bring it back down. Every
      // unit loads the one shared interstitial, so the count is kept in that ad's slot, the one
      // the callbacks bring down.
      loadInProgressCount[getAdUnitForInterstitial().getPsAdType()]++;
      PSRenreriaAds.sendDebugAdTrackingWithAdUnitId(adUnit, "" + loadInProgressCount[getAdUnitForInterstitial().getPsAdType()]);

      activity.runOnUiThread(() -> {
          String placementName = adUnit.getName();
          // Only a stored true reruns the helper, which then resets the flag to false.
          if (updateInterstitials.containsKey(placementName) && updateInterstitials.get(placementName)) {
              initAdUnitHelper(adUnit);
          }
              // Stamped right before load so the latencies reported in onLoaded and onFailed start
              // at the actual request.
              adRequestTime = PSUtil.getCurrentTimestamp();

              interstitialAd.load();
              PSRenreriaAds.sendAdTrackingWithAdUnitId(adUnit, "request", "" + PSUtil.isOnline(), "" + retryAttempt);

      });
      return true;
    }

    /**
     * Gives null when the id was never registered through init or updateAdUnit, since the lookups
     * then yield null; any exception is printed and also gives null.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        try {
            String pName = adUnitToPlacement.get(adUnitId);
            return adUnitsMap.get(pName);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Builds a fresh AdUnit on each call. Its psAdType picks the loadInProgressCount slot used by
     * the load callbacks, load and loadAdForPlacement, and it is the unit reported with click,
     * view, close and failure events.
     */
    private static AdUnit getAdUnitForInterstitial() {
        AdUnit aUnit = new AdUnit(2, "INTERSTITIAL", 1, "YOUR_AD_UNIT_ID", "interstitial", "mopub_vi_tablet", 1);
        return aUnit;
    }

    public static HashMap<String,AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * Type 0 is blocked while any slot is nonzero; other types are blocked only by their own slot.
     * For example, getBids(1) with slot 1 at zero calls load, which then checks the interstitial's
     * slot before going on.
     */
    public static boolean getBids(int psAdType) {
        int totalLoadInProgress = getTotalLoadInProgress();
        Log.i("WordBliss", "ads log: interstitial: inside getBids, " + totalLoadInProgress);
        if (psAdType == 0 && totalLoadInProgress > 0) {
            Log.i("WordBliss", "ads log: interstitial: load already in progress:" + totalLoadInProgress);
            return false;
        }
        if (loadInProgressCount[psAdType] > 0) {
            Log.i("WordBliss", "ads log: interstitial: load already in progress - for psAdType:"+psAdType+ " - " + loadInProgressCount[psAdType] );
            return false;
        }

        load(psAdType);
        return true;
    }

   public static boolean getIsPlacementPlaying() {
       return isPlacementPlaying;
   }

   private static int getTotalLoadInProgress() {
       int total = 0;
       for (int i = 0; i< loadInProgressCount.length; i++) {
           total += loadInProgressCount[i];
       }
       return total;
   }

   /**
    * Walks adUnitsMap, creates the ad with activity and starts the first load, so it must run
    * after setActivity and after units are registered with initAdUnit.
    */
   public static void init() {
       for (Map.Entry<String, AdUnit> currentPlacementEntry : adUnitsMap.entrySet()) {
           AdUnit currentPlacement = currentPlacementEntry.getValue();
           initAdUnitHelper(currentPlacement);
           adUnitToPlacement.put(currentPlacement.getAdUnitId(), currentPlacement.getName());
       }
       // The listener has to exist before createInterstitial, which receives it.
       initializeInterstitialListener();
       Log.i("WordBliss", "ads log: interstitial: inside init");
       interstitialAd = Renreria.createInterstitial(activity, "WB0ITcontE_", interstitialListener);
       // Set before the first load; from here on loadAdForPlacement, which returns while this is
       // false, can start loads.
       isInitDone = true;
       Log.i("WordBliss", "ads log: interstitial: going to call get bids");
       getBids(RENRERIA_AD_TYPE_INTERSTITIAL);

       JSONObject eventParams = PSRenreriaAds.getBaseParamsForDartCall("initComplete", null);
       // If any put or the variant parse throws, the exception is swallowed and the message still
       // goes to Flutter with the fields added up to that point.
       try {
           eventParams.put("mType", 1);
           eventParams.put("isPayer", new AdsGameSpecific().getIsPayer());
           eventParams.put("variant", Integer.parseInt(Experiment.getChosenVariant("psciRenderRateInterstitials")));
           eventParams.put("adExpiryVariant", AdsGameSpecific.getAdExpiryVariant());
       } catch (Exception e) {}
       FlutterBridge.sendDataToFlutterModule(eventParams.toString(), false);
   }

   /**
    * Only records the unit by name; init later maps its id and marks it. A unit with a repeated
    * name replaces the earlier one.
    */
   public static void initAdUnit(AdUnit adUnit) {
       adUnitsMap.put(adUnit.getName(), adUnit);
   }


   private static void initAdUnitHelper(final AdUnit adUnit) {
       updateInterstitials.put(adUnit.getName(), false);
   }

   /**
    * Each SDK callback is forwarded to the static handlers below, except a failed show, which is
    * handled inline by tracking view_fail and asking for a new load.
    */
   public static void initializeInterstitialListener() {
       interstitialListener = new InterstitialListener() {
           @Override
           public void onAdLoadSuccess( @NotNull RenreriaAd renreriaAd ) {
               Log.d("WordBliss", "ads log: interstitial: listener: got call in interstitial ad ready");
               // Interstitial ad is ready to be shown.
               onLoaded(renreriaAd);
           }

           @Override
           public void onAdLoadFailed( @NotNull RenreriaAdError renreriaAdError ) {
               Log.d("WordBliss", "ads log: interstitial: listener: got call in interstitial ad load failed");
               // Interstitial ad failed to load.
               onFailed(renreriaAdError);
           }

           @Override
           public void onAdShowSuccess( @NotNull RenreriaAd renreriaAd ) {
               // Interstitial ad was shown on the screen.
               Log.d("WordBliss", "ads log: interstitial: listener: got call in interstitial ad show success");
               onShown();
           }

           @Override
           public void onAdShowFailed( @NotNull RenreriaAdError renreriaAdError ) {
               // Interstitial ad failed to show.
               Log.d("WordBliss", "ads log: interstitial: listener: got call in interstitial ad show failed");
               AdUnit failedForAd = getAdUnitForInterstitial();
               String errorStr = PSRenreriaAds.getErrorStringForTracking(renreriaAdError);
               PSRenreriaAds.sendAdTrackingWithAdUnitId(failedForAd, "view_fail", errorStr, "" + (PSUtil.getCurrentTimestamp() - adLoadtime));
               PSRenreriaInterstitials.getBids(RENRERIA_AD_TYPE_INTERSTITIAL);
           }

           @Override
           public void onAdHidden(@NotNull RenreriaAd renreriaAd) {
               // Interstitial ad was hidden from the screen.
               Log.d("WordBliss", "ads log: interstitial: listener: got call in interstitial ad closed");
               onDismissed(renreriaAd);
           }

           @Override
           public void onAdClicked(@NotNull RenreriaAd renreriaAd) {
               // Interstitial ad was clicked.
               Log.d("WordBliss", "ads log: interstitial: listener: got call in interstitial ad clicked");
               onClicked(renreriaAd);
           }
       };
   }

   /**
    * The name is not consulted; the answer comes from the one shared ad, which exists only after
    * init.
    */
   public static boolean isPlacementAvailable(String placementName) {
       return interstitialAd.isAdLoaded();
   }

   /**
    * Returns without loading while the interstitial's slot is above zero, otherwise hands the
    * interstitial unit to checkAndLoad, which can still decline.
    */
   public static void load(int psAdType) {
       Log.i("WordBliss", "ads log: interstitial: inside laod ");
       if (loadInProgressCount[getAdUnitForInterstitial().getPsAdType()] > 0) {
           Log.i("WordBliss", "ads log: interstitial: in load fn - load already in progress:" + loadInProgressCount[getAdUnitForInterstitial().getPsAdType()]);
           return;
       }

       checkAndLoad(getAdUnitForInterstitial());

   }

    /**
     * Its psAdType must lie from 1 to 3, init must be done and no interstitial load may be in
     * progress; for example, a unit with psAdType 0 or 4 is ignored.
     */
    public static void loadAdForPlacement(AdUnit adUnit) {
        int psAdType = adUnit.getPsAdType();
        if (psAdType <=0 || psAdType >= loadInProgressCount.length) {
            return;
        }
        if (!isInitDone){
            return;
        }
        if (loadInProgressCount[getAdUnitForInterstitial().getPsAdType()] > 0) {
            return;
        }
        checkAndLoad(adUnit);

    }

   /**
    * Reports the click and the network that served the ad against the interstitial unit.
    */
   public static void onClicked(RenreriaAd renreriaAd) {
       AdUnit aUnit = getAdUnitForInterstitial();
       PSRenreriaAds.updateForAdClick(aUnit);
       PSRenreriaAds.sendAdTrackingWithAdUnitId(aUnit, "click", "", "" + renreriaAd.getNetworkName());
   }

   /**
    * The playing flag is cleared before getBids, so a reload from here is not refused by
    * checkAndLoad. psAdType 3 grants the video reward and 1 calls the interstitial dismiss hook.
    */
   public static void onDismissed(RenreriaAd renreriaAd) {
           AdUnit aUnit = getAdUnitForInterstitial();
           PSRenreriaAds.updatePlacementStatus(true, RENRERIA_AD_TYPE_INTERSTITIAL, aUnit);
           isPlacementPlaying = false;
           if (aUnit == null) {
               AdsGameSpecific.grantVideoReward();
               return;
           }
           if (aUnit.getPsAdType() == 3) {
               AdsGameSpecific.grantVideoReward();
           } else if (aUnit.getPsAdType() == 1) {
               AdsGameSpecific.interstitialAdDismiss();
           }
           PSRenreriaAds.sendAdTrackingWithAdUnitId(aUnit, "close", "", "" + renreriaAd.getNetworkName());

           // Reloads right after a close only when the variant is 0; for any other number, or a
           // value that is not a number, no load starts here.
           int variant;
           try {
               variant = Integer.parseInt(Experiment.getChosenVariant("psciRenderRateInterstitials"));
           } catch (NumberFormatException e) {
               return;
           }
           if (variant == 0) {
               getBids(aUnit.getPsAdType());
           }
       }

   /**
    * Counts the failure, reports it with the time since the request, then schedules getBids after
    * a delay of 2 raised to min(6, retryAttempt) seconds.
    */
   public static void onFailed(@NotNull RenreriaAdError renreriaAdError) {
       retryAttempt++;
       AdUnit aUnit = getAdUnitForInterstitial();
       if (aUnit == null) {
           Track.trackCounter("debug", "ad_tracking_aq", "interstitial", "fail", "ad_unit_null", "", "", "", "");
           return;
       }
       // Every load callback adjusts the slot of the unit from getAdUnitForInterstitial, where
       // checkAndLoad counts each load whichever unit it was given. The count must go down here,
       // or getBids and load treat a load as still in progress and never request again.
       loadInProgressCount[aUnit.getPsAdType()]--;
       Log.i("WordBliss", "ads log: interstitial failed to load:" + loadInProgressCount[aUnit.getPsAdType()] +" - "+renreriaAdError);
        // Retry with exponentially higher delays up to a maximum delay
        PSRenreriaAds.updatePlacementLoadStatus(false, aUnit);
        PSRenreriaAds.sendAdTrackingWithAdUnitId(aUnit, "load_fail", PSRenreriaAds.getErrorStringForTracking(renreriaAdError), "" +  (PSUtil.getCurrentTimestamp() - adRequestTime));
        // The Handler is built inside runOnUiThread so it binds to the UI thread's looper, since
        // the no-argument constructor needs a looper on the current thread.
        activity.runOnUiThread(() -> {
            // For example, the first failure waits 2 s, the third 8 s, and the sixth and later 64
            // s, as the exponent stops at 6.
            long delayMillis = TimeUnit.SECONDS.toMillis( ( long ) Math.pow( 2, Math.min( 6, retryAttempt ) ) );
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    PSRenreriaInterstitials.getBids(RENRERIA_AD_TYPE_INTERSTITIAL);
                }
            }, delayMillis );
        });
    }

       /**
        * Lowers the load count, resets retryAttempt, and reports whether the shared ad says it is
        * loaded, along with the request-to-load latency.
        */
       public static void onLoaded(RenreriaAd renreriaAd) {
           adLoadtime = PSUtil.getCurrentTimestamp();
           AdUnit aUnit = getAdUnitForInterstitial();
           if (aUnit == null) {
               Track.trackCounter("debug", "ad_tracking_aq", "interstitial", "loaded", "ad_unit_null", "", "", "", "");
               return;
           }
           loadInProgressCount[aUnit.getPsAdType()]--;
           Log.i("WordBliss", "ads log: interstitial is loaded:" + loadInProgressCount[aUnit.getPsAdType()] + " - " + aUnit.getAdUnitId());
           // Stays false when interstitialAd is null, so the load status sent below is false in
           // that case.
           Boolean isLoaded = false;
           if (interstitialAd != null) {
               isLoaded = interstitialAd.isAdLoaded();
           }
           if (isLoaded) {

           }
           // reset retry attempt
           retryAttempt = 0;
           PSRenreriaAds.updatePlacementLoadStatus(isLoaded, aUnit);
           PSRenreriaAds.sendAdTrackingWithAdUnitId(aUnit, "load", "" + renreriaAd.getNetworkName(), "" + (adLoadtime - adRequestTime));
    }

   /**
    * Marks the ad as playing, which stops checkAndLoad until onDismissed clears it, and reports
    * the view with the time since the ad loaded.
    */
   public static void onShown() {
       isPlacementPlaying = true;
       AdUnit aUnit = getAdUnitForInterstitial();
       PSRenreriaAds.sendAdTrackingWithAdUnitId(aUnit, "view", ""+PSUtil.isOnline(), ""+(PSUtil.getCurrentTimestamp() - adLoadtime));
       PSRenreriaAds.updateForAdView(aUnit);

   }

   /**
    * Only sends a resetRetryCount message with mType 1 to Flutter; retryAttempt here changes only
    * in onFailed and onLoaded.
    */
   public static void resetRetryCount() {
       JSONObject eventParams = PSRenreriaAds.getBaseParamsForDartCall("resetRetryCount", null);
       try {
           eventParams.put("mType", 1);
       } catch (Exception e) {}
       FlutterBridge.sendDataToFlutterModule(eventParams.toString(), false);
   }

   /**
    * Needed before init and before any load or show, since they post work to this activity's UI
    * thread.
    */
   public static void setActivity(Activity a) {
       activity = a;
   }

   public static void setKeywords(String key) {
        keywords = key;
   }

   public static void setLocalExtras(Map<String, Object> extras) {
        localExtras = extras;
   }

    /**
     * screen and puzzleInfo are stored on PSRenreriaAds before the check, so they are set even
     * when nothing is shown. True means show was posted to the UI thread; the outcome arrives
     * later through onAdShowSuccess or onAdShowFailed.
     */
    public static boolean showPlacement(String placementName, String screen, String puzzleInfo) {
        PSRenreriaAds.screen = screen;
        PSRenreriaAds.puzzleInfo = puzzleInfo;
        if (isPlacementAvailable(placementName)) {
            Log.d("WordBliss", "ads log: interstitial is ready and is shown");
            activity.runOnUiThread(() -> {
                interstitialAd.show();
            });
            return true;

        } else {
            Log.d("WordBliss", "ads log: interstitial is not ready and not shown");
            return false;
        }

    }

   /**
    * Ignored before init, since init registers everything in adUnitsMap itself; afterwards it maps
    * the id, resets the flag and stores the unit, replacing any unit with the same name.
    */
   public static void updateAdUnit(AdUnit newAdUnit) {
       if (!isInitDone) {
           return;
       }
       initAdUnitHelper(newAdUnit);
       adUnitToPlacement.put(newAdUnit.getAdUnitId(), newAdUnit.getName());
       adUnitsMap.put(newAdUnit.getName(), newAdUnit);
   }
}
