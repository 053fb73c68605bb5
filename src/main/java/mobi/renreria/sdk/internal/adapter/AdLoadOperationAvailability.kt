package mobi.renreria.sdk.internal.adapter

/**
 * Whether this ad may load now (an ad unit that another instance holds may not).
 * A function, not a property: ads that keep the flag in a field keep it private and answer here.
 */
interface AdLoadOperationAvailability {
    fun isAdLoadOperationAvailable(): Boolean
}

/** For ads that never share an ad unit (bid ads): always ready. */
object AlwaysReadyToLoadAd : AdLoadOperationAvailability {
    override fun isAdLoadOperationAvailable(): Boolean = true
}
