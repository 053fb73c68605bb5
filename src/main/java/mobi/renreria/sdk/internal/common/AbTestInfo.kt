package mobi.renreria.sdk.internal.common

/**
 * A/B test grouping.
 */
public data class AbTestInfo(val id: Long?, val groupName: String?)
