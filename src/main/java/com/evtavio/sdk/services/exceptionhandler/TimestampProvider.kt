/*
 * Supplies a timestamp as an ISO-formatted string.
 */
package com.evtavio.sdk.services.exceptionhandler

interface TimestampProvider {
    fun getIsoFormattedTimestamp(): String
}
