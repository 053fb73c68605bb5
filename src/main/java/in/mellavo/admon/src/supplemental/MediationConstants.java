/*
 * Collects the shared constants of the ad mediation layer in one class with no methods: ad type
 * and placement codes, tracking event tags, experiment and runtime-variant keys, stored-value
 * keys, file names and per-network codes. Other classes read these fields directly. The only state
 * built at class initialization is two three-pair config maps, one network-name abbreviation map
 * and one mutable list; one string field is non-final. Every static final String or int whose
 * initializer is a literal or constant expression is a compile-time constant, so its value is
 * copied into each class that reads it, and changing it takes effect only where those classes are
 * recompiled. The abbreviation map at the end has 32 entries with distinct lowercase, space-free
 * keys, several mapping to one code, so a lookup hits only a name already written that way and a
 * code cannot be traced back to a single key.
 */
package in.mellavo.admon.src.supplemental;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds only public static fields and declares no constructor, so Java supplies a public
 * no-argument one; no caller ever needs an instance to read a value.
 */
public class MediationConstants {

    /**
     * These uppercase type names are the same text as the AD_UNIT_NAME_ constants and REWARDED
     * further down, so comparing a value from one family with the other using equals succeeds.
     */
    public static final String AD_TYPE_NAME_BANNER = "BANNER";
    public static final String AD_TYPE_NAME_INTERSTITIAL = "INTERSTITIAL";
    /**
     * Unlike its uppercase neighbours this value is lowercase and is the same text as TRACK_ODEEO
     * and as the self-mapped key in the abbreviation map, so a string equal to it cannot tell an
     * ad type name from that tracking tag.
     */
    public static final String AD_TYPE_NAME_AUDIO_SKIPPABLE = "odeeo";
    public static final String AD_TYPE_NAME_REWARDED = "REWARDED";
    public static final String AD_TYPE_NAME_APP_OPEN = "APP_OPEN";
    public static final String AD_TYPE_NAME_AUDIO_REWARDED = "AUDIO_REWARDED";
    /**
     * The value of TRACK_IT_COOLDOWN_TIME is a prefix of this key, so the two must be compared
     * with equals; a startsWith test on it_cooldown_time matches both.
     */
    public static final String IT_AD_COOLDOWN_LEFT_STORE = "it_cooldown_time_left";
    /**
     * The code gives this number no unit; as a compile-time constant, a new value reaches only the
     * classes recompiled against it.
     */
    public static final int IT_AD_DEFAULT_TIME = 7;

    public static final String TAG = "admon";

    /**
     * Shown-event names mix styles (appOpen, the bare abbreviations IT and RV, snake_case for the
     * rest), and any comparison against them is on exact text, so each has to be used exactly as
     * written.
     */
    public static final String APP_OPEN_SHOWN_EVENT = "appOpen";
    public static final String IT_SHOWN_EVENT = "IT";
    public static final String RV_SHOWN_EVENT = "RV";
    public static final String MID_PUZZLE_AD_SHOWN_EVENT = "mid_puzzle_ad";
    public static final String SCREEN_TRANSITION_AD_SHOWN_EVENT = "screen_transition_ad";
    public static final String BANNER_CLICK_EVENT = "banner_click";
    public static final String OTHER_SCREEN_SHOWN_EVENT = "other_screens";
    public static final String ACTUAL_MINIMIZE_EVENT = "actual_minimize";
    /**
     * The value reads repeated_anr_occured while the name says NO_DATA_ANR, so searching by value
     * is the way to find where it is written or read.
     */
    public static final String NO_DATA_ANR_EVENT = "repeated_anr_occured";
    public static final String TIME_SINCE_LAST_AUDIO_STORE = "time_since_last_audio";

    /**
     * These five keys differ only after time_since_last_, so a key built by appending a suffix
     * hits one of them only with exactly it, mp, ao, rv or sta; the audio key above follows the
     * same pattern with audio.
     */
    public static final String TIME_SINCE_LAST_IT_STORE = "time_since_last_it";
    public static final String TIME_SINCE_LAST_MP_STORE = "time_since_last_mp";
    public static final String TIME_SINCE_LAST_AO_STORE = "time_since_last_ao";
    public static final String TIME_SINCE_LAST_RV_STORE = "time_since_last_rv";
    public static final String TIME_SINCE_LAST_STA_STORE = "time_since_last_sta";
    public static final String LAST_APP_START_TIME_STORE = "last_app_start_time";
    public static final String LAST_APP_PAUSE_TIME_STORE = "last_app_pause_time";
    public static final String LAST_APP_RESUME_TIME_STORE = "last_app_resume_time";
    public static final String LAST_AUDIO_CLOSE_TIMESTAMP_STORE = "last_audio_close_timestamp";
    /**
     * Camel-case value, unlike the snake_case tags around it; TRACK_ERROR further down is the
     * separate value error, and neither equals the other even ignoring case.
     */
    public static final String PLAYBACK_ERR = "PlaybackErr";
    public static final String TRACK_AD_DESTROY = "ad_destroy";

    public static final String TRACK_UID = "uid";

    // Track Constants for the Admon kit
    public static final String TRACK_INIT_REQUEST = "init_request";
    /**
     * Success and fail share the init_ prefix with the request, callback and status tags here, so
     * matching on init_ alone catches all five.
     */
    public static final String TRACK_INIT_SUCCESS_CALLBACK = "init_success";
    public static final String TRACK_INIT_FAIL_CALLBACK = "init_fail";
    /**
     * The bare word load is a prefix of load_status, load_success, load_s_fail and load_fail below
     * and of load_max further down, so only an exact comparison isolates it.
     */
    public static final String TRACK_LOAD = "load";
    public static final String TRACK_INIT_CALLBACK = "init_callback";
    public static final String TRACK_MAX_ILRD = "max_ilrd";
    public static final String TRACK_AUDIO_ILRD = "audio_ilrd";
    public static final String TRACK_GAME_INIT_CALLBACK = "game_init_callback";
    public static final String TRACK_INIT_STATUS = "init_status";
    public static final String TRACK_AVAILABLE = "available";
    public static final String TRACK_NOT_AVAILABLE = "not_available";
    public static final String TRACK_FETCH_ERROR = "fetch_error";

