/*
 * Holds shared compile-time constants: preference file and key names, backend endpoints,
 * experiment bucket numbers, negative sentinel codes with their string forms, and the event,
 * sub-event, action and value strings passed to tracking calls. Nothing here has state or
 * behaviour. The Ignite files in this package, for example, pass TRACK_IGNITE_AUTO_UPDATE as the
 * event and a job scheduler or job executor name with scheduled, cancelled, success or fail to
 * Track.trackCounterNative. Because every field is a static final primitive or String, Java
 * inlines the values into callers at compile time, so a changed value only takes effect in classes
 * recompiled against it.
 */
package in.mellavo.common;

public class PSConstants{

    /**
     * Strings needed for loading the common views.
     */
    public static final String PACKAGE_NAME="in.mellavo.common";
    public static final String TAG = "CoreGame";
    /**
     * The two image keys are a pair that tells a large variant from a small one; code looking one
     * of them up needs the exact spelling.
     */
    public static final String BIG_IMAGE = "image_big";
    public static final String SMALL_IMAGE = "image_small";

    /**
     * The sentinel codes are distinct negative numbers from -1 down to -4, and each has a string
     * form declared right after it, so a failure can be reported either as a number or as a
     * readable key; a new sentinel should also be negative and unused so it stays apart from zero
     * and positive values.
     */
    public static final int NOT_FOUND=-1;
    public static final String NOT_FOUND_STR ="not_defined";

    public static final int NO_FB_CONNECT=-2;
    public static final String  NO_FB_CONNECT_STR="no_fbconnect";

    public static final int NO_INVITABLE_FRIENDS=-3;
    public static final String NO_INVITABLE_FRIENDS_STR="no_invitable";


    public static final int NO_INVITE_IMAGE=-4;
    public static final String NO_INVITE_IMAGE_STR="no_image";
    /**
     * The production and staging login endpoints share the same path and differ only by host, so
     * switching environments means choosing one constant or the other.
     */
    public static  final String  LOGIN_SERVER="https://prod.game-backend.example/login/rest";
    public static  final String  LOGIN_SERVER_STAGING="https://staging.game-backend.example/login/rest";
    public static  final String  TRACKING_SERVER="https://track.game-backend.example/tracking/rest";
    /**
     * Unlike the REST endpoints above, this base ends with '/', so a path joined to it should not
     * begin with another slash.
     */
    public static  final String  PS_CORE_MISC_URL="https://core-web.game-backend.example/ps_core_web/";

    public static final String AD_INTELLIGENCE_FILE = "ad_intelligence.json";
    /**
     * The host carries an explicit port, so a URL built from this base keeps that port rather than
     * the scheme default.
     */
    public static  final String AD_INTEL_SERVER="https://ad-intel.example:2096/";

    /**
     * Android hands this request code back with the activity result, so it only has to differ from
     * the other request codes the same activity uses for the callback to tell the results apart.
     */
    public static final int REQ_CODE_SPEECH_INPUT=100;


    /**
     * There is no trailing slash here, so request paths appended to this base must start with '/'.
     */
    public static final String GRAPH_API_BASE = "https://graph.facebook.com";
    public static final String PREFS_MISC = "prefs_misc";
    public static final String PREFS_MISC_INSTALL_REFERRER_KEY = "install_referrer";

    public static final String PREFS_NAME = "GamePrefs";
    /**
     * The two last-synced keys name values stored as a pair in the GamePrefs file named just
     * above.
     */
    public static final String PREFS_LAST_SYNCED_SERVER_TIME = "last_synced_server_time";
    public static final String PREFS_LAST_SYNCED_ELAPSED_TIME = "last_synced_elapsed_time";
    /**
     * Starts with a dot, so it is meant to be appended to another name rather than used as a
     * preference name on its own.
     */
    public static final String SERVER_TIME_PREF_SUFFIX = ".serverTimePrefs";

    /**
     * These consent keys are looked up by their exact text, so a change to any value here stops it
     * from matching the stored entry.
     */
    public static final String PREFS_SMAATO_CONSENT = "IABConsent_CMP";
    public static final String PREFS_SMAATO_CONSENT_PRESENT_KEY = "IABConsent_CMPresent";

    public static final String PREFS_SMAATO_GDPR_APPLICABLE_KEY = "IABConsent_SubjectToGDPR";

