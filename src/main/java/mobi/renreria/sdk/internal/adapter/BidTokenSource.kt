/*
 * Suspending callable that returns a bid token string or null.
 */
package mobi.renreria.sdk.internal.adapter

interface BidTokenSource {
  suspend operator fun invoke(): String?
}
