/*
 * Tapjoy balance callback that logs the currency and total, then passes the balance to
 * Ads.updateTapjoyCash; a failure is only logged.
 */
package in.mellavo.common;

import android.util.Log;

import com.tapjoy.TJGetCurrencyBalanceListener;

class CustomCurrencyBalanceListener implements TJGetCurrencyBalanceListener {
	@Override
	public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
		Log.i("WordBliss", "callback currency");
		Log.i("WordBliss", "received " + currencyName
				+ " total amount = " + balance);
		Ads.updateTapjoyCash(balance);
	}

	@Override
	public void onGetCurrencyBalanceResponseFailure(String error) {
		// Log failure reason or error message
		Log.i("WordBliss", "error " + error);
	}
}
