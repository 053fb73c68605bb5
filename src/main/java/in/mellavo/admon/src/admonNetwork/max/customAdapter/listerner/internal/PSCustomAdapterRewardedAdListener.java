/*
 * Wraps MAX's rewarded adapter listener for a single request so that MAX receives at most one load
 * outcome: after the first accepted success or failure, later load callbacks are only logged. A
 * successful load records the network and network placement id. Later click, display-failure,
 * display and hide callbacks forward to MAX and send tracking that reuses those stored values.
 * Load results are also handed to the inherited handleAdLoadSuccess and handleAdLoadFail. Every
 * callback returns early while the listener is null, so clearing it through setListener silences
 * this object.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.InternalCustomAdapterController;

public class PSCustomAdapterRewardedAdListener extends PSCustomAdapterAdListener {
    /**
     * Both outcome flags start false, the fail count starts at 0 and the network fields start
     * empty. Tracking sent before any load therefore ends in an empty placement part, for example
     * "u1@ps_2@".
     */
    public PSCustomAdapterRewardedAdListener(MaxRewardedAdapterListener listener, String psPlacementId, String maxAdUnitId, int requestId) {
        this.listener = listener;
        this.psPlacementId = psPlacementId;
        this.maxAdUnitId = maxAdUnitId;
        this.requestId = requestId;
        this.videoLoaded = false;
        this.videoLoadFailed = false;
        this.videoLoadFailCount = 0;
        this.networkPlacementIdLoaded = "";
        this.networkLoaded = "";
    }

    /**
     * Not final, so setListener can swap or clear it later; with null, every callback is a no-op
     * and the load callbacks return false.
     */
    MaxRewardedAdapterListener listener;
    /**
     * Once videoLoaded or videoLoadFailed is true, both load callbacks stop at their guard; no
     * method in this class sets either flag back to false.
     */
    boolean videoLoaded;
    boolean videoLoadFailed;
    String networkPlacementIdLoaded;
    String networkLoaded;
    final String psPlacementId;
    final String maxAdUnitId;
    /**
     * Counts failures that were not forced, and drops back to 0 when a failure is finally reported
     * to MAX.
     */
    int videoLoadFailCount;
    final int requestId;

    public void onRewardedAdClicked() {
        if (listener == null) return;

        listener.onRewardedAdClicked();
        String network = networkLoaded;
        // The extra joins ad unit, PS placement and network placement with "@"; with "u1", "ps_2"
        // and "p9" it becomes "u1@ps_2@p9".
        String trackingExtra = maxAdUnitId + "@" + psPlacementId + "@" + networkPlacementIdLoaded;
        CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_internal", "w2e", "click", network, "", "", trackingExtra);
    }

    public void onRewardedAdDisplayFailed(MaxAdapterError error) {
        if (listener == null) return;

        listener.onRewardedAdDisplayFailed(error);
        String network = networkLoaded;
        String internalEvent = "w2e";
        String result = "view_fail";

        // The error's message goes into the fail-reason slot of the tracking event.
        String failReason = error.getMessage();

        String trackingExtra = maxAdUnitId + "@" + psPlacementId + "@" + networkPlacementIdLoaded;
        CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_internal", internalEvent, result, network, failReason, "", trackingExtra);
    }

    public void onRewardedAdDisplayed() {
        if (listener == null) return;

        // Records the stored network as the one shown for the "w2e" type in the internal
        // controller before MAX is told.
        InternalCustomAdapterController.getInstance().setNetworkShown("w2e", networkLoaded);
        listener.onRewardedAdDisplayed();
        CustomAdapterController controller = CustomAdapterController.getInstance();
        PlacementInfo placementInfo = controller.getIFVideoPlacementInfoForPSPlacementIdAndNetwork(psPlacementId, networkLoaded);

        // The view event is tracked only when placement info for this PS placement and network
        // exists and has a non-empty placement id; otherwise the display is still forwarded to MAX
        // but not tracked.
        if (placementInfo != null && placementInfo.getPlacementId() != null && !placementInfo.getPlacementId().equals("")) {
            String network = networkLoaded;
            String trackingExtra = maxAdUnitId + "@" + psPlacementId + "@" + networkPlacementIdLoaded;
            // The cpm is turned into text by concatenation, for example 2.5 becomes "2.5", and
            // sent in the slot the failure path uses for the reason.
            controller.sendPSCustomAdapterTracking("ps_custom_adapter_internal", "w2e", "view", network, "" + placementInfo.getCpm(), "", trackingExtra);
        }
    }

    public void onRewardedAdHidden() {
        if (listener == null) return;

        listener.onRewardedAdHidden();
        String network = networkLoaded;
        String trackingExtra = maxAdUnitId + "@" + psPlacementId + "@" + networkPlacementIdLoaded;
        CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_internal", "w2e", "close", network, "", "", trackingExtra);
    }

    /**
     * Video start and completion are neither forwarded to MAX nor tracked.
     */
    public void onRewardedAdVideoCompleted() {
    }

    public void onRewardedAdVideoStarted() {
    }

    /**
     * Returns true only when this call is the one that reported the failure to MAX.
     */
    public boolean onRewardedAdLoadFailed(MaxAdapterError error, boolean skipFailCount) {
        if (listener == null) return false;

        if (videoLoaded || videoLoadFailed) {
            Log.d("admon", "mediation log: max: customAdapter: rewarded: status already sent to max for adUnitId: " + maxAdUnitId + ", isLoaded: " + videoLoaded + ", isLoadFailed: " + videoLoadFailed);
            if (videoLoaded) {
                Log.d("admon", "mediation log: max: customAdapter: rewarded: loaded status of network: " + networkLoaded + ", networkPlacementIdLoaded: " + networkPlacementIdLoaded);
            }
            return false;
        }

        // The failure is reported to MAX right away when forced, otherwise only after three failures
        if (skipFailCount || ++videoLoadFailCount >= 3) {
            // Setting this makes any later load success on this object return false without
            // reaching MAX.
            videoLoadFailed = true;
            videoLoadFailCount = 0;
            listener.onRewardedAdLoadFailed(error);
            handleAdLoadFail(maxAdUnitId, psPlacementId);
            return true;
        }
        return false;
    }

    /**
     * Returns true only for the first outcome. The network and placement are stored before MAX is
     * notified, and handleAdLoadSuccess receives those stored values.
     */
    public boolean onRewardedAdLoaded(String network, String networkPlacementId) {
        if (listener == null) return false;

        if (videoLoaded || videoLoadFailed) {
            Log.d("admon", "mediation log: max: customAdapter: rewarded: status already sent to max for adUnitId: " + maxAdUnitId + ", isLoaded: " + videoLoaded + ", isLoadFailed: " + videoLoadFailed);
            if (videoLoaded) {
                Log.d("admon", "mediation log: max: customAdapter: rewarded: loaded status of network: " + networkLoaded + ", networkPlacementIdLoaded: " + networkPlacementIdLoaded);
            }
            return false;
        }

        videoLoaded = true;
        networkPlacementIdLoaded = networkPlacementId;
        networkLoaded = network;

        listener.onRewardedAdLoaded();
        handleAdLoadSuccess("w2e", requestId, maxAdUnitId, psPlacementId, networkLoaded, networkPlacementIdLoaded);
        return true;
    }

    /**
     * Same as the two-argument form, but passes the possibly null server parameters on to MAX's
     * overload of onRewardedAdLoaded.
     */
    public boolean onRewardedAdLoaded(String network, String networkPlacementId, @Nullable Bundle serverParameters) {
        if (listener == null) return false;

        if (videoLoaded || videoLoadFailed) {
            Log.d("admon", "mediation log: max: customAdapter: rewarded: status already sent to max for adUnitId: " + maxAdUnitId + ", isLoaded: " + videoLoaded + ", isLoadFailed: " + videoLoadFailed);
            if (videoLoaded) {
                Log.d("admon", "mediation log: max: customAdapter: rewarded: loaded status of network: " + networkLoaded + ", networkPlacementIdLoaded: " + networkPlacementIdLoaded);
            }
            return false;
        }

        videoLoaded = true;
        networkPlacementIdLoaded = networkPlacementId;
        networkLoaded = network;

        listener.onRewardedAdLoaded(serverParameters);
        handleAdLoadSuccess("w2e", requestId, maxAdUnitId, psPlacementId, networkLoaded, networkPlacementIdLoaded);
        return true;
    }

    /**
     * The reward is passed through unchanged, and no tracking is sent for it.
     */
    public void onUserRewarded(MaxReward reward) {
        if (listener == null) return;

        listener.onUserRewarded(reward);
    }

    /**
     * Empty until a load succeeds, since only the load callbacks assign it.
     */
    public String getNetworkLoaded() {
        return networkLoaded;
    }

    public String getPlacementIdLoaded() {
        return networkPlacementIdLoaded;
    }

    public void setListener(MaxRewardedAdapterListener listener) {
        this.listener = listener;
    }
}
