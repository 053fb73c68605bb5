package com.evtavio.sdk.data.models

/**
 * An Open Measurement verification script of an ad: its vendor key, script URL and parameters.
 */
data class VerificationNode(val vendor: String, val resource: String, val parameters: String?)
