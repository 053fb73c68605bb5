@file:JvmName("PrivacyKt")

package mobi.renreria.sdk.internal.adapter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

val PRIVACY_SCOPE by lazy { CoroutineScope(Dispatchers.Main) }

/**
 * Delivers the current value at once on the caller's thread, and later changes on Main.
 */
fun StateFlow<Privacy>.listen(onPrivacyChanged: (Privacy) -> Unit) {
  val currentPrivacy = value
  onPrivacyChanged(currentPrivacy)
  var initialPrivacy: Privacy? = currentPrivacy
  onEach {
    // The flow first replays the value already delivered above; skip that same instance once
    if (initialPrivacy !== it) onPrivacyChanged(it)
    // Only the first collected value is compared; every later one passes.
    initialPrivacy = null
  }.launchIn(PRIVACY_SCOPE)
}
