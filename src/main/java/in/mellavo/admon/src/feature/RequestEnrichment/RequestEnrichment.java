/*
 * Gets external user IDs for the player's SHA-256-hashed email from the InMobi unified ID service,
 * keeps them in memory and in SharedPreferences, and hands them to the BidMachine, Vungle and
 * MobileFuse SDKs. initialize acts as a gate: it needs a user who is not in the CMP variant, a
 * valid email, consent, a chosen experiment variant of 1 or 2 with loaded runtimes, and an allowed
 * LAT state. Once past the gate it loads the cached IDs and starts generation. Generation first
 * initializes the SDK if needed on the UI thread, then fetches IDs asynchronously. buildIdMap
 * merges the response, then sends and saves it. The SDK init failure and the fetch failure each
 * get one retry after 5 seconds on a Timer thread. The shared enrichmentIds map is also read when
 * FeatureController calls sendEnrichmentIdToNetworks before each ad load.
 */
package in.mellavo.admon.src.feature.RequestEnrichment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.inmobi.sdk.InMobiSdk;
import com.inmobi.unifiedId.InMobiUnifiedIdInterface;
import com.inmobi.unifiedId.InMobiUnifiedIdService;
import com.inmobi.unifiedId.InMobiUserDataModel;
import com.inmobi.unifiedId.InMobiUserDataTypes;
import com.mobilefuse.sdk.MobileFuseTargetingData;
import com.vungle.ads.VungleAds;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.Track;