    /**
     * view_request, view_retry, view_error and view_fail, like view_cpm and view_caching_cpm
     * further down, all begin with the bare TRACK_VIEW value, while game_view_request does not.
     */
    public static final String TRACK_VIEW_REQUEST = "view_request";
    public static final String TRACK_VIEW_RETRY = "view_retry";
    public static final String TRACK_VIEW_ERROR = "view_error";
    public static final String TRACK_VIEW_FAIL = "view_fail";

    public static final String TRACK_MAX_MEDIATION = "max_mediation";

    public static final String TRACK_LOAD_STATUS = "load_status";
    public static final String TRACK_LOAD_SUCCESS = "load_success";
    /**
     * The abbreviated load_s_fail and the plain load_fail two lines down are different strings,
     * and swapping them changes which tag a reader sees.
     */
    public static final String TRACK_LOAD_SUCCESS_FAIL = "load_s_fail";
    public static final String TRACK_LOAD_FAIL = "load_fail";
    public static final String TRACK_REQUEST_FAIL = "request_fail";
    public static final String TRACK_SHOW = "show";
    public static final String TRACK_VIEW = "view";
    public static final String TRACK_AUDIO_MOB = "audio_mob";
    public static final String TRACK_CLICK = "click";
    public static final String TRACK_HIDDEN = "hidden";
    public static final String TRACK_FETCH = "fetch";
    public static final String TRACK_DEBUG = "debug";
    public static final String TRACK_START = "start";
    public static final String TRACK_MID_INTERSTITIAL = "mid_interstitial";
    public static final String TRACK_APP_OPEN = "app_open";
    /**
     * banner and, a line down, interstitial are the same text as the CUSTOM_ADAPTER_ banner and
     * interstitial ad types, so one string serves as both a tracking tag and an adapter ad type;
     * audio has no such twin.
     */
    public static final String TRACK_BANNER = "banner";
    public static final String TRACK_INTERSTITIAL = "interstitial";
    public static final String TRACK_AUDIO = "audio";

    /**
     * completed and video_completed in this group are different strings, so an equals check for
     * one never catches the other, although an endsWith completed check would catch both.
     */
    public static final String TRACK_LOGO_POSITION = "logo_position";
    public static final String TRACK_MUTE = "mute";
    public static final String TRACK_PAUSE = "pause";
    public static final String TRACK_RESUME = "resume";
    public static final String TRACK_COMPLETED = "completed";
    public static final String TRACK_CLOSE = "close";
    public static final String TRACK_STOPPED = "stopped";
    public static final String TRACK_END = "end";
    public static final String TRACK_ERROR = "error";
    public static final String TRACK_SKIPPED = "skipped";
    public static final String TRACK_VIDEO_COMPLETE = "video_completed";

    public static final String TRACK_ODEEO = "odeeo";
    public static final String TRACK_EXCEPTION = "exception";
    /**
     * failed here and fail a few lines down are separate tags, as are success and pass, so the
     * exact one the reader of the event expects must be used.
     */
    public static final String TRACK_FAILED = "failed";
    public static final String TRACK_SUCCESS = "success";
    public static final String TRACK_GRANT = "grant";
    public static final String TRACK_GRANT_APPROVED = "grant_approved";
    public static final String TRACK_NO_INTERNET = "no_internet";
    public static final String TRACK_PASS = "pass";
    public static final String TRACK_FAIL = "fail";
    public static final String TRACK_MOBILE_DATA = "mobile_data";
    public static final String TRACK_NOT_SHOWN_RETRY = "not_shown_retry";
    public static final String TRACK_REQUEST = "request";
    public static final String TRACK_WIFI = "wifi";
    /**
     * retry ends delayed_retry, not_shown_retry, show_fail_retry and view_retry as well, so
     * endsWith matching on it catches all five.
     */
    public static final String TRACK_RETRY = "retry";
    public static final String TRACK_DELAYED_RETRY = "delayed_retry";
    public static final String TRACK_SHOW_FAIL_RETRY = "show_fail_retry";
    /**
     * The value says crashes in the plural while the name says CRASH, so search by value when
     * tracing it.
     */
    public static final String TRACK_AD_CRASH_BOUNCE = "ad_crashes_bounce";
    public static final String TRACK_NEW = "new";
    public static final String TRACK_CONSENT = "consent";
    public static final String TRACK_CONSENT_SDK = "consent_sdk";
    public static final String TRACK_SAVED = "saved";
    public static final String TRACK_HARD_LAUNCH = "hard_launch";
    /**
     * normal is a prefix of normal_init on the next line, so only an exact comparison separates
     * the plain launch tag from the init one.
     */
    public static final String TRACK_NORMAL = "normal";
    public static final String TRACK_NORMAL_INIT = "normal_init";
    public static final String TRACK_SOFT_LAUNCH = "soft_launch";
    public static final String TRACK_SESSION_START = "session_start";

    public static final String TRACK_CUSTOM_ADUNIT_INIT = "custom_ad_unit_init";
    /**
     * ad_unit_init ends custom_ad_unit_init on the line above, and ad_unit_de_init contains
     * de_init, which also starts the two low-end-mode tags further down.
     */
    public static final String TRACK_AD_UNIT_INIT = "ad_unit_init";
    public static final String TRACK_AD_UNIT_DE_INIT = "ad_unit_de_init";
    public static final String TRACK_ADS_SDK_INIT = "ads_sdk_init";

