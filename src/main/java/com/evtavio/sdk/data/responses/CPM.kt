/*
 * Pairs a Float price value with the Currency it is expressed in.
 */
package com.evtavio.sdk.data.responses

import com.evtavio.sdk.data.enums.Currency

data class CPM(
    val value: Float,
    val currency: Currency
)
