/*
 * Builds a bid request body for every AdFormatType and checks that each sets the Host and JSON
 * content-type headers; BANNER and MREC must share a body, and the formats must yield exactly
 * three distinct bodies.
 */
package com.moloco.sdk.adapter.bid

import com.moloco.sdk.publisher.AdFormatType
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpHeaders
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class BidRequestSamplesTest {
    @Test
    fun eachFormatGetsItsBodyAndTheTestHeaders() {
        val bodies = AdFormatType.values().associateWith { format ->
            val builder = HttpRequestBuilder()
            val body = with(BidRequestSamples) { builder.testPlacementIdRequestBody(format) }
            assertEquals("bid-api.example", builder.headers["Host"])
            assertEquals("application/json", builder.headers[HttpHeaders.ContentType])
            // Parsing throws on malformed JSON, which fails the test.
            JSONObject(body)
            body
        }
        assertEquals(bodies[AdFormatType.BANNER], bodies[AdFormatType.MREC])
        assertEquals(3, bodies.values.toSet().size)
    }
}