    /**
     * This value is a prefix of the ad_tracking_ values that follow in this group and of
     * ad_tracking_dev further down, so each must be matched exactly; ad_tracking_pb_old is the
     * value behind TRACK_AD_TRACKING_PB even though the name has no old.
     */
    public static final String TRACK_AD_TRACKING = "ad_tracking";
    public static final String TRACK_AD_TYPE_OFFERWALL = "offerwall";
    public static final String TRACK_AD_TRACKING_CREATIVE = "ad_tracking_creative";
    public static final String TRACK_AD_TRACKING_DEBUG = "ad_tracking_debug";
    public static final String TRACK_AD_TRACKING_MAX = "ad_tracking_max";
    public static final String TRACK_AD_TRACKING_MAX_L = "ad_tracking_max_l";
    public static final String TRACK_AD_TRACKING_PB = "ad_tracking_pb_old";
    public static final String TRACK_AD_TRACKING_OFFERWALL = "ad_tracking_offerwall";
    public static final String TRACK_AUDIO_AD = "ad_tracking_audio";
    public static final String TRACK_AD_TRACKING_IS = "ad_tracking_is";
    public static final String TRACK_AD_TRACKING_ID = "ad_tracking_id";
    public static final String AD_TRACK_INIT_CALLBACK_ECA = "init_callback_eca";

    /**
     * memory_tracking is a prefix of memory_tracking_session_start on the next line.
     */
    public static final String TRACK_MEMORY = "memory_tracking";
    public static final String TRACK_MEMORY_SESSION_START = "memory_tracking_session_start";
    public static final String TRACK_REASON_QUEUE_EMPTY = "queue_empty";
    public static final String TRACK_REASON_LOW_MEMORY_0R_MEMORY_THRESHOLD = "low_memory_or_memory_threshold";
    public static final String TRACK_LOW_MEMORY_MODE = "low_memory_mode";
    /**
     * de_init_low_end_mode is a prefix of its _exit counterpart on the next line, so startsWith on
     * the first matches both.
     */
    public static final String TRACK_DEINIT_LOW_END_MODE = "de_init_low_end_mode";
    public static final String TRACK_DEINIT_LOW_END_MODE_EXIT = "de_init_low_end_mode_exit";
    public static final String TRACK_SELECTIVE_INIT = "selective_init";

    public static final String TRACK_PUZZLE_CLEAR = "puzzle_clear";
    public static final String TRACK_SHOW_AUDIO_CPM = "show_audio_cpm";
    public static final String TRACK_AD_EXCEED_NOT_SHOWN = "ad_exceed_not_shown";
    public static final String TRACK_AD_SHOWN = "ad_shown";
    public static final String TRACK_AD_SOUND = "ad_sound";
    public static final String TRACK_SOUND = "sound_tracking";

    /**
     * Both status tags end in _status like load_status, init_status and json_download_status, so a
     * suffix test cannot tell these families apart.
     */
    public static final String TRACK_AD_SEQUENTIAL_STATUS = "sequential_status";
    public static final String TRACK_AD_AUTO_RETRIES_STATUS = "autoretries_status";
    public static final String AD_TRACK_LOAD_MAX = "load_max";
    public static final String AD_TRACK_MAX_ADS_LOADED = "max_ads_loaded";
    /**
     * The value carries spinner_w2e_cooldown while the name only says SPINNER, so search by value
     * when tracing its uses.
     */
    public static final String TRACK_AD_SPINNER = "spinner_w2e_cooldown";

    /**
     * im and mf repeat the values of EID_NETWORK_INMOBI and EID_NETWORK_MOBILEFUSE below, so a
     * lone two-letter code does not say which family produced it; od and al have no EID twin.
     */
    public static final String TRACK_UID_INMOBI_NOTATION = "im";
    public static final String TRACK_UID_MOBILEFUSE_NOTATION = "mf";
    public static final String TRACK_UID_ODEEO_NOTATION = "od";
    public static final String TRACK_UID_APPLOVIN_NOTATION = "al";

    public static final String TRACK_IT_COOLDOWN_TIME = "it_cooldown_time";
    public static final String TRACK_IT_SHOW_REQUEST = "it_show_request";
    /**
     * Both values start with show_request_ and lack the it_ prefix of the two keys above, so only
     * an exact comparison separates sent from not sent.
     */
    public static final String TRACK_IT_SHOW_REQUEST_SENT = "show_request_sent";
    public static final String TRACK_IT_SHOW_REQUEST_NOT_SENT = "show_request_not_sent";
    public static final String TRACK_GAME_VIEW_REQUEST = "game_view_request";

    public static final String TRACK_VIEW_CPM = "view_cpm";

    public static final String TRACK_RV_IN_IT_ELIGIBILITY = "rv_in_it_eligibility";
    /**
     * This value is a prefix of both cash-grant tags below, and the fail tag extends the grant tag
     * with _fail, so startsWith on the grant tag matches both.
     */
    public static final String TRACK_TAPJOY = "tapjoy";
    public static final String TRACK_TAPJOY_CASH_GRANT = "tapjoy_cash_grant";
    public static final String TRACK_TAPJOY_CASH_GRANT_FAIL = "tapjoy_cash_grant_fail";

    /**
     * Plain equals does not match this against GAME_PLACEMENT_NAME_SCREEN_TRANSITION, which is the
     * same word in uppercase, but equalsIgnoreCase does; screen_transition_ad, the shown event,
     * also starts with this value.
     */
    public static final String TRACK_SCREEN_TRANSITION = "screen_transition";

    public static final String TRACK_AIRPLANE_MODE_ON = "airplane_mode_on";
    public static final String TRACK_AIRPLANE_MODE_OFF = "airplane_mode_off";

    public static final String TRACK_AD_VIEW_CACHING_CPM = "view_caching_cpm";
    public static final String TRACK_BANNER_START = "banner_start";

    public static final String TRACK_GENERATE_IDENTITY = "generate_identity";
    /**
     * The same text as REQUEST_ENRICHMENT_STORE, so this tracking tag and that stored-value key
     * cannot be told apart by value.
     */
    public static final String TRACK_REQUEST_ENRICHMENT = "request_enrichment";

