/*
 * Holds process-wide compliance settings, a marketing template id and a Usercentrics log level,
 * starting from control and NONE defaults. load switches both for staging ids, or only the id for
 * experiment ids, so it must run before these fields are read.
 */
package co.mellavo.crux_sdk_android.compliance

import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel

class ComplianceConstants {

    companion object{

        private var USERCENTRIC_LOG_LEVEL = UsercentricsLoggerLevel.NONE
        /**
         * The const is inlined at compile time, so using it above its declaration still gives the
         * control value.
         */
        var MARKETING_DPS = MARKETING_DPS_CONTROL

        var USERCENTRIC_LOG = USERCENTRIC_LOG_LEVEL

        fun load(id: String)
        {
            // Unmatched ids leave both fields unchanged.
            when(id)
            {
                STAGING_RI, STAGING_SI ->
                {
                    MARKETING_DPS = MARKETING_DPS_STAGING
                    USERCENTRIC_LOG = UsercentricsLoggerLevel.DEBUG

                }
                EXP_RI, EXP_SI ->
                {
                    MARKETING_DPS = MARKETING_DPS_EXP
                }
            }
        }

        private const val MARKETING_DPS_CONTROL = "ov5c-cKt1e11ez"
        private const val MARKETING_DPS_STAGING = "BDeDM2ymomUyGd"
        private const val MARKETING_DPS_EXP = "VtZxp5Ul8VIB_M"

        private const val STAGING_RI = "ZZYf1CTd7eol04"
        private const val STAGING_SI = "buSg9G6_YocdGm"

        private const val EXP_RI = "3eKNXKpGrjQc17"
        private const val EXP_SI = "8VzhezHgwM6Cx6"

    }

}
