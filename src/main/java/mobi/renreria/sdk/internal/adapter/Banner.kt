package mobi.renreria.sdk.internal.adapter

import mobi.renreria.sdk.internal.common.Destroyable

/** One network's banner: load() puts its view into the BannerContainer. */
interface Banner : Destroyable {
    fun load()
}
