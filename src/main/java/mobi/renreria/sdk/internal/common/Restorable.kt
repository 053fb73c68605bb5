package mobi.renreria.sdk.internal.common

/**
 * Defines object which can save and restore its state.
 */

internal interface Restorable<T : Any> {

    /**
     * Both suspend, so they must be called from a coroutine.
     */
    suspend fun saveState(): T

    suspend fun restoreState(state: T)
}