    public static final String TRACK_PCF_SET = "pcf_set";

    /**
     * These per-type init tags end in _init like normal_init, ad_unit_init and selective_init, so
     * suffix matching cannot isolate them; rewarded_video_init spells out its type where the other
     * three use one short word.
     */
    public static final String TRACK_MEDIATION_APP_OPEN_INIT = "app_open_init";
    public static final String TRACK_MEDIATION_INTERSTITIAL_INIT = "interstitial_init";
    public static final String TRACK_MEDIATION_REWARDED_INIT = "rewarded_video_init";
    public static final String TRACK_MEDIATION_BANNER_INIT = "banner_init";

    /**
     * These lowercase plurals never equal the uppercase MULTIPLE_BANNER and MULTIPLE_INTERSTITIAL
     * further down, even with equalsIgnoreCase, because banners and interstitials end in s.
     */
    public static final String TRACK_MULTIPLE_BANNERS = "multiple_banners";
    public static final String TRACK_BANNER_UNIT_CHANGED = "banner_unit_changed";
    public static final String TRACK_MULTIPLE_INTERSTITIALS = "multiple_interstitials";

    public static final String TRACK_PRICE_FLOOR_INTERSTITIAL = "price_floor_interstitial";

    /**
     * w2e here and W2E further down differ only by case: equals returns false and equalsIgnoreCase
     * returns true.
     */
    public static final String TRACK_W2E = "w2e";

    /**
     * Variant strings for these experiment keys live in the RUNTIME_ groups and do not always
     * extend the key: EXP_ADMON_IT_AD_ON_TIME is admon_it_time_only_cooldown while its variants
     * read admon_it_time_cooldown_set_1 to _3.
     */
    public static final String EXP_ADMON_SEQUENTIAL_LOADING = "admon_sequential_loading";
    public static final String EXP_ADMON_W2E_MAX = "admon_w2e_max";
    public static final String EXP_ADMON_INTER_MAX = "admton_inter_max";
    public static final String EXP_ADMON_APP_OPEN_MAX = "admon_appopen_max";
    public static final String EXP_ADMON_BANNER_MAX = "admon_banner_max";
    public static final String EXP_ADMON_REQUEST_ENRICHMENT = "admon_eid_enrichment";
    public static final String EXP_ADMON_IT_AD_ON_TIME = "admon_it_time_only_cooldown";
    /**
     * The value says w2e where the name says VIDEO; its runtime variants w2e_surfacing_var1 and
     * _var2 follow the value and drop the admon_ prefix.
     */
    public static final String EXP_ADMON_VIDEO_SURFACING = "admon_w2e_surfacing";
    public static final String EXP_ADMON_BANNER_SURFACING = "admon_banner_surfacing";
    public static final String EXP_ADMON_INTERSTITIAL_SURFACING = "admon_inter_surfacing";
    public static final String EXP_ADMON_OFFERWALL_SURFACING = "admon_offerwall_surfacing";
    public static final String EXP_ADMON_SELECTIVE_INIT_NEW = "admon_selective_init_new";
    public static final String EXP_ADMON_SHOW_BANNER_CALL = "admon_show_banner_call";
    public static final String EXP_ADMON_SPINNER_OPTS = "admon_spinner_opts";
    public static final String EXP_ADMON_OFFERWALL_TAPJOY = "admon_offerwall_tapjoy";
    public static final String EXP_ADMON_ADS_LOADING_NUDGE = "admon_ads_loading_nudge";
    /**
     * TRACK_ADS_SDK_INIT is this value without admon_, and appending _var1 or _var2 to this value
     * gives the two RUNTIME_ADMON_ADS_SDK_INIT keys.
     */
    public static final String EXP_ADMON_ADS_SDK_INIT = "admon_ads_sdk_init";
    public static final String EXP_ADMON_LIMITED_AD_TYPES_INIT = "admon_limited_ad_types_init";
    public static final String EXP_ADMON_BANNER_RETRY_NEW = "admon_banner_retry_new";
    public static final String EXP_ADMON_UID_INTEGRATION = "admon_uid_integration";
    public static final String EXP_ADMON_INTER_FORCE_CLOSE = "admon_inter_force_close";
    public static final String EXP_ADMON_W2E_FORCE_CLOSE = "admon_w2e_force_close";
    public static final String EXP_ADMON_ADS_SOUND = "admon_ad_sound";



    /**
     * Control is 0 and numbered variants are 1 to 3; the UI_ constants reuse 1 to 3 for other
     * meanings, so 2 is both EXP_VAR_2 and UI_BANNER_OVERLAP and an int alone does not say which
     * family it came from.
     */
    public static final int EXP_VAR_CONTROL = 0;
    public static final int EXP_VAR_1 = 1;
    public static final int EXP_VAR_2 = 2;
    public static final int EXP_VAR_3 = 3;
    public static final int UI_VAR_1 = 1;
    public static final int UI_BANNER_OVERLAP = 2;
    public static final int UI_TOP_CENTER = 3;

