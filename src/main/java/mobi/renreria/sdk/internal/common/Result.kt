package mobi.renreria.sdk.internal.common

/** Outcome of an operation: Success carries the value, Failure the reason. */
sealed class Result<out S, out F> {
    data class Success<out S, out F>(val value: S) : Result<S, F>()
    data class Failure<out S, out F>(val value: F) : Result<S, F>()
}
