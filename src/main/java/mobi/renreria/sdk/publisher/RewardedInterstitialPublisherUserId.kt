/*
 * Supplies the publisher user ID as a StateFlow, so collectors see later changes.
 */
package mobi.renreria.sdk.publisher

import kotlinx.coroutines.flow.StateFlow

private object RewardedInterstitialPublisherUserId : () -> StateFlow<String> {
  override fun invoke(): StateFlow<String> =
    Renreria.publisherUserId
}
