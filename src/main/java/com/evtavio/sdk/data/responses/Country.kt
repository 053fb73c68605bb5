/*
 * Immutable pairing of a country code with its list of ad entries.
 */
package com.evtavio.sdk.data.responses

data class Country(
    val code: String,
    val ads: List<CountryAd>
)
