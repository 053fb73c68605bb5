/*
 * Holds one immutable banner option, built only through the nested builder because the constructor
 * is private. build() copies the builder's current flag, which defaults to true when never set.
 * The companion Builder() lets Java call RenreriaBannerSettings.Builder() as a static method.
 */
package mobi.renreria.sdk.publisher

import mobi.renreria.sdk.publisher.RenreriaBannerSettings.Builder as SettingsBuilder

class RenreriaBannerSettings private constructor(
    val suspendPreloadWhenInvisible: Boolean
) {
    class Builder {
        private var suspendPreloadWhenInvisible: Boolean = true

        /**
         * Returns the same builder so that calls chain, and the last call before build() wins.
         */
        fun suspendPreloadWhenInvisible(suspendPreloadWhenInvisible: Boolean): Builder {
            this.suspendPreloadWhenInvisible = suspendPreloadWhenInvisible
            return this
        }

        fun build() = RenreriaBannerSettings(
            suspendPreloadWhenInvisible = suspendPreloadWhenInvisible
        )
    }

    companion object {
        // The alias makes this call the nested class constructor rather than this function.
        @JvmStatic
        fun Builder(): Builder = SettingsBuilder()
    }
}
