/*
 * Sells one-time game packages and subscriptions through the Play Billing client, keeping nearly
 * all state in static fields shared by every call. After setActivity, the first get() builds the
 * package tables from GameSpecific configuration strings, connects billing and queries product
 * details, which overwrite the localized prices in PACKAGES_LOCALE. startPurchase records the
 * current sku and launches the billing flow. Results reach purchasesUpdatedListener and
 * handlePurchase, and consumeItem then queries owned purchases so processQueryPurchase can
 * acknowledge subscriptions and consume one-time items. Each successful consume reaches
 * consumeListener, which optionally runs Adjust verification and then, through consumeFinish,
 * grants the item via GameSpecific callbacks and persists granted tokens and the purchase and
 * signature lists.
 */
package in.mellavo.common.payments;

import android.app.Activity;
import android.util.Log;

import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import in.mellavo.Game;
import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.flutter.FlutterBridge;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton whose state lives in static fields. The instance owns the purchase-update listener and
 * receives Adjust verification results through onVerificationFinished, which is why
 * consumeListener passes Payments.get() to verifyPurchase.
 */
public class Payments implements OnADJPVerificationFinished {
    /**
     * Created only in the constructor; every product query, consume, acknowledge and launch goes
     * through it, so get() must have run before any of those paths.
     */
    private static BillingClient billingClient;
    /**
     * Must be set with setActivity before get(), because the constructor builds the billing client
     * from it and the UI-thread hops in this class run on it.
     */
    private static Activity activity;
    private static final String NAME = "name";
    private static final String PRICE = "price";
    private static final String PRICE_NUMERIC = "priceNumeric";
    private static final String REGIONAL_PRICE_NUMERIC = "regionalPriceNumeric";
    private static final String QTY = "qty";
    private static final String TYPE = "type";
    private static final String TOKEN = "token";
    private static final String VARIANT = "variant";
    private static final String INAPP = "inapp";
    /**
     * Type code that marks a subscription entry. Every subscriptionsInfo entry is given this type,
     * and it is the test that splits PACKAGES between the INAPP and SUBS product queries.
     */
    private static final int PKG_TYPE_SUB = 10;
    private static Payments payments;
    private static Game game;
    /**
     * Overwritten by each processed product details response with the store's currency code, so it
     * ends up holding the code of whichever product was handled last.
     */
    public static String localCurrency = "USD";
    /**
     * Reported to analytics next to the configured numeric prices from PACKAGES; no code here
     * assigns it after initialization.
     */
    public static String currency = "USD";
    private static boolean billingSetupOk;
    /**
     * Maps each purchase token already granted to true. consumeFinish and handlePurchase check
     * has(token) so the same token never triggers the grant callback twice; save() and load()
     * persist it.
     */
    private static JSONObject userPurchases = new JSONObject();
    /**
     * Filled just before each consumeAsync call, because the consume listener receives only the
     * token and needs it to recover the Purchase to grant.
     */
    private static final Map<String, Purchase> tokenToPurchaseMap = new HashMap<String, Purchase>();
    /**
     * Together with purchaseGranted, marks a purchase that succeeded but is not yet granted.
     * attemptConsumeItem schedules a retry only when this is true and purchaseGranted is false;
     * the granted flag starts true, so nothing counts as pending at launch.
     */
    private static boolean purchaseComplete;
    private static boolean purchaseGranted = true;
    /**
     * Parallel to signatureList: index i here holds a purchase's original JSON and index i there
     * holds its signature. Both are persisted, rebuilt together by updatePurchaseList, and read by
     * the ITEM_ALREADY_OWNED path to rebuild a Purchase.
     */
    private static JSONArray purchaseList = new JSONArray();
    private static JSONArray signatureList = new JSONArray();
    /**
     * consumeFinish puts one response into this array, sends the whole array, then replaces it
     * with a new empty array, so each callback carries exactly the purchase being granted.
     */
    private static JSONArray gppPurchasesArr = new JSONArray();
    /**
     * Product id to ProductDetails from successful queries. startPurchase needs an entry here to
     * launch a flow and reports a payment failure when the entry is absent.
     */
    private static final Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    /**
     * pkgTypeStr, curPkgSku and curPuzzle are set by startPurchase and serve as tracking labels.
     * curPkgSku also filters purchase updates and picks the stored purchase in the already-owned
     * path.
     */
    private static String pkgTypeStr = "";
    private static String curPkgSku = "";
    private static String curPuzzle = "";
    /**
     * Set just before Adjust verification starts, and read later by the asynchronous
     * onVerificationFinished for its tracking string.
     */
    private static String purchaseOrderId = "";
    /**
     * The two load flags are set by each product query response; isSkuDetailsInitialized and
     * retryInitializeSkuDetails read them to decide whether to re-query.
     */
    private static boolean isSkuDetailsLoadedForSubscription = false;
    private static boolean isSkuDetailsLoadedForInAppPurchase = false;
    /**
     * Becomes true after the first successful product query of either type; until then
     * getLocaleInfo returns an empty string.
     */
    public static boolean didQueryInventoryFinish = false;
    /**
     * The piggy flag chooses the failure-callback flow name. The subscription flag sends
     * handlePurchase down the acknowledge-only branch.
     */
    private static boolean piggyPurchaseFlowStarted;
    private static boolean subscriptionPurchaseFlowStarted;

    /**
     * PACKAGES keeps the configured values used for numeric price, type and quantity.
     * PACKAGES_LOCALE starts as a separate copy whose price and regionalPriceNumeric are replaced
     * by store data, so the store screen shows localized prices while analytics keeps the
     * configured figures.
     */
    private static final HashMap<String, JSONObject> PACKAGES = new HashMap<>();
    private static final HashMap<String, JSONObject> PACKAGES_LOCALE = new HashMap<>();

