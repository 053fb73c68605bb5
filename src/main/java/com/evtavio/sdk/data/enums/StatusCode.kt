package com.evtavio.sdk.data.enums

/**
 * List of possible statuses that the ad response could send
 */
internal enum class StatusCode(val code: Int) {

    /**
     * The request has succeeded
     */
    Ok(200),

    /**
     * The request has succeeded and a resource was created
     */
    Created(201),

    /**
     * No ad available
     */
    NoAdAvailable(204),

    /**
     * An error occurred due to invalid request
     */
    InvalidRequest(400),

    /**
     * The request was rejected because of an incorrect API key
     */
    IncorrectApiKey(401),

    /**
     * The requested resource could not be found
     */
    NotFound(404),

    /**
     * Generally used for rate limiting
     */
    FrequencyReached(429),

    /**
     * A failure occurred with the app server
     */
    ServerError(500);

    /**
     * Only these eight codes are mapped; 204 counts as no ad rather than success.
     */
    companion object {
        /**
         * Returns the [StatusCode] that corresponds to the given code or null if it doesn't exist
         */
        fun fromCode(code: Int): StatusCode? {
            // Codes not listed, such as 403 or 503, give null, so callers must handle unmapped
            // responses.
            return StatusCode.values().find { it.code == code }
        }
    }

}
