/*
 * Pairs a session id string with a Configuration, which comes from this same package because it
 * has no import.
 */
package com.evtavio.sdk.data.responses

data class Session(val id: String, val configuration: Configuration)