    /**
     * Runtime keys mostly come as a variant and a control pair; in the ECA group the names spell
     * out CONTROL, but the values still end in _cont.
     */
    public static final String RUNTIME_ADMON_APP_OPEN_CACHING_VAR = "admon_appopen_caching_var";
    public static final String RUNTIME_ADMON_APP_OPEN_CACHING_CONT = "admon_appopen_caching_cont";
    public static final String RUNTIME_ADMON_ECA_BANNER_VAR = "admon_eca_banner_var";
    public static final String RUNTIME_ADMON_ECA_BANNER_CONTROL = "admon_eca_banner_cont";
    public static final String RUNTIME_ADMON_ECA_INTER_VAR = "admon_eca_inter_var";
    public static final String RUNTIME_ADMON_ECA_INTER_CONTROL = "admon_eca_inter_cont";
    public static final String RUNTIME_ADMON_ECA_W2E_VAR = "admon_eca_w2e_var";
    public static final String RUNTIME_ADMON_ECA_W2E_CONTROL = "admon_eca_w2e_cont";
    public static final String RUNTIME_ADMON_ICA_BANNER_VAR = "admon_ica_banner_var";
    public static final String RUNTIME_ADMON_ICA_BANNER_CONT = "admon_ica_banner_cont";
    /**
     * The values abbreviate: INTERSTITIAL becomes inter and REWARDED becomes w2e, in the same way
     * as the ECA values above rather than as the constant names.
     */
    public static final String RUNTIME_ADMON_ICA_INTERSTITIAL_VAR = "admon_ica_inter_var";
    public static final String RUNTIME_ADMON_ICA_INTERSTITIAL_CONT = "admon_ica_inter_cont";
    public static final String RUNTIME_ADMON_ICA_REWARDED_VAR = "admon_ica_w2e_var";
    public static final String RUNTIME_ADMON_ICA_REWARDED_CONT = "admon_ica_w2e_cont";

    public static final String RUNTIME_ADMON_ADS_LOADING_NUDGE_VAR1 = "admon_ads_loading_nudge_var1";
    public static final String RUNTIME_ADMON_ADS_LOADING_NUDGE_VAR2 = "admon_ads_loading_nudge_var2";

    public static final String RUNTIME_ADMON_BANNER_RETRY_VAR1 = "admon_banner_retry_var1";
    public static final String RUNTIME_ADMON_BANNER_RETRY_VAR2 = "admon_banner_retry_var2";

    public static final String RUNTIME_ADMON_LIMITED_AD_TYPES_INIT_VAR1 = "admon_limited_ad_types_init_var1";
    public static final String RUNTIME_ADMON_LIMITED_AD_TYPES_INIT_VAR2 = "admon_limited_ad_types_init_var2";
    /**
     * The country keys put country_ before the var suffix; all four limited-ad-types keys start
     * with the EXP_ADMON_LIMITED_AD_TYPES_INIT value.
     */
    public static final String RUNTIME_ADMON_LIMITED_AD_TYPES_INIT_COUNTRY_VAR1 = "admon_limited_ad_types_init_country_var1";
    public static final String RUNTIME_ADMON_LIMITED_AD_TYPES_INIT_COUNTRY_VAR2 = "admon_limited_ad_types_init_country_var2";

    public static final String RUNTIME_ADMON_IT_AD_ON_TIME_VAR1 = "admon_it_time_cooldown_set_1";
    public static final String RUNTIME_ADMON_IT_AD_ON_TIME_VAR2 = "admon_it_time_cooldown_set_2";
    public static final String RUNTIME_ADMON_IT_AD_ON_TIME_VAR3 = "admon_it_time_cooldown_set_3";

    /**
     * These values use sequential_switch_set1 and _set2 and so do not start with the experiment
     * key admon_sequential_loading.
     */
    public static final String RUNTIME_ADMON_SEQUENTIAL_LOADING_SET1 = "admon_sequential_switch_set1";
    public static final String RUNTIME_ADMON_SEQUENTIAL_LOADING_SET2 = "admon_sequential_switch_set2";

    public static final String RUNTIME_ADMON_ADS_SDK_INIT_VAR1 = "admon_ads_sdk_init_var1";
    public static final String RUNTIME_ADMON_ADS_SDK_INIT_VAR2 = "admon_ads_sdk_init_var2";

    /**
     * The offerwall-option keys and the surfacing keys below have no admon_ prefix, unlike the
     * other runtime keys, so a startsWith admon_ filter skips them.
     */
    public static final String RUNTIME_ADMON_OFFERWALL_SURFACING_OPTS_VAR1 = "offerwall_opts_var1";
    public static final String RUNTIME_ADMON_OFFERWALL_SURFACING_OPTS_VAR2 = "offerwall_opts_var2";
    public static final String RUNTIME_ADMON_OFFERWALL_SURFACING_OPTS_CONTROL = "offerwall_opts_control";

    public static final String RUNTIME_ADMON_VIDEO_SURFACING_VAR1 = "w2e_surfacing_var1";
    public static final String RUNTIME_ADMON_VIDEO_SURFACING_VAR2 = "w2e_surfacing_var2";
    public static final String RUNTIME_ADMON_BANNER_SURFACING_VAR1 = "banner_surfacing_var1";
    public static final String RUNTIME_ADMON_INTERSTITIAL_SURFACING_VAR1 = "interstitial_surfacing_var1";
    public static final String RUNTIME_ADMON_INTERSTITIAL_SURFACING_VAR2 = "interstitial_surfacing_var2";

    public static final String RUNTIME_ADMON_REQUEST_ENRICHMENT_VAR1 = "admon_eid_enrichment_var1";
    public static final String RUNTIME_ADMON_REQUEST_ENRICHMENT_VAR2 = "admon_eid_enrichment_var2";

    /**
     * Values end in set1 to set3 with no underscore, unlike RUNTIME_SET_1 and RUNTIME_SET_2, so
     * appending either of those to a prefix does not rebuild these keys; the name says V3 and the
     * value does not.
     */
    public static final String RUNTIME_ADMON_IT_CACHING_V3_VAR1 = "admon_caching_inter_set1";
    public static final String RUNTIME_ADMON_IT_CACHING_V3_VAR2 = "admon_caching_inter_set2";
    public static final String RUNTIME_ADMON_IT_CACHING_V3_VAR3 = "admon_caching_inter_set3";

    /**
     * Payer and non-payer each get two variants, four strings in all, and nonpayer is written as
     * one word in the values.
     */
    public static final String RUNTIME_ADMON_SPINNER_OPTS_NON_PAYER_VAR1 = "admon_spinner_opts_nonpayer_var1";
    public static final String RUNTIME_ADMON_SPINNER_OPTS_NON_PAYER_VAR2 = "admon_spinner_opts_nonpayer_var2";
    public static final String RUNTIME_ADMON_SPINNER_OPTS_PAYER_VAR1 = "admon_spinner_opts_payer_var1";
    public static final String RUNTIME_ADMON_SPINNER_OPTS_PAYER_VAR2 = "admon_spinner_opts_payer_var2";

