/*
 * Wraps a MAX interstitial adapter listener so that only the first load outcome for a placement
 * reaches MAX. It latches the result in interstitialLoaded or interstitialLoadFailed and records
 * it through the shared helpers. The network and network placement id saved on load label the
 * later click, display, display-failure and close tracking events. The network is marked as shown
 * when the ad is displayed, not when it loads. A null MAX listener turns every callback into a
 * no-op that changes no state.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.InternalCustomAdapterController;

public class PSCustomAdapterInterstitialAdListener extends PSCustomAdapterAdListener
{
    final int requestId;
    MaxInterstitialAdapterListener listener;
    final String psPlacementId, maxAdUnitId;

    /**
     * Once either flag is set, later load callbacks only log and return false; neither flag is
     * reset in this class.
     */
    boolean interstitialLoaded, interstitialLoadFailed;
    /**
     * Counts failures not flagged as coming from the network; it goes back to 0 when a failure is
     * forwarded.
     */
    int interstitialLoadFailCount;
    String networkPlacementIdLoaded, networkLoaded;

    public PSCustomAdapterInterstitialAdListener(final MaxInterstitialAdapterListener listener, final String psPlacementId, final String maxAdUnitId, final int requestId)
    {
        this.listener = listener;
        this.psPlacementId = psPlacementId;
        this.maxAdUnitId = maxAdUnitId;
        this.requestId = requestId;

        interstitialLoaded = false;
        interstitialLoadFailed = false;
        interstitialLoadFailCount = 0;
        networkPlacementIdLoaded = "";
        networkLoaded = "";
    }

    /**
     * Returns "" until the first successful load stores a network name.
     */
    public String getNetworkLoaded()
    {
        return networkLoaded;
    }

    public String getPlacementIdLoaded()
    {
        return networkPlacementIdLoaded;
    }

    /**
     * Tracks a "click" with the saved network and unitId@placementId@networkPlacementId after
     * forwarding the click to MAX.
     */
    public void onInterstitialAdClicked()
    {
        if(listener == null)
            return;

        listener.onInterstitialAdClicked();

        final String network = networkLoaded;
        final String extraInfo = maxAdUnitId + "@" +  psPlacementId + "@" + networkPlacementIdLoaded;

        final CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        customAdapterController.sendPSCustomAdapterTracking("ps_custom_adapter_internal", "interstitial", "click", network,"","", extraInfo);
    }

    /**
     * The error message becomes the value field of the "view_fail" tracking event.
     */
    public void onInterstitialAdDisplayFailed(final MaxAdapterError maxAdapterError)
    {
        if(listener == null)
            return;

        listener.onInterstitialAdDisplayFailed(maxAdapterError);

        final String network = networkLoaded;
        final String errorStr = maxAdapterError.getMessage();
        final String extraInfo = maxAdUnitId + "@" +  psPlacementId + "@" + networkPlacementIdLoaded;

        final CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        customAdapterController.sendPSCustomAdapterTracking("ps_custom_adapter_internal", "interstitial", "view_fail", network,errorStr,"", extraInfo);
    }

    public void onInterstitialAdDisplayed()
    {
        if(listener == null)
            return;

        // The network is recorded as shown before MAX learns of the display, using the network
        // saved by the winning load.
        InternalCustomAdapterController.getInstance().setNetworkShown("interstitial", networkLoaded);
        listener.onInterstitialAdDisplayed();

        final CustomAdapterController customAdapterController = CustomAdapterController.getInstance();

        final PlacementInfo placementInfo = customAdapterController.getIFInterstitialPlacementInfoForPSPlacementIdAndNetwork(psPlacementId, networkLoaded);

        // A "view" event with the placement's CPM is sent only when placement info with a
        // non-empty id exists for this placement and network.
        if(placementInfo != null && placementInfo.getPlacementId() != null && !placementInfo.getPlacementId().equals(""))
        {
            final String network = networkLoaded;
            final String cpm = "" + placementInfo.getCpm();
            final String extraInfo = maxAdUnitId + "@" +  psPlacementId + "@" + networkPlacementIdLoaded;
            customAdapterController.sendPSCustomAdapterTracking("ps_custom_adapter_internal", "interstitial", "view", network, cpm, "", extraInfo);
        }
    }

    /**
     * Forwards the hide and tracks it as "close" with the same network and extra-info layout as
     * clicks.
     */
    public void onInterstitialAdHidden()
    {
        if(listener == null)
            return;

        listener.onInterstitialAdHidden();

        final String network = networkLoaded;
        final String extraInfo = maxAdUnitId + "@" +  psPlacementId + "@" + networkPlacementIdLoaded;

        final CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        customAdapterController.sendPSCustomAdapterTracking("ps_custom_adapter_internal", "interstitial", "close", network,"","", extraInfo);
    }

    /**
     * Returns true only when the failure was passed to MAX. A network-flagged failure is passed on
     * immediately without touching the counter. Otherwise the counter is pre-incremented, so
     * failures one and two return false and the third, with the count at 3, is forwarded. The
     * check is >= 3, but the counter resets to 0 on forwarding and the latch blocks further
     * increments, so it does not go past 3.
     */
    public boolean onInterstitialAdLoadFailed(final MaxAdapterError maxAdapterError, final boolean loadAdFailedByTheNetwork)
    {
        if(listener == null)
            return false;

        if(!interstitialLoadFailed && !interstitialLoaded)
        {
            // Because the counter only moves while neither flag is set, it is always below 3
            // before this increment.
            if((!loadAdFailedByTheNetwork && ++interstitialLoadFailCount >= 3) || loadAdFailedByTheNetwork)
            {
                interstitialLoadFailed = true;
                interstitialLoadFailCount = 0;

                listener.onInterstitialAdLoadFailed(maxAdapterError);
            }
            else
            {
                return false;
            }
        }
        else
        {
            Log.d("admon", "mediation log: max: customAdapter: interstitial: status already sent to max for adUnitId: " + maxAdUnitId + ", isLoaded: " + interstitialLoaded + ", isLoadFailed: " + interstitialLoadFailed);
            if(interstitialLoaded)
                Log.d("admon", "mediation log: max: customAdapter: interstitial: loaded status of network: " + networkLoaded + ", networkPlacementIdLoaded: " + networkPlacementIdLoaded);

            return false;
        }

        handleAdLoadFail(maxAdUnitId, psPlacementId);
        return true;
    }

    /**
     * Returns true only for the first successful load, which saves the network and placement id
     * before MAX is told the ad loaded.
     */
    public boolean onInterstitialAdLoaded(final String network, final String networkPlacementId)
    {
        if(listener == null)
            return false;

        if(!interstitialLoaded && !interstitialLoadFailed)
        {
            // Setting the flag before calling MAX means any load or failure callback arriving
            // later is ignored rather than reported twice.
            interstitialLoaded = true;
            networkPlacementIdLoaded = networkPlacementId;
            networkLoaded = network;

            listener.onInterstitialAdLoaded();
        }
        else
        {
            Log.d("admon", "mediation log: max: customAdapter: interstitial: status already sent to max for adUnitId: " + maxAdUnitId + ", isLoaded: " + interstitialLoaded + ", isLoadFailed: " + interstitialLoadFailed);
            if(interstitialLoaded)
                Log.d("admon", "mediation log: max: customAdapter: interstitial: loaded status of network: " + networkLoaded + ", networkPlacementIdLoaded: " + networkPlacementIdLoaded);

            return false;
        }

        handleAdLoadSuccess("interstitial", requestId, maxAdUnitId, psPlacementId, networkLoaded, networkPlacementIdLoaded);
        return true;
    }

    /**
     * Replaces the wrapped MAX listener; passing null makes every callback return early with no
     * state change.
     */
    public void setListener(final MaxInterstitialAdapterListener listener)
    {
        this.listener = listener;
    }

    /**
     * Same first-result latch as the two-argument overload, but it hands the optional extra Bundle
     * to MAX.
     */
    public boolean onInterstitialAdLoaded(final String network, final String networkPlacementId, @Nullable final Bundle extraInfo)
    {
        if(listener == null)
            return false;

        if(!interstitialLoaded && !interstitialLoadFailed)
        {
            interstitialLoaded = true;
            networkPlacementIdLoaded = networkPlacementId;
            networkLoaded = network;

            listener.onInterstitialAdLoaded(extraInfo);
        }
        else
        {
            Log.d("admon", "mediation log: max: customAdapter: interstitial: status already sent to max for adUnitId: " + maxAdUnitId + ", isLoaded: " + interstitialLoaded + ", isLoadFailed: " + interstitialLoadFailed);
            if(interstitialLoaded)
                Log.d("admon", "mediation log: max: customAdapter: interstitial: loaded status of network: " + networkLoaded + ", networkPlacementIdLoaded: " + networkPlacementIdLoaded);

            return false;
        }

        handleAdLoadSuccess("interstitial", requestId, maxAdUnitId, psPlacementId, networkLoaded, networkPlacementIdLoaded);
        return true;
    }
}
