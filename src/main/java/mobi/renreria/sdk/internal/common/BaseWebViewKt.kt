/*
 * Turns a down-then-up touch on a BaseWebView into a click callback.
 */
package mobi.renreria.sdk.internal.common

internal fun BaseWebView.onClick(onClick: () -> Unit) {
    setOnTouchListener(createOnClickOnTouchCompatListener(onClick))
}