    public static final String RUNTIME_ADMON_UID_INTEGRATION_VAR1 = "admon_uid_integration_var1";
    public static final String RUNTIME_ADMON_UID_INTEGRATION_VAR2 = "admon_uid_integration_var2";

    /**
     * admon_force_close_inter_ begins both this set and the inter_mid set further down, so only an
     * exact match tells them apart.
     */
    public static final String RUNTIME_ADMON_FORCE_CLOSE_INTER_SET1 = "admon_force_close_inter_set1";
    public static final String RUNTIME_ADMON_FORCE_CLOSE_INTER_SET2 = "admon_force_close_inter_set2";

    public static final String RUNTIME_ADMON_FORCE_CLOSE_W2E_SET1 = "admon_force_close_w2e_set1";
    public static final String RUNTIME_ADMON_FORCE_CLOSE_W2E_SET2 = "admon_force_close_w2e_set2";

    public static final String RUNTIME_ADMON_FORCE_CLOSE_INTER_MID_SET1 = "admon_force_close_inter_mid_set1";

    public static final String RUNTIME_ADMON_FORCE_CLOSE_INTER_MID_SET2 = "admon_force_close_inter_mid_set2";

    /**
     * Each of these two flow keys stands alone, without the variant and control pairing of the
     * groups above.
     */
    public static final String RUNTIME_ADMON_CUSTOM_ADAPTER_FLOW_SWITCH = "admon_custom_adapter_flow_switch";

    public static final String RUNTIME_ADMON_CUSTOM_ADAPTER_EXTERNAL_FLOW = "admon_custom_adapter_external_flow";

    public static final String RUNTIME_ADMON_CUSTOM_AD_INIT_VAR1 = "admon_custom_ad_init_var1";
    public static final String RUNTIME_ADMON_CUSTOM_AD_INIT_VAR2 = "admon_custom_ad_init_var2";

    public static final String RUNTIME_SET_1 = "set_1";
    public static final String RUNTIME_SET_2 = "set_2";

    /**
     * id5 is the only code here longer than two characters; EID_ELIPSON sits beside the network
     * codes without NETWORK in its name.
     */
    public static final String EID_ID5 = "id5";
    public static final String EID_LIVE_INTENT = "li";
    public static final String EID_LIVE_RAMP = "lr";

    public static final String EID_NETWORK_INMOBI = "im";
    public static final String EID_NETWORK_MOBILEFUSE = "mf";
    public static final String EID_NETWORK_VUNGLE = "vu";
    public static final String EID_NETWORK_BIDMACHINE = "bm";
    public static final String EID_ELIPSON = "ep";

    /**
     * The numbers skip 5: the non-audio types are 1 to 4 and the audio kinds 6 to 8. The
     * GAME_PLACEMENT_ ints share 1 to 4 and 6 with these, but mid-puzzle takes the 5 left free
     * here, so AD_TYPE_AUDIO and GAME_PLACEMENT_AUDIO are both 6.
     */
    public static final int AD_TYPE_INTERSTITIAL = 1;
    public static final int AD_TYPE_BANNER = 2;
    public static final int AD_TYPE_REWARDED = 3;
    public static final int AD_TYPE_APP_OPEN = 4;
    public static final int AD_TYPE_AUDIO = 6;
    public static final int AD_TYPE_AUDIO_REWARDED = 7;
    public static final int AD_TYPE_AUDIO_SKIPPABLE = 8;

    /**
     * Audio layout positions run 1 to 10 with no gaps; AUDIO_UI_TOP_CENTER is 7, not the 3 of
     * UI_TOP_CENTER, so values from the two families cannot be swapped.
     */
    public static final int AUDIO_UI_CENTER_RIGHT = 1;
    public static final int AUDIO_UI_CENTER_LEFT = 2;
    public static final int AUDIO_UI_TOP_RIGHT = 3;
    public static final int AUDIO_UI_TOP_LEFT = 4;
    public static final int AUDIO_UI_BOTTOM_RIGHT = 5;
    public static final int AUDIO_UI_BOTTOM_LEFT = 6;
    public static final int AUDIO_UI_TOP_CENTER = 7;
    public static final int AUDIO_UI_BOTTOM_CENTER = 8;
    public static final int AUDIO_UI_BANNER_LEFT = 9;
    public static final int AUDIO_UI_BANNER_RIGHT = 10;

    /**
     * REWARDED has the same text as AD_TYPE_NAME_REWARDED, and VIDEO has the same text as
     * AD_UNIT_VIDEO below, so the members of each pair compare equal.
     */
    public static final String AD_UNIT_NAME_INTERSTITIAL = "INTERSTITIAL";
    public static final String AD_UNIT_NAME_APP_OPEN = "APP_OPEN";
    public static final String AD_UNIT_NAME_BANNER = "BANNER";
    public static final String REWARDED = "REWARDED";
    public static final String W2E = "W2E";
    public static final String VIDEO = "VIDEO";

    /**
     * VIDEO_1 to VIDEO_3 all start with this value and RV_BACKFILL does not, so a startsWith VIDEO
     * check picks the three numbered units and skips the backfill one.
     */
    public static final String AD_UNIT_VIDEO = "VIDEO";
    public static final String AD_UNIT_NAME_RV_BACKFILL = "RV_BACKFILL";
    public static final String AD_UNIT_NAME_VIDEO_1 = "VIDEO_1";
    public static final String AD_UNIT_NAME_VIDEO_2 = "VIDEO_2";
    public static final String AD_UNIT_NAME_VIDEO_3 = "VIDEO_3";
    public static final String MULTIPLE_INTERSTITIAL = "MULTIPLE_INTERSTITIAL";
    public static final String MULTIPLE_BANNER = "MULTIPLE_BANNER";
    public static final String MULTIPLE_APPOPEN = "MULTIPLE_APPOPEN";

