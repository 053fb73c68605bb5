/*
 * Sits between a MAX banner adapter listener and the networks that try to fill one placement, and
 * forwards at most one load result per instance. The first success or accepted failure latches
 * bannerLoaded or bannerLoadFailed, and every later load callback only logs and returns false.
 * Once an outcome is sent, the shared helpers update the controller's request data. Click, display
 * and display-failure callbacks are forwarded to MAX and tracked with the network and network
 * placement id saved at load time. Every callback does nothing while the MAX listener is null.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.InternalCustomAdapterController;

public class PSCustomAdapterBannerAdListener extends PSCustomAdapterAdListener
{
    /**
     * Passed unchanged into the load-success tracking event to tie it to the request that created
     * this listener.
     */
    final int requestId;
    MaxAdViewAdapterListener listener;
    final String psPlacementId, maxAdUnitId;

    /**
     * At most one of these flags becomes true, because each load path checks both flags before
     * setting its own, and neither flag is ever cleared.
     */
    private boolean bannerLoaded, bannerLoadFailed;
    /**
     * Counts failures that were not flagged as coming from the network, and is reset to 0 when a
     * failure is forwarded.
     */
    private int bannerLoadFailCount;
    /**
     * Empty until a load succeeds, so clicks or displays tracked before that report empty network
     * fields.
     */
    private String networkPlacementIdLoaded;
    String networkLoaded;

    public PSCustomAdapterBannerAdListener(final MaxAdViewAdapterListener listener, final String psPlacementId, final String maxAdUnitId, final int requestId)
    {
        this.listener = listener;
        this.psPlacementId = psPlacementId;
        this.maxAdUnitId = maxAdUnitId;
        this.requestId = requestId;

        bannerLoaded = false;
        bannerLoadFailed = false;
        bannerLoadFailCount = 0;
        networkPlacementIdLoaded = "";
        networkLoaded = "";
    }

    public String getPlacementIdLoaded()
    {
        return networkPlacementIdLoaded;
    }

    /**
     * Forwards the click first, then sends a "click" event whose extra field is
     * unitId@placementId@networkPlacementId.
     */
    public void onAdViewAdClicked()
    {
        if(listener == null)
            return;

        listener.onAdViewAdClicked();

        final String network = networkLoaded;
        final String extraInfo = maxAdUnitId + "@" + psPlacementId + "@" + networkPlacementIdLoaded;

        final CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        customAdapterController.sendPSCustomAdapterTracking("ps_custom_adapter_internal", "banner", "click", network,"","", extraInfo);
    }

    public void onAdViewAdCollapsed()
    {
        if(listener == null)
            return;

        listener.onAdViewAdCollapsed();
    }

    /**
     * The adapter error's message goes into the tracking value field of the "view_fail" event.
     */
    public void onAdViewAdDisplayFailed(final MaxAdapterError maxAdapterError)
    {
        if(listener == null)
            return;

        listener.onAdViewAdDisplayFailed(maxAdapterError);

        final String network = networkLoaded;
        final String errorStr = maxAdapterError.getMessage();
        final String extraInfo = maxAdUnitId + "@" + psPlacementId + "@" + networkPlacementIdLoaded;

        final CustomAdapterController customAdapterController = CustomAdapterController.getInstance();
        customAdapterController.sendPSCustomAdapterTracking("ps_custom_adapter_internal", "banner", "view_fail", network,errorStr,"", extraInfo);
    }

    public void onAdViewAdDisplayed()
    {
        if(listener == null)
            return;

        listener.onAdViewAdDisplayed();

        final CustomAdapterController customAdapterController = CustomAdapterController.getInstance();

        // The "view" event is sent only when the controller knows placement info with a non-empty
        // id for this placement and network, and it reports that info's CPM as text.
        final PlacementInfo placementInfo = customAdapterController.getIFBannerPlacementInfoForPSPlacementIdAndNetwork(psPlacementId, networkLoaded);

        if(placementInfo != null && placementInfo.getPlacementId() != null && !placementInfo.getPlacementId().equals(""))
        {
            final String network = networkLoaded;
            final String cpm = "" + placementInfo.getCpm();
            final String extraInfo = maxAdUnitId + "@" + psPlacementId + "@" + networkPlacementIdLoaded;
            customAdapterController.sendPSCustomAdapterTracking("ps_custom_adapter_internal", "banner", "view", network, cpm, "", extraInfo);
        }
    }

    public void onAdViewAdExpanded()
    {
        if(listener == null)
            return;

        listener.onAdViewAdExpanded();
    }

    public void onAdViewAdHidden()
    {
        if(listener == null)
            return;

        listener.onAdViewAdHidden();
    }

    /**
     * Returns true only when this call forwarded the failure to MAX. A network-flagged failure is
     * forwarded at once and skips the counter because the || short-circuits. Other failures are
     * counted: the first two return false with the count at 1 and 2, and the third reaches exactly
     * 3 and is forwarded.
     */
    public boolean onAdViewAdLoadFailed(final MaxAdapterError maxAdapterError, final boolean loadAdFailedByTheNetwork)
    {
        if(listener == null)
            return false;

        if(!bannerLoadFailed && !bannerLoaded)
        {
            if((!loadAdFailedByTheNetwork && ++bannerLoadFailCount == 3) || loadAdFailedByTheNetwork)
            {
                bannerLoadFailed = true;
                bannerLoadFailCount = 0;

                listener.onAdViewAdLoadFailed(maxAdapterError);
            }
            else
            {
                return false;
            }
        }
        else
        {
            // Reached after a result was already sent, so MAX is not told a second time.
            Log.d("admon", "mediation log: max: customAdapter: banner: status already sent to max for adUnitId: " + maxAdUnitId + ", isLoaded: " + bannerLoaded + ", isLoadFailed: " + bannerLoadFailed);
            if(bannerLoaded)
                Log.d("admon", "mediation log: max: customAdapter: banner: loaded status of network: " + networkLoaded + ", networkPlacementIdLoaded: " + networkPlacementIdLoaded);

            return false;
        }

        handleAdLoadFail(maxAdUnitId, psPlacementId);
        return true;
    }

    /**
     * Returns true only for the first successful load. That call saves the network and placement
     * id for later tracking, marks the network as shown for banners, and passes the view to MAX.
     */
    public boolean onAdViewAdLoaded(final String network, final String networkPlacementId, final View view)
    {
        if(listener == null)
            return false;

        if(!bannerLoaded && !bannerLoadFailed)
        {
            bannerLoaded = true;
            networkPlacementIdLoaded = networkPlacementId;
            networkLoaded = network;
            InternalCustomAdapterController.getInstance().setNetworkShown("banner", networkLoaded);
            listener.onAdViewAdLoaded(view);
        }
        else
        {
            Log.d("admon", "mediation log: max: customAdapter: banner: status already sent to max for adUnitId: " + maxAdUnitId + ", isLoaded: " + bannerLoaded + ", isLoadFailed: " + bannerLoadFailed);
            if(bannerLoaded)
                Log.d("admon", "mediation log: max: customAdapter: banner: loaded status of network: " + networkLoaded + ", networkPlacementIdLoaded: " + networkPlacementIdLoaded);

            return false;
        }

        // The request data and load tracking are updated only after MAX has received the view.
        handleAdLoadSuccess("banner", requestId, maxAdUnitId, psPlacementId, networkLoaded, networkPlacementIdLoaded);
        return true;
    }

    /**
     * Lets the MAX listener be swapped or cleared; with null, every callback returns without
     * changing state.
     */
    public void setListener(final MaxAdViewAdapterListener listener)
    {
        this.listener = listener;
    }

    /**
     * Same latch as the three-argument overload, but it passes the optional extra Bundle through
     * to MAX.
     */
    public boolean onAdViewAdLoaded(final String network, final String networkPlacementId, final View view, @Nullable final Bundle extraInfo)
    {
        if(listener == null)
            return false;

        if(!bannerLoaded && !bannerLoadFailed)
        {
            bannerLoaded = true;
            networkPlacementIdLoaded = networkPlacementId;
            networkLoaded = network;
            InternalCustomAdapterController.getInstance().setNetworkShown("banner", networkLoaded);
            listener.onAdViewAdLoaded(view, extraInfo);
        }
        else
        {
            Log.d("admon", "mediation log: max: customAdapter: banner: status already sent to max for adUnitId: " + maxAdUnitId + ", isLoaded: " + bannerLoaded + ", isLoadFailed: " + bannerLoadFailed);
            if(bannerLoaded)
                Log.d("admon", "mediation log: max: customAdapter: banner: loaded status of network: " + networkLoaded + ", networkPlacementIdLoaded: " + networkPlacementIdLoaded);

            return false;
        }

        handleAdLoadSuccess("banner", requestId, maxAdUnitId, psPlacementId, networkLoaded, networkPlacementIdLoaded);
        return true;
    }
}