    /**
     * Shared by every consumeAsync call. On OK it runs optional Adjust verification, drops the
     * stored purchase and signature entries for the sku, saves, and passes the purchase to
     * onPurchaseVerified, which ends in consumeFinish. On failure it schedules a retry two seconds
     * later, and that retry fires only if a purchase is still marked complete but ungranted.
     */
    private static ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            int responseCode = billingResult.getResponseCode();
            Log.i("WordBliss", "Purchase consume res:" + responseCode);
            // A token that was never put in tokenToPurchaseMap is ignored, since there is no
            // Purchase to grant from.
            Purchase purchase = (Purchase) getTokenToPurchaseMap().get(purchaseToken);
            if (purchase == null) {
                return;
            }
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                if (GameSpecific.isAdjustPurchaseVerificationEnabled()) {
                    try {
                        // The order id is stored first so that onVerificationFinished, which runs
                        // asynchronously, can report it.
                        setPurchaseOrderId(purchase.getOrderId());
                        // Any exception from verification is printed and swallowed, so the grant
                        // below still happens whatever the verification outcome.
                        AdjustPurchase.verifyPurchase(getSku(purchase), purchase.getPurchaseToken(),
                                purchase.getDeveloperPayload(), Payments.get());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // After this removal, the ITEM_ALREADY_OWNED recovery path can no longer find the
                // consumed purchase for this sku.
                removePurchaseEntry(getSku(purchase));
                getInstance().save();
                Track.trackCounter("debug", "store_check", "con_finish", getSku(purchase), "success", "", getCurPuzzle(), "1", "");
                onPurchaseVerified(purchase);
            } else {
                Track.trackCounter("debug", "store_check", "con_finish", getSku(purchase), "fail", "", getCurPuzzle(), "1", "");
                scheduleConsumeAttempt();
                Track.trackCounter("debug", "inventory", "fail", "consume", "", "", getCurPuzzle(), "1", "");
                Log.i("WordBliss", "Failure in consuming product:" + responseCode + "; " + billingResult.getDebugMessage());
            }
        }
    };

    /**
     * Each pkgInfo entry is split on colons as id:variant:type:qty:price:currency. For example,
     * "coins1:2:1:100:0.99:USD" gives key prefix plus "coins1", type 1, qty 100, priceNumeric
     * 0.99, price "USD 0.99" and variant 2. Subscription entries are id:price:currency, get type
     * 10, qty 1 and variant 0, and are keyed by the bare id without the prefix.
     */
    private Payments() {
        try {
            for (String info : GameSpecific.pkgInfo) {
                String[] parts = info.split(":");
                JSONObject json = new JSONObject();

                String id = parts[0];
                String variant = parts[1];
                String type = parts[2];
                String qty = parts[3];
                String priceNumeric = parts[4];
                String currency = parts[5];

                json.put(NAME, "in.wordsearch.wordbliss." + id);
                json.put(TYPE, Integer.parseInt(type));
                json.put(QTY, Integer.parseInt(qty));
                json.put(PRICE_NUMERIC, Float.parseFloat(priceNumeric));
                json.put(PRICE, currency + " " + priceNumeric);
                json.put(REGIONAL_PRICE_NUMERIC, Float.parseFloat(priceNumeric));
                json.put(VARIANT, Integer.parseInt(variant));

                PACKAGES.put("in.wordsearch.wordbliss." + id, json);
                // Round-tripping through toString gives PACKAGES_LOCALE its own JSONObject, so
                // later price rewrites never change the configured entry in PACKAGES.
                PACKAGES_LOCALE.put("in.wordsearch.wordbliss." + id, new JSONObject(json.toString()));

            }
            for (String subsInfo : GameSpecific.subscriptionsInfo) {
                String[] parts = subsInfo.split(":");
                JSONObject json = new JSONObject();
                String id = parts[0];
                String priceNumeric = parts[1];
                String currency = parts[2];
                String type = "10";
                String qty = "1";
                json.put(NAME, id);
                json.put(TYPE, Integer.parseInt(type));
                json.put(QTY, Integer.parseInt(qty));
                json.put(PRICE_NUMERIC, Float.parseFloat(priceNumeric));
                json.put(PRICE, currency + " " + priceNumeric);
                json.put(REGIONAL_PRICE_NUMERIC, Float.parseFloat(priceNumeric));
                json.put(VARIANT, 0);
                PACKAGES.put(id, json);
                PACKAGES_LOCALE.put(id, new JSONObject(json.toString()));
            }

            // Game needs a context before Game.get(), so the stored activity is supplied when none
            // has been set yet.
            if (!Game.isContextSet()) {
                Game.setContext(activity);
            }
            game = Game.get();

        } catch (Exception e) {
            Log.i("WordBliss", "Exception with pkg declaration");
            Analytics.logException(e);
        }

        // Pending purchases are enabled for one-time products only; purchase updates go to the
        // instance listener, so the listener field must be initialized before this line runs,
        // which Java guarantees for field initializers.
        try {
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Only an OK setup starts both product queries and sets billingSetupOk. A
                    // failed setup or a disconnect leaves the flag false, which makes consumeItem
                    // return early.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The product lists are derived from PACKAGES, so they contain whatever
                        // the loops above managed to fill.
                        startSkuDetailsQuery(getInAppProductList(), BillingClient.ProductType.INAPP);
                        startSkuDetailsQuery(getSubsProductList(), BillingClient.ProductType.SUBS);

                        setBillingSetupOk(true);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        } catch (Exception e)
        {
            Log.i("WordBliss", "Payment connection exception: " + e.toString());
            Analytics.logException(e);
        }
    }

    /**
     * Thin entry point that forwards to initializeSKUDetails with the given list and product type.
     */
    static void startSkuDetailsQuery(List productList, String type) {
        initializeSKUDetails(productList, type);
    }

    static HashMap getLocalePackages()
    {
        return PACKAGES_LOCALE;
    }

    /**
     * Schedules a single retry with a one-shot Timer after 2000 ms, then hops to the UI thread to
     * run consumeItemNow, which re-queries owned purchases. It does nothing unless a purchase is
     * marked complete and not yet granted.
     */
    private static void attemptConsumeItem() {
        if (purchaseComplete && !purchaseGranted) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        Log.i("WordBliss", "attempt consume item");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                consumeItemNow();
                            }
                        });
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                }
            }, 2000);
        } else {
            Log.d("WordBliss", "Unable to schedule " + purchaseComplete + "," + purchaseGranted);
        }
    }

    static Activity getActivity() {
        return activity;
    }

    static BillingClient getBillingClient()
    {
        return billingClient;
    }

    /**
     * Grants a consumed purchase. The granted flag is set first so that savePurchaseInfo, which
     * writes only while purchaseGranted is true, records the token. If the grant callback throws,
     * the flag is reset to false, the token is not recorded, and a later consume of the same token
     * can send the callback again.
     */
    private static synchronized void consumeFinish(String sku, Purchase purchase) {
        Log.i("WordBliss", "Purchased and consumed sku:" + sku);
        try {
            purchaseGranted = true;
            purchaseComplete = false;

            String token = purchase.getPurchaseToken();
            Log.i("WordBliss", "Token for purchase:" + token);

            // A token already recorded by handlePurchase skips the callback but still gets
            // tracking and the follow-up inventory query.
            boolean alreadyGranted = userPurchases.has(token);

            try {
                if (!alreadyGranted) {
                    JSONObject response = new JSONObject();
                    response.put(NAME, sku);
                    response.put(TOKEN, token);

                    // special handling for GPP type packages that does event sync in bulk.
                    if (sku.contains("rew")) {
                        Track.trackCounter("store", "OOAP",  "grant",  purchase.getOrderId()+ "", sku,"",curPuzzle,"1","");
                        gppPurchasesArr.put(response);
                        GameSpecific.sendGppPurchaseCallback(gppPurchasesArr.toString());
                        gppPurchasesArr = new JSONArray();
                    } else {
                        GameSpecific.sendPurchaseCallback(response.toString());
                    }
                }
                Track.trackCounter("debug", "store_check",  "coin_grant", sku,"native_side","",curPuzzle,"1","");
                Analytics.syncFirebaseEvent("WordBliss_purchase", "granted");
                Log.d("WordBliss", "native callback for cash grant:" + sku + ";" + token);
            } catch (Exception e) {
                Analytics.logException(e);
                purchaseGranted = false;
                Track.trackCounter("store", pkgTypeStr,  "grant",purchase.getOrderId()+"","error","",curPuzzle,"1","");
                Log.i("WordBliss", "Something went wrong with the purchase index");
            }

            // Always called with true here, so only the success branch of consumeFinishTracking
            // runs from this path.
            consumeFinishTracking(sku, purchase, true);

            if (!alreadyGranted) {
                savePurchaseInfo(token);
            }

            // Re-querying inventory picks up any other owned items still waiting to be consumed.
            consumeItem();
        } catch (Exception e) {
            Track.trackCounter("store", pkgTypeStr,  "grant",purchase.getOrderId()+"","error_save",e.toString(),curPuzzle,"1","");
            Log.i("WordBliss", "Failure in purchase grant:" + e.toString());
        }
    }

    /**
     * Reports the configured price from PACKAGES with the fixed currency field rather than the
     * regional price; an unknown sku reports 0.
     */
    private static void consumeFinishTracking(String sku, Purchase purchase, boolean success) {
        if (success) {
            Analytics.purchase(success, Payments.getNumericPrice(sku), Payments.currency, sku, getPkgType(sku) + "",
                    sku, purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature());
            float price = Payments.getNumericPrice(sku);
            Track.trackCounter("store", pkgTypeStr,  "grant",purchase.getOrderId()+"",sku,price+"",curPuzzle,"1","");
        } else {
            Track.trackCounter("debug", "inventory",  "fail","consume","","",curPuzzle,"1","");
        }
    }

    /**
     * Consumes nothing directly: it starts the INAPP and SUBS owned-purchase queries, and
     * processQueryPurchase issues the consumes. It returns at once when billing setup has not
     * succeeded.
     */
    private static synchronized void consumeItem() {
        if (!billingSetupOk) {
            Log.i("WordBliss", "Billing setup not ok when attempting to consume item.");
            return;
        }
        Log.i("WordBliss", "Attempting to consume item:" + Util.getCurrentTimestampMs());
        try {
            Track.trackCounter("debug", "store_check",  "no_pending_txn","","","",curPuzzle,"1","");
            queryPurchases();
        } catch (Exception e) {
            Analytics.logException(e);
            Log.d("WordBliss", "Failed to consume item:" + e.getMessage());
        }
        Log.i("WordBliss", "Consume item method done:" + Util.getCurrentTimestampMs());
    }

    /**
     * Uses the store currency code with the device default locale's formatting rules;
     * Currency.getInstance throws for a code it does not recognize, and that exception is not
     * caught here.
     */
    public static String covertToRegionalCurrency(float price) {
        Currency c = Currency.getInstance(localCurrency);
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(c);
        return format.format(price);
    }

    /**
     * Always formats in US style, for example 0.99 becomes "$0.99" whatever localCurrency holds.
     */
    public static String covertToUSCurrency(float price) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        return format.format(price);
    }

    static ConsumeResponseListener getConsumeListener()
    {
        return consumeListener;
    }

    static String getCurPkgSku()
    {
        return curPkgSku;
    }

    static String getCurPuzzle()
    {
        return curPuzzle;
    }

    static Payments getInstance() {
        return payments;
    }
    /**
     * The first call builds the instance and restores the persisted purchase state through load();
     * later calls return the same instance. It throws while no activity has been set.
     */
    public static Payments get() throws Exception {
        if (activity == null) {
            throw new Exception("Payments activity must be initialized before asking for Payments object.");
        }
        if (payments == null) {
            payments = new Payments();
            payments.load();
        }
        return payments;
    }

    /**
     * Passes the colon-and-semicolon string from getLocaleInfo through
     * GameSpecific.sanitizeForCashPackages, so the result is empty before any product query
     * succeeds.
     */
    public static String getCashPackages() {
        return GameSpecific.sanitizeForCashPackages(getLocaleInfo()).toString();
    }

    /**
     * Builds one "sku:type:qty:price:priceNumeric:variant:regionalPrice;" entry per
     * PACKAGES_LOCALE key, cutting the prefix length off the key. For example, a localized entry
     * with type 1, qty 100, price "₹89", priceNumeric 0.99, variant 0 and regional 89.0 becomes
     * "coins1:1:100:₹89:0.99:0:89.0;". Entry order follows HashMap iteration, and an exception
     * ends the loop, returning the entries built so far.
     */
    public static String getLocaleInfo()
    {
        Log.i("WordBliss", "Getting pricing locale info");
        if(!didQueryInventoryFinish) {
            return "";
        }
        String locale = "";
        try {
            for (String sku : PACKAGES_LOCALE.keySet()) {
                JSONObject json = PACKAGES_LOCALE.get(sku);

                sku = sku.substring("in.wordsearch.wordbliss.".length());
                int type = json.getInt("type");
                int qty = json.getInt("qty");
                float p = (float) json.getDouble("priceNumeric");
                String price = json.getString("price");
                int vrt = json.getInt("variant");
                float regionalPrice = (float) json.getDouble("regionalPriceNumeric");
                locale+= sku + ":" +type + ":" + qty + ":" + price + ":" + p + ":"+ vrt +":" + regionalPrice+ ";";
            }
        }
        catch (Exception e){
            Analytics.logException(e);
            Log.i("WordBliss", "Exception while getting locale info");
        }
        return locale;
    }

    /**
     * Reads the configured price from PACKAGES, not the localized copy; an unknown sku or a bad
     * entry gives 0.
     */
    private static float getNumericPrice(String sku) {
        JSONObject p = PACKAGES.get(sku);
        if (p != null) {
            try {
                return (float) p.getDouble("priceNumeric");
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
        return 0;
    }
    /**
     * Returns 0 for an unknown sku, which no configured subscription uses, since those always have
     * type 10.
     */
    private static int getPkgType(String sku) {
        JSONObject p = PACKAGES.get(sku);
        if (p != null) {
            try {
                return p.getInt("type");
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
        return 0;
    }
    /**
     * Collects every PACKAGES entry whose type is not 10 as an INAPP product; entries with no
     * "type" field fall into neither list.
     */
    private static List<QueryProductDetailsParams.Product> getProductListForInApp() {
        List<QueryProductDetailsParams.Product> inAppList = new ArrayList<>();

        for (Map.Entry<String, JSONObject> entry : PACKAGES.entrySet()) {
            JSONObject product = entry.getValue();
            try {
                if (product.has("type") && product.getInt("type") != PKG_TYPE_SUB) {

                    QueryProductDetailsParams.Product queryProductDetailsParams =
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(entry.getKey())
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build();

                    inAppList.add(queryProductDetailsParams);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return inAppList;
    }

    /**
     * Counterpart of getProductListForInApp that keeps only type-10 entries and marks them as
     * SUBS.
     */
    private static List<QueryProductDetailsParams.Product> getProductListForSubs() {
        List<QueryProductDetailsParams.Product> subsList = new ArrayList<>();

        for (Map.Entry<String, JSONObject> entry : PACKAGES.entrySet()) {
            JSONObject product = entry.getValue();
            try {
                if(product.has("type") && product.getInt("type") == PKG_TYPE_SUB) {

                    QueryProductDetailsParams.Product queryProductDetailsParams =
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(entry.getKey())
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build();

                    subsList.add(queryProductDetailsParams);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return subsList;
    }

    /**
     * Compares only the first product id of each purchase and returns the first match, or null
     * when no purchase in the list carries the sku.
     */
    private static Purchase getPurchaseFromPurchaseList(String sku, List<Purchase> purchaseList) {
        for(Purchase item : purchaseList) {
            if (sku.equals(item.getSkus().get(0))) {
                return item;
            }
        }
        return null;
    }

    /**
     * A result of 0, for an unknown sku, makes handlePurchase skip the grant and track a failure.
     */
    private static int getQty(String sku) {
        JSONObject p = PACKAGES.get(sku);
        if (p != null) {
            try {
                return p.getInt("qty");
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
        return 0;
    }

     /**
      * Uses the first product id of the purchase and returns an empty string when the purchase
      * lists none.
      */
     public static String getSku(Purchase p) {
        ArrayList<String> arr = p.getSkus();
        if (arr.size() > 0) {
            return arr.get(0);
        }
        return "";
     }

    static String getPkgTypeStr() { return pkgTypeStr; }

    /**
     * Reports the failure with flow "piggy" while the piggy flag is set, otherwise with an empty
     * flow name.
     */
    private static void handlePaymentFailCallback() {
        Track.trackCounter("debug", "store_check","", piggyPurchaseFlowStarted+"","payment_fail","","","1","");
        String flow = piggyPurchaseFlowStarted ? "piggy" : "";
        GameSpecific.handlePurchaseFailCallback(flow);
    }

    /**
     * Handles one purchase from the update listener, which calls it only with an OK result. Null
     * purchases and bad signatures report a payment failure. Subscriptions are only acknowledged
     * here. Other skus with a nonzero qty get the grant callback, have their token recorded,
     * trigger an inventory query whose consume ends in consumeFinish, and have their JSON and
     * signature stored.
     */
    private static void handlePurchase(Purchase purchase, BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        boolean fail = responseCode != BillingClient.BillingResponseCode.OK;
        Log.i("WordBliss", "Purchase result:" + billingResult + ";" + fail );
        if (purchase == null) {
            handlePaymentFailCallback();
            return;
        }
        String sku = getSku(purchase);
        Log.i("WordBliss", "Purchase result pkg info: " + sku );

        // local signature verification
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            // invalid purchase, report it as a failed payment
            handlePaymentFailCallback();
            return;
        }

        // The subscription branch always returns here, so its grant comes later from the
        // active-subscription callback in processQueryPurchase, not from this method.
        if (subscriptionPurchaseFlowStarted) {
            if(responseCode == BillingClient.BillingResponseCode.OK) {
                Track.trackCounter("store", pkgTypeStr, "purchase", "success", responseCode + "", responseCode + "", curPuzzle, "1","");
                if (getSku(purchase).contains("subscription") && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    acknowledgeSubsPurchase(purchase);
                }
            } else {
                Track.trackCounter("store", pkgTypeStr, "purchase", "fail", responseCode + "", responseCode + "", curPuzzle, "1","");
            }
            return;
        }

        Log.i("WordBliss", "Payment handle purchase " + fail +" " + responseCode);
        if (!fail) {
            purchaseComplete = true;
            purchaseGranted = false;

            int qty = getQty(sku);
            if(qty != 0) {
                Track.trackCounter("store", pkgTypeStr, "purchase", "success", responseCode + "", responseCode + "", curPuzzle, "1","");

                Log.i("WordBliss", "Purchase success callback received." );
                Analytics.syncFirebaseEvent("WordBliss_purchase", "success");

                String token = "";
                try {
                    token = purchase.getPurchaseToken();
                } catch (Exception e) {
                    Analytics.logException(e);
                }
                try {
                    // Marking the purchase granted before savePurchaseInfo lets the token be
                    // recorded. That recorded token later makes consumeFinish skip a second
                    // callback for the same purchase.
                    purchaseGranted = true;
                    purchaseComplete = false;

                    boolean alreadyGranted = userPurchases.has(token);
                    if(!alreadyGranted) {
                        try {
                           JSONObject response = new JSONObject();
                           response.put(NAME, sku);
                           response.put(TOKEN, token);
                           GameSpecific.sendPurchaseCallback(response.toString());
                           Log.i("WordBliss", "Store-screen package info  Request Send" + sku);
                        } catch (Exception e) {
                            Analytics.logException(e);
                        }
                    }
                    savePurchaseInfo(token);
                    consumeItem();
                } catch (Exception e) {
                    consumeItem();
                    Analytics.logException(e);
                }
                try
                {
                    // Any older stored entry for this sku is replaced by this purchase's data, so
                    // the ITEM_ALREADY_OWNED path can rebuild it. consumeListener removes it again
                    // once the consume succeeds.
                    updatePurchaseList(getSku(purchase));
                    signatureList.put(purchase.getSignature());
                    purchaseList.put(purchase.getOriginalJson());
                    payments.save();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }  else {
                Log.i("WordBliss", "Purchase failed" );
                Track.trackCounter("store", pkgTypeStr,  "purchase","fail",responseCode+"",responseCode+"",curPuzzle,"1","");
            }
        }
    }

    static Map getProductDetailsMap() {
        return productDetailsMap;
    }

    /**
     * Queries details for one product type. For each product it stores the ProductDetails and
     * rewrites the localized price. The amount is micros divided by one million, so 89000000 gives
     * 89.0, and "Rs." is replaced by the rupee sign while non-breaking spaces become plain spaces.
     * Subscriptions use the first pricing phase of the first offer.
     */
    private static void initializeSKUDetails(List<QueryProductDetailsParams.Product> productList, String type) {
        QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
        params.setProductList(productList).build();

        billingClient.queryProductDetailsAsync(params.build(), new ProductDetailsResponseListener() {
            public void onProductDetailsResponse(BillingResult billingResult,
                                                 QueryProductDetailsResult queryProductDetailsResult) {
                List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                    for (ProductDetails productDetails : productDetailsList) {
                        getProductDetailsMap().put(productDetails.getProductId(), productDetails);
                        try {
                            String curSku = productDetails.getProductId();

                            // A product id missing from PACKAGES_LOCALE gives null here, and the
                            // resulting exception is logged, skipping only that product.
                            JSONObject json = (JSONObject) Payments.getLocalePackages().get(curSku);
                            BigDecimal amountMicros = null;
                            String price = "";
                            if(type == INAPP) {
                                amountMicros = new BigDecimal(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000f);
                                price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice().replace("Rs.", "\u20B9")
                                        .replace("\u00A0", " ");
                                localCurrency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                            }
                            else {
                                ProductDetails.SubscriptionOfferDetails subDetails = productDetails.getSubscriptionOfferDetails().get(0);
                                ProductDetails.PricingPhase pricingPhase = subDetails.getPricingPhases().getPricingPhaseList().get(0);
                                amountMicros = new BigDecimal(pricingPhase.getPriceAmountMicros() / 1000000f);
                                price = pricingPhase.getFormattedPrice().replace("Rs.", "\u20B9")
                                        .replace("\u00A0", " ");
                                localCurrency = pricingPhase.getPriceCurrencyCode();
                            }
                            json.put(PRICE, price);
                            json.put(REGIONAL_PRICE_NUMERIC, amountMicros.floatValue());

                            Payments.getLocalePackages().put(curSku, json);

                            Log.i("WordBliss", "Inventory: " + curSku +";"+ price);
                        } catch (Exception e) {
                            Analytics.logException(e);
                        }
                    }

                    // Each type sets only its own loaded flag, so a failed SUBS query does not
                    // undo a successful INAPP load.
                    if (type == BillingClient.ProductType.SUBS) {
                        setSubsSkuDetailsLoaded(true);
                    }
                    if (type == BillingClient.ProductType.INAPP) {
                        setInAppSkuDetailsLoaded(true);
                    }
                    // Set after either type succeeds, so the store can read prices before the
                    // other type's localized prices arrive.
                    didQueryInventoryFinish = true;
                } else {
                    if (type == BillingClient.ProductType.SUBS) {
                        setSubsSkuDetailsLoaded(false);
                    }
                    if (type == BillingClient.ProductType.INAPP) {
                        setInAppSkuDetailsLoaded(false);
                    }
                    Track.trackCounter("debug", "inventory",  "fail","query","","",getCurPuzzle(),"1","");
                }
            }
        });
    }

    /**
     * Tells GameSpecific that product details are ready only when both types have loaded;
     * otherwise it re-queries whichever types are still missing.
     */
    public static void isSkuDetailsInitialized() {
        if (isSkuDetailsLoadedForSubscription && isSkuDetailsLoadedForInAppPurchase) {
            GameSpecific.setInitilizationOfSku(true);
        } else {
            retryInitializeSkuDetails();
        }
    }

    static JSONArray getPurchaseList(){ return purchaseList; }

    static JSONArray getSignatureList(){ return signatureList; }

    static Map getTokenToPurchaseMap() { return tokenToPurchaseMap; }

    /**
     * Reads the JSON object written by save(). A missing or unparsable file returns false and
     * keeps the defaults; a failure partway through leaves any fields already replaced in place.
     */
    private boolean load() {
        try {
            String paystr = GameSpecific.loadFromLocalStorage("bliss_native_payments.json");
            JSONObject payjson = new JSONObject(paystr);
            userPurchases = payjson.getJSONObject("userPurchases");
            purchaseList = payjson.getJSONArray("purchaseList");
            signatureList = payjson.getJSONArray("signatureList");
            return true;
        } catch (Exception e) {
            Log.i("WordBliss", "No data for payments yet.");
        }
        return false;
    }

    static void setBillingSetupOk(boolean setupOk) {
        billingSetupOk = setupOk;
    }

    static void setInAppSkuDetailsLoaded(boolean setupOk) {
        isSkuDetailsLoadedForInAppPurchase = setupOk;
    }

    static void setSubsSkuDetailsLoaded(boolean setupOk) {
        isSkuDetailsLoadedForSubscription = setupOk;
    }

    static void setPiggyPurchaseFlowStarted(boolean purchaseFlowStarted) {
        piggyPurchaseFlowStarted = purchaseFlowStarted;
    }

    static void setPurchaseComplete(boolean complete) {
        purchaseComplete = complete;
    }

    static void setPurchaseGranted(boolean granted) {
        purchaseGranted = granted;
    }

    /**
     * Runs once for each of the INAPP and SUBS query results. Purchased subscriptions are
     * acknowledged if needed and reported as active. Purchased "rew" items with valid signatures
     * are collected and consumed after the loop. Other purchased items with valid signatures are
     * consumed at once. Only skus present in PACKAGES are examined.
     */
    private static void processQueryPurchase(List<Purchase> list) {
        // A null list reports a payment failure, even when the query came from a background
        // consume attempt.
        if (list == null) {
            handlePaymentFailCallback();
            return;
        }
        Log.i("WordBliss", "Inventory purchase is not null " + list);
        // With billing not ready, the purchases are left untouched and a delayed retry is
        // scheduled, which runs only if a purchase is pending grant.
        if (!billingSetupOk) {
            Track.trackCounter("debug","inventory", "fail","query","","",curPuzzle,"1","");
            Log.i("WordBliss", "Failure in querying inventory");
            attemptConsumeItem();
            return;
        }
        boolean foundPendingGPPPurchase = false;
        List<Purchase> pendingGPPPurchases = new ArrayList<>();
        boolean foundActiveSubscription = false;
        for (String sku : PACKAGES.keySet()) {
            int qty = getQty(sku);
            Purchase purchase = null;
            purchase = getPurchaseFromPurchaseList(sku, list);
            if (purchase != null) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (sku.contains("subscription")) {
                        foundActiveSubscription = true;
                        if (!purchase.isAcknowledged()) {
                            acknowledgeSubsPurchase(purchase);
                        }
                        try {
                            JSONObject response = new JSONObject();
                            response.put("productId", sku);
                            response.put("orderId", purchase.getOrderId());
                            response.put("purchaseToken", purchase.getPurchaseToken());
                            Track.trackCounter("debug", "subscription_active", sku, purchase.getOrderId(),"","",curPuzzle,"1","");
                            GameSpecific.sendPurchaseSubscriptionCallback(response.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if(sku.contains("rew")) {
                        if (verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                            foundPendingGPPPurchase = true;
                            pendingGPPPurchases.add(purchase);
                        } else {
                            Track.trackCounter("debug", "store_check",  "server_verify",sku,"fail","",curPuzzle,"1","");
                        }
                    } else {
                        // verify signature locally
                        boolean signatureVerified = verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature());
                        if (signatureVerified) {
                            Track.trackCounter("debug", "store_check",  "rec_inv",sku,"success","",curPuzzle,"1","");
                            Track.trackCounter("debug", "inventory",  "consume","" + qty,"","",curPuzzle,"1","");
                            Log.i("WordBliss", "Attempting to consume asynchronously:" + getSku(purchase));
                            // The token mapping must be in place before consumeAsync, because
                            // consumeListener looks the Purchase up by token and ignores unknown
                            // tokens.
                            tokenToPurchaseMap.put(purchase.getPurchaseToken(), purchase);

                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();

                            billingClient.consumeAsync(consumeParams, consumeListener);
                        } else {
                            Track.trackCounter("debug", "store_check",  "server_verify",sku,"fail","",curPuzzle,"1","");
                        }
                    }
                } else {
                    Track.trackCounter("debug", "store_check",  "rec_inv",sku,"fail","",curPuzzle,"1","");
                }
            }
        }
        // Each call checks only its own list, so any result containing no purchased subscription
        // sku, the INAPP result included, sends the subscription-missing callback.
        if(!foundActiveSubscription) {
            GameSpecific.sendSubscriptionMissingCallback("");
        }
        // consume the pending GPP purchases collected above
        if (foundPendingGPPPurchase) {
            for (Purchase p : pendingGPPPurchases) {
                Log.i("WordBliss", "Attempting to consume asynchronously GPP packages:" + getSku(p));
                Track.trackCounter("debug", "inventory",  "consume","" + getQty(getSku(p)),"","",curPuzzle,"1","");
                tokenToPurchaseMap.put(p.getPurchaseToken(), p);
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(p.getPurchaseToken())
                                .build();

                billingClient.consumeAsync(consumeParams, consumeListener);
            }
        }
    }

    /**
     * Branches on the billing result. A cancel reports a failure. ITEM_ALREADY_OWNED rebuilds the
     * stored purchase for the current sku and consumes it, so the grant arrives through
     * consumeListener, then still reports a failure. Any other non-OK result reports a failure. On
     * OK, only purchases whose first sku equals curPkgSku go to handlePurchase.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            Log.i("WordBliss","Payment flow purchase code " + billingResult.getResponseCode());
           if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
           {
               reportPaymentFailure();
               Track.trackCounter("store", pkgTypeStr,  "purchase","fail", billingResult.getResponseCode() + "", billingResult.getResponseCode()+"",Payments.getCurPuzzle(),"1","");    
           }
           else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
           {
               // Marking the purchase complete but ungranted is what lets a failed consume below
               // schedule its two-second retry.
               setPurchaseComplete(true);
               setPurchaseGranted(false);
               Log.i("WordBliss","Payment flow purchase code for already owned " + getPurchaseList() + " " + getSignatureList());
               try{
                   // Walks the stored parallel lists up to the shorter length; only the first
                   // entry whose productId matches the current sku is consumed.
                   for(int i = 0;i<getPurchaseList().length() && i < getSignatureList().length();i++){
                        JSONObject json = new JSONObject(getPurchaseList().get(i)+"");
                        if(json.getString("productId").equals(getCurPkgSku())) {
                            Purchase purchase = new Purchase(getPurchaseList().get(i)+"",getSignatureList().get(i)+"");
                            Payments.getTokenToPurchaseMap().put(purchase.getPurchaseToken(), purchase);

                            ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                            Payments.getBillingClient().consumeAsync(consumeParams, Payments.getConsumeListener());
                            Util.showMessage("Something went wrong. Please try again.");
                            break;
                         }
                   }
               }
               catch(Exception e) {
                    // If rebuilding or consuming fails, an inventory query is started instead, so
                    // any owned item can still be found and consumed.
                    Log.i("WordBliss","Payment flow already owned exception: " + e.toString());
                    consumeItemNow();
                    Analytics.logException(e);
               }
               Log.i("WordBliss", "Purchase failed" + purchases + " Response Code:" + billingResult.getResponseCode());
               Track.trackCounter("store", pkgTypeStr,  "purchase","fail",billingResult.getResponseCode()+"",billingResult.getResponseCode()+"",getCurPuzzle(),"1","");
               reportPaymentFailure();
           }
           else if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
           {
               reportPaymentFailure();
               Track.trackCounter("debug", "store_check", pkgTypeStr,  "purchase",
                       "fail", billingResult.getResponseCode() + "","","1","");
           }
           else if(purchases != null)
           {
               for (Purchase purchase : purchases) {
                   if(Payments.getCurPkgSku().equals(Payments.getSku(purchase))) {
                       onPurchaseResult(purchase, billingResult);
                   }
               }
           }
        }
    };

    /**
     * Sends the acknowledge request; the response code is read but not acted on, so an
     * unacknowledged subscription is acknowledged again only when a later inventory query still
     * finds it unacknowledged.
     */
    private static void acknowledgeSubsPurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        billingResult.getResponseCode();
                    }
                };

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    /**
     * Starts two independent queries, INAPP then SUBS; each result reaches processQueryPurchase on
     * its own, in whatever order the client delivers them.
     */
    private static void queryPurchases() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        onQueryPurchasesResult(list);
                    }
                });
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        onQueryPurchasesResult(purchases);
                    }
                });
    }

    /**
     * Delegates to Security.verifyPurchase with the embedded base64 key; any exception is logged
     * and counts as an invalid signature.
     */
    private static boolean verifyValidSignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase(
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiA8iqKX1nFB3UM9WkwN9kT9ypAz2JBk17QY2uQvUI3pmPqB95KefKrA4N6m0WJXwsWmjOwAzFP0VBkhGMepQKQn8U2Opmr7fJmlET4U9+H9FbZjc5ex9VXUHtwPBi+PgMcnmZplP72D/UqVecl5OsULz8gfJw5LYMbHbn7TV+O6io4wNUsJPq/NP7jUtWwJ+qUDBL80+GOJtx1GO8gvBvKN7Blvfdw5Di8FZUD6GNYx6Tn1+ouncnR+0dh0BJsXqPn6pWKL5aBuVbmClrfxlzOGG32DTW0TdopuQUXk93ukTnp/v9Gv53DF7Vfq8mbGAc7wuZ7XdtSeWcCg3wVAn7QIDAQAB",
                    signedData,
                    signature);
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }
    }

    /**
     * This and the wrappers below simply forward to the private methods, giving other callers
     * package-level access.
     */
    static List getInAppProductList() {
        return getProductListForInApp();
    }

    static List getSubsProductList() {
        return getProductListForSubs();
    }

    static void reportPaymentFailure() {
        handlePaymentFailCallback();
    }

    static void onQueryPurchasesResult(List<Purchase> list) {
        processQueryPurchase(list);
    }

    static void removePurchaseEntry(String sku) {
        updatePurchaseList(sku);
    }

    static void onPurchaseResult(Purchase purchase, BillingResult result) {
        handlePurchase(purchase, result);
    }

    static void onPurchaseVerified(Purchase purchase) {
        verifyFromServer(purchase);
    }

    /**
     * Re-issues the product query only for the types whose loaded flag is still false.
     */
    public static void retryInitializeSkuDetails() {
        if (!isSkuDetailsLoadedForInAppPurchase) {
            initializeSKUDetails(getProductListForInApp(), BillingClient.ProductType.INAPP);
        }

        if (!isSkuDetailsLoadedForSubscription) {
            initializeSKUDetails(getProductListForSubs(), BillingClient.ProductType.SUBS);
        }
    }

    static void setPurchaseOrderId(String purchaseOrderInfo) {
        purchaseOrderId = purchaseOrderInfo;
    }

    /**
     * Records the token only while purchaseGranted is true, so a failed grant in consumeFinish
     * leaves the token unrecorded and the purchase eligible for another grant.
     */
    private static void savePurchaseInfo(String token) {
        try {
            if(purchaseGranted){
                userPurchases.put(token, true);
                payments.save();
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Must be called before the first get(); the constructor and every UI-thread hop depend on
     * this activity.
     */
    public static void setActivity(Activity act) {
        activity = act;
    }

    /**
     * Stores the labels first so tracking and the update listener see this purchase's sku. An
     * unknown sku reports a failure at once; otherwise the launch runs on the UI thread and
     * purchaseBegin is reported right away with the configured price.
     */
    public static void startPurchase(String sku, String pkgType, String puzzle) {
        Log.i("WordBliss", "Payment Attempting to purchase:" + sku);
        pkgTypeStr = pkgType;
        curPuzzle = puzzle;
        curPkgSku = sku;
        try {
            JSONObject p = PACKAGES.get(sku);
            if (p == null) {
                handlePaymentFailCallback();
            } else {
                int qty = p.getInt("qty");
                int type = p.getInt("type");
                Log.i("WordBliss", "Payment Attempting to purchase:" + qty + "; " + sku);
                    
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Only the last branch clears both flags; a subscription or piggy
                            // purchase sets its own flag and leaves the other as it was.
                            if (pkgType.equals("subscription")) {
                                setSubscriptionPurchaseFlowStarted(true);
                            }
                            else if(getCurPkgSku().contains("piggy")) {
                                setPiggyPurchaseFlowStarted(true);
                            } else {
                                setSubscriptionPurchaseFlowStarted(false);
                                setPiggyPurchaseFlowStarted(false);
                            }

                            ProductDetails productDetails = (ProductDetails) getProductDetailsMap().get(sku);
                            if (productDetails == null) {
                                reportPaymentFailure();
                                return;
                            }

                            // The billing flow is launched only when the product type is INAPP,
                            // compared without case; other product types return without a launch
                            // or a failure report.
                            if (productDetails.getProductType().toLowerCase().equals(BillingClient.ProductType.INAPP.toLowerCase())) {
                                ImmutableList productDetailsParamsList =
                                        ImmutableList.of(
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        // productDetails comes from queryProductDetailsAsync()
                                                        .setProductDetails(productDetails)
                                                        .build()
                                        );

                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .build();

                                getBillingClient().launchBillingFlow(getActivity(), billingFlowParams);
                            }
                        } catch (Exception e) {
                            Log.d("WordBliss", "Payment Failure in purchase attempt" + e.toString());
                            Analytics.logException(e);
                        }
                    }
                });

                // Runs before the UI runnable has launched anything, so purchaseBegin is tracked
                // even when the launch later fails.
                Analytics.purchaseBegin(Payments.getNumericPrice(sku), Payments.currency, sku, type + "", sku);
            }
        } catch (Exception e) {
            Analytics.logException(e);
            Log.d("WordBliss", "Payment Failure in purchase attempt" + e.toString());
        }
    }

    /**
     * Sends a route "store", action "coinUpdate" message carrying both coin values to the Flutter
     * module with the second argument false; a failure while building the JSON is logged and the
     * partial message is still sent.
     */
    public static void storeCoinUpdate(String updateCoin, String coinEarned) {
        Log.i("WordBliss", "Store-screen package info  Coin Update");
        try {
            Game.get();
            User user = User.get();
            user.getTrackingRefId();
        } catch (Exception e) {
        }
        JSONObject sendData = new JSONObject();
        try {
            sendData.put("route", "store");
            sendData.put("action", "coinUpdate");
            sendData.put("updateCoin", updateCoin);
            sendData.put("coinEarned", coinEarned);
        } catch (Exception e) {
            Log.i("WordBliss", "Store-screen package info  Request Send" + e.toString());
        }
        Log.i("WordBliss", "Store-screen package info  Request Send" + sendData.toString());
        FlutterBridge.sendDataToFlutterModule(sendData.toString(), false);
    }

    public static void selectItemToPurchase(String sku) {

    }


    /**
     * Sends the store screen message with the sanitized package string as "data"; that string
     * stays empty until a product query has succeeded. The message goes out with the second
     * argument true, unlike the other store messages.
     */
    public static void storeScreen(String ref, String coin,String ftueLevel, String kingdom, String trackSpc) {
        Log.i("WordBliss", "Store-screen package info " + getCashPackages());
        try {
            Game.get();
            User user = User.get();
            user.getTrackingRefId();
        } catch (Exception e) {

        }
        JSONObject sendData = new JSONObject();
        try {
            sendData.put("ftue", ftueLevel);
            sendData.put("trackKingdom",kingdom);
            sendData.put("trackSpecies",trackSpc);
            sendData.put("route", "store");
            sendData.put("action", "showStoreScreen");
            sendData.put("r", ref);
            sendData.put("g", "14");
            sendData.put("data", getCashPackages());
            sendData.put("coin", coin);
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(sendData.toString(), true);
    }

    /**
     * Passes the store configuration string unchanged in an "initStore" message to the Flutter
     * module.
     */
    public static void storeViewInit(String storeConfig) {
        Log.i("WordBliss", "Store-screen package info  Coin Update");
        Log.i("WordBliss", "store view: config " + storeConfig);
        try {
            Game.get();
            User user = User.get();
            user.getTrackingRefId();
        } catch (Exception e) {
        }
        JSONObject sendData = new JSONObject();
        try {
            sendData.put("route", "store");
            sendData.put("action", "initStore");
            sendData.put("storeConfig", storeConfig);
        } catch (Exception e) {
            Log.i("WordBliss", "Store-screen package info  Request Send" + e.toString());
        }
        FlutterBridge.sendDataToFlutterModule(sendData.toString(), false);
    }

    static void setSubscriptionPurchaseFlowStarted(boolean purchaseFlowStarted) {
        subscriptionPurchaseFlowStarted = purchaseFlowStarted;
    }

    /**
     * Starts an inventory query on the UI thread only when the singleton exists, billing setup
     * succeeded and Util.initJSComplete is set; otherwise it does nothing.
     */
    public static void tryToConsume() {
        if(payments != null && billingSetupOk && Util.initJSComplete) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    consumeItemNow();
                }
            });
        }
    }
    static void scheduleConsumeAttempt() { attemptConsumeItem(); }

    /**
     * Rebuilds both parallel lists without the entries whose productId equals sku, stopping at the
     * shorter list so the indexes stay aligned. For example, purchases [A(x), B(y)] with
     * signatures [sA, sB] and sku x become [B] and [sB]. On a parse error the original lists are
     * kept.
     */
    private static void updatePurchaseList(String sku) {
        try {
            JSONArray newPurchaseList = new JSONArray();
            JSONArray newSignatureList = new JSONArray();
            for (int i = 0; i < purchaseList.length() && i < signatureList.length(); i++) {
                JSONObject json = new JSONObject(purchaseList.get(i)+"");
                if (!sku.equals(json.getString("productId"))) {
                    newPurchaseList.put(purchaseList.get(i));
                    newSignatureList.put(signatureList.get(i));
                }
            }
            purchaseList = newPurchaseList;
            signatureList = newSignatureList;
        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }
    }
    static void consumeItemNow() {  consumeItem();}

    /**
     * Hands the purchase straight to consumeFinish with its first sku; no request is made here.
     */
    private static void verifyFromServer(Purchase purchase) {
        consumeFinish(getSku(purchase), purchase);
    }

    /**
     * Turns the Adjust verification state into a label and an event token, and only Passed marks
     * the purchase verified. Revenue is the configured price of curPkgSku, the sku set by the
     * latest startPurchase, and the result is sent both to GameSpecific as "state:orderId:revenue"
     * and to Analytics.
     */
    @Override
    public void onVerificationFinished(ADJPVerificationInfo adjpVerificationInfo) {
        double revenue = Payments.getNumericPrice(curPkgSku);
        String state = "";
        String eventToken = "";
        boolean verify = false;

        Log.i("WordBliss", "Purchase status : onVerificationFinished" + adjpVerificationInfo.getVerificationState() + " " +   adjpVerificationInfo.getStatusCode() +" " + adjpVerificationInfo.getMessage() +" "+ purchaseOrderId + " " + getNumericPrice(curPkgSku));

        if (adjpVerificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStatePassed) {
            state = "Passed";
            eventToken = "tebuf9";
            verify = true;
        } else {
            if (adjpVerificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateFailed) {
                state = "Failed";
                eventToken = "wgpajw";
            } else if(adjpVerificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateUnknown) {
                state = "Unknown";
                eventToken = "ti2rbb";
            } else {
                state = "Not verified";
                eventToken = "wuyvru";
            }
            verify = false;
        }
        GameSpecific.sendPurchaseVerificationTracking(state + ":" + purchaseOrderId + ":" + revenue);
        Analytics.sendPurchaseVerificationEvents(eventToken,verify,revenue,currency);
    }

    /**
     * Writes userPurchases, purchaseList and signatureList as one JSON object to the same file
     * load() reads, returning false and logging if the write or serialization fails.
     */
    public boolean save() {
        try {
            JSONObject purchases = new JSONObject();
            purchases.put("userPurchases", userPurchases);
            purchases.put("purchaseList", purchaseList);
            purchases.put("signatureList", signatureList);
            String paystr = purchases.toString();
            GameSpecific.saveToLocalStorage("bliss_native_payments.json", paystr);
            return true;
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return false;
    }

}
