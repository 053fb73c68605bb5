package in.mellavo.common.payments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import in.mellavo.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Store list, purchases against a store that answers unpaid, the signature check, subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    private final List<String> scripts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Cocos2dxLocalStorage.setContext(RuntimeEnvironment.getApplication());
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        Cocos2dxJavascriptJavaBridge.listener = scripts::add;
        Util.setActivity(Robolectric.buildActivity(AppActivity.class).get());
        Util.initJSComplete = true;
        Payments.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        Payments.get();
        ShadowLooper.idleMainLooper();
    }

    private boolean sent(String prefix) {
        ShadowLooper.idleMainLooper();
        for (String s : scripts) if (s.startsWith(prefix)) return true;
        return false;
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    @Test
    public void storeListHoldsEveryCoinPackOfTheCatalog() throws Exception {
        Payments.didQueryInventoryFinish = true;
        JSONObject list = new JSONObject(Payments.getCashPackages());
        assertTrue(list.toString(), list.has("in.wordsearch.wordbliss.coins_200_v1"));
        assertTrue(list.toString(), list.has("in.wordsearch.wordbliss.piggy_crystal"));
        assertFalse(list.toString(), list.has("in.wordsearch.wordbliss.spins_60"));
    }

    @Test
    public void purchaseWithoutTheStoreFailsAndGrantsNothing() {
        Payments.startPurchase("in.wordsearch.wordbliss.coins_200_v1", "cash", "p1");
        assertTrue(String.valueOf(scripts), sent("paymentsObj.purchaseFailed"));

        scripts.clear();
        Payments.startPurchase("in.wordsearch.wordbliss.no_such_pack", "cash", "p1");
        assertTrue(String.valueOf(scripts), sent("paymentsObj.purchaseFailed"));
        assertFalse(sent("paymentsObj.grantItem"));
    }

    @Test
    public void purchaseWithABadSignatureIsRefused() throws Exception {
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"in.wordsearch.wordbliss.coins_200_v1\","
                + "\"purchaseToken\":\"tok-1\",\"purchaseState\":0,\"acknowledged\":false}";
        Purchase purchase = new Purchase(json, "c2lnbmF0dXJl");
        Payments.startPurchase("in.wordsearch.wordbliss.coins_200_v1", "cash", "p1");
        scripts.clear();

        Payments.onPurchaseResult(purchase, ok());

        assertTrue(String.valueOf(scripts), sent("paymentsObj.purchaseFailed"));
        assertFalse(String.valueOf(scripts), sent("paymentsObj.grantItem"));
    }

    @Test
    public void activeSubscriptionIsGrantedAndAMissingOneReported() throws Exception {
        Payments.setBillingSetupOk(true);
        String json = "{\"orderId\":\"GPA.2\",\"productId\":\"in.wordsearch.wordbliss.subscription.puz_weekly_5\","
                + "\"purchaseToken\":\"tok-2\",\"purchaseState\":0,\"acknowledged\":true}";
        Payments.onQueryPurchasesResult(Collections.singletonList(new Purchase(json, "c2ln")));
        assertTrue(String.valueOf(scripts), sent("subscriptionsObj.checkAndGrantItems"));
        assertFalse(sent("subscriptionsObj.clientSubscriptionInactive"));

        scripts.clear();
        Payments.onQueryPurchasesResult(Collections.<Purchase>emptyList());
        assertTrue(String.valueOf(scripts), sent("subscriptionsObj.clientSubscriptionInactive"));
    }
}
