/*
 * Immutable eCPM amount held as a Float alongside its currency.
 */
package com.evtavio.sdk.data.responses

import com.evtavio.sdk.data.enums.Currency

data class ECPM(
    val value: Float,
    val currency: Currency
)
