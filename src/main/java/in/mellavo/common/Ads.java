/*
 * Static wrapper around the Tapjoy SDK that connects it, loads the offerwall content and shows it
 * on request. setActivity must run first, because initializeTapjoy and loadTapjoyContent both read
 * the stored activity. A successful connect calls loadTapjoyContent and then a cash check.
 * showTapjoyOfferWall shows the wall only when that content reports ready, and then logs a view
 * event to Analytics. Exceptions inside the try blocks are sent to Analytics.logException instead
 * of being thrown to the caller.
 */
package in.mellavo.common;

import android.app.Activity;
import android.util.Log;

import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import in.mellavo.GameSpecific;

import java.util.Hashtable;

public class Ads {
    private static Activity activity;
    /**
     * Null until a connect succeeds and loadTapjoyContent runs; hasTapjoyOfferWall treats null as
     * not available.
     */
    static private TapjoyContent offerwall;
    public static String screen = "";

    static public void setActivity(Activity activity) {
        Ads.activity = activity;
    }

    public static boolean hasTapjoyOfferWall() {
        return offerwall != null && offerwall.isContentReady();
    }

    public static void checkAndAddUserTagsForTapjoyOfferwall(String userSegmentTag) {
        try {
            String tagName = userSegmentTag;
            // Tags are replaced only when this one is missing, so repeat calls with the same tag
            // leave the tag set alone, while a new tag wipes every other tag.
            if (!Tapjoy.getUserTags().contains(tagName)) {
                Tapjoy.clearUserTags();
                Tapjoy.addUserTag(userSegmentTag);
                Log.d("WordBliss", "tapjoy user tags: clearing and setting tag: " + userSegmentTag);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static void initializeTapjoy() {
        try {
            TJConnectListener connectListener = new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    Log.i("WordBliss", "Tapjoy connected successfully");
                    loadTapjoyContent();
                    TapjoyContent.checkTapjoyCash();
                }

                @Override
                public void onConnectFailure() {
                    Log.i("WordBliss", "Tapjoy connection failure");
                }
            };
            boolean isDebug = false;
            Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
            String flag = "TJC_OPTION_DISABLE_PERSISTENT_IDS";
            String value = "true";
            // Passed to connect so the SDK runs with persistent ids disabled.
            connectFlags.put(flag, value);
            Tapjoy.setDebugEnabled(isDebug);
            Tapjoy.activateInstallReferrerClient(activity.getApplicationContext());
            Tapjoy.connect(activity.getApplicationContext(), "YOUR_TAPJOY_SDK_KEY", connectFlags, connectListener);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static void loadTapjoyContent() {
        offerwall = TapjoyContent.get(activity, "offerwall");
    }

    public static void showTapjoyOfferWall() {
        Log.i("WordBliss", "Offerwall show attempt");
        if (hasTapjoyOfferWall()) {
            offerwall.showContent();
            Analytics.offerwallEventFor("view", "Tapjoy");
            return;
        }
        Log.i("WordBliss", "Offerwall not available when attempting to show");
    }

    public static void updateTapjoyCash(int tapjoyValue) {
        // The amount is sent as its decimal string, so 250 becomes "250".
        GameSpecific.sendCallBack("adsObj.updateTapjoyCash", "" + tapjoyValue);
    }
}
