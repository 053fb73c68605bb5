package mobi.renreria.sdk.internal.common

/**
 * Fires onClick after a down then an up; touches stay unconsumed.
 */
fun BaseWebView.onClick(onClick: () -> Unit) {
    setOnTouchListener(createOnClickOnTouchCompatListener(onClick))
}
