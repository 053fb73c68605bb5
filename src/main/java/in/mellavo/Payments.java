/*
 * Builds a catalog of in-app products and subscriptions from colon-separated strings, sets up the
 * billing helper, and carries each purchase from launch through consumption to a grant callback
 * into the JavaScript layer. One lazily created instance owns the helper and its listeners, while
 * most state is static and shared by them: the two catalog maps, the pending-grant array, the set
 * of granted tokens and the stored purchase and signature JSON, all saved to Cocos2dx local
 * storage. startPurchase launches the store flow, and its listener either grants at once or hands
 * over to consumeItem. consumeItem handles the first pending grant or queries the inventory, whose
 * listener consumes an owned item or reports subscriptions, and the consume listener ends in
 * consumeFinish, which grants and calls consumeItem again. setActivity must run before get,
 * because the constructor and every UI-thread post use the static activity.
 */
package in.mellavo;

import android.app.Activity;
import android.util.Log;

import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;

import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.cocos2dx.plugin.util.IabHelper;
import org.cocos2dx.plugin.util.IabResult;
import org.cocos2dx.plugin.util.Inventory;
import org.cocos2dx.plugin.util.Purchase;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the Adjust verification callback so the singleton itself receives the result of each
 * verifyPurchase call made after a successful consume.
 */
public class Payments implements OnADJPVerificationFinished {
    static final String NAME = "name";
    static final String TYPE = "type";
    public static final int Coin = 1;
    static final String QTY = "qty";
    static final String PRICE_NUMERIC = "priceNumeric";
    static final String PRICE = "price";
    static final String REGIONAL_PRICE_NUMERIC = "regionalPriceNumeric";
    /**
     * Set to true only after the SKU-details query succeeds; until then getLocaleInfo returns an
     * empty string.
     */
    public static boolean didQueryInventoryFinish = false;
    /**
     * Set to true in the setup callback; consumeItem and tryToConsume do nothing while it is
     * false.
     */
    public static boolean billingSetupOk = false;
    private static final String TOKEN = "token";
    private final static String PACKAGE_PREFIX = "in.wordsearch.wordbliss.";
    private static final String SUBSCRIPTIONS_CALLBACK_FUNCTION = "subscriptionsObj.checkAndGrantItems";
    private static final String SUBSCRIPTIONS_MISSING_CALLBACK = "subscriptionsObj.clientSubscriptionInactive";
    private static final String CALLBACK_FUNCTION = "paymentsObj.grantItem";
    public static final String PURCHASE_FAIL_CALLBACK_FUNCTION = "paymentsObj.purchaseFailed";
    /**
     * Type value given to every subscription entry, outside the 1 to 3 range used by pkgInfo.
     */
    private static final int PKG_TYPE_SUB = 10;
    /**
     * Maps each purchase token already granted to true; checked before sending a grant so one
     * token is not granted twice, and persisted by save.
     */
    private static JSONObject userPurchases = new JSONObject();
    /**
     * JSON strings of purchases awaiting a grant; consumeItem always handles index 0 first, and
     * savePurchaseInfo removes that entry once it is processed.
     */
    private static JSONArray purchasesToGrant = new JSONArray();
    /**
     * Parallel to signatureList: entry x of each belongs to the same purchase, so every loop over
     * them is bounded by both lengths.
     */
    private static JSONArray purchaseList = new JSONArray();
    private static JSONArray signatureList = new JSONArray();
    /**
     * Together with purchaseGranted, this gates the delayed retry in attemptConsumeItem, which
     * runs only while a purchase is complete but not yet granted.
     */
    private static boolean purchaseComplete = false;
    private static boolean purchaseGranted = true;
    private static boolean subscriptionPurchaseFlowStarted = false;
    /**
     * SKU of the most recent startPurchase call; used to match a stored purchase when the item is
     * already owned and to look up the price in onVerificationFinished.
     */
    private static String curPkgSku = "";
    private static String curPuzzle = "";
    private static String purchaseOrderId = "";
    private static float purchasePrice = 0;
    private static boolean piggyPurchaseFlowStarted = false;
    private static Activity activity;
    private static Game game;
    private static Payments payments;
    private static final int BUY_REQ_CODE = 10001;
    public IabHelper mHelper;
    /**
     * Currency code sent with catalog prices to analytics; catalog prices come from the fixed
     * pkgInfo and subscriptionsInfo tables, not from the store.
     */
    public static String currency = "USD";
    /**
     * Keyed by full SKU and filled only in the constructor; price lookups for analytics read these
     * catalog values.
     */
    public static final HashMap<String, JSONObject> PACKAGES = new HashMap<String, JSONObject>();
    /**
     * Independent copy of each catalog entry whose PRICE and REGIONAL_PRICE_NUMERIC are
     * overwritten with store prices, leaving PACKAGES unchanged.
     */
    public static final HashMap<String, JSONObject> PACKAGES_LOCALE = new HashMap<String, JSONObject>();
    /**
     * Starts as the same code as currency and is overwritten with the store's currency code during
     * the SKU-details query.
     */
    public static String localCurrency = currency;
    /**
     * Caller-supplied label for the current purchase, passed to every store tracking counter.
     */
    private static String pkgTypeStr = "";
    public boolean purchaseSuccess = false;
    /**
     * Each entry is sku:field1:type:qty:price:symbol; for example "coins_500:0:1:500:1.99:$"
     * becomes key in.wordsearch.wordbliss.coins_500 with type 1, qty 500, PRICE "$ 1.99" and both
     * numeric prices 1.99.
     */
    static final String[] pkgInfo = {
            "coins_200:0:1:200:0.99:$",
            "coins_500:0:1:500:1.99:$",
            "coins_800:0:1:800:2.99:$",
            "coins_1600:0:1:1600:4.99:$",
            "coins_4100:0:1:4100:9.99:$",
            "coins_10000:0:1:10000:19.99:$",
            "coins_bubblepop:0:1:250:0.99:$",
            "spins_60:0:2:60:1.99:$",
            "no_ads:0:3:1:1.99:$",
            "no_ads_1:0:3:1:1.49:$",
            "no_ads_2:0:3:1:0.99:$",
            "starter_pack_1_2000:0:1:2000:4.99:$",
            "starter_pack_2_800:0:1:800:1.99:$",
            "booster_pack_1_2000:0:1:2000:4.99:$",
            "booster_pack_2_5000:0:1:5000:9.99:$",
            "booster_pack_3_12000:0:1:12000:19.99:$",
            "booster_pack_4_16000:0:1:16000:29.99:$",
            "piggy_regular:0:1:800:1.99:$",
            "piggy_bronze:0:1:1600:3.99:$",
            "piggy_silver:0:1:4100:6.99:$",
            "piggy_gold:0:1:10000:14.99:$",
            "piggy_crystal:0:1:25000:29.99:$",
    };