    /**
     * Bucket numbers run consecutively from zero, so control plus three variations gives four
     * buckets, and a further variation would take 4.
     */
    public static final int EXP_VAR_CONTROL = 0; // Control bucket
    public static final int EXP_VAR_1 = 1;       // Variation 1
    public static final int EXP_VAR_2 = 2;       // Variation 2
    public static final int EXP_VAR_3 = 3;       // Variation 3

    // Interstitial placement experiments
    public static final String EXP_RENDER_RATE_INTERSTITIALS = "psciRenderRateInterstitials";
    /**
     * This name and the two experiment names around it share the psci prefix; they are keys, not
     * values, so the numbers they map to come from elsewhere.
     */
    public static final String RUNTIME_RENDER_RATE_THRESHOLD = "psciMinRRT";
    public static final String EXP_BID_MACHINE = "psciBidMachine";

    //--------------------------------------------------------------------------------------------

    //Events
    public static final String TRACK_FIRST_LAUNCH = "first_launch";

    /**
     * Tracking strings are grouped by their role in a tracking call (event, sub-event, action,
     * value), and the same literal can fill different roles in different calls.
     */
    public static final String TRACK_SCREEN_LOADED = "screen_loaded";
    //--------------------------------------------------------------------------------------------

    //SubEvents
    public static final String TRACK_BIDMACHINE = "bidmachine";
    /**
     * Sub-event strings are passed after the event name to narrow which component a counter
     * belongs to.
     */
    public static final String TRACK_BANNER = "banner";
    public static final String TRACK_INTERSTITIAL = "interstitial";
    public static final String TRACK_IS_MEDIATION = "is_mediation";
    public static final String TRACK_AUDIO = "audio";
    public static final String TRACK_ODEEO = "odeeo";
    public static final String TRACK_TRACKING_ID = "tracking_id";

    //Action
    public static final String TRACK_LOAD = "load";
    /**
     * Action strings name the step being counted; request and response form a pair, as do consent
     * and consent_sdk.
     */
    public static final String TRACK_VIEW = "view";
    public static final String TRACK_SHOW = "show";
    public static final String TRACK_CLICK = "click";
    public static final String TRACK_REQUEST = "request";
    public static final String TRACK_RESPONSE = "response";
    public static final String TRACK_CONSENT = "consent";
    public static final String TRACK_CONSENT_SDK = "consent_sdk";

    /**
     * Availability states are reported as the value of an ad or feature check; expired is a third
     * state, separate from not_available.
     */
    public static final String TRACK_AVAILABLE = "available";
    public static final String TRACK_NOT_AVAILABLE = "not_available";
    public static final String TRACK_EXPIRED = "expired";

    // Values
    public static final String TRACK_SUCCESS = "success";
    /**
     * TRACK_FAIL is the counterpart of TRACK_SUCCESS, declared just above; the auto-update
     * receiver sends one or the other after the job executor name.
     */
    public static final String TRACK_FAIL = "fail";
    public static final String TRACK_HIDDEN = "hidden";
    public static final String TRACK_NOT_READY = "not_ready";
    public static final String TRACK_ANY = "any";




    //--------------------------------------------------------------------------------------------

    public static final String TRACK_DEVICE_WIDTH = "device_width";
    /**
     * Device attributes are sent as separate keys, so width and height are reported one at a time,
     * not as a combined size.
     */
    public static final String TRACK_DEVICE_HEIGHT = "device_height";
    public static final String TRACK_COUNTRY = "country";

    //--------------------------------------------------------------------------------------------

    public static final String TRACK_ALARM = "alarm";
    //--------------------------------------------------------------------------------------------

    public static final String TRACK_PERMISSION_STATUS = "permission_status";
    /**
     * TRACK_PERMISSION_STATUS, just above, is also used by the Ignite wrapper as the sub-event
     * when it reports whether auto update is enabled, with the boolean written as text for the
     * value.
     */
    public static final String TRACK_GRANT_APPROVED = "grant_approved";
    public static final String TRACK_SCREEN = "screen";

    public static final String TRACK_DIALOG = "dialog";
    //--------------------------------------------------------------------------------------------

