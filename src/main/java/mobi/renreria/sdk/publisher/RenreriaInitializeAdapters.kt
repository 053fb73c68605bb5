package mobi.renreria.sdk.publisher

/**
 * With no external bidder, no networks are ignored. Duplicate dynamic networks collapse into one
 * set.
 */
internal suspend fun renreriaInitializeAdapters() {
  // Non-SDK demand partners with a dynamic bid network are passed on to adapter resolution
  Renreria.resolveAdapters(
    Renreria.externalBidder?.ignoredAdNetworks ?: emptyList(),
    Renreria.externalBidder?.ignoredBidAdNetworks ?: emptyList(),
    Renreria.config.bidAdNetworks
      .asSequence()
      .filter(RenreriaInitializeNonSdkDemandFilter)
      .mapNotNull(RenreriaInitializeDynamicMapper)
      .toSet()
  )
  // Runs only after the suspending adapter resolution has returned.
  Renreria.parseConfig()
  Renreria.calculateNumOfAdUnitsPlacementWise()
}
