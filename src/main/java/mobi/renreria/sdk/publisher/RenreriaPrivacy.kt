package mobi.renreria.sdk.publisher

import kotlin.jvm.JvmStatic
import mobi.renreria.sdk.publisher.RenreriaPrivacy.Builder as PrivacyBuilder

/**
 * A privacy class containing user settings for various countries' privacy laws.
 */
public class RenreriaPrivacy private constructor(
    public val GDPRConsent: Boolean,
    public val CCPADoNotSell: Boolean,
    public val underAgeOfConsent: Boolean
) {

    /**
     * All three flags start as false, so build() with no setter calls gives no GDPR consent, no
     * CCPA "do not sell" and not under age. Repeated setter calls overwrite, and the last value
     * wins.
     */
    public class Builder {
        private var GDPRConsent: Boolean = false
        private var CCPADoNotSell: Boolean = false
        private var underAgeOfConsent: Boolean = false

        /**
         * Sets the user's consent for GDPR compliance.
         *
         * @param consent True if there is user consent to collect data as required by GDPR.
         */
        public fun GDPRConsent(consent: Boolean): Builder {
            GDPRConsent = consent
            return this
        }

        /**
         * Sets the CCPA "do not sell" flag.
         *
         * @param doNotSell The CCPA "do not sell" value.
         */
        public fun CCPADoNotSell(doNotSell: Boolean): Builder {
            CCPADoNotSell = doNotSell
            return this
        }

        /**
         * Sets whether the user is under the age of consent.
         *
         * @param underAgeOfConsent True if the user is under the age of consent.
         */
        public fun underAgeOfConsent(underAgeOfConsent: Boolean): Builder {
            this.underAgeOfConsent = underAgeOfConsent
            return this
        }

        /**
         * Each call makes a new instance from the current flags. Later setter calls leave
         * instances already built unchanged.
         */
        public fun build(): RenreriaPrivacy {
            return RenreriaPrivacy(
                GDPRConsent = GDPRConsent,
                CCPADoNotSell = CCPADoNotSell,
                underAgeOfConsent = underAgeOfConsent
            )
        }
    }

    public companion object {

        /**
         * Creates a Builder to get a Privacy instance.
         */
        @JvmStatic
        public fun Builder(): Builder {
            return PrivacyBuilder()
        }
    }
}
