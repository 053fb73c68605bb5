package in.mellavo.admon.src.offerwall.offerwallNetworks.tapjoy;

import android.os.Handler;
import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.offerwall.Offerwall;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Wraps the Tapjoy SDK for the offerwall. It connects once, keeps a single placement, re-requests
 * content after every close or failed view, and reports each step through "ad_tracking_offerwall"
 * counters.
 */
public class TapjoyAds {
    /**
     * Guards every path that touches placement. loadTapjoyContent and showTapjoyOfferWall return
     * early while it is false.
     */
    private boolean initTapjoy = false; //set once Tapjoy has connected
    /**
     * Cleared at each show attempt and set by onContentShow. onViewFail reads it to tell a show
     * that happened from one that never did.
     */
    private boolean contentShown = false; //content shown from Tapjoy side
    /**
     * Stays null until loadTapjoyContent runs after a successful connect.
     */
    private TJPlacement placement;
    /**
     * Holds tags in the order passed to updateTags. Each call replaces them, and the list feeds trackF
     * and the numeric trackIds.
     */
    private final ArrayList<String> tagNames = new ArrayList<>();

    /**
     * Send the trackOfferwall for an event triggered in Tapjoy.
     */
    private void sendTapjoyOfferwallTracking(String result, String adSourceFail) {
        try {
            String isPayer = Mediation.getInstance().gameSpecificAdmonCallback.getIsPayer();
            int daysAfterPurchase = Offerwall.getPurchaseDiffDay();
            String screen = Mediation.getInstance().getScreen();
            int userFlow = Offerwall.getUserFlowForOfferwall();
            // Fields are joined with "@". For example, payer "1", 3 days, screen "home" and flow
            // "f" give "1@3@home@f".
            String trackO = isPayer + "@" + daysAfterPurchase + "@" + screen + "@" + userFlow;
            String trackF = String.join("@", tagNames);
            ArrayList<String> tagValues = new ArrayList<>();
            // The last "_" segment of each tag becomes its id. "lvl_5" gives 5, and a tag whose
            // last segment is not a number gives the -1 passed as fallback.
            for (String tag : tagNames) {
                String[] tagSplitArr = tag.split("_");
                String lastTagSplit = tagSplitArr[tagSplitArr.length - 1];
                int tagVal = MediationUtil.tryParseInt(lastTagSplit, -1);
                tagValues.add(String.valueOf(tagVal));
            }
            String trackSourceName = "tapjoy";
            // A non-empty failure reason is appended, as in "tapjoy@timeout".
            if (!adSourceFail.isEmpty()) {
                trackSourceName = "tapjoy" + "@" + adSourceFail;
            }
            String trackIds = "";
            // Ids are sent only for load and view, so other events carry an empty id field.
            if (result.equals("load") || result.equals("view")) {
                trackIds = String.join("@", tagValues);
            }
            Track.trackCounter("ad_tracking_offerwall", "offerwall", result, trackO, trackF, trackSourceName, trackIds, "", "");
        } catch (Exception exception) {
            Analytics.logException(exception);
        }
    }

    /**
     * Custom Tapjoy currency balance handler that implements the TJGetCurrencyBalanceListener interface and overrides the callback functions
     */

    private class CustomCurrencyBalanceListener implements TJGetCurrencyBalanceListener {
        /**
         * The balance goes to the game as the string "amount", along with the same trackO and
         * trackF used by the tracking events.
         */
        @Override
        public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
            try {
                String isPayer = Mediation.getInstance().gameSpecificAdmonCallback.getIsPayer();
                int daysAfterPurchase = Offerwall.getPurchaseDiffDay();
                String screen = Mediation.getInstance().getScreen();
                int userFlow = Offerwall.getUserFlowForOfferwall();
                String trackO = isPayer + "@" + daysAfterPurchase + "@" + screen + "@" + userFlow;
                String trackF = String.join("@", tagNames);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("amount", "" + balance);
                jsonObject.put("trackO", trackO);
                jsonObject.put("trackF", trackF);
                Mediation.getInstance().gameSpecificAdmonCallback.makeGameCall("admonOfferwallObj", "updateTapjoyCash", jsonObject.toString());
                // Only a positive balance triggers the Flutter user-data update. A zero balance
                // still reaches the game call above.
                if (balance > 0) {
                    JSONObject sendDartData = Mediation.getInstance().getBaseParamsForDartCall("updateOfferwallUserData", null);
                    FlutterBridge.sendDataToFlutterModule(sendDartData.toString(), false);
                }
            } catch (Exception e) {
                Log.d("WordBliss", "Mediation log: offerwall: exception while sending tapjoy cash grant tracking " + e.getMessage());
                Analytics.logException(e);
            }
        }