import io.bidmachine.BidMachine;
import io.bidmachine.ExternalUserId;
import io.bidmachine.TargetingParams;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestEnrichment {
    /**
     * Filled by loadRuntimes. It supplies the map from network codes to ID keys used by
     * sendEnrichmentIdToNetworks and the LAT flag checked in initialize.
     */
    public final RequestEnrichmentRuntimes requestEnrichmentRuntimes;

    private String userEmail;

    /**
     * Keyed by the short ID keys "lr", "ep", "id5" and "li". Loading the cache replaces the whole
     * object, while a fresh fetch adds to it key by key.
     */
    JSONObject enrichmentIds;

    /**
     * Each flag allows at most one retry per instance, because it is never cleared; a second
     * failure is tracked instead of retried.
     */
    private boolean idGenerateRetry;
    private boolean inmobiInitRetry;
    /**
     * Becomes true only after every gate in initialize passes. Until then,
     * sendEnrichmentIdToNetworks sends nothing.
     */
    private boolean requestEnrichmentFeatureEnabled;

    /**
     * Created on the first "lr" send and reused afterwards. Each send replaces its external-ID
     * list with a single entry and hands the params to BidMachine again.
     */
    private TargetingParams bidMachineTargetingParams;

    public RequestEnrichment() {
        this.requestEnrichmentRuntimes = new RequestEnrichmentRuntimes();

        this.userEmail = "";
        this.enrichmentIds = new JSONObject();

        this.idGenerateRetry = false;
        this.inmobiInitRetry = false;
        this.requestEnrichmentFeatureEnabled = false;

        this.bidMachineTargetingParams = null;
    }

    /**
     * For BidMachine only the "lr" key is used; any other requested key falls to the default case
     * and is skipped.
     */
    private void addIdsToBidMachine(String[] ids) {
        Log.d("WordBliss", "mediation log: requestEnrichment: Setting EIDs for BidMachine");
        try {
            if (ids.length == 0) return;

            for (String id : ids) {
                switch (id) {
                    case "lr":
                        if (this.enrichmentIds.has("lr")) {
                            JSONObject liveRampObj = (JSONObject) this.enrichmentIds.get("lr");
                            Log.d("WordBliss", "mediation log: requestEnrichment: adding LiveRamp id for BidMachine " + liveRampObj.getString("envelope"));

                            List<ExternalUserId> externalUserIds = new ArrayList<>();
                            externalUserIds.add(new ExternalUserId("liveramp.com", liveRampObj.getString("envelope")));

                            if (this.bidMachineTargetingParams == null) this.bidMachineTargetingParams = new TargetingParams();
                            this.bidMachineTargetingParams.setExternalUserIds(externalUserIds);

                            BidMachine.setTargetingParams(this.bidMachineTargetingParams);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * MobileFuse takes all four keys. Keys that are requested but not in the map are skipped, and
     * any JSON error stops the loop and is reported.
     */
    private void addIdsToMobileFuse(String[] ids) {
        Log.d("WordBliss", "mediation log: requestEnrichment: Setting EIDs for MobileFuse");
        try {
            if (ids.length == 0) return;

            for (String id : ids) {
                JSONObject object;
                switch (id) {
                    case "lr":
                        if (this.enrichmentIds.has("lr")) {
                            object = (JSONObject) this.enrichmentIds.get("lr");
                            Log.d("WordBliss", "mediation log: requestEnrichment: adding LiveRamp id for MobileFuse");
                            MobileFuseTargetingData.setExtendedUserId("liveramp.com", object.getString("envelope"));
                        }
                        break;
                    case "id5":
                        if (this.enrichmentIds.has("id5")) {
                            object = (JSONObject) this.enrichmentIds.get("id5");
                            // decodeID5Value has already replaced the id5 entry with the decoded
                            // envelope JSON, so the value comes from its "universal_uid" field
                            // rather than from an envelope.
                            if (object.has("universal_uid")) {
                                Log.d("WordBliss", "mediation log: requestEnrichment: adding ID5 id for MobileFuse");
                                MobileFuseTargetingData.setExtendedUserId("id5-sync.com", object.getString("universal_uid"));
                            }
                        }
                        break;
                    case "ep":
                        if (this.enrichmentIds.has("ep")) {
                            object = (JSONObject) this.enrichmentIds.get("ep");
                            Log.d("WordBliss", "mediation log: requestEnrichment: adding ELIPSON id for MobileFuse");
                            MobileFuseTargetingData.setExtendedUserId("pubcid.org", object.getString("envelope"));
                        }
                        break;
                    case "li":
                        if (this.enrichmentIds.has("li")) {
                            object = (JSONObject) this.enrichmentIds.get("li");
                            Log.d("WordBliss", "mediation log: requestEnrichment: adding Live Intent id for MobileFuse");
                            MobileFuseTargetingData.setExtendedUserId("liveintent.com", object.getString("envelope"));
                        }
                        break;
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * For Vungle, only the "lr" envelope is passed, placed in first-party custom data under
     * "ramp_id".
     */
    private void addIdsToVungle(String[] ids) {
        Log.d("WordBliss", "mediation log: requestEnrichment: Setting EIDs for Vungle");
        try {
            if (ids.length == 0) return;

            for (String id : ids) {
                switch (id) {
                    case "lr":
                        if (this.enrichmentIds.has("lr")) {
                            JSONObject liveRampObj = (JSONObject) this.enrichmentIds.get("lr");
                            Log.d("WordBliss", "mediation log: requestEnrichment: adding LiveRamp id for Vungle " + liveRampObj.getString("envelope"));

                            VungleAds.firstPartyData.getCustomData().put("ramp_id", liveRampObj.getString("envelope"));
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Accepts "ufids" either as a JSONArray or as text that parses into one. Each entry needs
     * "src", "envelope" and "expiry" and a recognised source. A later entry with the same key
     * overwrites an earlier one, and cached keys absent from this response are kept.
     */
    private void buildIdMap(JSONObject res) {
        try {
            if (res == null || res.length() == 0 || !res.has("ufids")) return;

            JSONArray mJsonArray = null;
            Object ufids = res.get("ufids");
            if (ufids instanceof JSONArray) {
                mJsonArray = (JSONArray) ufids;
            } else {
                try {
                    mJsonArray = new JSONArray(ufids.toString());
                } catch (JSONException e) {
                    Analytics.logException(e);
                    return;
                }
            }

            Log.d("WordBliss", "mediation log: requestEnrichment: response returned from inmobi: " + mJsonArray);

            for (int i = 0; i < mJsonArray.length(); i++) {
                JSONObject idObj = mJsonArray.getJSONObject(i);
                if (idObj.has("src") && idObj.has("envelope") && idObj.has("expiry")) {
                    String idKey = this.getIdKey(idObj.getString("src"));
                    if (!idKey.isEmpty()) this.enrichmentIds.put(idKey, idObj);
                }
            }

            // Decoding happens before sending and saving, so both use the decoded id5 object; the
            // saved cache therefore holds the decoded form.
            this.decodeID5Value();

            Log.d("WordBliss", "mediation log: requestEnrichment: Final enrichment ids are: " + this.enrichmentIds);

            // Records which keys are present in the order lr, ep, id5, li; for example, an entry
            // with only lr and id5 gives "true@false@true@false".
            Track.trackCounter("ad_tracking_id", "request_enrichment", "fetch", "new", String.format("%s@%s@%s@%s", this.enrichmentIds.has("lr"), this.enrichmentIds.has("ep"), this.enrichmentIds.has("id5"), this.enrichmentIds.has("li")), "", "", "", "");

            // Networks get the new IDs first, and the merged map is then written to the cache.
            this.sendEnrichmentIdToNetworks();
            this.saveEnrichmentIds();
        } catch (Exception e) {
            Log.d("WordBliss", "mediation log: requestEnrichment: error in map building: " + e);
        }
    }

    /**
     * Static entry points let the TimerTask anonymous classes re-run the flow on the given
     * instance.
     */
    static void rerunEnrichmentFlow(RequestEnrichment enrichment) {
        enrichment.generateEnrichmentIds();
    }

    /**
     * Base64-decodes the id5 envelope as UTF-8 JSON and stores that JSON in place of the entry. If
     * decoding or parsing fails, the exception is reported and the entry stays unchanged.
     */
    private void decodeID5Value() {
        if (this.enrichmentIds == null || !this.enrichmentIds.has("id5")) return;

        try {
            JSONObject id5Object = (JSONObject) this.enrichmentIds.get("id5");
            String decodedEnvelopeString = new String(Base64.getDecoder().decode(id5Object.getString("envelope")), StandardCharsets.UTF_8);
            this.enrichmentIds.put("id5", new JSONObject(decodedEnvelopeString));
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    static void retryGenerateIds(RequestEnrichment enrichment) {
        enrichment.generateIds();
    }

    /**
     * When the SDK still needs initializing, generateIds runs later from the init callback instead
     * of here.
     */
    private void generateEnrichmentIds() {
        if (!InMobiSdk.isSDKInitialized()) {
            this.initializeInmobiSdk();
        } else {
            this.generateIds();
        }
    }

    /**
     * Nothing is fetched or tracked if the hashing helper returns an empty string for the stored
     * email.
     */
    private void generateIds() {
        String hashedEmail = MediationUtil.getSha256HashedEncodedEmail(this.userEmail);
        if (hashedEmail.isEmpty()) return;

        InMobiUserDataTypes emailIdDataTypes = new InMobiUserDataTypes.Builder().sha256(hashedEmail).build();
        InMobiUserDataModel data = new InMobiUserDataModel.Builder().emailId(emailIdDataTypes).build();

        Track.trackCounter("ad_tracking_id", "request_enrichment", "pass", "", "success", "", "", "", "");

        InMobiUnifiedIdService.reset();
        InMobiUnifiedIdService.push(data);

        // The callback runs asynchronously. The first error schedules one retry of generateIds
        // after 5 seconds, and a later error is tracked with its text. On success the result goes
        // to buildIdMap.
        InMobiUnifiedIdInterface callback = (result, error) -> {
            if (error != null) {
                Log.d("WordBliss", "mediation log: requestEnrichment: Error in generation EIDs: " + error);

                if (!this.idGenerateRetry) {
                    this.idGenerateRetry = true;
                    this.scheduleGenerateRetry();
                } else {
                    Track.trackCounter("ad_tracking_id", "request_enrichment", "fetch_error", "", "", error.toString(), "", "", "");
                }
            } else {
                Log.d("WordBliss", "mediation log: requestEnrichment: EIDs generation success response: " + result);
                this.buildIdMap(result);
            }
        };

        Log.d("WordBliss", "mediation log: requestEnrichment: Generating IDs now.");

        InMobiUnifiedIdService.fetchUnifiedIds(callback);
    }

    /**
     * A JSONException is only logged, and the object is returned without the consent field.
     */
    private static JSONObject getConsentObject() {
        JSONObject consent = new JSONObject();
        try {
            consent.put("partner_gdpr_consent_available", Mediation.getInstance().getConsentStatusFlag());
        } catch (JSONException e) {
            Log.d("WordBliss", "mediation log: requestEnrichment: getConsentObject: Exception: " + e);
        }
        return consent;
    }

    /**
     * The InMobi SDK is initialized on the activity's UI thread, and on success ID generation
     * starts at once. The first failure schedules a re-run of generateEnrichmentIds after 5
     * seconds, which checks again whether the SDK is initialized. A second failure is only
     * tracked.
     */
    private void initializeInmobiSdk() {
        Activity activity = Mediation.getInstance().getMActivity();
        activity.runOnUiThread(() -> {
            InMobiSdk.init(activity, "YOUR_INMOBI_ACCOUNT_ID", getConsentObject(), error -> {
                if (error == null) {
                    Track.trackCounter("ad_tracking_id", "request_enrichment", "init_callback", "", "success", "", "", "", "");
                    this.generateIds();
                } else {
                    if (!this.inmobiInitRetry) {
                        this.inmobiInitRetry = true;
                        this.scheduleMainFlowRerun();
                    } else {
                        Track.trackCounter("ad_tracking_id", "request_enrichment", "init_callback", "", "fail", "", "", "", "");
                    }
                }
            });
        });
    }

    /**
     * Variant 1 or 2 picks the matching runtime key and returns whether its data loaded. Variant 0
     * or any other number returns false, which turns the feature off in initialize.
     */
    private boolean loadRuntimes() {
        int chosenVariant =  Integer.parseInt(Experiment.getChosenVariant("admon_eid_enrichment"));

        if (chosenVariant == 0) {
            return false;
        }

        else if (chosenVariant == 1) {
            String runtimeData = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_eid_enrichment_var1");
            return this.requestEnrichmentRuntimes.loadRequestEnrichmentRuntimes(runtimeData);
        }
        else if (chosenVariant == 2) {
            String runtimeData = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData("admon_eid_enrichment_var2");
            return this.requestEnrichmentRuntimes.loadRequestEnrichmentRuntimes(runtimeData);
        }
        return false;
    }

    /**
     * Checks in a fixed order after lowercasing, so a source such as "ID5-Sync" maps to "id5". A
     * source naming none of the four maps to "", and buildIdMap skips it.
     */
    public String getIdKey(String source) {
        source = source.toLowerCase();
        if (source.contains("id5")) return "id5";
        if (source.contains("liveintent")) return "li";
        if (source.contains("elipson")) return "ep";
        if (source.contains("liveramp")) return "lr";
        return "";
    }

    public boolean getIsRequestEnrichmentFeatureEnabled() {
        return this.requestEnrichmentFeatureEnabled;
    }

    /**
     * A saved string replaces the whole map. If nothing is saved, the current map stays as it is,
     * and a parse failure is reported with the previous map kept.
     */
    private void readEnrichmentIdsFromLocal() {
        try {
            SharedPreferences localData = Mediation.getInstance().getMActivity().getSharedPreferences("prefs_mediation", Context.MODE_PRIVATE);
            String savedIdsJsonString = localData.getString("request_enrichment", "");
            if (savedIdsJsonString.isEmpty()) {
                Log.d("WordBliss", "mediation log: requestEnrichment: No data found in local storage");
                return;
            }
            this.enrichmentIds = new JSONObject(savedIdsJsonString);
            Track.trackCounter("ad_tracking_id", "request_enrichment", "fetch", "saved", String.format("%s@%s@%s@%s", this.enrichmentIds.has("lr"), this.enrichmentIds.has("ep"), this.enrichmentIds.has("id5"), this.enrichmentIds.has("li")), "", "", "", "");
        } catch (Exception e) {
            Log.d("WordBliss", "mediation log: requestEnrichment: readEnrichmentIdsFromLocal: Exception: " + e);
            Analytics.logException(e);
        }
    }

    /**
     * apply() writes the preference in the background without reporting failure to the caller.
     */
    private void saveEnrichmentIds() {
        SharedPreferences localData = Mediation.getInstance().getMActivity().getSharedPreferences("prefs_mediation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = localData.edit();
        editor.putString("request_enrichment", this.enrichmentIds.toString());
        editor.apply();
    }

    /**
     * A new Timer is created for each retry, and its task runs on that Timer's thread after 5000
     * ms.
     */
    private void scheduleGenerateRetry() {
        Log.d("WordBliss", "mediation log: requestEnrichment: Scheduling retry after 5 seconds");
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Track.trackCounter("ad_tracking_id", "request_enrichment", "retry", "", "", "", "", "", "");
                retryGenerateIds(RequestEnrichment.this);
            }
        }, 5000);
    }

    private void scheduleMainFlowRerun() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                rerunEnrichmentFlow(RequestEnrichment.this);
            }
        }, 5000);
    }

    /**
     * Each early return leaves the feature disabled. Only the consent and runtime failures are
     * tracked as a failed pass; the CMP variant, missing email and LAT exits are silent apart from
     * the email log.
     */
    public void initialize() {
        Log.d("WordBliss", "mediation log: requestEnrichment: Starting feature");

        if (Mediation.getInstance().gameSpecificAdmonCallback.isCMPVariantUser()) return;

        this.userEmail = Mediation.getInstance().gameSpecificAdmonCallback.getUserEmail();
        if (!MediationUtil.isStringValid(this.userEmail)) {
            Log.d("WordBliss", "mediation log: requestEnrichment: user email not found");
            return;
        }

        int isConsent = Mediation.getInstance().getConsentStatusFlag() ? 1 : 0;

        if (isConsent != 1) {
            Track.trackCounter("ad_tracking_id", "request_enrichment", "pass", "", "fail", "", "", "", "");
            return;
        }

        if(!this.loadRuntimes()) {
            Track.trackCounter("ad_tracking_id", "request_enrichment", "pass", "", "fail", "", "", "", "");
            return;
        }

        // LAT users continue only when the loaded runtimes set the LAT flag.
        if(Mediation.getInstance().gameSpecificAdmonCallback.isLatUser() && !this.requestEnrichmentRuntimes.getLatFlag()) {
            return;
        }

        this.requestEnrichmentFeatureEnabled = true;
        // Cached IDs are loaded before the new fetch, so sends before ad loads can use them while
        // generation is still running.
        this.readEnrichmentIdsFromLocal();
        this.generateEnrichmentIds();
    }

    /**
     * Each configured network code ("bm", "vu", "mf") gets its list of ID keys. Unknown codes are
     * logged, and nothing is sent while the feature is off or the map is null or empty.
     */
    public void sendEnrichmentIdToNetworks() {
        if(!this.requestEnrichmentFeatureEnabled) return;
        if(this.enrichmentIds == null || this.enrichmentIds.length() == 0) return;

        HashMap<String, String[]> networkData = this.requestEnrichmentRuntimes.getNetworkEIDs();
        for (String network: networkData.keySet()) {
            switch (network) {
                case "bm":
                    this.addIdsToBidMachine(networkData.get(network));
                    break;
                case "vu":
                    this.addIdsToVungle(networkData.get(network));
                    break;
                case "mf":
                    this.addIdsToMobileFuse(networkData.get(network));
                    break;
                default:
                    Log.d("WordBliss", "mediation log: requestEnrichment: provided network not in eligible network list: " + network);
            }
        }
    }
}
