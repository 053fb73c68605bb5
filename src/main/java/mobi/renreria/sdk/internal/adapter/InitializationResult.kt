/*
 * Start-up outcome: a singleton Success, or an Error whose message defaults to empty.
 */
package mobi.renreria.sdk.internal.adapter

sealed class InitializationResult {
    object Success : InitializationResult()
    class Error(val error: String = "") : InitializationResult()
}
