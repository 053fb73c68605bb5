/*
 * A viewability check that never suspends, so callers continue at once.
 */
package mobi.renreria.sdk.internal.common

internal object AlwaysViewable : RenreriaViewability {
 override suspend fun waitTillViewable() {}
}
