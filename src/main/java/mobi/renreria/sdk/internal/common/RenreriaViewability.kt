/*
 * Suspends until the implementation counts as viewable.
 */
package mobi.renreria.sdk.internal.common

internal interface RenreriaViewability {
 suspend fun waitTillViewable()
}
