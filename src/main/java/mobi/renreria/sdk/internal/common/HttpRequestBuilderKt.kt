/*
 * Sets a per-request Ktor request timeout, in milliseconds, on the builder.
 */
package mobi.renreria.sdk.internal.common

import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder

fun HttpRequestBuilder.requestTimeoutMillis(millis: Long) {
    timeout {
        requestTimeoutMillis = millis
    }
}
