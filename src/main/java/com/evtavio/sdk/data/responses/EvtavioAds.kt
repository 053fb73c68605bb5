/*
 * Wraps a list of Ad entries as a single response object.
 */
package com.evtavio.sdk.data.responses

internal data class EvtavioAds(val ads: List<Ad>)