    /**
     * Each entry is fullSku:price:symbol; the SKU already carries the package prefix, and the
     * constructor gives every one type 10 and qty 1.
     */
    static final String[] subscriptionsInfo = {
            "in.wordsearch.wordbliss.subscription.bursthint5:4.99:$",
            "in.wordsearch.wordbliss.subscription.bursthint3:2.99:$",
            "in.wordsearch.wordbliss.subscription.bursthint_monthly_12:11.99:$",
            "in.wordsearch.wordbliss.subscription.puz_monthly_12:11.99:$",
            "in.wordsearch.wordbliss.subscription.puz_yearly_52:49.99:$",
            "in.wordsearch.wordbliss.subscription.puz_weekly_5:4.99:$",
            "in.wordsearch.wordbliss.subscription.puz_weekly_6flc:4.99:$",
            "in.wordsearch.wordbliss.subscription.puz_weekly_8flc:4.99:$",
            "in.wordsearch.wordbliss.subscription.puz_monthly_6flc:11.99:$",
            "in.wordsearch.wordbliss.subscription.puz_monthly_8flc:11.99:$",
            "in.wordsearch.wordbliss.subscription.puz_yearly_6flc:49.99:$",
            "in.wordsearch.wordbliss.subscription.puz_yearly_8flc:49.99:$",
    };

    /**
     * Must be called before get or startPurchase, because the constructor and all UI-thread posts
     * read this static.
     */
    public static void setActivity(Activity activity1) {
        activity = activity1;
    }