    /**
     * All seven values differ and follow no order or range, so together they are valid case labels
     * for one switch.
     */
    public static final int PLANET_GID = 15;
    public static final int SEARCH_GID = 22;
    public static final int JAM_GID = 11;
    public static final int TRIP_GID = 9;
    public static final int JAM2_GID = 41;
    public static final int BLISS_GID = 14;
    public static final int EXPLORER_GID = 17;

    /**
     * A single colon; parts joined with it split back the same way only if no part contains a
     * colon, e.g. a and b:c joined give a:b:c, which splits into three pieces.
     */
    public static final String SEPARATOR = ":";

    /**
     * The same offerwall text as TRACK_AD_TYPE_OFFERWALL, so this placement id and that tracking
     * ad type are indistinguishable by value.
     */
    public static final String TAPJOY_OFFERWALL_PLACEMENT_ID = "offerwall";

    public static final String INMOBI_ACCOUNT_ID = "YOUR_INMOBI_ACCOUNT_ID";

    /**
     * 60 * 10 is worked out in int as 600 and then widened to long; it is still a constant
     * expression, so it is inlined into readers like the strings.
     */
    public static final long SECONDS_IN_TEN_MINUTE = 60 * 10;

    /**
     * All these names except the ones for AD_TRACK_UNITY_NETWORK and AD_TRACK_GAM_NETWORK are keys
     * of the abbreviation map; for those two, Map.get finds no entry and returns null.
     */
    public static final String AD_TRACK_IRONSOURCE_NETWORK = "ironsource";
    public static final String AD_TRACK_CHARTBOOST_NETWORK = "chartboost";
    public static final String AD_TRACK_FYBER_NETWORK = "fyber";
    public static final String AD_TRACK_VUNGLE_NETWORK = "vungle";
    public static final String AD_TRACK_INMOBI_NETWORK = "inmobi";
    public static final String AD_TRACK_BIDMACHINE_NETWORK = "bidmachine";
    public static final String AD_TRACK_UNITY_NETWORK = "unity";
    public static final String AD_TRACK_VERVE_NETWORK = "verve";
    public static final String AD_TRACK_GAM_NETWORK = "gam";

    /**
     * The only field here without final: any class can reassign it at run time and later reads see
     * the new value; unlike the constants around it, it is read when the code runs, not inlined at
     * compile time.
     */
    public static String AD_MEDIATION_MAX = "max";

    public static final String AD_TRACK_DEV = "ad_tracking_dev";

    public static final String AD_TRACK_NO_SHOW_THRESHOLD = "not_shown_threshold";
    public static final String AD_TRACK_LIVE_REQUEST_THRESHOLD = "live_request_threshold";
    public static final String AD_TRACK_NEW_ITERATION = "new_iteration";
    public static final String AD_TRACK_RETRY_ITERATION = "retry_iteration";
    public static final String AD_TRACK_TIME_LIMIT_THRESHOLD = "time_limit_threshold";
    public static final String AD_TRACK_NO_STATUS = "no_status";

    public static final String AD_TRACK_AD_FLUSH = "ad_flushed";
    public static final String AD_TRACK_STACK_CLEARED = "stack_cleared";

    /**
     * Mixed case: plain equals matches none of these names against the lowercase tags, but
     * equalsIgnoreCase makes SCREEN_TRANSITION equal screen_transition and MID_PUZZLE_AD equal the
     * mid_puzzle_ad shown event; audio_ads is lowercase and does not equal audio even ignoring
     * case.
     */
    public static final String GAME_PLACEMENT_NAME_SCREEN_TRANSITION = "SCREEN_TRANSITION";
    public static final String GAME_PLACEMENT_NAME_AUDIO = "audio_ads";
    public static final String GAME_PLACEMENT_NAME_MID_PUZZLE = "MID_PUZZLE_AD";
    public static final int GAME_PLACEMENT_INTERSTITIAL = 1;
    public static final int GAME_PLACEMENT_BANNER = 2;
    public static final int GAME_PLACEMENT_REWARDED = 3;
    public static final int GAME_PLACEMENT_APP_OPEN = 4;
    public static final int GAME_PLACEMENT_MID_PUZZLE = 5;
    public static final int GAME_PLACEMENT_AUDIO = 6;
    public static final int GAME_PLACEMENT_SCREEN_TRANSITION = 7;

    /**
     * Source types reuse 1 and 2, the same ints as AD_TYPE_INTERSTITIAL and AD_TYPE_BANNER, so the
     * number alone does not identify its family.
     */
    public static final int SOURCE_TYPE_MAX = 1;
    public static final int SOURCE_TYPE_ODEEO = 2;

    public static final int NUM_NETWORKS_IN_CUSTOM_ADAPTER = 3;

    public static final String CUSTOM_ADAPTER_INTERSTITIAL_AD_TYPE = "interstitial";
    public static final String CUSTOM_ADAPTER_BANNER_AD_TYPE = "banner";
    public static final String CUSTOM_ADAPTER_VIDEO_AD_TYPE = "video";

    /**
     * Lowercase and ending in 2, so this equals NETWORK_PS_CUSTOM neither with equals nor with
     * equalsIgnoreCase; ignoring case, that value is a prefix of this one.
     */
    public static final String NETWORK_PS_CUSTOM_EXTERNAL = "ps custom network 2";

    public static final String FLOW_INTERNAL_PS_CUSTOM_ADAPTER = "internal_flow";
    public static final String FLOW_EXTERNAL_PS_CUSTOM_ADAPTER = "external_flow";

