/*
 * Returns Renreria's shared publisherUserId StateFlow, whose current value may be null.
 */
package mobi.renreria.sdk.publisher

import kotlinx.coroutines.flow.StateFlow

private data object InterstitialPublisherUserId: () -> StateFlow<String?> {

    override fun invoke(): StateFlow<String?> = Renreria.publisherUserId
}
