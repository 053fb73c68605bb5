/*
 * Exposes the touch-based click listener while keeping its implementing class internal.
 */
package mobi.renreria.sdk.internal.common

import android.view.View

fun createOnClickOnTouchCompatListener(onClick: () -> Unit): View.OnTouchListener {
    return OnClickOnTouchCompat(onClick)
}