    //actions
    public static final String TRACK_VIDEO_COMPLETE = "video_completed";
    public static final String TRACK_ITEM_OWNED = "tem_already_owned";
    /**
     * The literal is what gets sent, not the constant name, so renaming a constant changes nothing
     * in the data while editing its string changes the reported name.
     */
    public static final String TRACK_PAYMENT_STARTED = "purchase_started";
    public static final String TRACK_PAYMENT_FAIL = "payment_fail";

    //--------------------------------------------------------------------------------------------

    public static final String TRACK_ONLINE = "online";

    //---------------------------------------------------------------------------------------------

    public static final String TRACK_FORCE_UPDATE = "force_update";
    /**
     * These two names and TRACK_FORCE_UPDATE above form the update prompt group; they are tracking
     * names and are separate from the update flow codes further down.
     */
    public static final String TRACK_UPDATE_CLICK = "update_click";
    public static final String TRACK_STORE_CHECK = "store_check";

    //---------------------------------------------------------------------------------------------
    //install track

    public static final String TRACK_INSTALL = "install";
    /**
     * Install events come in three forms, the plain event plus growth and success variants, so
     * each stage of an install can be counted under its own name.
     */
    public static final String TRACK_INSTALL_GROWTH = "install_growth";
    public static final String TRACK_INSTALL_SUCCESS = "install_success";

    //--------------------------------------------------------------------------------------------

    public static final String TRACK_RID = "rid";

    //--------------------------------------------------------------------------------------------

    public static final String TRACK_OFFERWALL = "offerwall";

    //--------------------------------------------------------------------------------------------

    public static final String TRACK_FB_AMM_DATA = "fb_amm";

    //--------------------------------------------------------------------------------------------

    public static final String TRACK_EXCEPTION = "exception";

    //--------------------------------------------------------------------------------------------

    public static final String TRACK_CRASH = "crash";

    //--------------------------------------------------------------------------------------------

    public static final String TRACK_SESSION_SUCCESS = "session_success";

    //--------------------------------------------------------------------------------------------

    public static final String TRACK_DEBUG = "debug";
    /**
     * Two debug event names are kept apart, so one kind of debug data can be filtered out without
     * touching the other.
     */
    public static final String TRACK_ADJUST_DEBUG = "pii_debug_adjust";

    //--------------------------------------------------------------------------------------------

    public static final String TRACK_LEVEL_START = "level_start";
    /**
     * Level start, end and high are distinct events, so progress through a level can be counted at
     * each stage.
     */
    public static final String TRACK_LEVEL_END = "level_end";
    public static final String TRACK_LEVEL_HIGH = "level_high";

    //--------------------------------------------------------------------------------------------

    public static final String TRACK_HARD = "hard";
    public static final String TRACK_SOFT = "soft";

    //--------------------------------------------------------------------------------------------

    public static final String TRACK_IRONSOURCE_ILRD = "ironsource_ilrd";
    /**
     * Each impression-level revenue source has its own key ending in _ilrd, so counts from
     * different sources stay apart.
     */
    public static final String TRACK_ADMOB_ILRD = "admob_ilrd";
    public static final String TRACK_MOPUB_ILRD = "mopub_ilrd";
    public static final String TRACK_MAX_ILRD = "max_ilrd";

    public static final String TRACK_ODEEO_ILRD = "odeeo_ilrd";

    /**
     * The ad tracking family shares the ad_tracking prefix and adds a suffix per kind;
     * TRACK_ODEEO_AD follows the same pattern although its constant name does not.
     */
    public static final String TRACK_AD_TRACKING = "ad_tracking";

    public static final String TRACK_AD_TRACKING_CREATIVE = "ad_tracking_creative";

    public static final String TRACK_AD_TRACKING_IS = "ad_tracking_is";

    public static final String TRACK_ODEEO_AD = "ad_tracking_odeeo";

    public static final String TRACK_CLOSE = "close";

    //--------------------------------------------------------------------------------------------

    //installtracking
    public static final String TRACK_GOOGLE_INSTALL = "google_install";
    /**
     * Install source values: store downloads and downloads of unknown origin are counted
     * separately under the Google install event.
     */
    public static final String TRACK_PLAY_STORE_DL = "playstore_dl";
    public static final String TRACK_UNKNOWN_DL = "unknown_dl";

    //--------------------------------------------------------------------------------------------

