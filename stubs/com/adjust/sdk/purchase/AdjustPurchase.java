package com.adjust.sdk.purchase;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Adjust's purchase verification: no verification backend is reached, so every
 * purchase is answered as not verified (state Unknown), on the main thread.
 */
public class AdjustPurchase {
    public static void verifyPurchase(String sku, String purchaseToken, String developerPayload,
                                      final OnADJPVerificationFinished callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onVerificationFinished(
                new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStateUnknown, 0,
                        "verification service not reachable")));
    }
}