        @Override
        public void onGetCurrencyBalanceResponseFailure(String error) {
            Log.d("WordBliss", "mediation log: offerwall: Tapjoy error " + error);
            // The SDK error text becomes the source suffix, giving "tapjoy@<error>".
            sendTapjoyOfferwallTracking("tapjoy_cash_grant_fail",error);
        }
    }

    /**
     * The "initializeTapjoy" method is responsible for connecting Tapjoy with the SDK key.
     * Once Tapjoy successfully connects, it will proceed to load placements from the Tapjoy SDK for offerwall.
     */
    private void initializeTapjoy() {
        try {
            Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
            // This is passed to Tapjoy.connect as a connect option, with the string value "true".
            connectFlags.put("TJC_OPTION_DISABLE_PERSISTENT_IDS", "true");
            Tapjoy.setDebugEnabled(false);
            Tapjoy.activateInstallReferrerClient(Mediation.getInstance().getMActivity().getApplicationContext());           
            Tapjoy.connect(Mediation.getInstance().getMActivity().getApplicationContext(), "YOUR_TAPJOY_SDK_KEY",
                    connectFlags, new TJConnectListener() {
                        @Override
                        public void onConnectSuccess() {
                            Log.d("WordBliss", "mediation log: offerwall: tapjoy connected successfully");
                            // Must be set before loadTapjoyContent, which returns immediately
                            // while initTapjoy is false.
                            initTapjoy = true;
                            Track.trackCounter("ad_tracking_offerwall", "offerwall", "init_success", "", "", "", "", "", "");
                            loadTapjoyContent("offerwall");// loaded after successful connection
                            // The balance is fetched right after connecting, so currency earned
                            // earlier reaches the game at startup.
                            checkTapjoyCash();
                        }

                        @Override
                        public void onConnectFailure() {
                            Log.d("WordBliss", "mediation log: offerwall: tapjoy connection failure");
                            Track.trackCounter("ad_tracking_offerwall", "offerwall", "init_fail",
                                    "", "", "", "", "", "");
                        }
                    });
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Each call creates a new listener. The result arrives asynchronously through
     * CustomCurrencyBalanceListener.
     */
    private void checkTapjoyCash() {
        Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());
    }

    /**
     * @param offerWallCode name of the Tapjoy placement to load
     *                      Initialize Tapjoy Content to show offers in publisher app
     */
    private void loadTapjoyContent(String offerWallCode) {
        // Before connect there is no placement to request. The connect callback calls this only
        // after setting the flag.
        if (!initTapjoy) {
            return;
        }
        TJPlacementListener tapjoyPlacementListener = new TJPlacementListener() {

            @Override
            public void onRequestSuccess(TJPlacement placement) {
                Log.d("WordBliss", "mediation log: offerwall: tapjoy: connection with server successful");
            }

            @Override
            public void onRequestFailure(TJPlacement placement, TJError error) {
                Log.d("WordBliss", "mediation log: offerwall: tapjoy: no content available - server connection failure");
                sendTapjoyOfferwallTracking("load_fail", error.message);
            }

            @Override
            public void onContentReady(TJPlacement placement) {
                Log.d("WordBliss", "mediation log: offerwall: tapjoy: content ready");
                sendTapjoyOfferwallTracking("load", "");

            }

            @Override
            public void onContentShow(TJPlacement placement) {
                contentShown = true;
                Log.d("WordBliss", "mediation log: offerwall: tapjoy: onContentShow " + placement + " " + placement.getName());
                sendTapjoyOfferwallTracking("view", "");
                AdsGameSpecific.setFlagNotShowAppOpenAdOnResume("other_screens");
                Analytics.offerwallEventFor("view", "Tapjoy");
            }

            @Override
            public void onContentDismiss(TJPlacement placement) {
                try {
                    Log.d("WordBliss", "mediation log: offerwall: tapjoy: content dismiss");
                    sendTapjoyOfferwallTracking("close", "");
                    // Requests fresh content so the next show finds it ready. The balance is then
                    // rechecked for currency earned while the wall was open.
                    requestTapjoyContent();
                    checkTapjoyCash();
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
            }

            @Override
            public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
                // A reward request means the currency may have changed, so the balance is fetched
                // again.
                checkTapjoyCash();
            }

            @Override
            public void onClick(TJPlacement placement) {
                Log.d("WordBliss", "mediation log: offerwall: tapjoy: element clicked");
                sendTapjoyOfferwallTracking("click", "");
            }

        };
        // Resets the SDK tags to the stored list before the placement is created.
        Tapjoy.clearUserTags();
        for (String tag : tagNames) {
            Tapjoy.addUserTag(tag);
        }
        placement = Tapjoy.getPlacement(offerWallCode, tapjoyPlacementListener);
        requestTapjoyContent();
    }

    /**
     * If view event failed tracked analytics
     * And content requested again.
     */
    private void onViewFail() {
        // Skipped when onContentShow has already fired, so a shown wall is not tracked as failed
        // or re-requested.
        if (!contentShown) {
            sendTapjoyOfferwallTracking("view_fail", "");
            requestTapjoyContent();
        }
    }

    /**
     * Request contents for Tapjoy Offerwall.
     */
    private void requestTapjoyContent() {
        // Requires placement to have been set by loadTapjoyContent.
        placement.requestContent();
        sendTapjoyOfferwallTracking("request", "");
    }

    /**
     * Session feature info for the Tapjoy offerwall.
     *
     * @return A JSON object containing the Tapjoy offerwall experiment variant, or null on error.
     */
    public JSONObject getSessionFeatureInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            String abTestFeature = "admon_offerwall_tapjoy";
            jsonObject.put("tapjoyOfferwallVariant", Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant(abTestFeature));
            return jsonObject;
        } catch (Exception exception) {
            Analytics.logException(exception);
            return null;
        }
    }

    /**
     * Check if Content for Tapjoy offerwall is ready or not.
     *
     * @return If content is ready yes otherwise no.
     */
    public boolean hasTapjoyOfferWall() {
        // Returns false before connect, before the first load, and while content is still being
        // fetched.
        return initTapjoy && placement != null && placement.isContentReady();
    }

    /**
     * Call initializeTapjoy.
     */
    public void init() {
        initializeTapjoy();
    }

    /**
     * Show offerwall created for Tapjoy.
     * <p>
     * If a view threshold is set, onViewFail runs after it.
     */
    public void showTapjoyOfferWall() {
        if (!initTapjoy) {
            return;
        }
        Log.d("WordBliss", "mediation log: offerwall: tapjoy show attempt");
        // The balance is refreshed on every show attempt, before the wall opens.
        checkTapjoyCash();
        sendTapjoyOfferwallTracking("view_request", "");
        Mediation.getInstance().setIsAdAppPause(true, "-1");
        contentShown = false;
        placement.showContent();
        //check if show event doesn't receive within threshold, then send tracking event and content will be requested again
        if (Offerwall.getOfferwallThresholdForView() != -1) {
            long viewThreshold = Offerwall.getOfferwallThresholdForView();
            long delay = TimeUnit.SECONDS.toMillis(viewThreshold);
            Mediation.getInstance().getMActivity().runOnUiThread(() -> {
                // Created on the UI thread, so the handler binds to the main looper and onViewFail
                // runs there.
                Handler handler = new Handler();
                handler.postDelayed(this::onViewFail, delay);
            });
        }
    }

    /**
     * Update Tags from getting in publisher and send to tapjoy.
     * <p>
     * call for requestTapjoyContent.
     */
    public void updateTags(String userTags) {
        if (userTags != null && !userTags.isEmpty()) {
            Tapjoy.clearUserTags();
            tagNames.clear();
            // Tags are separated by ":", so "lvl_5:seg_2" adds two tags.
            String[] userTagsArr = userTags.split(":");
            for (String tags : userTagsArr) {
                Tapjoy.addUserTag(tags);
                tagNames.add(tags);
            }
            Log.d("WordBliss", "mediation log: offerwall: Tapjoy - all tags - " + Tapjoy.getUserTags());
            // Before connect, only the tags are stored. Once connected, the open wall is dismissed
            // and content is re-requested so the new tags apply.
            if (initTapjoy) {
                TJPlacement.dismissContent();
                requestTapjoyContent();
            }
        }
    }
}
