/*
 * Decides once per process whether this user joins the UID2 identity experiment, then gets an
 * advertising token and hands it to the ad networks named in runtime data. init checks, in order,
 * the experiment variant, the user's email, API level 26+, consent and runtime data. If all pass,
 * it schedules a 10-second fallback call to onUidProcessComplete and starts UID2Manager, whose
 * init callback runs updateAdvertisingToken. That method reuses a stored token, or normalizes and
 * hashes the email and asks UID2 to generate an identity. Each of its paths ends in
 * onUidProcessComplete, which releases a pending audio ad init. Public getters let callers check
 * eligibility, wait for the token and read it per network.
 */
package in.mellavo.admon.src.model;

import android.os.Build;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.inmobi.sdk.InMobiSdk;
import com.mobilefuse.sdk.MobileFuseTargetingData;
import com.zenlaren.UID2Manager;
import com.zenlaren.data.IdentityRequest;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.audio.AudioAdHandler;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationConstants;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public class UidIntegration {

    /**
     * Single shared instance, created and initialized only through
     * initializeUidIntegrationFeature.
     */
    private static UidIntegration uidIntegrationObj;
    /**
     * Set true only after init passes every gate; getIsUidFeatureEligible also rechecks consent on
     * each call.
     */
    public boolean isUidIntegrationFeatureEligible = false;
    /**
     * Network codes from the first colon segment of runtime data, e.g. "al|im:..." gives
     * ["al","im"]; while empty, getUidToken returns "" and setUidTokenToNetworks pushes nothing.
     */
    private String[] eligibleNetworks = new String[0];
    /**
     * Null until setUidToken stores a token from UID2Manager.
     */
    private String uidToken = null;
    /**
     * Starts as the raw email; after processUserEmail it holds the Base64 SHA-256 of the
     * normalized address, or "" if hashing failed.
     */
    private String userEmail = "";
    /**
     * Expected to hold "url", "subscriptionId" and "publicKey"; stays null unless init reaches the
     * staging/prod choice.
     */
    private Map<String, String> uidConfig = null;

    UidIntegration() {}

    /**
     * Returns the instance even when init stopped at a gate, so callers must still check
     * eligibility.
     */
    public static UidIntegration getUidIntegrationObj() {
        if (uidIntegrationObj == null) {
            initializeUidIntegrationFeature();
        }
        return uidIntegrationObj;
    }

    /**
     * The null guard makes later calls no-ops, so init runs at most once.
     */
    public static void initializeUidIntegrationFeature() {
        if (uidIntegrationObj != null) {
            return;
        }
        uidIntegrationObj = new UidIntegration();
        uidIntegrationObj.init();
    }

    private void init() {
        // Variant 0 stops here; 1 and 2 choose the runtime data key in loadRuntimeData, and any
        // other value leaves that data empty there.
        int variant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_uid_integration");
        if (variant == 0) { // Control Group
            Log.d("WordBliss", "mediation log: uid: user in control, Returning");
            return;
        }
        userEmail = Mediation.getInstance().gameSpecificAdmonCallback.getUserEmail();
        if (userEmail == null || userEmail.isEmpty()) {
            Log.d("WordBliss", "mediation log: uid: user Email not Available, Returning");
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return; // Base64.getEncoder() available only api level 26 or above
        }
        if (!Mediation.getInstance().getConsentStatusFlag()) {
            return;
        }

        if (!loadRuntimeData()) {
            return;
        }

        uidConfig = AdsGameSpecific.shouldEnableTestMode() ? MediationConstants.UID_STAGING_CONFIG : MediationConstants.UID_PROD_CONFIG;
        isUidIntegrationFeatureEligible = true;
        Log.d("WordBliss", "mediation log: uid: starting Feature for user");
        // The fallback runs about 10 seconds later whether or not UID2 has answered; shutdown
        // still lets this already-scheduled delayed task run under the executor's default policy.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        Runnable runDelayedFunctions = new Runnable() {
            @Override
            public void run() {
                runDelayedUidProcessComplete(UidIntegration.this);
            }
        };
        scheduler.schedule(runDelayedFunctions, 10, TimeUnit.SECONDS);
        scheduler.shutdown();

        try {
            // init UID2 using your app context and api base url
            Track.trackCounter("ad_tracking_id", "uid", "init_request", "", "", "", "", "", "");
            // A config without "url" throws NullPointerException, which the catch below logs; the
            // scheduled fallback still fires.
            UID2Manager.init(Mediation.getInstance().getMActivity(), Objects.requireNonNull(uidConfig.get("url")));

            // set up the callback to be notified once the sdk has been fully initialized
            final Function0<Unit> onInitialized = new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    Track.trackCounter("ad_tracking_id", "uid", "init_status", "", "success", "", "", "", "");
                    runAdvertisingTokenUpdate(UidIntegration.this);
                    return Unit.INSTANCE;
                }
            };
            // The callback is set after init, and updateAdvertisingToken runs only from it.
            UID2Manager.getInstance().setOnInitialized(onInitialized);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    static void runDelayedUidProcessComplete(UidIntegration obj) {
        obj.onUidProcessComplete();
    }

    static void runAdvertisingTokenUpdate(UidIntegration obj) {
        obj.updateAdvertisingToken();
    }

    /**
     * Uses only the first colon segment, e.g. "al|mf:x" gives ["al","mf"]; returns true even when
     * that segment is invalid, leaving eligibleNetworks empty.
     */
    private boolean loadRuntimeData() {
        try {
            String exp_runtime_data = "";
            int variant = Mediation.getInstance().gameSpecificAdmonCallback.getExperimentVariant("admon_uid_integration");
            if (variant == 1) { // Var1
                exp_runtime_data = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_uid_integration_var1");
            } else if (variant == 2) { // Var2
                exp_runtime_data = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_uid_integration_var2");
            }
            if (!MediationUtil.isStringValid(exp_runtime_data)) {
                return false;
            }
            Log.d("WordBliss", "mediation log: uid: runtimeData " + exp_runtime_data);
            String[] expDataSegments = exp_runtime_data.split(":");
            // String.split drops trailing empty strings, so input such as ":" yields a zero-length
            // array and is rejected here.
            if (expDataSegments.length < 1) {
                return false;
            }
            String networksArr = expDataSegments[0];
            if (MediationUtil.isStringValid(networksArr)) {
                eligibleNetworks = networksArr.split("\\|");
                Log.d("WordBliss", "mediation log: uid: eligibleNetworks " + Arrays.toString(eligibleNetworks));
            }
            return true;
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }
    }

    private void normalizeUserEmail() {
        userEmail = userEmail.trim().toLowerCase();

        if (userEmail.endsWith("@gmail.com")) {
            String localPart = userEmail.substring(0, userEmail.length() - "@gmail.com".length());
            localPart = localPart.replace(".", "");
            int plusIndex = localPart.indexOf("+");
            if (plusIndex != -1) {
                localPart = localPart.substring(0, plusIndex);
            }
            userEmail = localPart + "@gmail.com";
        }
    }

    /**
     * Overwrites userEmail with the Base64 of the 32-byte digest (44 characters); on exception or
     * below API 26 it becomes "", which updateAdvertisingToken treats as a stop.
     */
    private void getSha256HashedEncodedEmail() {
        String encodedEmail = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = digest.digest(userEmail.getBytes(StandardCharsets.UTF_8));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                encodedEmail = Base64.getEncoder().encodeToString(hashBytes);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        userEmail = encodedEmail;
    }

    /**
     * Clearing the flag first means that, of the timer and the UID2 callbacks, only the first call
     * while the flag is set triggers updateAdsEligibility.
     */
    private void onUidProcessComplete() {
        if (Mediation.getInstance().getFeatureController().getIsOdeeoSdkInitPending()) {
            Mediation.getInstance().getFeatureController().setIsOdeeoSdkInitPending(false);
            AudioAdHandler.getAudioAdHandler().updateAdsEligibility();
        }
    }

    /**
     * Must run once per email, since a second call would hash the already-hashed value.
     */
    private void processUserEmail() {
        normalizeUserEmail();

        Log.d("WordBliss", "mediation log: uid: Normalized User Email is: " + (userEmail.isEmpty() ? "" : "<redacted>"));

        getSha256HashedEncodedEmail();
        Log.d("WordBliss", "mediation log: uid: Final encoded email is: " + userEmail);
    }

    private void setUidToken(String token) {
        uidToken = token;
        try {
            // re-apply the current identity to the sdk
            if (UID2Manager.getInstance().getCurrentIdentity() != null) {
                UID2Manager.getInstance().setIdentity(UID2Manager.getInstance().getCurrentIdentity());
            }
            Log.d("WordBliss", "mediation log: uid: UID token Assignment Complete");
            Track.trackCounter("ad_tracking_id", "uid", "advertising_token", "", "success", "", "", "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    private void checkIdentityStatus() {
        try {
            // Status is compared by its string form; OPT_OUT ends the flow without a token.
            final String status = String.valueOf(UID2Manager.getInstance().getCurrentIdentityStatus());
            if (status.equals("OPT_OUT")) {
                onUidProcessComplete();
                return;
            }

            // create the callback to be notified of the identity generation result
            final Function1<UID2Manager.GenerateIdentityResult, Unit> onGenerateResult = result -> {
                if (result instanceof UID2Manager.GenerateIdentityResult.Success) {
                    Track.trackCounter("ad_tracking_id", "uid", "generate_identity", "", "success", status, "", "", "");
                    // This local shadows the field; the field changes only through setUidToken.
                    String uidToken = UID2Manager.getInstance().getAdvertisingToken();
                    if (uidToken != null) {
                        setUidToken(uidToken);
                    } else {
                        Track.trackCounter("ad_tracking_id", "uid", "advertising_token", "", "fail", "", "", "", "");
                    }
                } else if (result instanceof UID2Manager.GenerateIdentityResult.Error) {
                    // identity generation failed, error may vary based on situation
                    final Throwable exception = ((UID2Manager.GenerateIdentityResult.Error) result).getEx();
                    Log.d("WordBliss", "mediation log: uid: Identity generation failed: " + exception);
                    Track.trackCounter("ad_tracking_id", "uid", "generate_identity", "", "fail", exception.toString(), "", "", "");
                }
                // Runs for success and error alike, so the pending audio init is released either
                // way.
                onUidProcessComplete();
                return Unit.INSTANCE;
            };

            // userEmail here is already the hashed, encoded form built by processUserEmail.
            UID2Manager.getInstance().generateIdentity(new IdentityRequest.EmailHash(userEmail), Objects.requireNonNull(uidConfig.get("subscriptionId")), Objects.requireNonNull(uidConfig.get("publicKey")), onGenerateResult);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    private void updateAdvertisingToken() {
        try {
            String uidToken = UID2Manager.getInstance().getAdvertisingToken();
            if (uidToken != null) {
                // token still valid, set token and proceed with default workflow
                setUidToken(uidToken);
                // A token already held by the manager skips hashing and identity generation.
                onUidProcessComplete();
                return;
            }

            processUserEmail();

            // An empty value means hashing failed, so no identity request is made.
            if (userEmail.isEmpty()) {
                onUidProcessComplete();
                return;
            }

            checkIdentityStatus();
        } catch (Exception e) {
            Analytics.logException(e);
            // An exception still releases the pending audio init.
            onUidProcessComplete();
        }
    }

    public boolean getIsUidFeatureEligible() {
        return isUidIntegrationFeatureEligible && Mediation.getInstance().getConsentStatusFlag();
    }

    /**
     * Never returns null: "" when not eligible, no token is held, or the network code is absent;
     * codes must match exactly, e.g. "al".
     */
    public String getUidToken(String network) {
        if (getIsUidFeatureEligible() && isValidUidTokenAvailable()) {
            if (uidToken != null && Arrays.asList(eligibleNetworks).contains(network)) {
                Log.d("WordBliss", "mediation log: uid: getUidToken for " + network);
                return uidToken;
            } else {
                Log.d("WordBliss", "mediation log: uid: getUidToken is null or network is not eligible " + network);
                return "";
            }
        } else {
            Log.d("WordBliss", "mediation log: uid: either feature is off or token is not generated yet " + network);
            return "";
        }
    }

    public boolean isValidUidTokenAvailable() {
        return (uidToken != null && !uidToken.isEmpty());
    }

    /**
     * Maps codes "al", "im" and "mf" to their SDKs and ignores others; it pushes nothing if called
     * before a token exists and does not retry.
     */
    public void setUidTokenToNetworks() {
        if (getIsUidFeatureEligible() && isValidUidTokenAvailable()) {
            try {
                if (Arrays.asList(eligibleNetworks).contains("al")) {
                    AppLovinSdk.getInstance(Mediation.getInstance().getMActivity()).getSettings().setExtraParameter("uid2_token", uidToken);
                }
                if (Arrays.asList(eligibleNetworks).contains("im")) {
                    JSONObject publisherProvidedID = new JSONObject();
                    publisherProvidedID.put("uidapi.com", uidToken);
                    InMobiSdk.setPublisherProvidedUnifiedId(publisherProvidedID);
                }
                if (Arrays.asList(eligibleNetworks).contains("mf")) {
                    MobileFuseTargetingData.setExtendedUserId("uidapi.com", uidToken);
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        } else {
            Log.d("WordBliss", "mediation log: uid: either feature is off or token is not generated yet");
        }
    }

    /**
     * True while the feature is eligible and no token is held; false once a token arrives or
     * consent is withdrawn.
     */
    public boolean shouldWaitForUidToken() {
        return getIsUidFeatureEligible() && !isValidUidTokenAvailable();
    }

}
