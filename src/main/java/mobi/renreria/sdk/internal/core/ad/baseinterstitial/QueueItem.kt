package mobi.renreria.sdk.internal.core.ad.baseinterstitial

/** A cached ad with its price; the queue keeps the dearest first, then the higher priority (lower number). */
internal class QueueItem<T>(
    private val ad: T,
    private val isBid: Boolean,
    private val price: Long,
    private val priority: Int,
) : Comparable<QueueItem<T>> {
    fun ad(): T = ad
    fun isBid(): Boolean = isBid
    fun price(): Long = price

    override fun compareTo(other: QueueItem<T>): Int =
        compareValuesBy(other, this, { it.price }, { -it.priority })
}
