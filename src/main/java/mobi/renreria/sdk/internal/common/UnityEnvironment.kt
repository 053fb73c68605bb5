package mobi.renreria.sdk.internal.common

/**
 * Flag if SDK is running in unity environment
 */
internal object UnityEnvironment {
    /**
     * Gives Java callers static accessors without going through INSTANCE.
     */
    @JvmStatic
    var isUnityEnvironment = false
}