    /**
     * Runs only through get; it fills both catalog maps, then starts billing setup in a separate
     * try, so a catalog parse failure does not stop setup.
     */
    private Payments() {
        try {
            for (int i = 0; i < pkgInfo.length; i++) {
                String[] pkgStr = pkgInfo[i].split(":");

                JSONObject pkg = new JSONObject();
                String sku = pkgStr[0];
                int qty = Integer.parseInt(pkgStr[3]);
                int type = Integer.parseInt(pkgStr[2]);
                String marketingUse = pkgStr[1];
                String price = pkgStr[4];
                String symbol = pkgStr[5];
                // The prefix is added so the map keys match the SKUs the store returns;
                // subscription entries skip this because their SKUs already include it.
                String SKU = PACKAGE_PREFIX + sku;

                pkg.put(NAME, SKU);
                pkg.put(TYPE, type);
                pkg.put(QTY, qty);
                pkg.put(PRICE_NUMERIC, Float.parseFloat(price));
                pkg.put(PRICE, symbol + " " + price);
                pkg.put(REGIONAL_PRICE_NUMERIC, Float.parseFloat(price));
                PACKAGES.put(SKU, pkg);
                // Round-tripping through toString makes a separate object, so later regional price
                // edits in PACKAGES_LOCALE do not change PACKAGES.
                PACKAGES_LOCALE.put(SKU, new JSONObject(pkg.toString()));
            }
            
            for (int i = 0; i < subscriptionsInfo.length; i++) {
                String[] pkgStr = subscriptionsInfo[i].split(":");
                JSONObject pkg = new JSONObject();
                String sku = pkgStr[0];
                int qty = Integer.parseInt("1"); // We keep subscriptions always 1
                int type = Integer.parseInt(PKG_TYPE_SUB + "");
                String price = pkgStr[1];
                String symbol = pkgStr[2];
                String SKU = sku;

                pkg.put(NAME, SKU);
                pkg.put(TYPE, type);
                pkg.put(QTY, qty);
                pkg.put(PRICE_NUMERIC, Float.parseFloat(price));
                pkg.put(PRICE, symbol + " " + price);
                pkg.put(REGIONAL_PRICE_NUMERIC, Float.parseFloat(price));
                PACKAGES.put(SKU, pkg);
                PACKAGES_LOCALE.put(SKU, new JSONObject(pkg.toString()));

            }
            // The game object is later asked isNewPurchaseFlowEnabled by the purchase listener and
            // consumeFinish, so it must exist before any purchase arrives.
            if (!Game.isContextSet()) {
                Game.setContext(activity);
            }
            game = Game.get();
        } catch (Exception e) {
            Log.i("WordBliss", "Exception with pkg declaration");
            Analytics.logException(e);
        }

        try {
            String base64EncodedPublicKey =
                    "YOUR_BASE64_ENCODED_PUBLIC_KEY";

            mHelper = new IabHelper(activity, base64EncodedPublicKey);

            // Setup is asynchronous; the result arrives in this callback, and nothing else in the
            // class can consume or query until it succeeds.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.d("WordBliss", "In-app Billing setup failed: " + result);

                    } else {
                        // Hooray, IAB is fully set up.
                        Log.d("WordBliss", "In-app Billing is set up OK");
                        // Every catalog SKU, in-app and subscription alike, is requested so that
                        // mReceivedSKUListener can fill in regional prices for all of them.
                        List<String> additionalSkuList = new ArrayList<String>();
                        for (String sKey : PACKAGES.keySet()) {
                            additionalSkuList.add(sKey);
                            Log.i("WordBliss", "Sku list:" + sKey);
                        }
                        // Must be set before consumeItem below, because consumeItem returns at
                        // once while it is false.
                        billingSetupOk = true;
                        mHelper.queryInventoryAsync(true, additionalSkuList, mReceivedSKUListener);

                        // Picks up any stored pending grant, or queries the inventory and consumes
                        // an owned in-app item, as soon as billing is ready.
                        consumeItem();
                    }


                }
            });
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Lazy singleton; it is not synchronized. On the first call it builds the instance and then
     * load replaces the static collections with stored data.
     */
    public static Payments get() throws Exception {
        if (payments == null) {
            payments = new Payments();
            payments.load();
        }

        return payments;
    }

    /**
     * Returns 0 for a SKU not in the catalog; the purchase listener treats 0 as an unknown product
     * and tracks it as a failure.
     */
    static private int getQty(String sku) {
        JSONObject object = PACKAGES.get(sku);
        int qty = 0;

        if (object != null) {
            try {
                qty = object.getInt(QTY);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        return qty;
    }

    /**
     * Returns the catalog price from PACKAGES, never the regional store price, or 0 for an unknown
     * SKU or a read error.
     */
    static private float getNumericPrice(String sku) {
        JSONObject object = PACKAGES.get(sku);
        float price = 0;

        if (object != null) {
            try {
                price = (float) object.getDouble(PRICE_NUMERIC);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
        return price;
    }

    /**
     * Returns 0 for an unknown SKU, 1 to 3 for pkgInfo entries and 10 for subscriptions.
     */
    static public int getPkgType(String sku) {
        JSONObject object = PACKAGES.get(sku);
        int pkgType = 0;

        if (object != null) {
            try {
                pkgType = object.getInt(TYPE);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
        return pkgType;
    }

    /**
     * Builds one record per entry in PACKAGES_LOCALE, each ending in ";", as
     * name:type:qty:price:priceNumeric:regionalPriceNumeric; before any store update coins_500
     * gives "coins_500:1:500:$ 1.99:1.99:1.99;". Records follow HashMap order, so their order is
     * not fixed.
     */
    public static String getLocaleInfo() {
        Log.i("WordBliss", "Getting pricing locale info");
        if (!didQueryInventoryFinish) {
            return "";
        }
        String retStr = "";
        try {
            Iterator<String> keyIt = PACKAGES_LOCALE.keySet().iterator();

            while (keyIt.hasNext()) {

                String skuItem = keyIt.next();
                JSONObject item = PACKAGES_LOCALE.get(skuItem);
                String nameFull = skuItem;
                // Strips the prefix by length; subscription SKUs also begin with it, so
                // in.wordsearch.wordbliss.subscription.puz_weekly_5 yields
                // "subscription.puz_weekly_5".
                String name = nameFull.substring(PACKAGE_PREFIX.length(), nameFull.length());
                int type = item.getInt(TYPE);
                int qty = item.getInt(QTY);
                float priceNum = (float) item.getDouble(PRICE_NUMERIC);
                String price = item.getString(PRICE);
                retStr += name + ":" + type + ":" + qty + ":" + price + ":" + "" + priceNum + ":" + (float) item.getDouble(REGIONAL_PRICE_NUMERIC) + ";";

            }
        } catch (Exception e) {
            // An exception on one entry ends the loop, and the string built so far is still
            // returned.
            Analytics.logException(e);
            Log.i("WordBliss", "Exception while getting locale info");
        }
        return retStr;
    }

    /**
     * Writes all four collections as one JSON object under a single storage key; returns false
     * only if serializing or storing throws.
     */
    public boolean save() {
        try {
            JSONObject ob = new JSONObject();
            ob.put("userPurchases", userPurchases);
            ob.put("purchasesToGrant", purchasesToGrant);
            ob.put("purchaseList", purchaseList);
            ob.put("signatureList", signatureList);
            Cocos2dxLocalStorage.setItem("bliss_native_payments.json", ob.toString());

        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Returns false and keeps the empty defaults when the stored value is absent or unparsable.
     * The fields are assigned in order, so an object that is missing a later key still replaces
     * the fields read before it.
     */
    private boolean load() {
        try {
            String bStr = Cocos2dxLocalStorage.getItem("bliss_native_payments.json");
            JSONObject obj = new JSONObject(bStr);
            userPurchases = obj.getJSONObject("userPurchases");
            purchasesToGrant = obj.getJSONArray("purchasesToGrant");
            purchaseList = obj.getJSONArray("purchaseList");
            signatureList = obj.getJSONArray("signatureList");

            return true;
        } catch (Exception e) {
            Log.i("WordBliss", "No data for payments yet.");
        }
        return false;
    }

    /**
     * Stores the label, puzzle and SKU in statics for the listeners before launching. An unknown
     * SKU makes jsonInfo null, and the resulting exception is logged with no flow launched. It
     * relies on get having created the instance.
     */
    static public void startPurchase(final String skuName, final String pkgTypeS, String curPuzzle1) {
        Log.i("WordBliss", "Attempting to purchase:" + skuName);
        pkgTypeStr = pkgTypeS;
        curPuzzle = curPuzzle1;
        curPkgSku = skuName;
        try {
            JSONObject jsonInfo = PACKAGES.get(skuName);
            final int qty = jsonInfo.getInt(QTY);
            final int type = jsonInfo.getInt(TYPE);

            Log.i("WordBliss", "Attempting to purchase:" + qty + "; " + skuName);

            // The store flow must start on the UI thread; purchaseBegin at the end of this method
            // runs right after posting, before the flow has actually begun.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A "subscription" label takes precedence over a piggy SKU; the piggy flag
                        // later decides the argument of the failure callback.
                        if (pkgTypeS.equals("subscription")) {
                            subscriptionPurchaseFlowStarted = true;
                        } else if (curPkgSku.contains("piggy")) {
                            piggyPurchaseFlowStarted = true;
                        } else {
                            subscriptionPurchaseFlowStarted = false;
                            piggyPurchaseFlowStarted = false;
                        }
                        // The developer payload comes from User.getPurchaseToken for the package
                        // quantity, and the result is delivered to mPurchaseFinishedListener.
                        payments.mHelper.launchPurchaseFlow(activity, skuName, BUY_REQ_CODE,
                                payments.mPurchaseFinishedListener, in.mellavo.common.User.getPurchaseToken(qty));
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                }
            });
            Analytics.purchaseBegin(getNumericPrice(skuName), currency, skuName, "" + type, skuName);
        } catch (Exception e) {
            Analytics.logException(e);
            Log.d("WordBliss", "Failure in purchase attempt");
        }
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        // Handles the store result in three branches: a subscription flow with response -1008 is
        // only tracked, a failure is tracked and reported to JS, and a success either grants at
        // once or hands over to consumption.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.i("WordBliss", "Purchase result:" + result + ";" + result.isFailure());
            String sku = "";
            String token = "";

            // Only the SKU read here is used later in this method; it stays "" when purchase is
            // null, which makes getQty return 0.
            if (purchase != null) {
                sku = purchase.getSku();
                String orderId = purchase.getOrderId();
                String originalJsonOrigin = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                Log.i("WordBliss", "Purchase result pkg info: " + sku);
            }
            // In this case only a success or fail counter is sent, chosen by comparing
            // getResponseCode with the OK code; nothing is granted or consumed and no JS callback
            // fires.
            if (subscriptionPurchaseFlowStarted && result.getResponse() == -1008) {
                if (result.getResponseCode() == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                    Track.trackCounter("store", pkgTypeStr, "purchase", "success", result.getResponse() + "", result.getResponseCode() + "", curPuzzle, "1", "");
                } else {
                    Track.trackCounter("store", pkgTypeStr, "purchase", "fail", result.getResponse() + "", result.getResponseCode() + "", curPuzzle, "1", "");
                }
            } else if (result.isFailure()) {
                // Item already owned: force-consume the matching stored purchase
                if (result.getResponse() == 7) {
                    // Marks the purchase complete but ungranted so attemptConsumeItem may schedule
                    // a retry if consumption fails.
                    purchaseComplete = true;
                    purchaseGranted = false;

                    try {
                        JSONObject nativeObj;
                        // Finds the first stored purchase whose productId equals curPkgSku,
                        // rebuilds it as an "inapp" Purchase from its stored JSON and signature,
                        // and consumes it; the consume listener then leads to the grant.
                        for (int x = 0; x < purchaseList.length() && x < signatureList.length(); x++) {
                            //Check here if this product ID is present in the consumption list
                            nativeObj = new JSONObject(purchaseList.get(x) + "");
                            if (nativeObj.getString("productId").equals(curPkgSku)) {
                                Purchase pValue = new Purchase("inapp", purchaseList.get(x) + "", signatureList.get(x) + "");
                                mHelper.consumeAsync(pValue, mConsumeFinishedListener);
                                Track.trackCounter("debug", "store_check", "force_consume", curPkgSku + "", "click", "", curPuzzle, "1", "");
                                Util.showMessage("Something went wrong. Please try again.");
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // If a stored entry cannot be parsed, this falls back to consumeItem,
                        // which handles pending grants or queries the inventory instead.
                        consumeItem();
                        Analytics.logException(e);
                    }
                }

                Log.i("WordBliss",
                        "Purchase failed" + purchase + " Response Code:" +
                                result.getResponseCode());
                // Runs for every failure, including the already-owned case after a forced consume
                // has started, so JS always gets the failure callback.
                Track.trackCounter("store", pkgTypeStr, "purchase", "fail", result.getResponse() + "", result.getResponseCode() + "", curPuzzle, "1", "");
                Util.sendJSCallBack(PURCHASE_FAIL_CALLBACK_FUNCTION, piggyPurchaseFlowStarted ? "piggy" : "");
            } else {
                // Success starts as complete but ungranted; the new-purchase-flow path below
                // switches this to granted.
                purchaseComplete = true;
                purchaseGranted = false;
                // A zero quantity means the SKU is not in the catalog or purchase was null, so the
                // result is tracked as a failure and nothing is granted.
                if (getQty(sku) != 0) {
                    Track.trackCounter("store", pkgTypeStr, "purchase", "success", result.getResponse() + "", result.getResponseCode() + "", curPuzzle, "1", "");
                    purchaseSuccess = true;
                    Log.i("WordBliss", "Purchase success callback rcvd.");
                    Analytics.syncFabricEvent("wotr_purchase", "success");
                    if (purchase != null) {
                        try {
                            token = purchase.getToken();

                        } catch (Exception e) {
                            Analytics.logException(e);
                        }
                    }
                    try {
                        // With the flag at 1 the grant is sent to JS here, unless this token is
                        // already in userPurchases, and the token is recorded at once; otherwise
                        // the grant waits until consumeFinish runs after consumption.
                        if (game.isNewPurchaseFlowEnabled() == 1) {

                            purchaseGranted = true;
                            purchaseComplete = false;
                            if (!userPurchases.has(token)) {
                                try {
                                    JSONObject callbackObj = new JSONObject();
                                    callbackObj.put("name", sku);
                                    callbackObj.put("token", token);
                                    Util.sendJSCallBack(CALLBACK_FUNCTION, callbackObj.toString());
                                } catch (Exception e) {
                                    Analytics.logException(e);
                                }
                            }
                            savePurchaseInfo(token);
                            consumeItem();
                        } else {
                            consumeItem();
                        }
                    } catch (Exception e) {
                        // Any exception in the grant path still calls consumeItem so the purchase
                        // can be picked up through the inventory.
                        consumeItem();
                        Analytics.logException(e);
                    }
                    try {
                        if (purchase != null) {
                            // Drops older stored entries for this SKU and appends the newest JSON
                            // and signature together, keeping both lists aligned for the
                            // already-owned branch.
                            updatePurchaseList(purchase.getSku());
                            //update latest purchase object
                            signatureList.put(purchase.getSignature());
                            purchaseList.put(purchase.getOriginalJson());
                        }
                        payments.save();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("WordBliss", "Purchase failed");
                    Track.trackCounter("store", pkgTypeStr, "purchase", "fail", result.getResponse() + "", result.getResponseCode() + "", curPuzzle, "1", "");

                }
            }


        }
    };

    /**
     * Formats with the device's default locale but the store's currency code; Currency.getInstance
     * throws for an invalid code. In a US default locale with "USD", 1.99 gives "$1.99".
     */
    public static String covertToRegionalCurrency(float oldAmount) {
        Currency newCurrency = Currency.getInstance(localCurrency);
        NumberFormat formatter = NumberFormat.getCurrencyInstance();
        formatter.setCurrency(newCurrency);
        String currency_string = formatter.format(oldAmount);
        return currency_string;
    }

    /**
     * Always uses US formatting, so 4.99 gives "$4.99" whatever the device locale.
     */
    public static String covertToUSCurrency(float oldAmount) {
        return NumberFormat.getCurrencyInstance(Locale.US).format(oldAmount);
    }

    /**
     * Receives the details query started in setup; it writes store prices into PACKAGES_LOCALE and
     * marks locale info as ready.
     */
    IabHelper.QueryInventoryFinishedListener mReceivedSKUListener =
            new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result,
                                                     Inventory inventory) {
                    Log.i("WordBliss", "On query (sku) inventory finished:" + result + ";" + result.isFailure() + ";" + inventory);
                    if (inventory != null) {
                        Log.i("WordBliss", "(sku) Inventory purchase is not null");
                    }

                    if (result.isFailure()) {
                        Track.trackCounter("debug", "inventory", "fail", "query", "", "", curPuzzle, "1", "");
                        Log.i("WordBliss", "Failure in querying (sku) inventory");

                    } else {
                        Log.i("WordBliss", "Inventory: (sku)" + inventory.toString());
                        for (String sku : PACKAGES_LOCALE.keySet()) {
                            try {
                                JSONObject skuInfo = PACKAGES_LOCALE.get(sku);
                                // Divides micros by 1,000,000 as a float, so 1990000 micros gives
                                // about 1.99; the float imprecision carries into the BigDecimal.
                                BigDecimal numericPriceRegional = new BigDecimal(inventory.getSkuDetails(sku).getPriceAmountMicros().longValue() / (1000000f));

                                String priceRegional = inventory.getSkuDetails(sku).getPrice();
                                String priceUpdated = priceRegional.replace("Rs.", "\u20B9");//To replace INR with rupee symbol
                                // Replaces non-breaking spaces with ordinary spaces so the JS side
                                // receives a plain-space price string.
                                String priceUpdatedWhitespaceReplace = priceUpdated.replace("\u00A0", " ");
                                skuInfo.put(PRICE, priceUpdatedWhitespaceReplace); //Get regional price in this step
                                skuInfo.put(REGIONAL_PRICE_NUMERIC, numericPriceRegional.floatValue());
                                // Overwritten for every SKU, so the currency of the last SKU
                                // processed is the one kept.
                                localCurrency = inventory.getSkuDetails(sku).getPriceCurrencyCode();
                                PACKAGES_LOCALE.put(sku, skuInfo);
                                Log.i("WordBliss", "Inventory: " + sku + ";" + priceUpdatedWhitespaceReplace);
                            } catch (Exception e) {
                                Analytics.logException(e);
                            }


                        }
                        // Set after the loop even if some SKUs failed, so getLocaleInfo may mix
                        // store and catalog prices.
                        didQueryInventoryFinish = true;
                    }
                }
            };
    /**
     * Receives the inventory query from consumeItem; it reports owned subscriptions to JS and
     * consumes at most one owned in-app item per pass.
     */
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result,
                                                     Inventory inventory) {
                    Log.i("WordBliss", "On query inventory finished:" + result + ";" + result.isFailure() + ";" + inventory);
                    if (inventory != null) {
                        Log.i("WordBliss", "Inventory purchase is not null");
                    }

                    if (result.isFailure()) {

                        Track.trackCounter("debug", "inventory", "fail", "query", "", "", curPuzzle, "1", "");
                        Log.i("WordBliss", "Failure in querying inventory");
                        // A retry is scheduled only if a purchase is complete but ungranted;
                        // otherwise the call just logs.
                        attemptConsumeItem();

                    } else {

                        boolean subscriptionActive = false;  //Or expired/ not present in package.Will be false after subs expiry
                        for (String sku : PACKAGES.keySet()) {
                            int qty = getQty(sku);
                            Purchase p = inventory.getPurchase(sku);

                            if (p != null) {

                                Log.i("WordBliss", "Purchase state:" + p.getPurchaseState() + ";" + p.getItemType() + ";" + p.getOriginalJson() + ";");
                                // A purchase whose state is not 0 is skipped and tracked as a
                                // failed check, so it is neither consumed nor reported.
                                if (p.getPurchaseState() != 0) {
                                    Track.trackCounter("debug", "store_check", "rec_inv", sku + "", "fail", "", curPuzzle, "1", "");
                                    continue;
                                }

                                // Only purchases whose item type compares equal to "subs" and
                                // whose SKU contains "subscription" are reported as subscriptions;
                                // every other owned purchase is consumed.
                                if (p.getItemType() == "subs" && sku.contains("subscription")) {
                                    // Active subscription: hand its data to the JS side for granting
                                    try {
                                        JSONObject callbackObj = new JSONObject();
                                        callbackObj.put("productId", sku); //product id
                                        callbackObj.put("orderId", p.getOrderId());
                                        callbackObj.put("purchaseToken", p.getToken());
                                        Track.trackCounter("debug", "subscription_active", sku, p.getOrderId(), "", "", curPuzzle, "1", "");
                                        Util.sendJSCallBack(SUBSCRIPTIONS_CALLBACK_FUNCTION, callbackObj.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    subscriptionActive = true;
                                }else{
                                    Track.trackCounter("debug", "store_check", "rec_inv", sku + "", "success", "", curPuzzle, "1", "");
                                    Track.trackCounter("debug", "inventory", "consume", "" + qty, "", "", curPuzzle, "1", "");
                                    //Force call consume
                                    Log.i("WordBliss", "Attempting to consume asynchronously:" + p.getSku());
                                    // The break limits each pass to one consume; consumeFinish
                                    // then calls consumeItem again, which queries the inventory
                                    // once more and picks up the next owned item.
                                    mHelper.consumeAsync(p,
                                            mConsumeFinishedListener);
                                    break;
                                }
                            }
                        }
                    // Sent whenever this pass found no matching active subscription, including
                    // passes cut short by the break above.
                    if (!subscriptionActive) {
                        //This is where it becomes inactive.
                        Util.sendJSCallBack(SUBSCRIPTIONS_MISSING_CALLBACK, "");
                    }
                    }
                }
            };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                // On success it starts Adjust verification, then on response 0 removes the stored
                // entry and grants; any other response schedules a retry and is tracked as a
                // failure.
                public void onConsumeFinished(Purchase purchase,
                                              IabResult result) {

                    int consumeRes = result.getResponse();
                    Log.i("WordBliss", "Purchase consume res:" + consumeRes);

                    if (result.isSuccess()) {
                        try {
                            // Stored statically so onVerificationFinished can include the order id
                            // in its JS callback.
                            purchaseOrderId = purchase.getOrderId();
                            AdjustPurchase.verifyPurchase(
                                    purchase.getSku(),
                                    purchase.getToken(),
                                    purchase.getDeveloperPayload(), Payments.get());
                        } catch (Exception e) {
                            Analytics.logException(e);
                        }
                    }

                    // Response 0 is the billing OK code; the stored JSON and signature for this
                    // SKU are removed and saved before granting, so the already-owned branch no
                    // longer finds it.
                    if (consumeRes == 0) {
                        updatePurchaseList(purchase.getSku());
                        payments.save();

                        Track.trackCounter("debug", "store_check", "con_finish", purchase.getSku(), "success", "", curPuzzle, "1", "");

                        verifyFromServer(purchase);
                        if (purchase != null) {
                            String sku = purchase.getSku();
                            String orderId = purchase.getOrderId();
                            String originalJson = purchase.getOriginalJson();
                            String signature = purchase.getSignature();
                        }
                    } else {
                        Track.trackCounter("debug", "store_check", "con_finish", purchase.getSku(), "fail", "", curPuzzle, "1", "");
                        // Retries after two seconds only while a purchase is marked complete but
                        // ungranted.
                        attemptConsumeItem();
                        Track.trackCounter("debug", "inventory", "fail", "consume", "", "", curPuzzle, "1", "");
                        Log.i("WordBliss", "Failure in consuming product:" + result.getResponse() + "; " + result.getMessage());
                    }
                }
            };

    /**
     * Static entry point that does nothing until the instance exists, billing setup has succeeded
     * and the JS layer has finished initializing; then it runs consumeItem on the UI thread.
     */
    public static void tryToConsume() {
        if (payments != null && billingSetupOk && Util.initJSComplete) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payments.consumeItem();
                }
            });
        }
    }

    /**
     * -1 means no pending-grant entry is being processed; consumeItem sets it to 0, and
     * savePurchaseInfo removes that entry and resets it.
     */
    private int curPurchaseIndex = -1;

    /**
     * Grants a consumed or pending purchase once per token. With the new flow enabled, a token
     * already granted earlier sends the failure callback instead of a second grant.
     */
    private synchronized void consumeFinish(String sku, Purchase purchase) {
        Log.i("WordBliss", "Purchased and consumed sku:" + sku);
        try {
            purchaseGranted = true;
            purchaseComplete = false;
            String token = purchase.getToken();
            Log.i("WordBliss", "Token for purchase:" + token);
            Boolean granted = userPurchases.has(token);
            // Under the old flow (0), an already-granted token is only tracked as an error, and no
            // JS callback or analytics purchase event is sent.
            if (granted && game.isNewPurchaseFlowEnabled() == 0) {
                Log.i("WordBliss", "Grant already made for purchase token");
                Track.trackCounter("store", pkgTypeStr, "grant", "" + purchase.getOrderId(), "error", "granted", curPuzzle, "1", "");
                Track.trackCounter("debug", "store_check", "grant_error", sku + "", "already_granted", "", curPuzzle, "1", "");
            } else {

                try {
                    if (!granted) {
                        JSONObject callbackObj = new JSONObject();
                        callbackObj.put("name", sku);
                        callbackObj.put("token", token);
                        Util.sendJSCallBack(CALLBACK_FUNCTION, callbackObj.toString());
                    } else {
                        Util.sendJSCallBack(PURCHASE_FAIL_CALLBACK_FUNCTION, "");
                    }

                    Track.trackCounter("debug", "store_check", "coin_grant", sku + "", "native_side", "", curPuzzle, "1", "");
                    Analytics.syncFabricEvent("wotr_purchase", "granted");

                    Log.d("WordBliss", "native callback for cash grant:" + sku + ";" + token);


                } catch (Exception e) {
                    Analytics.logException(e);
                    // Clearing the flag stops savePurchaseInfo from recording this token, so a
                    // later pass can try the grant again.
                    purchaseGranted = false;

                    Track.trackCounter("store", pkgTypeStr, "grant", "" + purchase.getOrderId(), "error", "", curPuzzle, "1", "");
                    Log.i("WordBliss", "Something went wrong with the purchase index");
                }
                // Reports the purchase to analytics on every path through this branch, including
                // after a failed callback.
                consumeFinishTracking(sku, purchase, true);
            }
            // Skipped for an already-granted token; savePurchaseInfo still records the token only
            // when purchaseGranted is true.
            if (!granted)
            {
                savePurchaseInfo(token);
            }

            // Continues the chain: the next pending grant is handled, or the inventory is queried
            // for further owned items.
            consumeItem();
        } catch (Exception e) {
            Track.trackCounter("store", pkgTypeStr, "grant", "" + purchase.getOrderId(), "error_save", e.toString(), curPuzzle, "1", "");
            Log.i("WordBliss", "Failure in purchase grant:" + e.toString());
        }
    }

    private void consumeFinishTracking(String sku, Purchase purchase, boolean success) {
        if (success) {
            Analytics.purchase(success, getNumericPrice(sku), currency, sku, "" + Payments.getPkgType(sku), sku,
                    purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature());

            Track.trackCounter("store", pkgTypeStr, "grant", "" + purchase.getOrderId(), sku, "", curPuzzle, "1", "");
        } else {
            Track.trackCounter("debug", "inventory", "fail", "consume", "", "", curPuzzle, "1", "");
        }
    }

    /**
     * Clears the whole pending array when no index is in progress; otherwise it rebuilds the array
     * without the processed index. For example, length 3 and index 0 keeps entries 1 and 2, and a
     * single entry leaves it empty.
     */
    private void savePurchaseInfo(String token) {
        try {
            if (curPurchaseIndex == -1) {
                purchasesToGrant = new JSONArray();
            } else {
                JSONArray pArray = new JSONArray();
                int len = purchasesToGrant.length();
                if (len > 1) {
                    for (int i = 0; i < len; i++) {
                        if (i != curPurchaseIndex) {
                            pArray.put(purchasesToGrant.get(i));
                        }
                    }
                }
                purchasesToGrant = pArray;
                curPurchaseIndex = -1;
            }

            // The token is stored and saved only when the grant callback succeeded, so a failed
            // grant can be retried.
            if (purchaseGranted) {
                userPurchases.put(token, true);
                payments.save();
            }
        } catch (Exception ee) {
            Analytics.logException(ee);
        }
    }

    /**
     * Waits 2000 ms on a new Timer thread, then posts consumeItem to the UI thread; it runs only
     * while a purchase is complete but not granted.
     */
    private void attemptConsumeItem() {
        if (purchaseComplete && !purchaseGranted) {

            Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        Log.i("WordBliss", "attempt consume item");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                consumeItem();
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

    /**
     * Synchronized on the instance, as consumeFinish is, so a pending-grant pass and a grant
     * cannot interleave on the shared arrays.
     */
    synchronized public void consumeItem() {
        if (!billingSetupOk) {
            Log.i("WordBliss", "Billing setup not ok when attempting to consume item.");
            return;
        }
        Log.i("WordBliss", "Attempting to consume item:" + Util.getCurrentTimestampMs());
        // Pending grants take priority; the return means the inventory is queried only when none
        // is pending or the first one fails to parse.
        if (purchasesToGrant.length() > 0) {
            Log.i("WordBliss", "Attempting pending verification from server");
            curPurchaseIndex = 0;
            try {
                Purchase purchase = Purchase.getObjFromJson(purchasesToGrant.getString(curPurchaseIndex));
                Log.i("WordBliss", "Purchase data after parsing:" + purchase);
                Track.trackCounter("debug", "store_check", "pending_txn", purchase.getSku(), "" + purchasesToGrant.length(), "", curPuzzle, "1", "");
                // Goes straight to consumeFinish for the stored purchase without a store consume
                // call.
                verifyFromServer(purchase);
                return;
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        try {
            Track.trackCounter("debug", "store_check", "no_pending_txn", "", "", "", curPuzzle, "1", "");
            mHelper.queryInventoryAsync(mReceivedInventoryListener);
        } catch (Exception e) {
            Analytics.logException(e);
            Log.d("WordBliss", "Failed to consume item:" + e.getMessage());
        }
        Log.i("WordBliss", "Consume item method done:" + Util.getCurrentTimestampMs());
    }

    /**
     * Delegates directly to consumeFinish; no request is made here.
     */
    private void verifyFromServer(Purchase purchase) {
        consumeFinish(purchase.getSku(), purchase);
    }

    /**
     * Rebuilds both lists without any entry whose productId equals sku, so duplicates are all
     * removed; since the fields are reassigned only at the end, an exception leaves the lists
     * unchanged.
     */
    private void updatePurchaseList(String sku) {
        try {

            JSONArray newPurchaseList = new JSONArray();
            JSONArray newSignatureList = new JSONArray();
            int len = purchaseList.length();
            for (int x = 0; x < len && x < signatureList.length(); x++) {
                if (!sku.equals(new JSONObject(purchaseList.get(x) + "").getString("productId"))) {
                    newPurchaseList.put(purchaseList.get(x));
                    newSignatureList.put(signatureList.get(x));
                }
            }
            purchaseList = newPurchaseList;
            signatureList = newSignatureList;
        } catch (Exception e) {
            Analytics.logException(e);

        }
    }


    /**
     * Maps the Adjust verification state to a status label and an analytics event name, then
     * reports both. The price is the catalog price of curPkgSku widened from float to double, so
     * coins_500 yields "Passed:<orderId>:1.9900000095367432".
     */
    @Override
    public void onVerificationFinished(ADJPVerificationInfo adjpVerificationInfo) {
        double price = getNumericPrice(curPkgSku);
        Log.i("WordBliss", "Purchase status : onVerificationFinished" + adjpVerificationInfo.getVerificationState() + " " + adjpVerificationInfo.getStatusCode() + " " + adjpVerificationInfo.getMessage()+" "+ purchaseOrderId +" "+ getNumericPrice(curPkgSku));
        String verificationStatusString = "";
        String eventName = "";
        boolean isVerified = false;

        if (adjpVerificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStatePassed) {
            verificationStatusString = "Passed";
            eventName = "tebuf9";
            isVerified = true;
        } else if (adjpVerificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateFailed) {
            verificationStatusString = "Failed";
            eventName = "wgpajw";
            isVerified = false;

        } else if (adjpVerificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateUnknown) {
            verificationStatusString = "Unknown";
            eventName = "ti2rbb";
            isVerified = false;
        } else {
            verificationStatusString = "Not verified";
            eventName = "wuyvru";
            isVerified = false;
        }

        Util.sendJSCallBack("paymentsObj.sendPurchaseVerificationTracking", verificationStatusString+":"+purchaseOrderId+":"+price);
        Analytics.sendPurchaseVerificationEvents(eventName,isVerified,price,currency);
    }
}
