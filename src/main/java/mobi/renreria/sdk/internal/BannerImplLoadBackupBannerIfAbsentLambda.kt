/*
 * Yields false only for zero: null gives true, 0 false, 5 true.
 */
package mobi.renreria.sdk.internal

internal class BannerImplLoadBackupBannerIfAbsentLambda() {
    suspend operator fun invoke(value: Int?): Boolean = value == null || value != 0
}
