package com.evtavio.sdk.utility

/**
 * Plain HTTP status values. They are declared var, so any caller can reassign them for the whole
 * process.
 */
object ApiStatusCodes {

    /**
     * API Error codes
     */
    var INVALID_REQUEST_BODY = 400
    var AD_NOT_FOUND = 404

    /**
     * API Success codes
     */
    var OK_CODE = 200
    var SUCCESS_CODE = 201

    /**
     * No ad available
     */
    var NO_AD_AVAILABLE = 204

    var INCORRECT_API = 401

    /**
     * API Frequency Cap Reached
     */
    var FREQUENCY_CAP_REACHED = 429
}
