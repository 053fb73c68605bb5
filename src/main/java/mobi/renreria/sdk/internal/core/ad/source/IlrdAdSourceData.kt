package mobi.renreria.sdk.internal.core.ad.source

/** What the ILRD of an ad needs to know about the placement and ad unit (or bid) it came from. */
internal data class IlrdAdSourceData(
    val placementId: Int,
    val placementName: String,
    val adSourceId: String,
    val priority: Int?,
    val cpmFloorMicrodollars: Long,
    val precision: String?,
    val country: String,
) {
    /** Price of the ad in micro dollars: the bid price, or the ad unit's floor. */
    val price: Long get() = cpmFloorMicrodollars
}
