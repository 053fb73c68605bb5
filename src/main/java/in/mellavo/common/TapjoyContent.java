/*
 * Keeps one Tapjoy placement per placement key in a static map and requests its content as soon as
 * the placement is created. Each placement's listener checks the currency balance after a
 * successful request, a reward request or a dismissal, through CustomCurrencyBalanceListener.
 * After a dismissal it also requests new content, so the placement can be shown again.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;

/**
 * Wraps a Tapjoy placement; instances are cached per placement key.
 */
public class TapjoyContent {

    TJPlacement placement;
    String key;
    /**
     * Created on the first call to get and shared by every caller.
     */
    static HashMap<String, TapjoyContent> contentMap;

    private TapjoyContent() {
    }

    public static void checkTapjoyCash() {
        Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());
    }

    /**
     * A key already in the map returns the cached instance without a new request. A new key builds
     * the placement, which requests content in the constructor; the requestContent call that
     * follows asks again only if content is still unavailable.
     */
    public static TapjoyContent get(Context ctx, String placementKey) {

        if (contentMap == null) {
            contentMap = new HashMap<>();
        }
        if (!contentMap.containsKey(placementKey)) {
            TapjoyContent element = new TapjoyContent(ctx, placementKey);
            contentMap.put(placementKey, element);
            element.key = placementKey;
            element.requestContent();
        }
        return contentMap.get(placementKey);
    }
    public boolean isContentReady() {
        return placement.isContentReady();
    }
    public void requestContent() {
        // Skips the request when content is already available, so repeated calls do not reload it.
        if (!placement.isContentAvailable()) {
            placement.requestContent();
        }
    }

    public void showContent() {
        Log.d("WordBliss", "showing tapjoy content");
        placement.showContent();
    }

    private TapjoyContent(Context ctx, String id) {
        TJPlacementListener listener = new TJPlacementListener() {
            @Override
            public void onRequestSuccess(final TJPlacement placement) {
                Log.d("WordBliss", "content available succesfull");

                TapjoyContent.checkTapjoyCash();
            }

            @Override
            public void onRequestFailure(final TJPlacement placement, final TJError error) {
                Log.d("WordBliss", "no content available - failure");
            }

            @Override
            public void onContentShow(final TJPlacement placement) {
            }

            @Override
            public void onContentDismiss(final TJPlacement placement) {
                try {
                    // A fresh request after dismissal prepares the next showing. An exception here
                    // is reported to Analytics instead of escaping the callback.
                    TapjoyContent.this.placement.requestContent();
                    Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());

                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onPurchaseRequest(final TJPlacement placement, final TJActionRequest request, final String productId) {
            }

            @Override
            public void onRewardRequest(final TJPlacement placement, final TJActionRequest request, final String itemId, final int quantity) {
                TapjoyContent.checkTapjoyCash();

            }

            @Override
            public void onClick(final TJPlacement placement) {

                Log.i("WordBliss", "Tapjoy element clicked");
            }

            @Override
            public void onContentReady(TJPlacement tjPlacement) {
                Log.d("WordBliss", "Tapjoy content ready ");

            }
        };
        placement = new TJPlacement(ctx, id, listener);
        // Call to request placement content from Tapjoy servers
        placement.requestContent();
    }
}
