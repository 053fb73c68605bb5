package in.mellavo.common.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import in.mellavo.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The store list from the store's catalog, purchases against a store that answers unpaid, and the
 * purchases the store holds on the consume pass: the signature check, subscriptions.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    private final List<String> scripts = new ArrayList<>();

    @Before
    public void setUp() {
        Cocos2dxJavascriptJavaBridge.listener = scripts::add;
        Robolectric.buildActivity(AppActivity.class).setup();
        Util.setInitJSComplete();
        ShadowLooper.idleMainLooper();
    }

    private boolean sent(String prefix) {
        ShadowLooper.idleMainLooper();
        for (String s : scripts) if (s.startsWith(prefix)) return true;
        return false;
    }

    @Test
    public void storeListIsBuiltFromTheStoreCatalog() throws Exception {
        JSONObject list = new JSONObject(Payments.getCashPackages());
        // The store's price, formatted for the device, not the configured "$ 0.99".
        assertEquals("$0.99", list.getJSONObject("in.wordsearch.wordbliss.coins_200_v1").getString("price"));
        assertTrue(list.toString(), list.has("in.wordsearch.wordbliss.piggy_crystal"));
        assertFalse(list.toString(), list.has("in.wordsearch.wordbliss.spins_60"));

        Payments.isSkuDetailsInitialized();
        assertTrue(String.valueOf(scripts), sent("paymentsObj.setSkuDetails('{\"val\":true}')"));
    }

    @Test
    public void purchaseIsAnsweredUnpaidAndGrantsNothing() {
        Payments.startPurchase("in.wordsearch.wordbliss.coins_200_v1", "inapp", "p1");
        // The billing flow ends with the user cancelling (response code 1).
        assertTrue(String.valueOf(scripts), sent("trackObj.processNativeTracking('store:inapp:purchase:fail:1:1:p1"));
        assertTrue(String.valueOf(scripts), sent("paymentsObj.purchaseFailed"));

        scripts.clear();
        Payments.startPurchase("in.wordsearch.wordbliss.no_such_pack", "inapp", "p1");
        assertTrue(String.valueOf(scripts), sent("paymentsObj.purchaseFailed"));
        assertFalse(sent("paymentsObj.grantItem"));
    }

    @Test
    public void heldPurchasesAreCheckedOnTheConsumePass() throws Exception {
        Purchase coins = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"in.wordsearch.wordbliss.coins_200_v1\","
                + "\"purchaseToken\":\"tok-1\",\"purchaseState\":0}", "c2lnbmF0dXJl");
        Purchase weekly = new Purchase("{\"orderId\":\"GPA.2\",\"productId\":\"in.wordsearch.wordbliss.subscription.puz_weekly_5\","
                + "\"purchaseToken\":\"tok-2\",\"purchaseState\":0,\"acknowledged\":false}", "c2ln");
        BillingClient.holdPurchase(coins);
        BillingClient.holdPurchase(weekly);

        // The pass runs 10 s after the resume.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        // The coin pack has no valid signature: refused, neither consumed nor granted.
        assertTrue(String.valueOf(scripts), sent("trackObj.processNativeTracking('debug:store_check:server_verify:in.wordsearch.wordbliss.coins_200_v1:fail"));
        assertFalse(String.valueOf(scripts), sent("paymentsObj.grantItem"));
        // The subscription is active, reported to the script and acknowledged.
        assertTrue(String.valueOf(scripts), sent("subscriptionsObj.checkAndGrantItems('{\"productId\":\"in.wordsearch.wordbliss.subscription.puz_weekly_5\""));
        assertTrue(weekly.isAcknowledged());
    }
}
