// Stand-in for com.tapjoy.TJGetCurrencyBalanceListener (ad SDK, not served): only the members this project calls.
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
}