    public static final String TRACK_CPU_ARCH = "cpu_arch";
    /**
     * CPU architecture, model and id are sent as separate device keys.
     */
    public static final String TRACK_DEVICE_MODEL = "device_model";
    public static final String TRACK_DEVICE_ID = "device_id";

    //--------------------------------------------------------------------------------------------

    public static final String TRACK_W2E = "w2e";

    //--------------------------------------------------------------------------------------------

    public static final String TRACK_START = "start";

    //--------------------------------------------------------------------------------------------

    public static final String TRACK_INIT_JAVA = "init_java";
    /**
     * Init markers come in order: init_java when setup begins, init_done_java when it completes,
     * and init_callback for the callback.
     */
    public static final String TRACK_INIT_DONE_JAVA = "init_done_java";

    public static final String TRACK_INIT_CALLBACK = "init_callback";

    //--------------------------------------------------------------------------------------------

    public static final String TRACK_ROUNDED = "rounded";

    //--------------------------------------------------------------------------------------------

    public static final String TRACK_MINIMIZE = "minimize";

    //--------------------------------------------------------------------------------------------

    public static final String TRACK_REACT = "react";

    //--------------------------------------------------------------------------------------------

    public static final String TRACK_ERROR = "error";
    /**
     * TRACK_ERROR is the general name, while view_error and firebase narrow where the error came
     * from.
     */
    public static final String TRACK_VIEW_ERROR = "view_error";
    public static final String TRACK_FIREBASE = "firebase";

    //-------------------------------------------------------------------------------------------

    public static final String TRACK_LOAD_FAIL = "load_fail";
    /**
     * The failure actions separate load, request and view failures, with load_s_fail as a fourth
     * kind.
     */
    public static final String TRACK_REQUEST_FAIL = "request_fail";
    public static final String TRACK_VIEW_FAIL = "view_fail";
    public static final String TRACK_LOAD_SUCCESS_FAIL = "load_s_fail";

    //-------------------------------------------------------------------------------------------

    public static final String TRACK_CANCEL = "cancel";

    //-------------------------------------------------------------------------------------------
    public static final int TRACK_MOD_VAL = 10000;
    /**
     * TRACK_MOD_VAL, just above, is one tenth of this maximum, so any non-negative value reduced
     * modulo TRACK_MOD_VAL stays below TRACK_ORIGIN_MAX.
     */
    public static final int TRACK_ORIGIN_MAX = 100000;

    //-------------------------------------------------------------------------------------------
    // Ignite auto update tracking
    public static final String TRACK_IGNITE_JOB_SCHEDULER = "job_scheduler";
    /**
     * In this package, job_scheduler is sent with scheduled or cancelled, job_executor with
     * success or fail, and the connected, disconnected and enabled names are sent as sub-events,
     * all under TRACK_IGNITE_AUTO_UPDATE.
     */
    public static final String TRACK_IGNITE_JOB_EXECUTOR = "job_executor";
    public static final String TRACK_IGNITE_CANCELLED = "cancelled";
    public static final String TRACK_IGNITE_SCHEDULED = "scheduled";
    public static final String TRACK_IGNITE_SDK_CONNECTED = "ignite_service_sdk_connected";
    public static final String TRACK_IGNITE_SDK_DISCONNECTED = "ignite_service_sdk_disconnected";
    public static final String TRACK_IGNITE_AUTO_UPDATE_ENABLED = "ignite_auto_update_enabled";
    public static final String TRACK_IGNITE_AUTO_UPDATE = "ignite_auto_update";

    //--------------------------------------------------------------------------------------------
    public static final String SOFT_UPDATE_FLOW = "1";
    /**
     * Update flow codes are digit strings, not ints, so they must be compared with equals against
     * "0", "1" or "2", not against numbers.
     */
    public static final String HARD_UPDATE_FLOW = "2";

    public static final String NO_UPDATE_FLOW = "0";

    public static final String W2E_REWARD_GRANT = "w2eRewardGrant";
    /**
     * The callback name starts with a dot, so it is appended to another name, while the reward
     * grant key is used as it stands.
     */
    public static final String W2E_REWARDED_CALLBACK = ".w2eRewardCall";

    //--------------------------------------------------------------------------------------------

    public static final int FRIENDS_FETCH_INTERVAL = 86400;
    public static final int NETWORK_CHECK_INTERVAL = 5;

}
