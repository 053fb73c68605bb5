/*
 * Pairs a feature name with optional string, number and boolean values, each defaulting to null.
 */
package com.evtavio.sdk.data.responses

data class Feature(val name: String, val stringValue: String? = null, val numberValue: Double? = null, val boolValue: Boolean? = null)
