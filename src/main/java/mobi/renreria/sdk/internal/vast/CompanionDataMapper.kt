/*
 * Adapts VastAdLoaderImpl.createCompanion into a function from ad entries to optional companion
 * data, with the ScreenData fixed when the mapper is built, so callers pass only the entries.
 */
package mobi.renreria.sdk.internal.vast

import mobi.renreria.sdk.internal.common.service.ScreenData
import mobi.renreria.sdk.internal.vast.model.VastAdEntry
import mobi.renreria.sdk.internal.vast.render.CompanionData

private class CompanionDataMapper(
    private val impl: VastAdLoaderImpl,
    private val screenData: ScreenData,
) : (List<VastAdEntry>) -> CompanionData? {

    override fun invoke(entries: List<VastAdEntry>): CompanionData? =
        impl.createCompanion(entries, screenData)
}
