/*
 * Reports true exactly when an error is present; a null error gives false.
 */
package mobi.renreria.sdk.internal

import mobi.renreria.sdk.internal.adapter.RenreriaAdError

internal class BannerImplPreserveBackupBannerLambda() {
    suspend operator fun invoke(error: RenreriaAdError?): Boolean = error != null
}
