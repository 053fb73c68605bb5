package mobi.renreria.sdk.internal.common

/** Anything that holds resources until destroy() is called. */
interface Destroyable {
    fun destroy()
}
