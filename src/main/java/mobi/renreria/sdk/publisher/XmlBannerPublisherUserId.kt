/*
 * Supplies the publisher user ID as a StateFlow that collectors can observe.
 */
package mobi.renreria.sdk.publisher

import kotlinx.coroutines.flow.StateFlow

private object XmlBannerPublisherUserId : () -> StateFlow<String> {
  override fun invoke(): StateFlow<String> =
    Renreria.publisherUserId
}