    /**
     * request_external is a prefix of request_external_start a few lines down, so a startsWith
     * test on it matches both.
     */
    public static final String AD_TRACK_REQUEST_EXTERNAL = "request_external";
    /**
     * ps_custom_adapter is a prefix of the external and internal tags that follow, so only exact
     * matching keeps the three apart.
     */
    public static final String AD_TRACK_PS_CUSTOM_ADAPTER = "ps_custom_adapter";
    public static final String AD_TRACK_PS_CUSTOM_ADAPTER_EXTERNAL = "ps_custom_adapter_external";
    public static final String AD_TRACK_PS_CUSTOM_ADAPTER_INTERNAL = "ps_custom_adapter_internal";

    public static final String AD_TRACK_REQUEST_PING = "request_ping";

    public static final String AD_TRACK_REQUEST_EXTERNAL_START = "request_external_start";

    public static final String AD_TRACK_SEND_REQUEST_TRACKING_DEBUG = "send_request_tracking_debug";
    public static final String AD_TRACK_REQUEST_COMPARE = "request_compare";

    public static final String TRACK_JSON_DOWNLOAD_STATUS = "json_download_status";
    public static final String AD_TRACK_JSON_DOWNLOAD_SUCCESS = "json_download_success";
    public static final String AD_TRACK_JSON_DOWNLOAD_ERROR = "json_download_error";

    public static final String NETWORK_PS_CUSTOM = "PS Custom Network";

    /**
     * These file names carry no directory part.
     */
    public static final String FILE_CUSTOM_ADAPTER_WATERFALL_CONFIG_DATA = "custom_adapter_wc_v2.json";
    public static final String FILE_CUSTOM_ADAPTER_USER_DATA = "custom_adapter_user_data.json";

    public static final String FILE_FORCE_CLOSE_NETWORK_NAMES = "force_close_network_names.json";

    /**
     * This and the other store keys are plain strings: renaming a Java constant changes nothing at
     * run time, while editing its text changes the key used everywhere it is read or written.
     */
    public static final String PREFS_MEDIATION = "prefs_mediation";

    public static final String ADUNIT_DATA_STORE = "ad_units_data";
    public static final String MONITOR_AD_UNIT_STORE = "monitor_ad_unit";
    public static final String ANR_FLAG_STORE = "anr_flag";

    public static final String TRACK_ADVERTISING_TOKEN = "advertising_token";

    public static final String APPLOVIN_SDK_KEY = "YOUR_APPLOVIN_SDK_KEY";

    public static final String FLUTTER_ROUTE_NAME = "mediation";

    public static final String LIMITED_AD_TYPES_USER_PHASE_STORE = "limited_ads_user_phase";

    public static final String REQUEST_ENRICHMENT_STORE = "request_enrichment";

    /**
     * Holds one element, the AD_TRACK_IRONSOURCE_NETWORK value, copied into a new ArrayList. The
     * reference is final but the list is not, so any class can add or remove names and every
     * reader sees the change. Because that value is a compile-time constant, it is already set
     * when this list is built.
     */
    public static final List<String> restartOnCloseNetworks = new ArrayList<>(ListUtils.toList(
            AD_TRACK_IRONSOURCE_NETWORK));

    // UID2 client settings per environment
    public static final Map<String, String> UID_STAGING_CONFIG = ThreePairMapUtils.toThreePairMap(
            "url", "https://operator-integ.uidapi.com",
            "subscriptionId", "YOUR_UID2_STAGING_SUBSCRIPTION_ID",
            "publicKey", "YOUR_UID2_STAGING_PUBLIC_KEY");

    /**
     * Built with the same three keys, url, subscriptionId and publicKey, as the staging map, so
     * code that picks one environment reads identical keys from either; both maps are built once
     * when the class initializes.
     */
    public static final Map<String, String> UID_PROD_CONFIG = ThreePairMapHelper.toThreePairMap(
            "url", "https://prod.uidapi.com",
            "subscriptionId", "YOUR_UID2_PROD_SUBSCRIPTION_ID",
            "publicKey", "YOUR_UID2_PROD_PUBLIC_KEY");

    // Short codes for mediation network names
    public static final Map<String, String> NETWORK_NAMES_ABBREVIATIONS = EntryMapFactory.ofEntries(
            MapEntryFactory.entry("amazonadmarketplace", "aps"),
            MapEntryFactory.entry("aps", "aps"),
            MapEntryFactory.entry("dtexchange", "fyb"),
            MapEntryFactory.entry("fyber", "fyb"),
            MapEntryFactory.entry("liftoffmonetize", "vun"),
            MapEntryFactory.entry("vungle", "vun"),
            MapEntryFactory.entry("admanager", "adx"),
            MapEntryFactory.entry("googleadmanager", "adx"),
            MapEntryFactory.entry("admob", "adm"),
            MapEntryFactory.entry("applovin", "apl"),
            MapEntryFactory.entry("applovindirectsold", "apl"),
            MapEntryFactory.entry("applovinexchange", "apl"),
            MapEntryFactory.entry("bidmachine", "bid"),
            MapEntryFactory.entry("chartboost", "cbt"),
            MapEntryFactory.entry("facebook", "fan"),
            MapEntryFactory.entry("googleadmob", "adm"),
            MapEntryFactory.entry("draratix", "hyp"),
            MapEntryFactory.entry("inmobi", "inm"),
            MapEntryFactory.entry("inmobicustomnetwork", "inm"),
            MapEntryFactory.entry("ironsource", "irn"),
            MapEntryFactory.entry("mintegral", "min"),
            MapEntryFactory.entry("mobilefuse", "mob"),
            MapEntryFactory.entry("moloco", "mol"),
            MapEntryFactory.entry("odeeo", "odeeo"),
            MapEntryFactory.entry("unityads", "uni"),
            MapEntryFactory.entry("verve", "pub"),
            MapEntryFactory.entry("smaato", "sma"),
            MapEntryFactory.entry("evtavio", "amb"),
            MapEntryFactory.entry("pangle", "pan"),
            MapEntryFactory.entry("bigo", "big"),
            MapEntryFactory.entry("ogury", "ogu"),
            MapEntryFactory.entry("tapjoy", "tap")
    );

}
