/*
 * Holds the shared literal values for the ad-mediation code. These include store names, map keys,
 * tracking event and reason strings, and experiment and runtime config names. There are also
 * integer codes for ad types, placements, mediation sources, screen-transition results and UI
 * positions, plus three lookup lists and one name-to-abbreviation map. Everything sits in the
 * companion object, so callers read it as AdsSdkConstants.NAME without making an instance. The
 * const values are inlined at compile time into the code that uses them, while the lists and the
 * map are built once, when the companion object is first initialised.
 */
package `in`.mellavo.admon

class AdsSdkConstants {
    companion object {
        /**
         * Store and key strings from here to MULTI_MEDIATION_ENABLED_STORE mix upper snake case,
         * lower camel case and lower snake case. Any equality test or map lookup on them is
         * case-sensitive, so callers must use the constant rather than a retyped literal.
         */
        const val PB_REQUEST_ID_STORE_PREFIX = "PB_RID"
        const val CUSTOM_AD_UNIT_INIT = "customAdUnitInit"
        const val USER_DATA_STORE = "USER_DATA_STORE"
        const val FULL_SCREEN_IMPRESSION_DATA_STORE = "FULL_SCREEN_IMPRESSION_DATA_STORE"
        const val LIMITED_AD_TYPES_USER_PHASE_STORE = "limited_ad_type_user_phase"
        const val PUZZLE_CLEARS_DATA_STORE = "PUZZLE_CLEARS_DATA_STORE"
        const val FLUTTER_MIGRATION_STATUS = "FLUTTER_MIGRATION_STATUS_v2"
        const val IADS_TRACKING_TIME_STORE = "IADS_TRACKING_TIME"
        const val LAST_RV_IMP_STORE = "LAST_RV_SEEN_TIME"
        const val CRASHES_DATA_STORE = "CRASHES_DATA_STORE"
        const val AD_TYPE_DAY_DATA_STORE = "AD_TYPE_DAY_DATA"
        const val GAME_REQUEST_DAY_DATA_STORE = "GAME_REQUEST_DAY_DATA"
        const val AD_UNIT_DAY_DATA_STORE = "AD_UNIT_DAY_DATA"
        const val AD_UNIT_JSON_STORE = "AD_UNIT_JSON_STORE"
        const val IADS_INMOBI_ADJUSTMENT_VALUES_STORE = "IADS_INMOBI_ADJUSTMENT_VALUES"
        const val IADS_INMOBI_ADJUSTMENT_FLAG = "IADS_INMOBI_ADJUSTMENT_FLAG_v2"
        const val IADS_VUNGLE_ADJUSTMENT_FLAG = "IADS_VUNGLE_ADJUSTMENT_FLAG_v2"
        const val IADS_VUNGLE_ADJUSTMENT_VALUES_STORE = "IADS_VUNGLE_ADJUSTMENT_VALUES"
        /**
         * Unlike the store names around it, this value carries a file extension. It is also a
         * different string from AUDIO_JSON_ADUNITS ("audio_json_adunits"), so the two cannot be
         * used for each other.
         */
        const val AUDIO_ADS_JSON_FILE = "audio_ads.json"
        /**
         * The value is exactly FLUTTER_MIGRATION_STATUS with "_temp" appended, but it is written
         * as its own literal. Editing FLUTTER_MIGRATION_STATUS does not change this one.
         */
        const val FLUTTER_MIGRATION_STATUS_TEMP = "FLUTTER_MIGRATION_STATUS_v2_temp"
        const val LAST_APP_PAUSE_TIME_STORE = "LAST_APP_PAUSE_TIME"
        /**
         * Here the value ends in _STORE while the constant name does not. IADS_TRACKING_TIME_STORE
         * and LAST_APP_PAUSE_TIME_STORE are the reverse. Search by value, not by name, when
         * tracing one of these strings.
         */
        const val LAST_DAU_MIDNIGHT_TIME = "LAST_DAU_MIDNIGHT_TIME_STORE"
        const val MULTI_MEDIATION_ENABLED_STORE = "multi_mediation_flag"
        /**
         * Variant numbers run from 0 to 3, with control at 0. An Int field left at its default of
         * 0 therefore compares equal to EXP_VAR_CONTROL.
         */
        const val EXP_VAR_CONTROL = 0
        const val EXP_VAR_1 = 1
        const val EXP_VAR_2 = 2
        const val EXP_VAR_3 = 3

        /**
         * Ad type codes skip 5: they are 1, 2, 3, 4, 6, 7 and 8. Codes 1 to 4 and 6 equal the
         * GAME_PLACEMENT code of the same kind. However, 7 here is AD_TYPE_AUDIO_REWARDED, while
         * GAME_PLACEMENT 7 is SCREEN_TRANSITION, so the two code sets are not interchangeable.
         */
        const val AD_TYPE_INTERSTITIAL = 1
        const val AD_TYPE_BANNER = 2
        const val AD_TYPE_REWARDED = 3
        const val AD_TYPE_APP_OPEN = 4
        const val AD_TYPE_AUDIO = 6
        const val AD_TYPE_AUDIO_REWARDED = 7
        const val AD_TYPE_AUDIO_SKIPPABLE = 8

        /**
         * AD_TYPE_NAME_INTERSTITIAL, AD_TYPE_NAME_BANNER and AD_TYPE_NAME_APP_OPEN hold the same
         * text as the matching AD_UNIT_NAME_ constants below. A string comparison cannot tell a
         * type name from a unit name.
         */
        const val AD_TYPE_NAME_APP_OPEN = "APP_OPEN"
        const val AD_TYPE_NAME_INTERSTITIAL = "INTERSTITIAL"
        const val AD_TYPE_NAME_BANNER = "BANNER"
        const val AD_TYPE_NAME_REWARDED = "REWARDED"
        const val AD_TYPE_NAME_MID_INTERSTITIAL = "MID_INTERSTITIAL"

        const val AD_UNIT_NAME_INTERSTITIAL = "INTERSTITIAL"
        const val AD_UNIT_NAME_BANNER = "BANNER"
        const val AD_UNIT_NAME_RV_BACKFILL = "RV_BACKFILL"
        const val AD_UNIT_NAME_APP_OPEN = "APP_OPEN"
        const val AD_UNIT_NAME_VIDEO_1 = "VIDEO_1"
        const val AD_UNIT_NAME_VIDEO_2 = "VIDEO_2"
        const val AD_UNIT_NAME_VIDEO_3 = "VIDEO_3"
        /**
         * This is the shared stem of VIDEO_1, VIDEO_2 and VIDEO_3. A startsWith test with it
         * matches all three numbered names, while an equality test matches none of them.
         */
        const val AD_UNIT_VIDEO = "VIDEO"

        /**
         * Several key values differ from their constant names. For example,
         * KEY_LATEST_REQUEST_TIME is "freshRequestTime", KEY_REV_SUM is "revenue_sum" and
         * MAX_REV_LOAD_TIME is "toBeShownLoadTime". Search by value when tracing a key.
         */
        const val KEY_NETWORK = "network"
        const val KEY_NETWORK_ERROR = "error"
        const val KEY_NETWORK_PLACEMENT_ID = "networkPlacementID"
        const val KEY_IMPS = "imps"
        const val KEY_LATEST_REQUEST_TIME = "freshRequestTime"
        const val KEY_RETRY_REQUEST_TIME = "retryRequestTime"
        const val KEY_LAST_LOAD_TIME = "lastLoadTime"
        const val KEY_SESSION_COUNT = "sessionCount"
        const val KEY_REV_SUM = "revenue_sum"
        const val KEY_CLICKS = "clicks"
        const val KEY_REQUEST_ID = "requestId"
        const val KEY_AVERAGE_CPM = "average_cpm"
        const val KEY_CURRENT_USED_CPM = "current_used_cpm"
        const val KEY_REQUEST_TRACK_O = "requestTrackO"
        const val KEY_REQUEST_TRACK_G = "requestTrackG"
        const val KEY_REQUEST_REASON = "requestReason"
        const val MAX_REV_LOAD_TIME = "toBeShownLoadTime"
        const val KEY_AD_DISPLAY_TIME = "adDisplayTime"
        /**
         * The value is lower case, so a case-sensitive comparison with "US" gives false.
         */
        const val COUNTRY_CODE_US = "us"
        const val ADMON_FEATURES_DATA_STORE = "ADMON_FEATURES_DATA_STORE"
        /**
         * This needs the L suffix and a Long type, because 253402300800000 exceeds the Int maximum
         * of 2,147,483,647.
         */
        const val LIFETIME_DATA_TIMESTAMP = 253402300800000L

        const val JAM_SCREEN_PUZZLE = "puzzle"
        /**
         * The list holds the same text as JAM_SCREEN_PUZZLE, but as a separate literal, so
         * changing that constant leaves this list unchanged. It is a val rather than a const
         * because const only allows primitives and String.
         */
        val SCREEN_TRANSITION_JAM_ELIGIBLE_PUZZLE = listOf("puzzle")

        const val JAM_PUZZLE_TYPE_MAIN = "main"
        /**
         * The single entry "main" is a separate literal equal to JAM_PUZZLE_TYPE_MAIN and
         * MAIN_PUZZLE. All three must be edited together to stay in step.
         */
        val SCREEN_TRANSITION_JAM_ELIGIBLE_PUZZLE_TYPE = listOf("main")

        // Mediation sources
        const val MEDIATION_SOURCE_MAX = 1
        /**
         * Together with MEDIATION_SOURCE_MAX, the source codes cover 1 to 7 with no gap and no
         * repeat. mediationSourceArray lists all seven in a different order.
         */
        const val MEDIATION_SOURCE_ODEEO = 2
        const val MEDIATION_SOURCE_PB = 3
        const val MEDIATION_SOURCE_LP = 4
        const val MEDIATION_SOURCE_ADMOB = 5
        const val MEDIATION_SOURCE_PREBID = 6
        const val MEDIATION_SOURCE_EVTAVIO = 7
        /**
         * Name strings are not tied to the numeric codes. MEDIATION_SOURCE_NAME_IRONSOURCE has no
         * numeric source code, and there is no NAME_ constant for LP.
         */
        const val MEDIATION_SOURCE_NAME_MAX = "MAX"
        const val MEDIATION_SOURCE_NAME_ADMOB = "ADMOB"
        const val MEDIATION_SOURCE_NAME_PREBID = "PREBID"
        const val MEDIATION_SOURCE_NAME_POSTBID = "POSTBID"
        const val MEDIATION_SOURCE_NAME_ODEEO = "ODEEO"
        const val MEDIATION_SOURCE_NAME_IRONSOURCE = "IS"
        const val MEDIATION_SOURCE_NAME_EVTAVIO = "EVTAVIO"
        /**
         * The two-letter codes do not follow from the names; for example,
         * MEDIATION_SOURCE_CODE_EVTAVIO is "AU". There are no codes for PREBID or IRONSOURCE, and
         * matching needs the exact upper-case string.
         */
        const val MEDIATION_SOURCE_CODE_MAX = "MX"
        const val MEDIATION_SOURCE_CODE_ODEEO = "OD"
        const val MEDIATION_SOURCE_CODE_EVTAVIO = "AU"
        const val MEDIATION_SOURCE_CODE_ADMOB = "AM"
        const val MEDIATION_SOURCE_CODE_LP = "LP"
        const val MEDIATION_SOURCE_CODE_POSTBID = "PB"
        const val MAIN_PUZZLE = "main"

        // Networks
        const val NETWORK_EVTAVIO = "evtavio"
        /**
         * The value "odeeo" is also a key of NETWORK_NAMES_ABBREVIATIONS that maps to itself, so
         * its abbreviation lookup returns the same text.
         */
        const val NETWORK_ODEEO = "odeeo"
        /**
         * This value contains a space, unlike every key of NETWORK_NAMES_ABBREVIATIONS. A lookup
         * of it in that map returns null.
         */
        const val ADMOB_CUSTOM_NETWORK_NAME = "custom event"
        /**
         * Destroy reasons mix a camelCase value (this one) with upper snake case values, so they
         * must be compared by constant rather than by a reformatted string.
         */
        const val DESTROY_REASON_DE_INIT = "deInitializeAdUnit"
        const val DESTROY_REASON_RV_THRESHOLD = "RV_THRESHOLD_HIGHER"
        const val DESTROY_REASON_IT_THRESHOLD = "IT_THRESHOLD_HIGHER"
        const val DESTROY_REASON_RELOAD_SWITCH = "RELOAD_SWITCH"
        const val DESTROY_REASON_LOST_FROM_POSTBID = "LOST_FROM_POSTBID"
        const val DESTROY_REASON_NOT_SHOWN_TIMER = "NOT_SHOWN_TIMER"
        const val DESTROY_REASON_DEFAULT_DESTROY = "ADMOB_DEFAULT_DESTROY"

        const val PLATFORM_ANDROID = "Android"
        const val PLATFORM_IOS = "iOS"

        const val FULL_SCREEN_IMPS_LIMIT = 100

        // Requests and requests details
        const val REQUEST_REASON_AD_VIEWED = "view"
        /**
         * With REQUEST_REASON_AD_VIEWED above, the reason strings are lower snake case. "view" is
         * also the value of ADMON_AD_TRACK_VIEW, so a bare string cannot tell a request reason
         * from a track event.
         */
        const val REQUEST_REASON_DISPLAY_FAILED = "view_failed"
        const val REQUEST_REASON_RETRY = "retry_request"
        const val REQUEST_REASON_INITIAL_REQUEST = "initial_request"
        const val REQUEST_REASON_FORCED_RETRY = "force_retry_request"
        const val REQUEST_REASON_LOADED_NOT_SHOWN = "loaded_not_shown_request"
        const val REQUEST_REASON_RELOAD_REQUEST = "reload_request"
        const val REQUEST_REASON_FLOOR_DECREASE = "floor_decrease"
        const val REQUEST_REASON_VIEW_NOT_HIGHEST = "view_or_not_highest"

        // Ad network keys
        const val INMOBI_NET_KEY = "im"
        /**
         * These two-letter keys differ from the three-letter values in
         * NETWORK_NAMES_ABBREVIATIONS. ADMOB_NET_KEY is "am", while the map turns "admob" into
         * "adm", so the two sets are not interchangeable.
         */
        const val ADMOB_NET_KEY = "am"
        const val APPLOVIN_NET_KEY = "ap"
        const val BIDMACHINE_NET_KEY = "bd"

        // Networks
        const val NETWORK_ADMOB = "admob"
        const val NETWORK_APPLOVIN = "applovin"
        const val NETWORK_INMOBI = "inmobi"
        const val NETWORK_BIDMACHINE = "bidmachine"
        const val NETWORK_VUNGLE = "vungle"

        // Min and max floors
        const val MIN_FLOOR = "min_floor"
        const val MAX_FLOOR = "max_floor"
        const val MIN_CEIL = "min_ceil"
        const val NO_FLOOR = "no_floor"
        const val NO_CEIL = "no_ceil"

        const val FLOOR_MULTIPLIER_1 = "floor_multiplier_1"
        const val FLOOR_MULTIPLIER_2 = "floor_multiplier_2"
        const val CEIL_MULTIPLIER_1 = "ceil_multiplier_1"
        const val CEIL_MULTIPLIER_2 = "ceil_multiplier_2"

        const val AD_TRACKING_ADMON_ERROR = "admon_error"
        const val AD_TRACKING_AD_UNIT_INIT = "ad_unit_init"
        const val AD_TRACKING_APS_TEST = "aps_test"

        // ADMON_AD_TRACK: Flow
        const val ADMON_AD_TRACK_REQUEST = "request"
        /**
         * With ADMON_AD_TRACK_REQUEST, these six flow event strings are all distinct lower-case
         * values. The "view" string is shared with REQUEST_REASON_AD_VIEWED.
         */
        const val ADMON_AD_TRACK_VIEW_REQUEST = "view_request"
        const val ADMON_AD_TRACK_GAME_VIEW_REQUEST = "game_view_request"
        const val ADMON_AD_TRACK_VIEW_FAIL = "view_fail"
        const val ADMON_AD_TRACK_VIEW = "view"
        const val ADMON_AD_TRACK_CLOSE = "close"

        const val ADMON_AD_TRACK_VIEW_CACHING_CPM = "view_caching_cpm"

        // ADMON_AD_TRACK: RV w2e
        const val ADMON_AD_TRACK_GRANT = "grant"
        const val ADMON_AD_TRACK_GRANT_APPROVED = "grant_approved"
        const val ADMON_AD_TRACK_W2E = "w2e"
        const val ADMON_AD_TRACK_END = "end"

        const val ADMON_AD_TRACK_LOAD = "load"

        // ADMON_AD_TRACK: Banner
        const val ADMON_AD_TRACK_BANNER = "banner"

        // ADMON_AD_TRACK: App Open
        const val ADMON_AD_TRACK_APP_OPEN = "app_open"

        const val ADMON_AD_TRACK_INIT_CALLBACK = "init_callback"
        /**
         * The value differs from AD_TYPE_NAME_INTERSTITIAL only in case, and the same holds for
         * "banner" against AD_TYPE_NAME_BANNER. Plain equality treats each pair as different,
         * while equals(other, ignoreCase = true) treats them as the same.
         */
        const val ADMON_AD_TRACK_INTERSTITIAL = "interstitial"
        const val ADMON_AD_TRACK_LOAD_FAIL = "load_fail"

        // ADMON_AD_TRACK: Mid interstitial
        const val ADMON_AD_TRACK_MID_INTERSTITIAL = "mid_interstitial"

        const val ADMON_AD_TRACK_PAUSE = "pause"
        const val ADMON_AD_TRACK_HIDDEN = "hidden"
        const val ADMON_AD_TRACK_CLICK = "click"
        const val ADMON_AD_TRACK_DESTROY = "destroy"
        const val ADMON_AD_TRACK_AD_TRACKING = "ad_tracking"
        const val ADMON_AD_TRACK_START = "start"

        // ADMON_AD_TRACK: game track
        const val ADMON_AD_TRACK_GAME_SHOW = "game_show"

        const val PRICE_CEILING_INTERSTITIAL = "priceCeilingInterstitial"
        const val IT_CACHING_V1_FEATURE = "itCachingV1"
        const val IT_CACHING_V3_FEATURE = "itCachingV3"
        const val IT_ADS_PERSONALISATION = "itAdsPer"
        /**
         * The same value "iads" is held by TRACK_IADS. AD_EXP_IN_APP_DATA_SHARING_KMP is a
         * different string ("admon_iads").
         */
        const val IADS_FEATURE = "iads"
        const val AD_EXP_IT_ADS_PERSONALISATION = "admon_it_personalization"
        const val AD_RUNTIME_IT_ADS_PERSONALISATION_NON_PAYER_VAR1 = "admon_it_personalisation_non_payer_var1"
        const val AD_RUNTIME_IT_ADS_PERSONALISATION_NON_PAYER_VAR2 = "admon_it_personalisation_non_payer_var2"
        const val AD_RUNTIME_IT_ADS_PERSONALISATION_NON_PAYER_VAR3 = "admon_it_personalisation_non_payer_var3"

        const val AD_RUNTIME_IT_ADS_PERSONALISATION_PAYER_VAR1 = "admon_it_personalisation_payer_var1"
        const val AD_RUNTIME_IT_ADS_PERSONALISATION_PAYER_VAR2 = "admon_it_personalisation_payer_var2"
        const val AD_RUNTIME_IT_ADS_PERSONALISATION_PAYER_VAR3 = "admon_it_personalisation_payer_var3"

        const val AD_RUNTIME_IADS_VAR1 = "admon_iads_set1"
        const val AD_RUNTIME_IADS_VAR2 = "admon_iads_set2"
        const val AD_RUNTIME_IADS_VAR3 = "admon_iads_set3"
        const val AD_RUNTIME_ADMON_MULTIMED_VAR1 = "admon_multimed_var1"
        const val AD_RUNTIME_ADMON_MULTIMED_VAR2 = "admon_multimed_var2"
        const val AD_RUNTIME_ADMON_MULTIMED_VAR3 = "admon_multimed_var3"

        const val SCREEN_TRANSITION_ADS_FEATURE = "sta"
        /**
         * The value is the same as SCREEN_TRANSITION_ADS_FEATURE, so the two constants can be
         * swapped at any use without changing behaviour.
         */
        const val STA_FEATURE = "sta"
        const val STA_SEEN = "STA_SEEN"
        const val STA_PUZZLE_GAP = "STA_PUZ_GAP"
        const val AD_EXP_SCREEN_TRANSITION_ADS = "admon_screen_transition_ads"
        const val AD_RUNTIME_STA_VAR1 = "admon_sta_set1"
        const val AD_RUNTIME_STA_VAR2 = "admon_sta_set2"
        /**
         * INVALID is -1, outside the range of 0 to 2 that the other types use. ANY is its own
         * value, 2, and not INTO (0) and OUT (1) combined as bits, since 0 | 1 gives 1.
         */
        const val SCREEN_TRANSITION_TYPE_INVALID = -1
        const val SCREEN_TRANSITION_TYPE_INTO = 0
        const val SCREEN_TRANSITION_TYPE_OUT = 1
        const val SCREEN_TRANSITION_TYPE_ANY = 2

        /**
         * Failure codes are declared out of numeric order. Sorted, they run from 0 (STA) to 10
         * (PNP_STATUS), each used once. Because 0 belongs to SCREEN_TRANSITION_TRIGGER_FAIL_STA,
         * an Int left at 0 reads as that failure.
         */
        const val SCREEN_TRANSITION_TRIGGER_FAIL_AO = 1
        const val SCREEN_TRANSITION_TRIGGER_FAIL_AUDIO = 2
        const val SCREEN_TRANSITION_TRIGGER_FAIL_IT = 3
        const val SCREEN_TRANSITION_TRIGGER_FAIL_STA = 0
        const val SCREEN_TRANSITION_TRIGGER_FAIL_MP = 5
        const val SCREEN_TRANSITION_TRIGGER_FAIL_RV = 4
        const val SCREEN_TRANSITION_TRIGGER_FAIL_MAX_ADS = 7
        const val SCREEN_TRANSITION_TRIGGER_FAIL_PUZZLE_GAP = 6
        const val SCREEN_TRANSITION_TRIGGER_FAIL_TRANSITION_THRESHOLD = 8
        const val SCREEN_TRANSITION_TRIGGER_FAIL_AD_NOT_AVAILABLE = 9
        const val SCREEN_TRANSITION_TRIGGER_FAIL_PNP_STATUS = 10

        const val ODEEOADS_REWARDED_DEFAULT_ADUNIT = "YOUR_ODEEO_REWARDED_AD_UNIT_ID"
        const val EVTAVIO_SKIPPABLE_DEFAULT_ADUNIT = "evtavioSkippable"
        const val ODEEOADS_SKIPPABLE_DEFAULT_ADUNIT = "YOUR_ODEEO_SKIPPABLE_AD_UNIT_ID"

        const val EVTAVIO_DEFAULT_SKIPPABLE_ADUNITNAME = "AMSK1"
        /**
         * Placement codes run from 1 to 7 with no gap, and placementArray holds every one of them.
         */
        const val GAME_PLACEMENT_INTERSTITIAL = 1
        const val GAME_PLACEMENT_BANNER = 2
        const val GAME_PLACEMENT_REWARDED = 3
        const val GAME_PLACEMENT_APP_OPEN = 4
        const val GAME_PLACEMENT_MID_PUZZLE = 5
        const val GAME_PLACEMENT_AUDIO = 6
        const val GAME_PLACEMENT_SCREEN_TRANSITION = 7

        /**
         * The list starts with BANNER (2) and places SCREEN_TRANSITION (7) before AUDIO (6).
         * Iteration and index reads follow this order, not numeric order. It is built with listOf,
         * so it is read-only through the List type.
         */
        val placementArray = listOf(
            GAME_PLACEMENT_BANNER,
            GAME_PLACEMENT_INTERSTITIAL,
            GAME_PLACEMENT_REWARDED,
            GAME_PLACEMENT_APP_OPEN,
            GAME_PLACEMENT_MID_PUZZLE,
            GAME_PLACEMENT_SCREEN_TRANSITION,
            GAME_PLACEMENT_AUDIO
        )
        /**
         * The list holds six codes: every AD_TYPE constant except AD_TYPE_AUDIO (6). A loop over
         * it never visits 6. Like placementArray, it starts with BANNER (2).
         */
        val adTypeArray = listOf(
            AD_TYPE_BANNER,
            AD_TYPE_INTERSTITIAL,
            AD_TYPE_REWARDED,
            AD_TYPE_APP_OPEN,
            AD_TYPE_AUDIO_REWARDED,
            AD_TYPE_AUDIO_SKIPPABLE
        )
        /**
         * The list holds all seven source codes, but ODEEO (2) comes sixth, after PREBID (6). Any
         * index-based use sees this order.
         */
        val mediationSourceArray = listOf(
            MEDIATION_SOURCE_MAX,
            MEDIATION_SOURCE_PB,
            MEDIATION_SOURCE_LP,
            MEDIATION_SOURCE_ADMOB,
            MEDIATION_SOURCE_PREBID,
            MEDIATION_SOURCE_ODEEO,
            MEDIATION_SOURCE_EVTAVIO
        )
        const val APP_OPEN_CACHING_FEATURE = "appOpenCaching"
        const val AD_TRACK_PRELOAD_REQUEST_START = "preload_request_start"
        const val AD_TRACK_AFTER_LOAD_MULTIPLIER = "after_load_multiplier"
        /**
         * These short track values ("fm1", "fm2") differ from the FLOOR_MULTIPLIER_1 and
         * FLOOR_MULTIPLIER_2 keys ("floor_multiplier_1", "floor_multiplier_2"), so each is used in
         * its own place.
         */
        const val AD_TRACK_FLOOR_MULTIPLIER_1 = "fm1"
        const val AD_TRACK_FLOOR_MULTIPLIER_2 = "fm2"
        const val AD_TRACK_SESSION_START_MULTIPLIER = "session_start_multiplier"
        /**
         * The value is 24 × 60 × 60 × 1000 = 86,400,000. It is declared Long, so DAYS_IN_YEAR *
         * MILLISECONDS_IN_DAY is computed in Long and gives 31,536,000,000. In Int arithmetic that
         * product would overflow past 2,147,483,647.
         */
        const val MILLISECONDS_IN_DAY = 86400000L
        /**
         * A year built from this is always 365 × 86,400,000 ms, which is one day short of a leap
         * year.
         */
        const val DAYS_IN_YEAR = 365

        /**
         * This string is a literal prefix of multi_mediation_LOG_FILTER, POSTBID_LOG_FILTER and
         * AUDIO_LOG_FILTER, so a log search for it also matches all three.
         */
        const val LOG_FILTER = "mediation log: adsSdk: "
        /**
         * Maps lower-case keys with no spaces to short codes. Several keys share one code; for
         * example, the first two entries both give "aps", so the map cannot be inverted without
         * loss. Every value but "odeeo" is three letters. Lookup with [] is exact and
         * case-sensitive, and returns null for any unlisted or mixed-case name.
         */
        val NETWORK_NAMES_ABBREVIATIONS = mapOf(
            "amazonadmarketplace" to "aps",
            "aps" to "aps",
            "dtexchange" to "fyb",
            "fyber" to "fyb",
            "liftoffmonetize" to "vun",
            "vungle" to "vun",
            "admanager" to "adx",
            "googleadmanager" to "adx",
            "admob" to "adm",
            "applovin" to "apl",
            "applovindirectsold" to "apl",
            "applovinexchange" to "apl",
            "bidmachine" to "bid",
            "chartboost" to "cbt",
            "facebook" to "fan",
            "googleadmob" to "adm",
            "draratix" to "hyp",
            "inmobi" to "inm",
            "inmobicustomnetwork" to "inm",
            "ironsource" to "irn",
            "mintegral" to "min",
            "mobilefuse" to "mob",
            "moloco" to "mol",
            "odeeo" to "odeeo",
            "unityads" to "uni",
            "verve" to "pub",
            "smaato" to "sma",
            "evtavio" to "amb",
            "pangle" to "pan",
            "bigo" to "big",
            "ogury" to "ogu",
            "tapjoy" to "tap",
        )

        const val APPLOVIN_MEDIATION_KEY = "YOUR_APPLOVIN_SDK_KEY"

        const val JAM_ODEEO_KEY = "YOUR_ODEEO_APP_KEY"

        const val JAM_EVTAVIO_KEY = "YOUR_EVTAVIO_API_KEY"

        const val ADMOB_PRELOADING = "admonPreloading"

        const val AUDIO_JSON_ADUNITS = "audio_json_adunits"

        /**
         * This filter and the postBid and audioads filters below repeat LOG_FILTER's text as a
         * literal instead of building on that constant. Editing LOG_FILTER alone breaks the shared
         * prefix.
         */
        const val multi_mediation_LOG_FILTER = "mediation log: adsSdk: multiMediation: "

        const val POSTBID_LOG_FILTER = "mediation log: adsSdk: postBid: "

        const val AUDIO_LOG_FILTER = "mediation log: adsSdk: audioads: "

        const val TRACK_SCREEN_TRANSITION = "screen_transition"

        const val TRACK_HISTORIC_PLACEMENT_TRACKING = "historic_placement_tracking"

        const val TRACK_HISTORIC_DEBUG = "historic_debug"

        const val BANNER_IMPRESSION_LIMIT = 500
        const val DATA_LIMIT = 100
        const val RUNTIME_ADMON_W2E_VARIABLE_REWARD_NON_PAYER_VAR1 = "admon_non_payer_var_reward_set1"
        const val RUNTIME_ADMON_W2E_VARIABLE_REWARD_NON_PAYER_VAR2 = "admon_non_payer_var_reward_set2"
        const val RUNTIME_ADMON_W2E_VARIABLE_REWARD_NON_PAYER_VAR3 = "admon_non_payer_var_reward_set3"
        const val IADS_INMOBI_FULL_SCREEN_THRESHOLD = 10
        const val IADS_INMOBI_BANNER_THRESHOLD = 50
        const val AD_EXP_POST_BID = "admon_postbid"
        const val AD_RUNTIME_ADMON_MULTI_BANNER_SET1 = "admon_multi_banner_set1"
        const val AD_RUNTIME_ADMON_MULTI_BANNER_SET2 = "admon_multi_banner_set2"
        const val AD_RUNTIME_ADMON_MULTI_BANNER_SET3 = "admon_multi_banner_set3"
        const val AD_RUNTIME_ADMON_MULTI_INTER_SET1 = "admon_multi_inter_set1"
        const val AD_RUNTIME_ADMON_MULTI_INTER_SET2 = "admon_multi_inter_set2"
        const val AD_RUNTIME_ADMON_MULTI_INTER_SET3 = "admon_multi_inter_set3"
        const val AD_RUNTIME_ADMON_MULTI_W2E_SET1 = "admon_multi_w2e_set1"
        const val AD_RUNTIME_ADMON_MULTI_W2E_SET2 = "admon_multi_w2e_set2"
        const val AD_RUNTIME_ADMON_MULTI_W2E_SET3 = "admon_multi_w2e_set3"
        const val W2E_VARIABLE_REWARD = "w2evrw"
        /**
         * The value is the same as AD_EXP_W2E_VARIABLE_REWARD, while W2E_VARIABLE_REWARD is a
         * different, shorter key ("w2evrw").
         */
        const val TRACK_W2E_VARIABLE_REWARD = "w2e_variable_reward"
        const val AD_RUNTIME_APS_W2E = "aapsev_rv_psg"
        const val AD_RUNTIME_APS_INTERSTITIAL = "aapsev_it_psg"
        const val AD_RUNTIME_APS_BANNER = "aapsev_bn_psg"
        const val DOUBLE_BANNERS_FOR_TABLETS = "dbft"
        const val AD_RUNTIME_DOUBLE_BANNERS_FOR_TABLETS_SET1 = "admon_2_banner_on_tablets_set1"
        const val AD_RUNTIME_DOUBLE_BANNERS_FOR_TABLETS_SET2 = "admon_2_banner_on_tablets_set2"
        const val USER_TYPE_BANNER_TABLET = "BANNER_TABLET"
        const val AD_RUNTIME_AUDIO_ADS_CACHING_SET2 = "admon_audio_caching_new_set2"
        const val AD_RUNTIME_AUDIO_ADS_CACHING_SET1 = "admon_audio_caching_new_set1"
        const val MULTI_MED_IT_CACHING = "multiMediationItCaching"
        const val AD_TRACK_REQUEST_FAILED = "request_failed"
        const val AD_TRACK_REQUEST_TIMEOUT = "request_timeout"
        const val AD_TRACK_PLACEMENT_TYPE_INFO = "placement_type_info"
        const val AD_TRACK_AD_TRACKING_ADMON = "ad_tracking_admon"
        const val AD_TRACK_AMPRELOAD = "ad_tracking_ampreload"
        const val AD_TRACK_AD_NOT_LOADED = "ad_not_loaded"
        const val AD_TRACK_AD_NOT_HIGHEST = "ad_not_highest"
        const val AD_TRACK_AD_UNIT_INITIALIZE = "ad_unit_initialize"
        const val AD_TRACKING_MULTIPLE_BANNERS = "multiple_banners"
        const val AD_TRACK_AD_TRACKING_CREATIVE = "ad_tracking_creative"
        const val AD_TRACK_LOGO_POSITION = "logo_position"

        const val AD_ERROR_UNSPECIFIED = "error_unspecified"

        const val AD_TRACKING_MAX = "ad_tracking_max"

        const val AD_TRACKING_PB = "ad_tracking_pb"

        const val AD_TRACKING_DEBUG = "ad_tracking_debug"

        const val AD_EXP_ADMON_MULTI_MEDIATION = "admon_multi_mediation_v2"
        const val AD_EXP_ADMON_MULTI_MEDIATION_DT = "admon_multi_mediation_dt_v2"

        const val AD_EXP_ADMON_MULTI_MED_BANNER_PSG = "admon_multi_mediation_banner_psg"
        const val AD_EXP_ADMON_MULTI_MED_INTER_PSG = "admon_multi_mediation_inter_psg"
        const val AD_EXP_ADMON_MULTI_MED_W2E_PSG = "admon_multi_mediation_w2e_psg"
        const val AD_EXP_ADMON__MULTI_MED_APPOPEN_PSG = "admon_multi_mediation_appopen_psg"

        const val RUNTIME_ADMON_W2E_VARIABLE_REWARD_PAYER_VAR1 = "admon_payer_var_reward_set1"
        const val RUNTIME_ADMON_W2E_VARIABLE_REWARD_PAYER_VAR2 = "admon_payer_var_reward_set2"
        const val RUNTIME_ADMON_W2E_VARIABLE_REWARD_PAYER_VAR3 = "admon_payer_var_reward_set3"

        const val AD_EXP_W2E_VARIABLE_REWARD = "w2e_variable_reward"
        const val AD_EXP_W2E_LETTER_REVEAL_V2 = "w2e_letter_reveal_v2"
        const val AD_EXP_AUDIO_ADS_CACHING = "admon_audio_ads_caching"
        const val W2E_LETTER_REVEAL_V2_FEATURE = "w2elrv2"
        const val AD_EXP_IN_APP_DATA_SHARING_KMP = "admon_iads"
        const val AD_RUNTIME_W2E_LETTER_REVEAL_V2_VAR1 = "w2e_letter_reveal2_var1"
        const val AD_RUNTIME_W2E_LETTER_REVEAL_V2_VAR2 = "w2e_letter_reveal2_var2"
        const val AD_RUNTIME_W2E_LETTER_REVEAL_V2_VAR3 = "w2e_letter_reveal2_var3"
        const val AD_RUNTIME_W2E_LETTER_REVEAL_V2_IOS_VAR1 = "w2e_letter_reveal2_ios_var1"
        const val AD_RUNTIME_W2E_LETTER_REVEAL_V2_IOS_VAR2 = "w2e_letter_reveal2_ios_var2"
        const val AD_RUNTIME_W2E_LETTER_REVEAL_V2_IOS_VAR3 = "w2e_letter_reveal2_ios_var3"
        const val DOUBLE_BANNERS_POSITION_LEFT = "left"
        const val DOUBLE_BANNERS_POSITION_RIGHT = "right"
        /**
         * Positions run from 1 to 10, each used once. No position is 0, so an Int left at 0
         * matches none of them.
         */
        const val AUDIO_UI_CENTER_RIGHT = 1
        const val AUDIO_UI_CENTER_LEFT = 2
        const val AUDIO_UI_TOP_RIGHT = 3
        const val AUDIO_UI_TOP_LEFT = 4
        const val AUDIO_UI_BOTTOM_RIGHT = 5
        const val AUDIO_UI_BOTTOM_LEFT = 6
        const val AUDIO_UI_TOP_CENTER = 7
        const val AUDIO_UI_BOTTOM_CENTER = 8
        const val AUDIO_UI_BANNER_LEFT = 9
        const val AUDIO_UI_BANNER_RIGHT = 10

        const val ADMON_AD_TRACK_AUDIO_ADS = "audioAds"
        const val ADMON_AD_TRACK_AUDIO_ADS_SKIPPABLE = "audio_skippable"
        const val ADMON_AD_TRACK_AUDIO_ADS_REWARDED = "audio_rewarded"
        /**
         * Game ids are distinct but not contiguous (9, 11, 14, 15, 17, 22, 31) and are declared
         * out of numeric order.
         */
        const val JAM_GID = 11
        const val TRIP_GID = 9
        const val BLISS_GID = 14
        const val PLANET_GID = 15
        const val EXPLORER_GID = 17
        const val TOUR_GID = 31
        const val SEARCH_GID = 22

        const val AD_TRACKING_FAIL = "fail"

        const val AD_TRACKING_SUCCESS = "success"

        const val AD_TRACKING_COMPLETE = "complete"

        const val TRACK_MAX_ILRD = "max_ilrd"
        /**
         * The value is the same as IADS_FEATURE, so a string alone cannot tell the track event
         * from the feature key.
         */
        const val TRACK_IADS = "iads"

        const val TRACK_IT_PERSONALISATION = "it_personalization"

        const val TRACK_CASH = "cash"

        const val TRACK_VALUES = "values"

        const val TRACK_ELIGIBILITY = "eligibility"

        const val TRACK_USER_ELIGIBILITY = "user_eligibility"

        const val TRACK_USER_FREQUENCY_INCREASES = "user_frequency_increase"

        const val TRACK_ADMOB_ILRD = "admob_ilrd"

        const val TRACK_EVTAVIO_ILRD = "evtavio_ilrd"

        const val TRACK_RUNTIME_ERROR = "runtime_error"

        const val TRACK_ODEEO_ILRD = "odeeo_ilrd"

        const val TRACK_CODE_INIT_CALLBACK = "code_init_callback"

        const val TRACK_POSTBID_ILRD = "postbid_ilrd"

        const val IADS_INMOBI_CATEGORY_DOLPHIN = "dolphin"

        const val IADS_INMOBI_CATEGORY_SHARK = "shark"

        const val IADS_INMOBI_CATEGORY_WHALE = "whale"

        const val IADS_INMOBI_CATEGORY_MINNOW = "minnow"

        const val TRACK_STA_TRANSITION_ELIGIBILITY_FAIL = "transition_eligibility_fail"

        const val TRACK_STA_TRIGGER_FAIL = "trigger_fail"

        /**
         * The value "postBid" differs only in case from MEDIATION_SOURCE_NAME_POSTBID ("POSTBID").
         * It is also a different string from the "postBid: " part inside POSTBID_LOG_FILTER.
         */
        const val POSTBID_FEATURE = "postBid"
    }
}
