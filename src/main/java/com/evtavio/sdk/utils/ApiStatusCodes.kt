/*
 * Gives HTTP status numbers readable names as Int properties of one object, each reassignable at
 * runtime.
 */
package com.evtavio.sdk.utils

object ApiStatusCodes {
    var OK_CODE: Int = 200
    var SUCCESS_CODE: Int = 201
    var NO_AD_AVAILABLE: Int = 204
    var INCORRECT_API: Int = 401
    var INVALID_REQUEST_BODY: Int = 400
    var AD_NOT_FOUND: Int = 404

    var FREQUENCY_CAP_REACHED: Int = 429
}
